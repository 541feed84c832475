/*
 * Shows the ticket categories read from Firestore as buttons and lets the user pick one before
 * moving on to SendTicketFragment. loadTicketTypes queries the collection once and calls
 * addTypeButton for each document's name field. A tap on any button resets every button's
 * background, stores the tapped text in AppState.selectedTicketType and highlights that button.
 * The next button then opens SendTicketFragment, which reads the stored type.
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
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Objects;

public class TicketTypeFragment extends Fragment {
    ProgressBar progressBar;
    int buttonCount = 0;
    LinearLayout motherLayout;
    Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_create_ticket_fragment_b1, container, false);

        // The progress bar is left visible here and is hidden only once the types have loaded.
        progressBar = view.findViewById(R.id.progressBar);
        motherLayout = view.findViewById(R.id.motherLayout);
        nextButton = view.findViewById(R.id.btn_next);
        loadTicketTypes();

        nextButton.setOnClickListener(new View.OnClickListener() { // Click on the next button to land on next fragment
            @Override
            public void onClick(View v) {

                // Navigation does not check that a type was picked; SendTicketFragment shows
                // whatever AppState.selectedTicketType holds.
                SendTicketFragment sendTicketFragment = new SendTicketFragment();
                Objects.requireNonNull(getFragmentManager()).beginTransaction()
                        .replace(R.id.frameLayout, sendTicketFragment, "ParentCreateTicketFragmentC1")
                        .addToBackStack(null)
                        .commit();
            }
        });

        return view;
    }


    private void loadTicketTypes()
    {

        // The collection path is the type resource name followed by AppState.collectionSuffix, so each
        // suffix reads its own set of types.
        String categoryPath = getString(R.string.ticket_type)+AppState.collectionSuffix;

        FirebaseFirestore.getInstance().collection(categoryPath)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
                {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task)
                    {
                        // Buttons are added only for a successful read while the fragment is still
                        // attached; otherwise the bar stays up and the list stays empty.
                        if(task.isSuccessful() && getContext()!=null)
                        {
                            for(QueryDocumentSnapshot typeDoc : task.getResult())
                            {

                                // Buttons appear in the order in which the query returns the
                                // documents.
                                addTypeButton((String) typeDoc.get("name"));
                            }

                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void addTypeButton(final String name)
    {

        LinearLayout linearLayout = new LinearLayout(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        params.setMargins(0, 0, 0, 5);

        linearLayout.setLayoutParams(params);

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);


        //Button for type

        final Button button = new Button(getContext());


        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        buttonParams.setMargins(16, 5, 16, 5); // left, top, right, bottom
        button.setLayoutParams(buttonParams);

        button.setText(name);
        button.setTag(buttonCount);
        button.setBackgroundResource(android.R.drawable.btn_default_small);
        buttonCount++;



        // add the   button to a view elements and on click listener is added

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (motherLayout == null)
                {
                    return;
                }


                // Every child of motherLayout is a Button added by addTypeButton, so each cast
                // below holds.
                int childCount = motherLayout.getChildCount();


                for (int i = 0; i < childCount; i++)
                {

                    Button child = (Button) motherLayout.getChildAt(i);

                    // Every button is reset to the default look before the tapped one is
                    // highlighted, leaving one highlight at a time.
                    child.setBackgroundResource(android.R.drawable.btn_default_small);


                    child.getBackground();

                }



                // The trimmed label becomes the selected type: the Firestore name without its
                // outer spaces.
                AppState.selectedTicketType = button.getText().toString().trim();


                if (getContext() != null)
                {

                    Toast.makeText(getContext(), AppState.selectedTicketType + " Selected", Toast.LENGTH_SHORT).show();

                    // The highlight is applied only while the fragment is attached, after the
                    // reset loop, so the tapped button is the only coloured one.
                    button.setBackgroundResource(R.color.messageBack);
                }

            }
        });


        // Added straight to motherLayout with no wrapper row, which is why the click loop can cast
        // every child to Button.
        motherLayout.addView(button);
    }
}
