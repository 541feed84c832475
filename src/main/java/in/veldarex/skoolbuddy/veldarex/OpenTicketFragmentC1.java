/*
 * Lets the user close the ticket chosen on the previous screen by entering a remark. The view
 * shows AppState.customerId. The close button runs validateMessage and, when the remark is not
 * empty, closeTicket, which writes to the document at the same AppState-derived path that
 * OpenTicketFragmentB1 reads. Only after the write succeeds does popAllFragments clear the back
 * stack; a failed write leaves the user on this screen with the text kept.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import in.veldarex.skoolbuddy.veldarex.utils.LoadingUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class OpenTicketFragmentC1 extends Fragment {
    TextView parentIdText;
    EditText resolveText;
    Button closeButton;
    ProgressBar progressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_ticket_fragment_c1, container, false);
        progressBar=view.findViewById(R.id.progressBar);
        closeButton=view.findViewById(R.id.btn_close);
        resolveText=view.findViewById(R.id.edit_resolveText);
        parentIdText=view.findViewById(R.id.txt_parentID);
        // Puts the cursor in the remark field as the screen opens.
        resolveText.requestFocus();
        showParentId();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateMessage()){
                    closeTicket();
                }
            }
        });
        return view;
    }
    private void showParentId(){
        // customerId is set by OpenTicketFragmentB1.loadTicket; if it is null, the label reads
        // "ParentID null".
        parentIdText.setText("ParentID "+AppState.customerId);
    }
    /**
     * Merges close_date as a server timestamp, the trimmed remark and status 1 into the ticket
     * document, leaving other fields untouched. The spinner is shown at the start and hidden on
     * each outcome, so it shows during the write.
     */
    private void closeTicket(){
        // The spinner is shown only when attached; the write below proceeds either way.
        if (getContext() != null) {

        LoadingUtils.showProgress(progressBar, Objects.requireNonNull(getActivity()));
    }
    DocumentReference documentRef = FirebaseFirestore.getInstance()
            .collection(getString(R.string.all_tickets) + AppState.collectionSuffix)
            .document(AppState.pathName)
            .collection(getString(R.string.tickets)).document(AppState.ticketId);

    Map<String, Object> data = new HashMap<>();
        // serverTimestamp is filled in by the Firestore server when the write is applied, not
        // taken from the device clock.
        data.put("close_date", FieldValue.serverTimestamp());
        data.put("remarks", resolveText.getText().toString().trim());
        // The int is stored as a Firestore integer, which OpenTicketFragmentB1 reads back as a
        // Long.
        data.put("status",1);


        documentRef.set(data, SetOptions.merge())
            .addOnCompleteListener(new OnCompleteListener<Void>() {
        @Override
        public void onComplete(Task<Void> task) {
            if (task.isSuccessful()) {
                if (getContext() != null) {

                    LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));

                    Toast.makeText(getContext(), "save data", Toast.LENGTH_SHORT).show();
                    // Clears every back-stack entry, so the user returns past the ticket screen as
                    // well, not just to it.
                    popAllFragments();
                }
            }
        }
    })
            .addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            if (getContext() != null) {

                LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));

                Toast.makeText(getContext(), "Unable to save data", Toast.LENGTH_SHORT).show();
            }
        }
    });
}
    private boolean validateMessage() {
        String remark = resolveText.getText().toString().trim();

        // With no context attached, an empty remark is not rejected and the method returns true.
        if (TextUtils.isEmpty(remark) && getContext() != null) {
            Toast.makeText(getContext(), "Empty message cannot be send", Toast.LENGTH_SHORT).show();
            resolveText.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * The loop pops once per back-stack entry, using a count taken from the FragmentManager's getBackStackEntryCount()
     * as the bound. If that count shrinks as entries are popped, the loop stops early.
     */
    private void popAllFragments() {
        LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
        FragmentManager fm = getFragmentManager();
        for(int i = 0; i < Objects.requireNonNull(fm).getBackStackEntryCount(); ++i) {
            // popBackStack() only queues the pop, so the entry count in the loop condition does
            // not drop until the queued pops run.
            fm.popBackStack();
        }

    }
}
