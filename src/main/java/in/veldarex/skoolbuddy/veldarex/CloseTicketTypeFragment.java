/*
 * Shows one button per ticket type read from Firestore. loadTicketTypes lists the collection named
 * by the ticket_type string plus AppState.collectionSuffix. For each document id, loadTicketType
 * fetches that document and, when it holds the fName field, addTypeButton appends a button
 * labelled with that value. typeCount and addedCount track how many lookups were started and how
 * many buttons exist. The progress bar is hidden when those two match, when the list is empty, or
 * when a lookup fails or lacks the field. Tapping a button stores its label in
 * AppState.selectedTicketType and replaces this screen with the date fragment, keeping it on the
 * back stack.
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
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Objects;

import in.veldarex.skoolbuddy.veldarex.utils.LoadingUtils;

public class CloseTicketTypeFragment extends Fragment {
    ProgressBar progressBar;
    LinearLayout containerLayout;
    /**
     * Number of type documents in the last query, which is the target addedCount must reach.
     */
    long typeCount=0;
    /**
     * Goes up by one for each button added; reset on each load.
     */
    long addedCount=0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_close_ticket_fragment_b1, container, false);
        progressBar=view.findViewById(R.id.progressBar);
        containerLayout=view.findViewById(R.id.motherLayout);

        // Runs on every view creation, including a return from the back stack. The freshly
        // inflated container starts empty and addedCount is reset, so buttons are not doubled.
        loadTicketTypes();
        return  view;
    }

    private void loadTicketTypes()
    {
        addedCount=0;
        // The collection name is the ticket_type string plus AppState.collectionSuffix.
        // loadTicketType must build the same name.
        FirebaseFirestore.getInstance().collection(getString(R.string.ticket_type)+AppState.collectionSuffix).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful() && getContext()!=null){
                    // Must be stored before any loadTicketType call. Otherwise a fast reply could
                    // compare addedCount with a stale count.
                    typeCount=task.getResult().size();
                    // An empty result adds no buttons, so the progress bar is hidden here.
                    for (QueryDocumentSnapshot document:task.getResult())
                    {
                        // Each id starts its own get, and the replies may arrive in any order, so
                        // buttons appear in reply order rather than query order.
                        loadTicketType(document.getId());

                    }
                    if (typeCount==0)
                    {
                        LoadingUtils.hideProgress(progressBar,Objects.requireNonNull(getActivity()));
                    }
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (getContext()!=null) {
                    LoadingUtils.hideProgress(progressBar,Objects.requireNonNull(getActivity()));
                    Toast.makeText(getContext(), "Unable to read data", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void loadTicketType(String typeId)
    {
        FirebaseFirestore.getInstance().collection(getString(R.string.ticket_type)+AppState.collectionSuffix).document(typeId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && getContext()!=null){
                    DocumentSnapshot documentSnapshot=task.getResult();
                    // A document without the fName field adds no button, so addedCount can no
                    // longer reach typeCount; the bar is hidden here instead.
                    if ( documentSnapshot.contains(getString(R.string.fName))) {
                        String ticketType = (String) documentSnapshot.get(getString(R.string.fName));
                        addTypeButton(ticketType);
                    }
                    else
                    {
                        LoadingUtils.hideProgress(progressBar,Objects.requireNonNull(getActivity()));
                    }


                }
                else if (getContext()!=null)
                {
                    // The task failed while the fragment was attached; the failure listener below
                    // also runs for the same task and adds the toast.
                    LoadingUtils.hideProgress(progressBar,Objects.requireNonNull(getActivity()));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (getContext()!=null) {
                    LoadingUtils.hideProgress(progressBar,Objects.requireNonNull(getActivity()));
                    Toast.makeText(getContext(), "Unable to read data "+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addTypeButton(String typeName)
    {
        Button button=new Button(getContext());
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(16,5,16,0);
        button.setAllCaps(false);
        button.setLayoutParams(params);
        button.setText(typeName);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is read back, so the stored type is exactly the fName value shown on
                // the button.
                AppState.selectedTicketType=button.getText().toString();
                Fragment dateFragment=new CloseTicketDateFragment();
                // Uses the tag CloseTicketFragmentC1. Pressing Back returns here and recreates
                // this view, which reloads the type list.
                Objects.requireNonNull(getFragmentManager()).beginTransaction()
                        .replace(R.id.frameLayout,dateFragment,"CloseTicketFragmentC1").addToBackStack(null).commit();
            }
        });
        containerLayout.addView(button);
        // Example: with typeCount 3, the third button raises addedCount to 3 and the check below
        // hides the bar.
        addedCount=addedCount+1;
        // Hide the progress bar once every ticket type has been added
        if (typeCount==addedCount && getContext()!=null)
        {
            LoadingUtils.hideProgress(progressBar,Objects.requireNonNull(getActivity()));
        }
    }


}
