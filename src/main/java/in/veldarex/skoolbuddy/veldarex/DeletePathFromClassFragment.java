/*
 * Shows every class document of the current school as a full-width button. Tapping a button stores
 * its id in AppState.selectedClass and opens DeletePathListFragment on the back stack. The ids
 * come from one asynchronous read of the class collection. The progress bar is hidden once a
 * button exists for every returned document, or when the read fails.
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
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Objects;

public class DeletePathFromClassFragment extends Fragment {

    /**
     * Counts class buttons added from the current read; it is reset before each read and compared
     * with the result size.
     */
    int loadedCount = 0;
    public DeletePathFromClassFragment() {
        // Required empty public constructor
    }
    LinearLayout motherLayout;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_delete_pathfrom_class_fragment_a1, container, false);
        motherLayout = v.findViewById(R.id.motherLayout);
        progressBar = v.findViewById(R.id.progressBar);
        loadClasses();
        return v;
    }

    private void loadClasses(){
        loadedCount = 0;
        FirebaseFirestore.getInstance().collection("class" + AppState.collectionSuffix).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // Nothing is added if the fragment was detached before the read finished, because
                // the buttons need a context.
                if (task.isSuccessful() && getContext() != null) {
                    // An empty class collection adds no buttons.
                    if(task.getResult().isEmpty())
                    {}
                    else {
                        for (QueryDocumentSnapshot classDocument : task.getResult()) {
                            String className = classDocument.getId();
                            addClassButton(className);
                            loadedCount++;
                            // With three class documents, the progress bar is hidden right after
                            // the third button is added.
                            if(task.getResult().size() == loadedCount) {
                                if(getContext() != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(getContext() != null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Unable to read class " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addClassButton(String title){

        // Each class button sits in its own horizontal row, with 16-pixel side margins and a
        // 5-pixel top margin.
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParams.setMargins(0, 0, 0, 5);
        layout.setLayoutParams(linearLayoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final Button classButton = new Button(getContext());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(16, 5, 16, 0);
        classButton.setLayoutParams(buttonParams);

        classButton.setText(title);
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The class id is read back from the button's own text and trimmed before it is
                // stored for the next screen.
                AppState.selectedClass = classButton.getText().toString().trim();
                DeletePathListFragment deletePathListFragment = new DeletePathListFragment();
                // Adding to the back stack lets Back return to this class list.
                Objects.requireNonNull(getFragmentManager()).beginTransaction()
                        .replace(R.id.frameLayout, deletePathListFragment, "DeletePathFromClassA1")
                        .addToBackStack(null)
                        .commit();
            }
        });
        layout.addView(classButton);
        motherLayout.addView(layout);
    }
}
