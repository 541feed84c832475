/*
 * Lets the user choose which staff members belong to the new path. It reads every user document
 * from the school's user collection and lists each one as a row. A double tap on a row asks for
 * confirmation before the user is copied into the chosen list. Confirming appends the user's id,
 * name and a dock time of 0 to the three AppState lists, and removal deletes the same index from
 * all three, so they stay aligned by position. The set-time button moves on to the timing step
 * only when at least one user has been chosen.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Objects;

public class CreatePathB1Fragment extends Fragment {

    /**
     * allUsersLayout gets one row per loaded user document, and chosenUsersLayout gets one row per
     * user confirmed in the add dialog.
     */
    LinearLayout allUsersLayout, chosenUsersLayout;
    Button setTimeButton;
    ProgressBar progressBar;

    public CreatePathB1Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_create_path_fragment_b1, container, false);
        progressBar = v.findViewById(R.id.progressBar);
        allUsersLayout = v.findViewById(R.id.rowLayout);
        chosenUsersLayout = v.findViewById(R.id.rowLayout2);
        setTimeButton = v.findViewById(R.id.btn_setTime);

        if(getArguments() != null){
            String pathName = getArguments().getString("path");
        }

        // The read is asynchronous, so this method returns the view before any user row exists;
        // rows are added later in the Firestore callback.
        loadUsers();

        setTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreatePathC1Fragment fragment;
                // The timing step reads its users from AppState.userIds, so it opens only when
                // that list holds at least one id; otherwise a toast explains why nothing
                // happened.
                if (AppState.userIds.size() > 0)
                {
                    fragment = new CreatePathC1Fragment();
                    // Adding to the back stack lets Back return to this selection screen; the
                    // timing step later pops these entries once everything is saved.
                    Objects.requireNonNull(getFragmentManager()).beginTransaction()
                            .replace(R.id.frameLayout, fragment, "createPathC1")
                            .addToBackStack(null)
                            .commit();
                } else {
                    // getContext is null once the fragment is detached, and the toast needs a
                    // context.
                    if(getContext() != null){
                        Toast.makeText(getContext(), getString(R.string.empty_user_list_can_not_set_time), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return v;
    }

    private void loadUsers(){
        // Staff are stored per school and user type, so the collection name concatenates the school
        // number and the signed-in user's type ("a") after the resource prefix.
        String collectionPath = getString(R.string.user) + AppState.collectionSuffix + AppState.userType;
        FirebaseFirestore.getInstance().collection(collectionPath)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Each document is checked for an attached fragment before getString
                            // runs or views are created, because the callback can arrive after the
                            // user has left this screen.
                            for (DocumentSnapshot document : task.getResult()) {
                                if (getContext() != null) {
                                    String userId = document.getId();
                                    // The name is read from the field named by the string
                                    // resource; a document without that field gives null here.
                                    String userName = (String) document.get(CreatePathB1Fragment.this.getString(R.string.field_name));
                                    addAvailableUserRow(userId, userName);
                                }
                            }
                            // The progress bar is hidden only after every row has been added; an
                            // unsuccessful read is reported by the failure listener instead.
                            if (getContext() != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (getContext() != null) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), CreatePathB1Fragment.this.getString(R.string.unable_to_read_user_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addAvailableUserRow(final String userId, final String userName){
        // Builds one row: a horizontal LinearLayout holding the id text and then the name text,
        // each with a 16-pixel left margin, and a 5-pixel bottom margin on the row.
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 5);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final TextView idView = new TextView(getContext());
        LinearLayout.LayoutParams idParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        idParams.setMargins(16, 0, 0, 0);
        idView.setLayoutParams(idParams);
        final TextView nameView = new TextView(getContext());
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.setMargins(16, 0, 0, 0);
        nameView.setLayoutParams(nameParams);
        idView.setText(userId);
        nameView.setText(userName);
        // Only a double tap acts on a row; single taps are ignored.
        layout.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                // With id "u7" the dialog asks "Add this id u7"; the id and name are captured so
                // the dialog can save them.
                showAddUserDialog("Add this id " + userId, userId,  userName);
            }

            @Override
            public void onSingleClick(View v) {

            }
        });
        layout.addView(idView);
        layout.addView(nameView);
        allUsersLayout.addView(layout);
    }

    /**
     * Builds the same id-and-name row as the available list, but puts it in chosenUsersLayout and
     * removes it on a double tap.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addSavedUserRow(String userId, String userName){
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 5);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final TextView idView = new TextView(getContext());
        LinearLayout.LayoutParams idParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        idParams.setMargins(16, 0, 0, 0);
        idView.setLayoutParams(idParams);
        final TextView nameView = new TextView(getContext());
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.setMargins(16, 0, 0, 0);
        nameView.setLayoutParams(nameParams);
        final TextView spaceView = new TextView(getContext());
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        spaceParams.setMargins(16, 0, 0, 0);
        spaceView.setLayoutParams(spaceParams);
        idView.setText(userId);
        nameView.setText(userName);
        layout.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(final View v) {
                // The id is read back from this row's own TextView, and the tapped row view is
                // passed on so the dialog can remove exactly that row.
                showRemoveUserDialog(idView.getText().toString(), v);
            }

            @Override
            public void onSingleClick(View v) {

            }
        });
        layout.addView(idView);
        layout.addView(nameView);
        chosenUsersLayout.addView(layout);
    }

    /**
     * Nothing changes until Yes is pressed; Cancel only closes the dialog.
     */
    private void showAddUserDialog(String message, final String userId, final String userName){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Are you sure?");
        builder.setMessage(message);
        builder.setPositiveButton(getString((R.string.Yes)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The row and the three AppState lists are appended together so index i refers to
                // the same user in each. A dock time of 0 means no time has been set yet.
                // Confirming an id that is already chosen adds a second row and a second entry.
                addSavedUserRow(userId, userName);
                AppState.userIds.add(userId);
                AppState.userNames.add(userName);
                AppState.dockTimes.add(0);
            }
        });
        builder.setNegativeButton(getString((R.string.Cancel)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    private void showRemoveUserDialog(final String userId, final View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Are you sure?");
        builder.setMessage("Remove this " + userId);
        builder.setPositiveButton(getString((R.string.Yes)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(getContext(), userId + " " +
                        getString(R.string.message_remove), Toast.LENGTH_SHORT).show();
                // indexOf finds the first entry with this id, and that index is removed from all
                // three lists so they stay aligned.
                int position = AppState.userIds.indexOf(userId);
                AppState.userIds.remove(position);
                AppState.userNames.remove(position);
                AppState.dockTimes.remove(position);
                // Removes the row that was double-tapped, matching the list entry removed just
                // above.
                chosenUsersLayout.removeView(v);
            }
        });
        builder.setNegativeButton(getString((R.string.Cancel)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }
}
