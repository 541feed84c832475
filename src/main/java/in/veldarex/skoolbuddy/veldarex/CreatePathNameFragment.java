/*
 * First step of path creation. It takes a path name and checks it against the ids of all documents
 * in the school's path collection. Only a new name opens the user selection step, with the name
 * passed as the "path" argument. The name is also stored in AppState.pathName, which the timing
 * step uses as the Firestore document id. The AppState user, name and dock-time lists are emptied
 * each time this view is created, so a new path starts with no chosen users.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Objects;

public class CreatePathNameFragment extends Fragment {

    EditText pathNameEdit;
    Button nextButton;
    /**
     * Reset to false at the start of each check and set to true when any document id equals the
     * entered name.
     */
    boolean pathExists = false;
    public CreatePathNameFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_path_fragment_a1, container, false);
        pathNameEdit = v.findViewById(R.id.edit_pathName);
        nextButton = v.findViewById(R.id.btn_next);

        hideKeyboard(getContext());
        AppState.userIds.clear();
        AppState.userNames.clear();
        AppState.dockTimes.clear();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed first, so a name of only spaces is rejected like an empty
                // one.
                if(TextUtils.isEmpty(pathNameEdit.getText().toString().trim())){
                    if(getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.enter_path_name), Toast.LENGTH_SHORT).show();
                        pathNameEdit.requestFocus();
                    }
                }
                else{
                    if(getContext() != null) {
                        // The name is stored before the uniqueness check, so AppState.pathName
                        // holds the typed name even if it is then rejected.
                        AppState.pathName = pathNameEdit.getText().toString().trim();
                        showKeyboard();
                        checkPathNameUnique();
                    }
                }
            }
        });
        return v;
    }

    private void checkPathNameUnique(){
        pathExists = false;
        // Every document in the collection is fetched and the ids are compared with equals, so the
        // match is exact and case-sensitive.
        String collectionPath = getString(R.string.path) + AppState.collectionSuffix;
        FirebaseFirestore.getInstance().collection(collectionPath)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot document : task.getResult()) {
                                String searchedPath = document.getId();
                                if(searchedPath.equals(AppState.pathName)){
                                    pathExists = true;
                                }
                            }
                            // The next step opens only after a successful read finds no match; a
                            // failed read is reported by the failure listener.
                            if(!pathExists) {
                                openPathB1Fragment();
                            }
                            else{
                                if(getContext() != null) {
                                    Toast.makeText(getContext(), CreatePathNameFragment.this.getString(R.string.path_already_exist), Toast.LENGTH_SHORT).show();
                                    hideKeyboard(getContext());
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(getContext() != null){
                            Toast.makeText(getContext(), CreatePathNameFragment.this.getString(R.string.unable_to_read_path) + " " +
                                    e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void openPathB1Fragment(){
        Bundle args = new Bundle();
        // The trimmed text is passed again as the "path" argument; it equals the AppState.pathName
        // that was checked.
        args.putString("path", pathNameEdit.getText().toString().trim());
        CreatePathB1Fragment createPathB1Fragment = new CreatePathB1Fragment();
        FragmentManager manager = getFragmentManager();
        createPathB1Fragment.setArguments(args);
        Objects.requireNonNull(manager).beginTransaction()
                .replace(R.id.frameLayout, createPathB1Fragment, "createPathB1")
                .addToBackStack(null)
                .commit();
    }

    public void showKeyboard(){
        // requireNonNull throws if the fragment is not attached to an activity or the input
        // service is unavailable.
        Objects.requireNonNull((InputMethodManager) Objects.requireNonNull(getActivity())
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so the outcome depends on whether the
     * keyboard was showing when this is called.
     */
    public static void hideKeyboard(Context context){
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
