/*
 * Gives each chosen user a dock time and saves the path to Firestore. Rows show every user from
 * the AppState lists with the time as hours:minutes. The spinner picks an id and loads its stored
 * minutes into the hour and minute fields, and the set button writes the entered time back into
 * AppState.dockTimes and redraws the rows. Saving runs two rounds of asynchronous writes: for each
 * user, the path document is written and then that user's dock_list entry. When every dock_list
 * write has succeeded, each user document gets the path name, and the back stack is cleared.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CreatePathC1Fragment extends Fragment {
    Spinner idSpinner;
    EditText hourEdit, minuteEdit;
    Button saveButton, setButton;
    LinearLayout motherLayout;
    public CreatePathC1Fragment() {
        // Required empty public constructor
    }
    /**
     * Counts successful writes in the current save round. The round is complete when the count
     * equals AppState.userIds.size(), and it is reset to 0 before each round starts.
     */
    int savedCount = 0;
    /**
     * Set by the spinner listener and used by the set button; it stays empty until the spinner
     * reports a selection.
     */
    String selectedUserId = "";
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_path_fragment_c1, container, false);
        progressBar = v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        motherLayout = v.findViewById(R.id.motherLayout);
        idSpinner = v.findViewById(R.id.spinnerID);
        saveButton = v.findViewById(R.id.btn_save);
        setButton = v.findViewById(R.id.btn_set);
        hourEdit = v.findViewById(R.id.edit_hour);
        minuteEdit = v.findViewById(R.id.edit_minute);
        // Once the spinner has its adapter and is laid out, it reports its first item as selected,
        // which fills the time fields for that user.
        populateSpinner();

        showUserRows();

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the hour and minute fields to the user currently chosen in the spinner.
                updateSelectedRow(selectedUserId);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // Counted afresh on each save, so writes left over from a failed try do not count.
                savedCount = 0;
                // Dock times are chained so each user starts where the previous one ended. With
                // dockTimes [30, 45, 20], user 0 gets 0 to 30, user 1 gets 30 to 75, and user 2
                // gets 75 to 95. The list index is saved as user_level.
                int dockTime = 0;
                for(int i = 0; i < AppState.userIds.size(); i++){
                    if(i == 0){
                        dockTime = AppState.dockTimes.get(i);
                        // The first user always starts at 0 and ends at its own dock time.
                        savePathFlag(AppState.userIds.get(i),  i, 0, dockTime);
                    }
                    else{
                        int startDock = dockTime;
                        dockTime = AppState.dockTimes.get(i) + startDock;
                        savePathFlag(AppState.userIds.get(i),  i, startDock, dockTime);
                    }
                }
            }
        });
        idSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedUserId = (String) adapterView.getItemAtPosition(i);
                int hour = 0, minute = 0;
                // The stored minutes are found by the id's position; a stored 135 fills hour 2 and
                // minute 15, and 0 leaves both at 0.
                if(AppState.dockTimes.get(AppState.userIds.indexOf(selectedUserId)) > 0){
                    hour = AppState.dockTimes.get(AppState.userIds.indexOf(selectedUserId)) / 60;
                    minute = AppState.dockTimes.get(AppState.userIds.indexOf(selectedUserId)) % 60;
                }
                hourEdit.setText(String.valueOf(hour));
                minuteEdit.setText(String.valueOf(minute));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return v;
    }

    private void savePathFlag(final String userId, final int userLevel, final int startDock, final int endDock){
        String collectionPath = "path" + AppState.collectionSuffix;
        Map<String, Object> pathFlagMap = new HashMap<>();
        // The path document is overwritten with just flag false, once for each user, and each time
        // with the same content. A user's dock entry is written only after its write succeeds.
        pathFlagMap.put("flag", false);
        FirebaseFirestore.getInstance().collection(collectionPath).document(AppState.pathName)
                .set(pathFlagMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if(task.isSuccessful()) {
                            saveDockTime(userId, userLevel, startDock, endDock);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed write stops this user's chain, so savedCount never reaches the
                        // user count and the path name is not added to any user document.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "can not save all data " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    private void saveDockTime(final String userId, int userLevel, int startDock, int endDock){
        String collectionPath = "path" + AppState.collectionSuffix;
        // Stored as a document named by the user id in the path's dock_list subcollection, so
        // saving again replaces the entry for that user.
        Map<String, Object> entryMap = new HashMap<>();
        entryMap.put("user_level", userLevel);
        entryMap.put("start_dock_time", startDock);
        entryMap.put("end_dock_time", endDock);

        FirebaseFirestore.getInstance().collection(collectionPath).document(AppState.pathName)
                .collection("dock_list").document(userId)
                .set(entryMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if(task.isSuccessful()) {
                            savedCount++;
                            // Firestore delivers these callbacks on the main thread by default, so
                            // savedCount is not changed by two callbacks at once. The count
                            // matches the list size only after the last write succeeds, whatever
                            // order the writes finish in.
                            if(AppState.userIds.size() == savedCount) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getContext(), "Save all data", Toast.LENGTH_SHORT).show();
                                // The user updates start only after every dock entry has been
                                // written.
                                saveUserEntries();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "can not save all data " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    private void saveUserEntries(){
        // The counter still equals the user count from the dock round, so it is reset before
        // counting this round's updates.
        savedCount = 0;
        progressBar.setVisibility(View.VISIBLE);
        for(int i = 0; i < AppState.userIds.size(); i++){
            saveUserEntry(AppState.userIds.get(i)); //i mean user id
        }
    }

    /**
     * Firestore's update fails when the user document does not exist, and that failure reaches the
     * failure listener below. arrayUnion leaves the array unchanged if it already holds the path
     * name.
     */
    private void saveUserEntry(String id){
        String collectionPath = getString(R.string.user) + AppState.collectionSuffix + AppState.userType;
        // Adds the path name to the user's path array field using FieldValue.arrayUnion.
        FirebaseFirestore.getInstance().collection(collectionPath).document(id)
                .update(getString(R.string.path), FieldValue.arrayUnion(AppState.pathName))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            savedCount++;
                            if(AppState.userIds.size() == savedCount) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getContext(), "save user data", Toast.LENGTH_SHORT).show();
                                // After every user document has been updated, the whole
                                // path-creation flow is removed from the back stack.
                                clearBackStack();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "unable to save path name " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * popBackStack only queues a pop, so the entry count does not drop while the loop runs. One
     * pop is queued per entry counted at the start; for example, two entries queue two pops.
     */
    private void clearBackStack(){
        FragmentManager manager = getFragmentManager();
        for(int i = 0; i < Objects.requireNonNull(manager).getBackStackEntryCount(); ++i) {
            manager.popBackStack();
        }
    }

    /**
     * Minutes are shown as hours:minutes without zero padding, so 135 shows "2:15" and 65 shows
     * "1:5"; a time of 0 shows "0".
     */
    private void showUserRows(){
        for(int i = 0; i < AppState.userIds.size(); i++){
            String dockTime = "0";
            if (AppState.dockTimes.get(i) > 0) {
                dockTime = String.valueOf(AppState.dockTimes.get(i) / 60) + ":"
                        + String.valueOf(AppState.dockTimes.get(i) % 60);
            }
            addScheduleRow(AppState.userIds.get(i), AppState.userNames.get(i),
                    dockTime);
        }
    }

    /**
     * Every row is rebuilt rather than only the selected one. The selected user gets the entered
     * time; for example, hour "1" and minute "30" store 90 minutes and show "1:30" exactly as
     * typed.
     */
    private void updateSelectedRow(String selectedId){
        // Both fields must hold whole numbers before any row is cleared.
        if (!hourEdit.getText().toString().trim().matches("\\d+") || !minuteEdit.getText().toString().trim().matches("\\d+")) {
            Toast.makeText(getContext(), "Enter the hour and minute", Toast.LENGTH_SHORT).show();
            return;
        }
        // All rows are cleared because the loop below adds back one row for every user.
        motherLayout.removeAllViews();
        for(int i = 0; i < AppState.userIds.size(); i++){
            // Rows are matched by id; with an empty selectedId no row matches, and the rows are
            // redrawn unchanged.
            if(AppState.userIds.get(i).equals(selectedId)){
                String timeStr = hourEdit.getText().toString().trim() + ":" + minuteEdit.getText().toString().trim();
                // Both fields were checked above to hold whole numbers.
                int minutes = Integer.parseInt(hourEdit.getText().toString().trim()) * 60;
                minutes += Integer.parseInt(minuteEdit.getText().toString().trim());
                AppState.dockTimes.set(i,minutes);
                addScheduleRow(AppState.userIds.get(i), AppState.userNames.get(i),
                        timeStr);
            }
            else {
                String dockTime = "0";
                if (AppState.dockTimes.get(i) > 0) {
                    dockTime = String.valueOf(AppState.dockTimes.get(i) / 60) + ":"
                            + String.valueOf(AppState.dockTimes.get(i) % 60);
                }
                addScheduleRow(AppState.userIds.get(i), AppState.userNames.get(i),
                        dockTime);
            }
        }
    }

    /**
     * Builds one horizontal row of id, name and time text, each with a 16-pixel left margin.
     */
    private void addScheduleRow(String id, String name, String dockTime){
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParams.setMargins(0, 0, 0, 5);
        layout.setLayoutParams(linearLayoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final TextView idView = new TextView(getContext());
        LinearLayout.LayoutParams idParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        idParams.setMargins(16, 0, 0, 0);
        idView.setLayoutParams(idParams);
        TextView nameView = new TextView(getContext());
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.setMargins(16, 0, 0, 0);
        nameView.setLayoutParams(nameParams);
        TextView timeView = new TextView(getContext());
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timeParams.setMargins(16, 0, 0, 0);
        timeView.setLayoutParams(timeParams);

        idView.setText(id);
        nameView.setText(name);
        timeView.setText(dockTime);

        layout.addView(idView);
        layout.addView(nameView);
        layout.addView(timeView);
        motherLayout.addView(layout);
    }

    private void populateSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                Objects.requireNonNull(getContext()), R.layout.spinner_item, AppState.userIds);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        idSpinner.setAdapter(adapter);
    }
}
