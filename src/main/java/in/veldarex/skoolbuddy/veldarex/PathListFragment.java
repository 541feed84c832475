/*
 * Shows one button per path stored in the current user's document, and opens
 * CloseTicketTypeFragment for the path that is tapped. onCreateView calls loadPaths, which reads
 * the field_path list from the user document named by AppState.userName; addPathButton adds each
 * button to the layout and counts it. expectedCount and addedCount are shared between the two
 * methods: the progress bar is hidden once they match, or straight away on an empty list, missing
 * field, missing document or failed read. The tapped path is passed on through
 * AppState.selectedPath before the fragment swap.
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

import in.veldarex.skoolbuddy.veldarex.utils.LoadingUtils;

import java.util.List;
import java.util.Objects;

public class PathListFragment extends Fragment {
    LinearLayout pathLayout;
    ProgressBar progressBar;
    /**
     * Set to the path list size before any button is added; addPathButton compares its running
     * count against it.
     */
    int expectedCount = 0;

    /**
     * Number of buttons added by the current load; it is reset at the start of loadPaths.
     */
    int addedCount = 0;

    public PathListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_close_ticket_fragment_a1, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        pathLayout = rootView.findViewById(R.id.motherLayout);
        loadPaths();
        return rootView;
    }
    private void loadPaths() {
        addedCount = 0;
        // Same user collection as in AssignRoleFragment, with "a" added to the suffix, keyed by
        // AppState.userName.
        String userCollection = getString(R.string.user) + AppState.collectionSuffix + "a";
        FirebaseFirestore.getInstance().collection(userCollection).document(AppState.userName).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && getContext() != null) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {
                        if (documentSnapshot.contains(getString(R.string.field_path))) {
                            List<String> pathList = (List<String>) documentSnapshot.get(getString(R.string.field_path));
                            if (pathList != null) {
                                // Set before the loop, so the last addPathButton call finds the
                                // counts equal. For example, with 3 paths the third button brings
                                // addedCount to 3 and hides the progress bar.
                                expectedCount = pathList.size();
                                if (expectedCount > 0) {
                                    for (String path : pathList) {
                                        addPathButton(path);
                                    }
                                } else {
                                    // With zero paths no button is added, so the counter check in
                                    // addPathButton never runs and the progress bar has to be
                                    // hidden here.
                                    if (getContext() != null) {
                                        LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                                        Toast.makeText(getContext(),
                                                getString(R.string.no_path_set),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                }

                            } else {
                                // The field exists but holds null, which shows the no_message
                                // toast rather than no_path_set.
                                if (getContext() != null) {
                                    Toast.makeText(getContext(),
                                            getString(R.string.no_message),
                                            Toast.LENGTH_SHORT).show();
                                    LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                                }

                            }
                        } else {
                            // The document lacks the path field; the progress bar is hidden
                            // without any toast.
                            if (getContext() != null) {
                                LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                            }

                        }
                    } else {
                        if (getContext() != null) {
                            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                        }

                    }
                } else {
                    if (getContext() != null) {
                        LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                    }

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (getContext() != null) {
                    LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                }

            }
        });
    }
    /**
     * Creating the button with getContext() assumes the fragment is still attached. This method is only
     * called from the read callback.
     */
    private void addPathButton(String path) {
        Button button = new Button(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Set custom margins (left, top, right, bottom)
        params.setMargins(16, 5, 16, 0);  // 16px left and right margin, 5px top margin

        // Disable all-capital letters
        button.setAllCaps(false);  // Keep the text's own case

        // Apply the layout params to the button
        button.setLayoutParams(params);
        button.setText(path);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the path back from the button's own text, which setText set to the path
                // string, so each listener carries its own path without a separate field.
                AppState.selectedPath = button.getText().toString();
                CloseTicketTypeFragment typeFragment = new CloseTicketTypeFragment();
                // Replaces the frameLayout content and adds the transaction to the back stack, so
                // Back returns to this list.
                Objects.requireNonNull(getFragmentManager()).beginTransaction()
                    .replace(R.id.frameLayout, typeFragment, "CloseTicketFragmentB1")
                    .addToBackStack(null)
                    .commit();
            }
        });
        pathLayout.addView(button);
        // addedCount starts again from 0 on each load, so a view created again on the same
        // instance hides the progress bar too.
        addedCount++;
        // The progress bar is hidden only when the last expected button is added.
        if (expectedCount == addedCount && getContext() != null){
            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
        }

    }
}
