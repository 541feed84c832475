/*
 * Shows the path assigned to the class and section held in AppState and lets the user clear it. On
 * creation, loadAssignedPath reads one user document whose child_class array holds the
 * class+section key, and showAssignedPath draws the matching child_path entry and stores it in
 * assignedPath. The delete button asks for confirmation, then removeClassPath runs the same query
 * without a limit, and for each match clearPathForClass writes "no" at the class's index before
 * updateChildPath merges the array back. When the count of successful writes equals the count of
 * matched documents, the label is reset and the back stack is popped.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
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
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A simple fragment subclass.
 */
public class DeletePathFromClassFragment2 extends Fragment {
    /**
     * Container for the dynamically added path label; it is cleared before the "No Path Assign"
     * label is shown on its own.
     */
    LinearLayout listLayout;
    ProgressBar progressBar;
    /**
     * expectedCount is the number of documents a query matched, and removedCount counts successful
     * merges; their equality marks the end of a removal.
     */
    int expectedCount = 0,removedCount=0;
    /**
     * Starts empty; "no" is the stored marker for a class without a path, and the delete button
     * checks for it before confirming.
     */
    String assignedPath = "";
    /**
     * Cleared whenever a query or a click finds no path, so later clicks go straight to the
     * no-path message instead of the dialog.
     */
    boolean hasPath = true;
    Button deleteButton;
    TextView pathText;

    public DeletePathFromClassFragment2() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_delete_pathfrom_class_fragment_c1, container, false);
        listLayout = view.findViewById(R.id.motherLayout);
        deleteButton = view.findViewById(R.id.btn_delete);
        progressBar = view.findViewById(R.id.progressBar);
        pathText = view.findViewById(R.id.txt_dPath);
        // Class and section are joined with a space here, e.g. class "5" and section "A" give
        // "Path for Class: 5 A".
        String head = "Path for Class: "+AppState.selectedClass+" "+AppState.sectionName;
        pathText.setText(head);
        // The load is asynchronous, so assignedPath and hasPath keep their initial values until
        // its callback runs.
        loadAssignedPath();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(".","===========>"+assignedPath+" "+hasPath);
                // Removal needs a loaded value other than the "no" marker and no earlier empty
                // result; otherwise the list is reset to the no-path label.
                if (!assignedPath.equals("no") && hasPath) {
                    confirmRemoval();
                }else {
                    // getContext() is null once the fragment is detached, so toasts and view
                    // changes are skipped then; the callbacks below use the same check.
                    if (getContext()!=null){
                        Toast.makeText(getContext(), "No path Assign", Toast.LENGTH_SHORT).show();
                        listLayout.removeAllViews();
                        hasPath=false;
                        addPathLabel("No Path Assign");
                    }

                }
            }
        });
        return view;
    }

    /**
     * Finds every user document listing this class+section in child_class and clears the class's
     * path in each; with no limit on the query, several documents can be updated.
     */
    private void removeClassPath() {
        progressBar.setVisibility(View.VISIBLE);
        // Collection name is the user string resource, the AppState suffix and a trailing "c",
        // built the same way by each query here.
        final String collectionName = getString(R.string.user)+AppState.collectionSuffix+"c";
        // Class and section are joined with no separator, e.g. "5" and "A" give "5A", the form
        // matched against child_class entries.
        String classSection = AppState.selectedClass+AppState.sectionName;
        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection(collectionName)
                .whereArrayContains("child_class",classSection)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && getContext()!=null){
                            // An empty result means no document lists this class, so the fragment
                            // switches to the no-path state instead of writing anything.
                            if (task.getResult().isEmpty()){
                                if (getContext()!=null){
                                    String message = "No path assign";
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                    listLayout.removeAllViews();
                                    hasPath=false;
                                    addPathLabel("No Path Assign");
                                }
                            }else{
                                for (QueryDocumentSnapshot document :task.getResult()){
                                    if (document.exists()){
                                        // Set to the total match count, e.g. 3 documents give
                                        // expectedCount 3, which updateChildPath compares against
                                        // its successful writes.
                                        expectedCount = task.getResult().size();

                                        String uid =document.getId();
                                        // child_class and child_path are parallel arrays: the path
                                        // for the class at child_class[i] sits at child_path[i].
                                        List<String> classNames = (List<String>) document.get("child_class");
                                        List<String> childPaths = (List<String>) document.get("child_path");
                                        clearPathForClass(uid,classNames,childPaths);

                                    }else {
                                        if (getContext()!=null){
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(getContext(), "No data found", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (getContext()!=null){
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Unable to read path data ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Replaces this class's entry in the parallel path list with "no" and writes the list back; an
     * index of -1 leaves the list as read.
     */
    private void clearPathForClass(String uid, List<String> classNames, List<String> childPaths) {
        String classSection = AppState.selectedClass+AppState.sectionName;
        int classIndex = classNames.indexOf(classSection);
        if (classIndex>=0){
            /*changing this value to "no" that will indicate that this class has no path */
            childPaths.set(classIndex,"no");
        }
        // The write runs whether or not the index was found, so each matched document takes part
        // in the completion count.
        updateChildPath(uid,childPaths);
    }

    private void updateChildPath(String uid, List<String> childPaths) {
        String collectionName = getString(R.string.user)+AppState.collectionSuffix+"c";
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Only the field named by the child_path string resource is written; the merge option
        // keeps the document's other fields, such as child_class.
        Map<String,Object> map = new HashMap<>();
        map.put(getString(R.string.child_path),childPaths);

        db.collection(collectionName).document(uid).set(map, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Only a saved update counts toward the finish.
                if (task.isSuccessful()){
                    removedCount++;
                }
                // Checked after each completion, so the finish steps run on the write that brings
                // removedCount up to expectedCount; with 2 matches, the second success triggers
                // them.
                if (expectedCount==removedCount){
                    if (getContext()!=null){
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Remove Path Complete", Toast.LENGTH_SHORT).show();
                        listLayout.removeAllViews();
                        addPathLabel("No Path Assign");
                        // After clearing, the fragment manager's back stack is emptied rather than
                        // returning one screen.
                        popAllBackStack();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (getContext()!=null){
                    Toast.makeText(getContext(), "Unable to Remove Path", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Calls popBackStack while i is below the entry count read at each loop test; requireNonNull
     * throws if the fragment has no manager.
     */
    private void popAllBackStack() {
        FragmentManager manager = getFragmentManager();
        for (int i=0;i<Objects.requireNonNull(manager).getBackStackEntryCount();i++){
            manager.popBackStack();
        }
    }


    /*displays assigned path*/
    private void loadAssignedPath() {
        // The progress bar stays visible until a callback below hides it.
        progressBar.setVisibility(View.VISIBLE);
        final String collectionName = getString(R.string.user)+AppState.collectionSuffix+"c";
        String classSection = AppState.selectedClass+AppState.sectionName;
        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        // Limited to one document, since one match is enough to read the class's path for display.
        db.collection(collectionName)
                .whereArrayContains("child_class",classSection).limit(1L).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && getContext()!=null){
                            if (task.getResult().isEmpty()){
                                if (getContext()!=null){
                                    String message = "No path assign";
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                    listLayout.removeAllViews();
                                    hasPath=false;
                                    addPathLabel("No path assign");
                                }
                            }else{
                                for (QueryDocumentSnapshot document :task.getResult()){
                                    if (document.exists()){
                                        expectedCount = task.getResult().size();

                                        List<String> classNames = (List<String>) document.get("child_class");
                                        List<String> childPaths = (List<String>) document.get("child_path");
                                        // The first matching document decides what is shown.
                                        showAssignedPath(classNames,childPaths);
                                        progressBar.setVisibility(View.GONE);

                                    }else {
                                        if (getContext()!=null){
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(getContext(), "No data found", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (getContext()!=null){
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Unable to read path data ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Finds the class+section index in child_class and shows the entry at the same index in
     * child_path; the array-contains query means the returned document lists the key, so the index
     * is found.
     */
    private void showAssignedPath(List<String> classNames, List<String> childPaths) {
        String classSection = AppState.selectedClass+AppState.sectionName;
        int classIndex = classNames.indexOf(classSection);
        assignedPath = childPaths.get(classIndex);
        // The "no" marker is shown as readable text rather than raw.
        if (assignedPath.equals("no")){
            addPathLabel("No Path Assign");
        }else {
            addPathLabel(assignedPath);
        }
        //changing this value to "no" that will indicate that this class has no path
        childPaths.set(classIndex,"no");
    }

    /**
     * Appends a horizontal row holding one 16sp text label to listLayout; callers that want the
     * label alone clear the list first.
     */
    private void addPathLabel(final String pathName) {
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 5);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        //creating label
        TextView pathLabel = new TextView(getContext());
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(16, 0, 0, 0);
        pathLabel.setLayoutParams(labelParams);
        pathLabel.setTextSize(16);
        pathLabel.setText(pathName);

        layout.addView(pathLabel);
        listLayout.addView(layout);
    }

    /**
     * Shows a Yes/Cancel dialog; only Yes starts removeClassPath, while Cancel just dismisses it.
     */
    private void confirmRemoval() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Are you sure?");
        builder.setMessage("Remove Path from Class "+AppState.selectedClass+" "+AppState.sectionName);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                removeClassPath();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
