/*
 * Lets the user pick a path and writes it into every user record linked to the chosen class and
 * section. loadPaths fills motherLayout with one tappable TextView per path document; a tap stores
 * the name in AppState.pathName and sets pathSelected. The set button opens confirmAssign, whose
 * Yes resets the flags and runs loadChildren, which queries the user documents whose child_class
 * contains the class and section. Once all ids are collected, populateUsers re-reads each user,
 * updateChildPath replaces the matching path entry and saveChildPaths merges it back. savedCount
 * counts the users that are done until it reaches userNames.size(), and then exitToParent clears
 * the back stack.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import in.veldarex.skoolbuddy.veldarex.utils.LoadingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AssignPathUserFragment extends Fragment {

    LinearLayout motherLayout;
    ProgressBar progressBar;
    TextView sectionText;
    Button selectButton;
    /**
     * Counts the query documents handled in loadChildren; when it equals the result size, every id
     * is in userNames and populateUsers runs.
     */
    int loadedCount = 0;
    /**
     * Set by a tap on a path and cleared on Yes, so each assignment needs a fresh tap before the
     * set button opens the dialog again.
     */
    boolean pathSelected = false;
    /**
     * Ids of the matching user documents; its size is the total that savedCount must reach before
     * the screen closes.
     */
    List<String> userNames = new ArrayList<>();
    int spareCount = 0;
    /**
     * Counts the users finished in one run, both successful writes and users skipped by
     * updateChildPath; it is reset to 0 when Yes is pressed.
     */
    int savedCount = 0;

    public AssignPathUserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_assign_path_to_class_fragment_c1, container, false);
        motherLayout = view.findViewById(R.id.motherLayout);
        progressBar = view.findViewById(R.id.progressBar);
        selectButton = view.findViewById(R.id.btn_set);
        sectionText = view.findViewById(R.id.txt_classSection);
        // For example, class "7" and section "A" give "Select Path name: [7 A]".
        CharSequence classSection = "Select Path name: [" + AppState.selectedClass + " " + AppState.sectionName + "]";
        sectionText.setText(classSection);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog and the later writes use AppState.pathName, so they are only offered
                // after a path has been tapped on this screen.
                if (pathSelected) {
                    confirmAssign();
                } else {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Select any path name", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Only the path list loads when the screen opens; the users are read after the user
        // confirms.
        loadPaths();
        return view;
    }

    /**
     * Clears userNames and loadedCount so that a second confirmation does not mix in ids or counts
     * from an earlier run, then queries users by the joined class-and-section key.
     */
    private void loadChildren() {
//      display progress layout
       LoadingUtils.showProgress(progressBar, Objects.requireNonNull(getActivity()));
//        pre task
        userNames.clear();
        loadedCount = 0;
//      creating the route for firebase
        String userRoute = getString(R.string.user) + AppState.collectionSuffix + "c";
//      getting the data from firestore
        FirebaseFirestore.getInstance()
                .collection(userRoute)
                .whereArrayContains("child_class", AppState.selectedClass + AppState.sectionName)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
// checking the data loading completed or not
                        if (task.isSuccessful()) {
//                          checking data actually available or not
                            if (task.getResult().size() > 0) {
//                                looping the data inside the task
                                for (QueryDocumentSnapshot document : task.getResult()) {
//                                    checking the data is available or not
                                    if (document.exists()) {
//                                        getting the document id
                                        String userName = document.getId();
                                        // The document id, not a field, identifies the user in the
                                        // later read and write calls.
                                        userNames.add(userName);
//                                         incrementing the loaded users count
                                        loadedCount++;
// once every document is loaded, the users are populated
                                        if (task.getResult().size() == loadedCount) {
                                            // The check runs inside the loop, so with 3 results
                                            // populateUsers fires once, after the third id is
                                            // added.
                                            populateUsers();
                                        }
                                    } else {
//                                        document missing: hide progress and report no data
                                        if (getContext() != null) {
                                            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                                            Toast.makeText(getContext(), AssignPathUserFragment.this.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                            } else {
//                              no documents: inform the user
                                if (getContext() != null) {
                                    LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                                    Toast.makeText(getContext(), AssignPathUserFragment.this.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
// checking the error in call back
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (getContext() != null) {
                            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                            Toast.makeText(getContext(), AssignPathUserFragment.this.getString(R.string.unable_to_read_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Hides the progress bar before the per-user reads start, so those reads run without an
     * indicator; each loadChildPath call is independent and the calls may finish in any order.
     */
    private void populateUsers() {
// only while attached to an activity
        if (getContext() != null) {
            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
//            reloop the user names
            for (int i = 0; i < userNames.size(); i++) {
//                loading the paths for editing path value
                loadChildPath(userNames.get(i));
            }
        }
    }

    /**
     * Reads the user document again by id, because loadChildren kept only the ids and not the
     * fields.
     */
    private void loadChildPath(final String userId) {
        String userRoute = getString(R.string.user) + AppState.collectionSuffix + "c";
        FirebaseFirestore.getInstance()
                .collection(userRoute)
                .document(userId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && getContext() != null) {
                            DocumentSnapshot userDocument = task.getResult();
                            if (userDocument.exists()) {
                                // updateChildPath treats these two lists as parallel: entry i of
                                // child_path goes with the class-section key at entry i of
                                // child_class.
                                List<String> childClass = (List<String>) userDocument.get("child_class");
                                List<String> childPath = (List<String>) userDocument.get("child_path");
                                // A document without child_path, or with a shorter one, is skipped
                                // in updateChildPath.
                                updateChildPath(userId, childClass, childPath);
                            } else {
//                                document missing: hide progress and report no data
                                if (getContext() != null) {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), AssignPathUserFragment.this.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
// checking the error in call back
                    @Override
                    public void onFailure(Exception e)
                    {
                        if (getContext() != null) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), AssignPathUserFragment.this.getString(R.string.unable_to_read_user_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Replaces one entry in the user's path list and saves it; a user that cannot be updated is
     * still counted in savedCount, so that user adds to the running total even though nothing is
     * written.
     */
    private void updateChildPath(final String userId, List<String> childClass, List<String> childPath) {
        // The key joins class and section with no separator, for example "7" and "A" give "7A",
        // the same key the query in loadChildren used.
        int index = childClass.indexOf(AppState.selectedClass + AppState.sectionName);
        if (index >= 0 && childPath != null && index < childPath.size()) {
            // Changes the list taken from the snapshot in place, and the whole list is then
            // written back; for example, [p1, p2] with index 1 becomes [p1, chosenPath].
            childPath.set(index, AppState.pathName);
            saveChildPaths(userId, childPath);
        } else {
            savedCount++;
        }
    }

    /**
     * The merge option writes only child_path and leaves the user's other fields unchanged.
     */
    private void saveChildPaths(final String userId, List<String> childPath) {
        String userRoute = getString(R.string.user) + AppState.collectionSuffix + "c";
        Map<String, Object> map = new HashMap<>();
        map.put("child_path", childPath);
        FirebaseFirestore.getInstance()
                .collection(userRoute)
                .document(userId)
                .set(map, SetOptions.merge())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Only successful writes count, so one failed write keeps savedCount
                            // below the total and the screen stays open; the failure is reported.
                            savedCount++;
                            // For example, with 3 users the completion that brings savedCount to 3
                            // shows the message and leaves the screen.
                            if (userNames.size() == savedCount && getContext() != null) {
                                Toast.makeText(getContext(), "save all data", Toast.LENGTH_SHORT).show();
//                                going back up the screen stack
                                exitToParent();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), AssignPathUserFragment.this.getString(R.string.unable_toSave), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Reads every document of the path collection; only the ids are used as the choices, so no
     * fields are read.
     */
    private void loadPaths() {
        progressBar.setVisibility(View.VISIBLE);
        String pathRoute = getString(R.string.path) + AppState.collectionSuffix;
        FirebaseFirestore.getInstance()
                .collection(pathRoute)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot document : task.getResult()) {
                                if (getContext() != null) {
                                    String pathName = document.getId();
                                    addPathButton(pathName);
                                }
                            }
                        }
                        // Hidden whether or not the read succeeded, as long as the fragment is
                        // still attached.
                        if (getContext() != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (getContext() != null) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Unable to read Path " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Adds one selectable row for a path; the padding and margins are raw pixel values.
     */
    private void addPathButton(final String pathName) {
        final TextView pathView = new TextView(getContext());
        LinearLayout.LayoutParams pathParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pathParams.setMargins(8, 8, 8, 0);
        pathView.setPadding(8, 0, 8, 0);
        pathView.setLayoutParams(pathParams);
        pathView.setText(pathName);
        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(motherLayout == null) return;
                pathSelected = true;
                // Resets every row's background to the normal colour before the tapped row is
                // highlighted, so only one row looks selected at a time.
                int count = motherLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    TextView textView = (TextView) motherLayout.getChildAt(i);
                    textView.setBackgroundResource(R.color.all_user_list);
                }
                // The selection is kept in AppState so the confirm dialog and the saves read
                // the same trimmed name.
                AppState.pathName = pathView.getText().toString().trim();
                Toast.makeText(getContext(), AppState.pathName + " selected ", Toast.LENGTH_SHORT).show();
                pathView.setBackgroundResource(R.color.all_user_list_dark);
            }
        });
        motherLayout.addView(pathView);
    }

    private void confirmAssign() {
        // Cancel does nothing, so the selection and pathSelected stay as they were and the user
        // can confirm again.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Are you sure?");
        builder.setMessage("Assign this path " + AppState.pathName);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // pathSelected is cleared so that a later tap on the set button asks for a new
                // choice, and savedCount starts again at 0 for this run.
                pathSelected = false;
                savedCount = 0;
                loadChildren();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void exitToParent() {
        FragmentManager manager = getFragmentManager();
        // popBackStack is asynchronous, so the count read on each pass does not drop during the
        // loop; one pop is queued per entry, which clears every entry.
        for (int i = 0; i < Objects.requireNonNull(manager).getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
    }

}
