/*
 * Reads the signed-in user's document from Firestore and turns its parallel child lists into one
 * button per child. Tapping a button records that child's name, path and class in AppState, then
 * either opens ParentShowRequestFragment or, when the path is "no", shows a not-permitted dialog.
 * onCreateView starts loadChildren, which shows the progress bar. The read's callback hands the
 * four lists to showChildButtons, which hides the bar once every row is added. The callbacks check
 * getContext() before touching the UI, so a fragment detached mid-read is left alone.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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

public class ChildListFragment extends Fragment  {
    Button sendButton;
    /**
     * Next tag to give a child button; showChildButtons resets it to 0 so each tag equals that
     * child's index in the lists.
     */
    int buttonCount = 0;
    /**
     * Container the child rows are appended to; only showChildButtons fills it.
     */
    LinearLayout childListLayout;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_show_request_a1, container, false);

        sendButton = view.findViewById(R.id.btn_send);
        childListLayout = view.findViewById(R.id.motherLayout);
        progressBar = view.findViewById(R.id.progressBar);
        // Starts hidden; loadChildren shows it through LoadingUtils until the read ends one way or
        // another.
        progressBar.setVisibility(View.GONE);

        // Starts the asynchronous read, so the view is returned empty and the buttons appear later
        // when the callback runs.
        loadChildren();
        return view;
    }

    private void loadChildren() {

        // requireNonNull throws at once if the fragment has no activity; from onCreateView the
        // fragment is attached, so one is present.
        LoadingUtils.showProgress(progressBar, Objects.requireNonNull(getActivity()));

        // Users collection path is built from the two AppState suffixes; the document id is
        // AppState.userName.
        String userCollection = getString(R.string.user)+ AppState.collectionSuffix+AppState.userType;

        FirebaseFirestore db = FirebaseFirestore.getInstance();


        // A single get of the user document. A successful task goes through onComplete and a
        // failed one through onFailure, so each outcome hides the progress bar once.
        db.collection(userCollection)
                .document(AppState.userName)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task)
                    {

                        // A failed task is left to the failure listener. A null context means the
                        // fragment was detached before the result came back, so nothing is drawn.
                        if (task.isSuccessful() && getContext() != null)
                        {

                            DocumentSnapshot document = task.getResult();

                            if (document.exists())
                            {

                                // The four fields are read as parallel lists in which index i of
                                // each describes the same child; a missing field comes back null.
                                List<String> childClasses = (List<String>) document.get(getString(R.string.child_class));

                                List<String> childNames = (List<String>) document.get(getString(R.string.child_name));

                                List<String> childPaths = (List<String>) document.get(getString(R.string.child_path));

                                List<Integer> childRolls = (List<Integer>) document.get(getString(R.string.child_roll));


                                // showChildButtons hides the progress bar itself after the last
                                // row is built.
                                showChildButtons(childClasses, childNames, childPaths, childRolls);
                            }
                            else
                            {

                                // A missing user document leaves the list empty and only clears
                                // the spinner.
                                if(getContext() != null)
                                {
                                    LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));

                                }

                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                if(getContext()!=null)
                {
                    LoadingUtils.hideProgress(progressBar,Objects.requireNonNull(getActivity()));

                    Toast.makeText(getContext(),getString(R.string.unable_to_read_data),Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    /**
     * Loops over the size of childNames; childClasses, childPaths and childRolls must be at least as
     * long or get throws.
     */
    private void showChildButtons(List<String> childClasses, final List<String> childNames, List<String> childPaths, List<Integer> childRolls)
    {
        // Tags restart at 0 on every build, keeping button tags and list indexes in step.
        buttonCount = 0;

        for (int i = 0; i < childNames.size(); i++)
        {

            // For class "5B", roll 12 and name "A", the button shows three lines: "Class 5B",
            // "Roll 12", "Name A".
            String label = "Class " + childClasses.get(i) + "\nRoll " + String.valueOf(childRolls.get(i)) + "\nName " + childNames.get(i);

            //LinearLayout as parent for the child button

            LinearLayout linearLayout = new LinearLayout(getContext());

            // Each child gets its own horizontal row wrapping the button, with a 5 px gap below
            // each row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            params.setMargins(0, 0, 0, 5);

            linearLayout.setLayoutParams(params);

            linearLayout.setOrientation(LinearLayout.HORIZONTAL);


            //Child button

            final Button button = new Button(getContext());

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            buttonParams.setMargins(16, 5, 16, 0); // left, top, right, bottom
            button.setLayoutParams(buttonParams);

            button.setText(label);
            button.setBackgroundResource(R.drawable.btn_round);
            // The tag is the only link from a clicked button back to its position in the four
            // lists.
            button.setTag(buttonCount);
            buttonCount++;


            // add the button to a view elements and on click listener is added

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Tag parsed as an index into childNames.
                    int position = Integer.parseInt(button.getTag().toString()); // get data position

                    // The name is stored before the path check, so it changes even when the child
                    // is then refused.
                    AppState.selectedStudentName = childNames.get(position);

                    int tag = Integer.parseInt(button.getTag().toString());

                    // Tags are list indexes from 0, counted again each time the list is built,
                    // so this check always passes.
                    if (tag >= 0)
                    {
                        // Path and class come from the same index as the name and are kept in
                        // AppState for the next screen.
                        AppState.selectedChildPath = childPaths.get(tag);

                        AppState.selectedChildClass = childClasses.get(tag);

                        // A stored path of "no" stops here with the not-permitted message instead
                        // of navigating.
                        if (AppState.selectedChildPath.equals("no")) {

                            if (getContext() != null) {


                                showMessageDialog("", getString(R.string.your_are_not_permitted));
                            }

                        } else {

                            if (getContext() != null) {

                                ParentShowRequestFragment requestFragment = new ParentShowRequestFragment();
                                // Replaces the content of frameLayout and puts this list on the
                                // back stack, so Back returns to it.
                                Objects.requireNonNull(getFragmentManager()).beginTransaction()
                                        .replace(R.id.frameLayout,requestFragment,"m2")
                                        .addToBackStack(null)
                                        .commit();
                            }
                        }
                    } else {

                        if (getContext() != null) {

                            Toast.makeText(getContext(), "select child properly", Toast.LENGTH_SHORT).show();
                        }

                    }

                }
            });


            linearLayout.addView(button);

            childListLayout.addView(linearLayout);
        }

        // Hidden after the loop so the spinner covers the whole build; with an empty childNames it
        // is hidden straight away.
        LoadingUtils.hideProgress(progressBar,Objects.requireNonNull(getActivity()));

    }

    /**
     * Modal message with one OK button that only dismisses it; setCancelable(false) stops Back or
     * an outside tap from closing it.
     */
    private void showMessageDialog(String title, String message) {
        if (getContext() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.create().show();
        }
    }


}
