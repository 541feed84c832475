/*
 * Lets the user pick a user ID, see that user's name, and edit and save the user's permission list
 * in Firestore. On view creation, loadUsers reads every document ID in the role collection into
 * the spinner. Picking an ID clears the eight checkboxes, then loadTeacherName reads the name from
 * the user collection and chains into loadPermissions, which ticks the boxes through
 * applyPermissions. Save rebuilds selectedPermissions from the checked boxes and writes them under
 * the power field of the selected ID's document. selectedUserId links selection and save, and a
 * successful write clears it; the callbacks check getContext() before touching the UI because
 * results can arrive after the fragment is detached.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import in.veldarex.skoolbuddy.veldarex.utils.LoadingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AssignRoleFragment extends Fragment {
    Button saveButton;
    CheckBox cbCreatePath, cbEditPath, cbRemovePath, cbAssignPathClass, cbDeletePathClass, cbOpenTicket, cbCloseTicket, cbAssignRole;
    Spinner userIdSpinner;
    TextView teacherNameText;
    /**
     * Document IDs from the role collection, in query order, which back the spinner adapter built
     * in populateSpinner.
     */
    List<String> spinnerItems = new ArrayList<>();
    /**
     * Null when no ID has been picked, or after a successful save; savePermissions refuses to
     * write while it is null.
     */
    String selectedUserId = null;
    /**
     * Rebuilt from scratch on each save. It holds the same resource strings that applyPermissions
     * matches against, so a saved list reads back as the same ticked boxes.
     */
    List<String> selectedPermissions = new ArrayList<>();
    ProgressBar progressBar;

    public AssignRoleFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_assign_role_a1, container, false);
        saveButton = rootView.findViewById(R.id.btn_save);
        teacherNameText = rootView.findViewById(R.id.txt_name);
        userIdSpinner = rootView.findViewById(R.id.id_spinner);
        cbCreatePath = rootView.findViewById(R.id.cb_createPath);
        cbEditPath = rootView.findViewById(R.id.cb_editPah);
        cbRemovePath = rootView.findViewById(R.id.cb_removePath);
        cbAssignPathClass = rootView.findViewById(R.id.cb_assignPathClass);
        cbDeletePathClass = rootView.findViewById(R.id.cb_deletePathClass);
        cbOpenTicket = rootView.findViewById(R.id.cb_openPath);
        cbCloseTicket = rootView.findViewById(R.id.cb_closePath);
        cbAssignRole = rootView.findViewById(R.id.cb_assignRole);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Shown before the user list is read; every outcome of loadUsers (data, empty,
        // unsuccessful, failure) hides it again.
        LoadingUtils.showProgress(progressBar, Objects.requireNonNull(getActivity()));
        //get User ID
        loadUsers();
        // Setting the adapter in populateSpinner selects position 0, which delivers
        // onItemSelected, so the first ID's name and permissions load without a tap.
        userIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public  void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Clear all checkboxes to their default state
                clearCheckBoxes();

                // Get the selected item from the spinner
                String selectedId =  (String) parent.getItemAtPosition(position);
                // The boxes are cleared before this call because applyPermissions only ever sets
                // boxes to true; without the clear, ticks from the previously selected ID would
                // carry over to this one.
                loadTeacherName(selectedId);
                // The ID is stored right away, while the name and permission reads are still in
                // flight; the progress bar blocks touches until the boxes are filled in, so Save
                // waits for them.
                selectedUserId = selectedId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectPermissions();
            }
        });
        return rootView;
    }
    /**
     * Checks the eight boxes in a fixed order. For example, with only Edit Path and Open Ticket
     * ticked the list becomes [edit_path, open_ticket], whatever order they were clicked in, and
     * with none ticked it is empty.
     */
    private void collectPermissions() {
        selectedPermissions.clear();

        if (cbCreatePath.isChecked()) selectedPermissions.add(getString(R.string.create_path));
        if (cbEditPath.isChecked()) selectedPermissions.add(getString(R.string.edit_path));
        if (cbRemovePath.isChecked()) selectedPermissions.add(getString(R.string.remove_path));
        if (cbAssignPathClass.isChecked()) selectedPermissions.add(getString(R.string.assign_path_to_class));
        if (cbDeletePathClass.isChecked()) selectedPermissions.add(getString(R.string.delete_path_from_class));
        if (cbOpenTicket.isChecked()) selectedPermissions.add(getString(R.string.open_ticket));
        if (cbCloseTicket.isChecked()) selectedPermissions.add(getString(R.string.close_ticket));
        if (cbAssignRole.isChecked()) selectedPermissions.add(getString(R.string.assign_role));

        // Save to Firestore
        savePermissions();
    }
    /**
     * Writes the single power field with set(), which without merge options replaces the whole
     * document, so other fields in that document are not kept. An empty list is stored as an empty
     * array; loadPermissions later reads it as a non-null list and ticks nothing.
     */
    private void savePermissions() {
        LoadingUtils.showProgress(progressBar, Objects.requireNonNull(getActivity()));
        // The else branch only hides the progress bar and shows a toast; nothing is written.
        if (selectedUserId != null) {
            Map<String, Object> permissions = new HashMap<>();
            permissions.put(getString(R.string.power), selectedPermissions);

            // The same collection that loadUsers lists and loadPermissions reads, so the saved ID
            // stays in the spinner and reloads with the new ticks.
            String ref = getString(R.string.assign_role_user) + AppState.collectionSuffix;
            FirebaseFirestore.getInstance().collection(ref).document(selectedUserId).set(permissions).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // An unsuccessful task is not handled here; the failure listener below hides
                    // the progress bar and reports the error.
                    if (task.isSuccessful()) {
                        // After this, pressing Save again without picking another spinner item
                        // gives the "Select ID properly" toast instead of a second write.
                        selectedUserId = null;
                        if (getContext()!= null){
                            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                            Toast.makeText(getContext(),
                                    getString(R.string.save_successfully),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (getContext() != null) {
                                LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                                Toast.makeText(getContext(),
                                        getString(R.string.unable_toSave),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        } else {
            if (getContext() != null) {
                LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                Toast.makeText(getContext(),
                        "Select ID properly",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Reads the whole role collection once and keeps only the document IDs, not their fields. If
     * the collection is empty, the spinner never gets an adapter, so nothing is selected and Save
     * only shows the toast.
     */
    private void loadUsers() {
        String ref = getString(R.string.assign_role_user) + AppState.collectionSuffix;
        FirebaseFirestore.getInstance().collection(ref).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // Both conditions are needed. If the fragment is detached, control falls to
                    // the else branch, whose own context check makes it do nothing.
                    if (task.getResult().size() > 0 && getContext() != null) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            String userId = document.getId();
                            spinnerItems.add(userId);
                        }
                        // Hidden before populateSpinner, because setting the adapter triggers the
                        // first selection, and loadTeacherName shows the progress bar again.
                        LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                        populateSpinner();
                    } else {
                        if (getContext() != null) {
                            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                            Toast.makeText(getContext(),
                                    getString(R.string.no_data_found),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (getContext() != null) {
                        LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                        Toast.makeText(getContext(),
                                getString(R.string.unable_to_read_data),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (getContext() != null) {
                    LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                    Toast.makeText(
                            getContext(),
                            getString(R.string.unable_to_read_data)
                                    + "\n" + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * spinner_item renders the closed spinner and the platform dropdown layout renders the open
     * list; both read the same spinnerItems list.
     */
    private void populateSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Objects.requireNonNull(getContext()), R.layout.spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (getContext() != null) {
            userIdSpinner.setAdapter(adapter);
        }

    }
    /**
     * Reads the name from the user collection, which uses the "a" suffix. Every branch where the
     * read succeeds while attached goes on to loadPermissions, so permissions still load for an ID
     * without a name record. The unsuccessful and failure branches stop without loading
     * permissions.
     */
    private void loadTeacherName(String userId) {
        LoadingUtils.showProgress(progressBar, Objects.requireNonNull(getActivity()));
        String ref = getString(R.string.user) + AppState.collectionSuffix + "a";
        FirebaseFirestore.getInstance().collection(ref).document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && getContext() != null) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {
                        // Hidden before loadPermissions shows it again; the permission callback
                        // hides it once the boxes are ticked.
                        LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                        // The field_name value is cast to String; a missing field gives null,
                        // which the else branch shows as "Not Register".
                        String teacherName = (String) documentSnapshot.get(getString(R.string.field_name));
                        if (teacherName != null) {
                            String name = "Teacher Name: " + teacherName;
                            if (getContext() != null) {
                                teacherNameText.setText(name);
                                loadPermissions(userId);
                            }
                        } else {
                            if (getContext() != null) {
                                // Shows the same text as the missing-document branch below, so the
                                // user cannot tell an absent field from an absent document.
                                teacherNameText.setText("Not Register");
                                loadPermissions(userId);
                            }
                        }
                    } else {
                        if (getContext() != null) {
                            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                            if (getContext() != null) {
                                teacherNameText.setText("Not Register");
                                loadPermissions(userId);
                            }
                        }
                    }
                } else {
                    if (getContext() != null) {   // Check if the fragment is still attached to an activity
                        LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                        Toast.makeText(getContext(),
                                getString(R.string.unable_to_read_data),
                                Toast.LENGTH_SHORT
                        ).show();

                    }

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (getContext() != null) {
                    LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                    Toast.makeText(getContext(),
                            getString(R.string.unable_to_read_data)
                                    + "\n" + e.getMessage(),
                            Toast.LENGTH_SHORT
                    ).show();

                }
            }
        });

    }
    /**
     * Reads the power list from the selected ID's document in the role collection. A missing
     * document shows the no-data toast, and a missing field shows nothing; in both cases the boxes
     * stay as clearCheckBoxes left them.
     */
    private void loadPermissions(String userId) {
        LoadingUtils.showProgress(progressBar, Objects.requireNonNull(getActivity()));
        String ref = getString(R.string.assign_role_user) + AppState.collectionSuffix;
        FirebaseFirestore.getInstance().collection(ref).document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && getContext() != null) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {
                        // Unchecked cast; the field is expected to be the string array that
                        // savePermissions writes.
                        List<String> permissions = (List<String>) documentSnapshot.get(getString(R.string.power));
                        if (permissions != null) {
                            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                            applyPermissions(permissions);
                        } else {
                            // The document exists but has no power field, so the boxes stay
                            // cleared and only the progress bar is hidden.
                            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                        }
                    } else {
                        if (getContext() != null) {
                            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                            Toast.makeText(getContext(),
                                    getString(R.string.no_data_found),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    if (getContext() != null) {
                        LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                        Toast.makeText(getContext(),
                                getString(R.string.unable_to_read_data),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (getContext() != null) {
                    LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                    Toast.makeText(getContext(),
                            getString(R.string.unable_to_read_data)
                                    + "\n" + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
    /**
     * Tests each of the eight resource strings independently and only ever sets boxes to true. For
     * example, a list holding the assign_role and open_ticket strings ticks cbAssignRole and
     * cbOpenTicket and leaves the other six untouched; strings matching no box are ignored.
     */
    private void applyPermissions(List<String> permissions) {
        if (permissions.contains(getString(R.string.create_path))){
            if (getContext() != null) {
                cbCreatePath.setChecked(true);
            }
        }
        if (permissions.contains(getString(R.string.edit_path) )) {
            if (getContext() != null) {
                cbEditPath.setChecked(true);
            }
        }if (permissions.contains(getString(R.string.remove_path))) {
            if (getContext() != null) {
                cbRemovePath.setChecked(true);
            }
        }if (permissions.contains(getString(R.string.assign_path_to_class))

        ){
            if (getContext() != null) {
                cbAssignPathClass.setChecked(true);
            }
        }if (permissions.contains(getString(R.string.delete_path_from_class))) {
            if (getContext() != null) {
                cbDeletePathClass.setChecked(true);
            }
        }
        if (permissions.contains(getString(R.string.open_ticket))) {
            if (getContext() != null) {
                cbOpenTicket.setChecked(true);
            }
        }
        if (permissions.contains(getString(R.string.close_ticket))) {
            if (getContext() != null) {
                cbCloseTicket.setChecked(true);
            }
        }
        if (permissions.contains(getString(R.string.assign_role))) {
            if (getContext() != null) {
                cbAssignRole.setChecked(true);
            }
        }
    }
    /**
     * Resets all eight boxes to unchecked; the spinner listener calls it before each new load.
     */
    private void clearCheckBoxes() {
        cbCreatePath.setChecked(false);
        cbEditPath.setChecked(false);
        cbRemovePath.setChecked(false);
        cbAssignPathClass.setChecked(false);
        cbDeletePathClass.setChecked(false);
        cbOpenTicket.setChecked(false);
        cbCloseTicket.setChecked(false);
        cbAssignRole.setChecked(false);
    }
}
