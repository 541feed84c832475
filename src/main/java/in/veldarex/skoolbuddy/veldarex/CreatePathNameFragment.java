package in.veldarex.skoolbuddy.veldarex;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.firestore.c_2;
import com.google.firebase.firestore.g_2;

import java.util.Objects;

/**
 * First step of a path-creation flow: takes a path name, rejects one already stored for the
 * current school, then opens the user-selection step.
 */
public class CreatePathNameFragment extends android.support.v4.app.i {

    EditText pathNameEdit;
    Button nextButton;
    boolean pathExists = false;
    public CreatePathNameFragment() {
        // Required empty public constructor
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_path_fragment_a1, container, false);
        pathNameEdit = v.findViewById(R.id.edit_pathName);
        nextButton = v.findViewById(R.id.btn_next);

        hideKeyboard(j());
        // The three AppState lists are parallel (same index means same user), so all three are
        // cleared together to start a new path empty.
        AppState.userIds.clear();
        AppState.userNames.clear();
        AppState.dockTimes.clear();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty because the text is trimmed before the
                // check.
                if(TextUtils.isEmpty(pathNameEdit.getText().toString().trim())){
                    if(j() != null) {
                        Toast.makeText(j(), a(R.string.enter_path_name), Toast.LENGTH_SHORT).show();
                        pathNameEdit.requestFocus();
                    }
                }
                else{
                    if(j() != null) {
                        // The trimmed name is stored before the uniqueness check, because the
                        // check compares document ids against AppState.pathName.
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
        // Reset on every press, so a name rejected earlier does not block a later different name.
        pathExists = false;
        // The collection name is a string resource followed by the school id, so paths are checked
        // only within the current school.
        String collectionPath = a(R.string.path) + AppState.collectionSuffix;
        g_2.a().a(collectionPath)
                .b()
                .a(new com.google.android.gms.f.c<com.google.firebase.firestore.m>() {
                    @Override
                    public void a(com.google.android.gms.f.g<com.google.firebase.firestore.m> task) {
                        if (task.b()) {
                            for (c_2 dc : task.d()) {
                                String searchedPath = dc.a();
                                // The match is exact and case-sensitive, so names that differ only
                                // in case or inner spacing count as distinct.
                                if(searchedPath.equals(AppState.pathName)){
                                    pathExists = true;
                                }
                            }
                            // Runs only once every document has been compared. If the collection
                            // is empty, the name counts as unique.
                            if(!pathExists) {
                                openPathB1Fragment();
                            }
                            else{
                                if(j() != null) {
                                    Toast.makeText(j(), CreatePathNameFragment.this.a(R.string.path_already_exist), Toast.LENGTH_SHORT).show();
                                    hideKeyboard(j());
                                }
                            }
                        }
                    }
                })
                .a(new com.google.android.gms.f.d() {
                    @Override
                    public void a(Exception e) {
                        if(j() != null){
                            Toast.makeText(j(), CreatePathNameFragment.this.a(R.string.unable_to_read_path) + " " +
                                    e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void openPathB1Fragment(){
        Bundle args = new Bundle();
        // The name is read again from the field rather than from AppState.pathName. Both are the
        // same trimmed text unless the field changed while the query ran.
        args.putString("path", pathNameEdit.getText().toString().trim());
        CreatePathB1Fragment createPathB1Fragment = new CreatePathB1Fragment();
        // Null when the fragment is detached, so requireNonNull throws rather than silently
        // skipping navigation.
        android.support.v4.app.n manager = n();
        createPathB1Fragment.g(args);
        // Replaces the current step and adds it to the back stack, so Back returns to name entry.
        Objects.requireNonNull(manager).a()
                .a(R.id.frameLayout, createPathB1Fragment, "createPathB1")
                .a((String) null)
                .b();
    }

    public void showKeyboard(){
        Objects.requireNonNull((InputMethodManager) Objects.requireNonNull(l())
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Uses toggleSoftInput, so the keyboard flips state rather than being closed unconditionally.
     * The result depends on whether it is already showing.
     */
    public static void hideKeyboard(Context context){
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
