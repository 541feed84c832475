/*
 * Lets the user pick a path from a Firestore collection and remove it everywhere it is recorded.
 * loadPaths fills pathContainer with one TextView per path document. A tap on a row selects it
 * through AppState.selectedPath. The remove button asks for confirmation, then runs a chain of
 * Firestore calls in a fixed order: read the path's dock list, drop the path from every listed
 * user's path array, delete every dock entry, delete the path document, and reload the list. Each
 * fan-out stage counts its own successes against pathUserIds.size() and starts the next stage only
 * when all have succeeded.
 */
package in.veldarex.skoolbuddy.veldarex;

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
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class RemovePathFragment extends Fragment {

    ProgressBar progressBar;
    LinearLayout pathContainer;
    Button removeButton;


    /**
     * Filled from the removed path's dock list. Every later fan-out stage loops over it and
     * compares its own counter with its size.
     */
    ArrayList<String> pathUserIds = new ArrayList<String>();

    /**
     * Each counter is reset where its stage starts. Firestore task listeners run on the main
     * thread here, so the increments never race.
     */
    int updatedUserCount = 0;
    int loadedUserCount = 0;
    int deletedDockCount = 0;
    /**
     * Set when a row is tapped and cleared when removal is confirmed, so the button only opens the
     * dialog after a fresh selection.
     */
    boolean pathSelected = false;
    /**
     * The path being removed, taken from the selection when Yes is tapped; every removal step
     * reads it, so a tap on another path meanwhile does not change what is removed.
     */
    String removingPath = "";

    public RemovePathFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_remove_path_fragment_a1, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        pathContainer = view.findViewById(R.id.motherLayout);
        removeButton = view.findViewById(R.id.btn_remove);
        loadPaths();


        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pathSelected) {
                    showRemoveConfirmation();
                }else{
                    if (getContext() != null){
                        Toast.makeText(getContext(), R.string.select_any_path, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }



    private void loadPaths(){
        progressBar.setVisibility(View.VISIBLE);
        // The collection name is the path string plus AppState.collectionSuffix.
        // collectUsersOfPath, removeDockEntry and removePathNode build the same name.
        final String pathNode = getString(R.string.path)+AppState.collectionSuffix;
        FirebaseFirestore.getInstance()
                .collection(pathNode).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot document : task.getResult()) {
                                    if (getContext() != null){
                                        String pathName = document.getId();
                                        addPathView(pathName);
                                    }
                                }
                            }

                        // Runs for success and failure alike, so the bar is hidden either way. On
                        // failure the failure listener also hides it and shows the error.
                        if (getContext() != null){
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        if (getContext() != null){
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Unable to read Path " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                });
    }

    /**
     * Every view in pathContainer is one of these TextViews, which the cast in the click handler
     * relies on.
     */
    private void addPathView(String pathName){
        final TextView pathView = new TextView(getContext());
        LinearLayout.LayoutParams pathViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        pathViewParams.setMargins(16, 5,16,0);

        pathView.setLayoutParams(pathViewParams);
        pathView.setText(pathName);



        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pathContainer == null) return;

                pathSelected = true;

                // Resets every row to the light colour, then darkens only the tapped one, so just
                // one row looks selected.
                int childCount = pathContainer.getChildCount();
                TextView child;
                for (int i=0; i<childCount; i++){
                    child = (TextView) pathContainer.getChildAt(i);
                    child.setBackgroundResource(R.color.all_user_list);
                }
                // The selection is stored in shared AppState, not in this fragment; a removal
                // takes its own copy when it starts.
                AppState.selectedPath = pathView.getText().toString().trim();
                Toast.makeText(getContext(), AppState.selectedPath + " selected ", Toast.LENGTH_SHORT).show();
                pathView.setBackgroundResource(R.color.all_user_list_dark);
            }
        });



        pathContainer.addView(pathView);
    }

    private void showRemoveConfirmation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Are you sure?");
        String message = "Remove path " + AppState.selectedPath;
        dialog.setMessage(message);
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clears the ids and the count from any earlier removal before the new dock list
                // is read.
                pathUserIds.clear();
                loadedUserCount = 0;
                pathSelected = false;
                removingPath = AppState.selectedPath;
                collectUsersOfPath();
            }
        });

        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        if (getContext() != null){
            dialog.create().show();
        }
    }

    /**
     * Reads the dock list under the path being removed. removePathFromAllUsers starts only after
     * every document has been counted; an empty dock list goes straight to removePathNode.
     */
    private void collectUsersOfPath(){
        progressBar.setVisibility(View.VISIBLE);
        final String pathNode = getString(R.string.path)+AppState.collectionSuffix;
        FirebaseFirestore.getInstance()
                .collection(pathNode)
                .document(removingPath)
                .collection(getString(R.string.dock_list)).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // With three dock entries, loadedUserCount reaches 3 on the third
                            // document, which equals the result size, so removePathFromAllUsers
                            // starts once, after all ids are in pathUserIds.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                if (document.exists()) {
                                    String userId = document.getId();
                                    pathUserIds.add(userId);
                                    loadedUserCount++;
                                    if (task.getResult().size() == loadedUserCount){
                                        removePathFromAllUsers();
                                    }
                                }else {
                                    if (getContext() != null){
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(getContext(), "No data found...", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            // An empty dock list adds no ids and so never reaches
                            // removePathFromAllUsers. The path document is deleted directly
                            // instead.
                            if (task.getResult().isEmpty()) {
                                removePathNode();
                            }
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (getContext() != null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Can not read data " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts every user update at once without waiting. Completion order does not matter, because
     * only the success count is checked.
     */
    private void removePathFromAllUsers() {
        updatedUserCount = 0;
        for (int i=0; i<pathUserIds.size(); i++) {
            removePathFromUser(pathUserIds.get(i));
        }
    }

    /**
     * Updates the user document under the school's user collection, setting the path field to
     * FieldValue.arrayRemove(removingPath). A failure stops the chain, because the counter never reaches
     * pathUserIds.size().
     */
    private void removePathFromUser(String userId){
        // The user collection name is built from the user string, the collection suffix and
        // AppState.userType, in that order.
        final String userCollection = getString(R.string.user) + AppState.collectionSuffix + AppState.userType;
        FirebaseFirestore.getInstance()
                .collection(userCollection)
                .document(userId)
                .update(getString(R.string.path), FieldValue.arrayRemove(removingPath))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // A failed update is not counted. The failure listener below shows its
                        // error, and the counter never reaches the list size, so no dock entries
                        // are deleted.
                        if (task.isSuccessful()){
                            updatedUserCount++;
                            if (pathUserIds.size() == updatedUserCount){
                                // If the fragment is detached when the last update finishes, the
                                // chain stops here and the dock entries and path document stay.
                                if (getContext() != null){
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), "Delete from User", Toast.LENGTH_SHORT).show();
                                    removeDockEntries();
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (getContext() != null){
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Unable to remove Path " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void removeDockEntries(){
        deletedDockCount = 0;
        for (int i=0; i<pathUserIds.size(); i++){
            removeDockEntry(pathUserIds.get(i));
        }
    }

    /**
     * Deletes the user's entry from the removed path's dock list; the path document itself is
     * deleted only after all of these succeed.
     */
    private void removeDockEntry(String userId) {
        final String pathNode = getString(R.string.path)+AppState.collectionSuffix;
        FirebaseFirestore.getInstance()
                .collection(pathNode).document(removingPath).collection(getString(R.string.dock_list)).document(userId).delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()){
                            deletedDockCount++;
                            // The path document is deleted only after every dock entry delete has
                            // succeeded. Any failure leaves the count short and stops the chain.
                            if (pathUserIds.size() == deletedDockCount){
                                if (getContext() != null){
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), "Remove Path Name", Toast.LENGTH_SHORT).show();
                                    removePathNode();
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (getContext() != null){
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Unable to remove path name", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    private void removePathNode(){
        // Shown again because the two fan-out stages hid it before calling on. An empty dock list
        // comes straight here with the bar still visible from collectUsersOfPath.
        progressBar.setVisibility(View.VISIBLE);
        final String pathNode = getString(R.string.path) + AppState.collectionSuffix;
        FirebaseFirestore.getInstance()
                .collection(pathNode)
                .document(removingPath).delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()){
                            if (getContext() != null){
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getContext(), "Remove all users ", Toast.LENGTH_SHORT).show();
                                // pathSelected is already false and the list is rebuilt, so a new
                                // selection is needed before the next removal.
                                reloadPaths();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (getContext() != null){
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Unable to remove all users", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void reloadPaths(){
        // The old rows are cleared first, because loadPaths only appends and would otherwise list
        // every path twice.
        pathContainer.removeAllViews();
        loadPaths();
    }
}
