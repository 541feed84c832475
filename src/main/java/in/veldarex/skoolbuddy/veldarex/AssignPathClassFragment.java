/*
 * Shows the sections of one class as buttons and passes the chosen one on to the user screen.
 * onCreateView adds AppState.selectedClass to the header and starts loadSections. loadSections
 * reads that class's Firestore document and calls addSectionButton once for each entry of its
 * "sec" list. A tap stores the section in AppState.sectionName and then replaces the frame with
 * AssignPathUserFragment, which reads both AppState values, so the store has to happen before the
 * transaction.
 */
package in.veldarex.skoolbuddy.veldarex;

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

import java.util.List;
import java.util.Objects;

/**
 * Screen that lists the sections of the class held in AppState.selectedClass and opens the user
 * screen for the one tapped.
 */
public class AssignPathClassFragment extends Fragment {

    /**
     * Views looked up in onCreateView; the Firestore callbacks and addSectionButton use them
     * later, so they only hold views once onCreateView has run.
     */
    LinearLayout motherLayout;
    ProgressBar progressBar;
    TextView classText;

    public AssignPathClassFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_assign_path_to_class_fragment_b1, container, false);
        motherLayout = view.findViewById(R.id.motherLayout);
        progressBar = view.findViewById(R.id.progressBar);
        classText = view.findViewById(R.id.txt_class);
        // Appends the class to the header text from the layout, for example a header "Sections"
        // with class "7" reads "Sections [7]".
        classText.setText(classText.getText() + " [" + AppState.selectedClass + "]");
        // Started after the view fields are assigned, because the callbacks touch progressBar and
        // motherLayout.
        loadSections();
        return view;
    }

    private void loadSections() {
        // The collection name is "class" followed by the school code, and the document id is the
        // class name, so both AppState values must be set before this screen is shown.
        String classRoute = "class" + AppState.collectionSuffix;
        FirebaseFirestore.getInstance()
                .collection(classRoute)
                .document(AppState.selectedClass)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // getContext() is null once the fragment is detached; a late result is
                        // then dropped instead of being added to views that are no longer shown.
                        if (task.isSuccessful() && getContext() != null) {
                            progressBar.setVisibility(View.GONE);
                            DocumentSnapshot classDocument = task.getResult();
                            // A missing class document or a null "sec" field leaves the list
                            // empty; the progress bar is hidden when the read succeeds or fails.
                            if (classDocument.exists()) {
                                // Unchecked cast: the field is read as a list of strings, and the
                                // buttons are added in the list's order.
                                List<String> classSec = (List<String>) classDocument.get("sec");
                                if (classSec != null) {
                                    for (int i = 0; i < classSec.size(); i++) {
                                        addSectionButton(classSec.get(i));
                                    }
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (getContext() != null) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Unable to read class " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds a horizontal row that holds one full-width button labelled with the section and
     * appends it to motherLayout; the margins are raw pixel values, not dp.
     */
    private void addSectionButton(final String sectionName) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 5);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        Button button = new Button(getContext());
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParam.setMargins(16, 5, 16, 0);
        button.setAllCaps(false);
        button.setLayoutParams(buttonParam);
        button.setText(sectionName);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is read back and trimmed, so any surrounding spaces in the stored
                // section name are dropped before it is shared.
                AppState.sectionName = button.getText().toString().trim();
                Toast.makeText(getContext(), AppState.selectedClass + " " + AppState.sectionName, Toast.LENGTH_SHORT).show();

                AssignPathUserFragment assignPathUserFragment = new AssignPathUserFragment();
                // addToBackStack lets Back return to this list; requireNonNull throws if the
                // fragment has no manager at the time of the tap.
                Objects.requireNonNull(getFragmentManager()).beginTransaction()
                        .replace(R.id.frameLayout, assignPathUserFragment, "AssignPathToClassC1")
                        .addToBackStack(null)
                        .commit();
            }
        });
        linearLayout.addView(button);
        motherLayout.addView(linearLayout);
    }
}
