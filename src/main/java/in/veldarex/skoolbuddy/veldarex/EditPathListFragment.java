/*
 * Lists every document ID in the path collection as a tappable text row and makes the user pick
 * one before editing. Tapping a row highlights it, resets the others and stores the name in
 * AppState.pathName. The edit button opens PathUserListFragment only after a pick, and clears
 * pathSelected as it does so, so a later press needs a fresh pick.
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
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Objects;

/**
 * A simple fragment subclass.
 */
public class EditPathListFragment extends Fragment {
    Button editButton;
    LinearLayout pathListLayout;
    ProgressBar progressBar;
    /**
     * Set by any row tap and cleared on each navigation; while false, the edit button only shows a
     * toast.
     */
    boolean pathSelected = false;


    public EditPathListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_path_fragment_a1, container, false);

        editButton = view.findViewById(R.id.btn_edit);
        pathListLayout = view.findViewById(R.id.montherLayout);
        progressBar = view.findViewById(R.id.progressBar);

        // Rows arrive asynchronously, so a press before any row is listed cannot proceed and only
        // shows the toast.
        loadPathNames();

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pathSelected){
                    pathSelected=false;
                    PathUserListFragment fragment = new PathUserListFragment();
                    Objects.requireNonNull(getFragmentManager()).beginTransaction()
                            .replace(R.id.frameLayout,fragment,"editPathB1")
                            .addToBackStack(null)
                            .commit();
                }else {
                    if (getContext()!=null){
                        Toast.makeText(getContext(), "Select any path name", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        return view;
    }

    private void loadPathNames() {
        progressBar.setVisibility(View.VISIBLE);
        // Collection name is the path string resource plus the AppState suffix.
        String pathCollection = getString(R.string.path)+AppState.collectionSuffix;
        FirebaseFirestore.getInstance().collection(pathCollection).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()){
                            // Each document ID is used as the path name; no document fields are
                            // read.
                            for (DocumentSnapshot document: task.getResult()){
                                if (getContext()!=null){
                                    String pathName = document.getId();
                                    addPathOption(pathName);
                                }
                            }
                        }
                        // The bar is hidden after any completion, successful or not, as long as
                        // the fragment is attached.
                        if (getContext()!=null){
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (getContext()!=null){
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Unable to read Path "+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adds a full-width text row for one path; the click handler casts every child of
     * pathListLayout to TextView, so the layout must hold only these rows.
     */
    private void addPathOption(final String pathName) {
        final TextView option = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(8, 4, 8, 8);
        option.setLayoutParams(layoutParams);
        option.setText(pathName);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pathListLayout==null)
                    return;

                pathSelected = true;
                int childCount = pathListLayout.getChildCount();
                // Every row is reset to the normal colour first, so only the tapped row stays
                // highlighted.
                for (int i=0;i< childCount;i++){
                    TextView txt = (TextView) pathListLayout.getChildAt(i);
                    txt.setBackgroundResource(R.color.all_user_list);
                }

                String name = option.getText().toString().trim();
                // The chosen name is kept in AppState rather than passed to the next fragment.
                AppState.pathName = name;
                Toast.makeText(getContext(), name+" selected ", Toast.LENGTH_SHORT).show();

                option.setBackgroundResource(R.color.all_user_list_dark);

            }
        });

        pathListLayout.addView(option);
    }

}
