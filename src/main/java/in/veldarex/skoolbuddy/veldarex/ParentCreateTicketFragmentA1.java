/*
 * Lists the signed-in user's children as buttons and, on a tap, records the chosen child in
 * AppState and opens TicketTypeFragment. loadChildren reads the document named by
 * AppState.userName from a collection whose name joins a string resource,
 * AppState.collectionSuffix and AppState.userType. It then passes four parallel lists to
 * showChildButtons. Each button is tagged with its position, which the click handler uses to pick
 * the matching entry from the lists. A child whose path is "no" gets a not-permitted dialog
 * instead of the next screen.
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
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;
import java.util.Objects;

public class ParentCreateTicketFragmentA1 extends Fragment {
    LinearLayout motherLayout;
    Button sendButton;
    ProgressBar progressBar;
    /**
     * buttonIndex becomes each button's index into the child lists. It starts from 0 each time the
     * buttons are built, as they are again when Back brings this list back.
     */
    int buttonIndex=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_create_ticket_fragment_a1, container, false);
        sendButton = view.findViewById(R.id.btn_send);
        motherLayout = view.findViewById(R.id.motherLayout);
        progressBar = view.findViewById(R.id.progressBar);
        // The spinner starts hidden and nothing in this class shows it, so the children read runs
        // without one.
        progressBar.setVisibility(View.GONE);

        loadChildren();

        return view;
    }

    private void loadChildren(){
        String userCollection= getString(R.string.user)+ AppState.collectionSuffix+AppState.userType;

        FirebaseFirestore.getInstance()
                .collection(userCollection)
                .document(AppState.userName)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // A failed read or a missing document leaves the list empty and shows no
                        // message.
                        if (task.isSuccessful()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            if (documentSnapshot.exists()) {


                                // The four fields are parallel lists: entry i of each describes
                                // the same child.
                                List<String> child_class = (List<String>) documentSnapshot.get("child_class");
                                List<String> child_name = (List<String>) documentSnapshot.get("child_name");
                                List<String> child_path = (List<String>) documentSnapshot.get("child_path");
                                List<Integer> child_roll = (List<Integer>) documentSnapshot.get("child_roll");

                                showChildButtons(child_class,child_name,child_path,child_roll);
                            }
                        }
                    }
                });
    }
    private void showChildButtons(List<String>child_class,List<String>child_name,List<String>child_path,List<Integer>child_roll){
        buttonIndex=0;
        // The loop bound is child_name's size, so child_class, child_roll and child_path must each
        // have at least that many entries.
        for(int i=0;i<child_name.size();i++){
            // Example: class 5 and roll 12 give the three lines "Class 5", "Roll 12" and "Name "
            // followed by the child's name.
            String details = "Class " + child_class.get(i) + "\n" +"Roll " + String.valueOf(child_roll.get(i))+ "\n" +"Name " +child_name.get(i);

            LinearLayout linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 5);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            final Button button = new Button(getContext());

            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            childParams.setMargins(16, 5, 16, 0);
            button.setLayoutParams(childParams);

            button.setText(details);
            button.setBackgroundResource(R.drawable.btn_round);
            // setTag boxes the int; the click handler reads it back through toString and parseInt,
            // so the button tagged 2 selects entry 2 of each list.
            button.setTag(buttonIndex);
            buttonIndex++;

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tag=button.getTag().toString();
                    AppState.selectedStudentName=child_name.get(Integer.parseInt(tag));
                    int childIndex=Integer.parseInt(button.getTag().toString());
                    if (childIndex >= 0) {

                        AppState.selectedChildPath =child_path.get(childIndex);
                        AppState.selectedChildClass = child_class.get(childIndex);

                        // The literal path "no" shows the not-permitted dialog; any other value is
                        // kept in AppState.selectedChildPath and leads to the next screen.
                        if (AppState.selectedChildPath.equals("no")) {
                            if (getContext() != null) {
                                String message = getString(R.string.your_are_not_permitted);
                                showMessageDialog("", message);
                            }
                        } else {
                            if (getContext() != null) {
                                // The transaction tag is the string "ParentCreateTicketFragmentB1"
                                // although the fragment is a TicketTypeFragment, so a lookup by
                                // tag must use that string.
                                TicketTypeFragment ticketTypeFragment = new TicketTypeFragment();
                                Objects.requireNonNull(getFragmentManager()).beginTransaction()
                                        .replace(R.id.frameLayout, ticketTypeFragment, "ParentCreateTicketFragmentB1")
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
            motherLayout.addView(linearLayout);
        }
    }

    /**
     * Builds a non-cancelable dialog whose only button, OK, has an empty listener and so only
     * dismisses it.
     */
    private void showMessageDialog(String title, String message) {
        if (getContext() != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.create().show();

        }
    }
}
