/*
 * Lists the sections of the class chosen in AppState as buttons and opens the path-removal screen
 * for the one tapped. loadSections reads the class document's "sec" array and adds one button per
 * entry. A tap stores the section in AppState.sectionName, which DeletePathFromClassFragment2
 * reads to build its class+section key, then replaces the frame with that fragment on the back
 * stack.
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
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;
import java.util.Objects;

/**
 * A simple fragment subclass.
 */
public class DeletePathListFragment extends Fragment {
    LinearLayout listLayout;
    ProgressBar progressBar;
    public DeletePathListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_delete_pathfrom_class_fragment_b1, container, false);
        listLayout = view.findViewById(R.id.motherLayout);
        progressBar = view.findViewById(R.id.progressBar);

        // The progress bar is hidden only in the read callbacks, so it stays up until the class
        // document arrives or the read fails.
        loadSections();
        return view;
    }

    private void loadSections() {
        // Collection is "class" plus the AppState suffix and the document ID is the selected
        // class, so AppState.selectedClass must be set before this fragment is shown.
        FirebaseFirestore.getInstance()
                .collection("class"+AppState.collectionSuffix)
                .document(AppState.selectedClass)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // Nothing is drawn when the fragment is detached; a missing document or a
                        // missing "sec" field leaves the list empty with the bar hidden.
                        if (task.isSuccessful() && getContext()!=null){
                            progressBar.setVisibility(View.GONE);
                            if (task.getResult().exists()) {
                                List<String> sections = (List<String>) task.getResult().get("sec");
                                if (sections!=null){
                                    for (int i = 0; i < sections.size(); i++) {
                                        addSectionButton(sections.get(i));
                                    }
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (getContext()!=null){
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Unable to read class " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Each section gets its own horizontal row holding a full-width button labelled with the
     * section name.
     */
    private void addSectionButton(final String sectionName) {
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 5);

        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        //creating button
        final Button button = new Button(getContext());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(16, 5, 16, 0);
        button.setLayoutParams(buttonParams);
        button.setText(sectionName);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed label becomes the section, so spaces around a "sec" entry are
                // dropped.
                AppState.sectionName = button.getText().toString().trim();
                DeletePathFromClassFragment2 fragment = new DeletePathFromClassFragment2();
                // Added to the back stack so Back returns to this section list; requireNonNull
                // throws if the fragment has no manager.
                Objects.requireNonNull(getFragmentManager()).beginTransaction()
                        .replace(R.id.frameLayout, fragment, "DeletePathFromClassC1")
                        .addToBackStack(null)
                        .commit();
            }
        });

        layout.addView(button);
        listLayout.addView(layout);
    }

}
