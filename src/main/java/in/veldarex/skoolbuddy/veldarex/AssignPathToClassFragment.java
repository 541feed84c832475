/*
 * Lists every document in the class collection as a button, and hands the tapped one on to the
 * next path-assignment screen. onCreateView binds the views and starts the Firestore query. The
 * completion listener adds one row per document through addClassButton and counts them in
 * loadedCount, so the progress bar hides after the last row. A tap stores the button's text in the
 * shared AppState.selectedClass, then swaps AssignPathClassFragment into the activity's
 * frameLayout.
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

public class AssignPathToClassFragment extends Fragment {
  LinearLayout contentLayout;
  ProgressBar progressBar;
  /**
   * Number of buttons added from the current query result. It is reset to 0 before each query, so
   * the comparison with the result size starts fresh.
   */
  int loadedCount = 0;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_assign_path_to_class_fragment_a1, container, false);
    contentLayout = view.findViewById(R.id.motherLayout);
    progressBar = view.findViewById(R.id.progressBar);
    // Called after contentLayout and progressBar are bound, because both listeners write into
    // them.
    loadClasses();
    return view;
  }

  private void loadClasses() {
    loadedCount = 0;
    // The collection name is "class" plus AppState.collectionSuffix, so the suffix selects which
    // set of class documents is read.
    FirebaseFirestore.getInstance().collection("class" + AppState.collectionSuffix)
        .get()
        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
          @Override
          public void onComplete(Task<QuerySnapshot> task) {
            // A fragment detached before the query finishes has no context, so nothing is drawn.
            // An unsuccessful task is left to the failure listener.
            if (task.isSuccessful() && getContext() != null) {
              QuerySnapshot classDocuments = task.getResult();
              // An empty result adds no buttons and leaves the progress bar as it is.
              if (!classDocuments.isEmpty()) {
                for (QueryDocumentSnapshot classDocument : classDocuments) {
                  // The document ID itself becomes the button text, and after trimming it becomes
                  // the selected class.
                  String classId = classDocument.getId();
                  addClassButton(classId);
                  ++loadedCount;
                  // Hide the progress bar once every class has its button.
                  if ((task.getResult().size() == loadedCount)
                      && (getContext() != null)) {
                    progressBar.setVisibility(View.GONE);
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
              Toast.makeText(getContext(), "Unable to read class " + e.getMessage(),
                  Toast.LENGTH_SHORT).show();
            }
          }
        });
  }

  private void addClassButton(String className) {
    LinearLayout classLayout = new LinearLayout(getContext());
    LinearLayout.LayoutParams classLayoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
    classLayoutParams.setMargins(0,0,0,5);
    classLayout.setLayoutParams(classLayoutParams);
    classLayout.setOrientation(LinearLayout.HORIZONTAL);

    final Button classButton = new Button(getContext());
    LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    lpButton.setMargins(16,5,16,0);
    classButton.setLayoutParams(lpButton);
    classButton.setText(className);
    classButton.setAllCaps(false);
    classButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The text is read back from the button and trimmed, so AppState.selectedClass holds the
        // document ID without surrounding spaces.
        AppState.selectedClass = classButton.getText().toString().trim();
        // addToBackStack below lets Back return to this list of classes.
        AssignPathClassFragment assignPathClassFragment = new AssignPathClassFragment();
        // requireNonNull throws at once if getFragmentManager() returns null, rather than failing later inside the
        // transaction.
        Objects.requireNonNull(getFragmentManager()).beginTransaction()
            .replace(R.id.frameLayout, assignPathClassFragment, "AssignPathToClassb1")
            .addToBackStack(null)
            .commit();
      }
    });
    classLayout.addView(classButton);
    contentLayout.addView(classLayout);
  }
}
