/*
 * Builds and sends a ticket. It shows the chosen category and student from AppState, checks the
 * typed message and asks for confirmation, then writes two Firestore documents in order.
 * createPathDocument first sets a marker document, named by AppState.selectedChildPath, in the
 * tickets collection. Only after that write succeeds does saveTicketDetails add the ticket under
 * the marker's tickets subcollection, with an id from generateTicketId. The progress bar shown at
 * the first write stays up across both writes and is hidden on the first failure, or after the
 * ticket is saved, when popAllFragments empties the back stack.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FieldValue;

import in.veldarex.skoolbuddy.veldarex.utils.LoadingUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;

public class SendTicketFragment extends Fragment {
    TextView nameLabel,typeLabel;
    EditText messageInput;
    Button sendButton;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_create_ticket_fragment_c1, container, false);

        typeLabel = view.findViewById(R.id.txt_type);
        nameLabel = view.findViewById(R.id.txt_name);

        messageInput = view.findViewById(R.id.edit_message);
        sendButton = view.findViewById(R.id.btn_send);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);


        // Both labels read AppState once, at creation, as the earlier screens left it.
        typeLabel.setText("Category: "+ AppState.selectedTicketType);
        nameLabel.setText("Student Name: "+ AppState.selectedStudentName);

        messageInput.requestFocus();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // An empty or whitespace-only message stops here; validateMessage has already told
                // the user why.
                if (!validateMessage())
                {
                    return;
                }

                // The confirmation dialog needs a context, so a detached fragment sends nothing.
                if (getContext() != null)
                {
                    confirmSend();
                }
            }
        });


        return view;
    }

    private void createPathDocument()
    {

        LoadingUtils.showProgress(progressBar, Objects.requireNonNull(getActivity()));

       String collectionPath =getString(R.string.all_tickets)+AppState.collectionSuffix;

        // One marker document per child path; set replaces whatever that document held with just
        // flag false.
        DocumentReference pathReference = FirebaseFirestore.getInstance().collection(collectionPath).document(AppState.selectedChildPath);

        Map<String, Object> doc = new HashMap<>();
        doc.put("flag",false);

        pathReference.set(doc)
                .addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(Task<Void> task)
                    {
                        // The ticket write starts only after the marker write succeeds. A failed
                        // task is reported by the failure listener below, and the ticket is never
                        // written.
                        if(task.isSuccessful())
                        {

                            saveTicketDetails();

                        }

                    }
                }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                if(getContext()!=null)
                {

                    LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));

                    Toast.makeText(getContext(),"Unable to save message data",Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    private void saveTicketDetails()
    {
        String collectionPath =getString(R.string.all_tickets)+AppState.collectionSuffix;

        // The ticket is stored at tickets collection / child path / tickets subcollection /
        // generated id, so each child's tickets sit under its marker document.
        DocumentReference ticketReference = FirebaseFirestore.getInstance().collection(collectionPath).document(AppState.selectedChildPath).collection(getString(R.string.tickets)).document(generateTicketId());

        // Starts empty, so every ticket is saved with no attachments.
        ArrayList<String> fileURLList = new ArrayList<>();

        Map<String, Object> doc = new HashMap<>();

        doc.put(getString(R.string.ticket_type), AppState.selectedTicketType);
        doc.put(getString(R.string.customer_id), AppState.userName);
        doc.put("status",0);
        // The Firestore server fills in the date at write time instead of the device clock.
        doc.put("date", FieldValue.serverTimestamp());
        // The message is read when this write is built, after the marker write has finished, and
        // trimmed the same way validateMessage checks it.
        doc.put("message", messageInput.getText().toString().trim());
        doc.put("attachment",fileURLList);
        doc.put("s_name",AppState.selectedStudentName);
        doc.put("class_sec",AppState.selectedChildClass);
        doc.put("parent_name",AppState.displayName);
        doc.put("force_escalation_level",-1);
        doc.put("force_enable",false);


        ticketReference.set(doc)
                .addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(Task<Void> task)
                    {
                        // Runs on success and on failure alike; only a saved ticket gets the success
                        // toast and the pop, and the failure listener reports a failed write.
                        if(task.isSuccessful() && getContext()!=null)
                        {
                            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));

                            Toast.makeText(getContext(),"Save Successfull",Toast.LENGTH_SHORT).show();

                            // After the ticket is saved, the user is returned by clearing the back
                            // stack.
                            popAllFragments();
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

                    Toast.makeText(getContext(),"Unable to save data ",Toast.LENGTH_SHORT).show();

                }

            }
        });

    }

    private void confirmSend()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("Are you sure?");
        builder.setMessage("Send this message");

        // Only Yes starts the writes; Cancel leaves the message in place for editing.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                createPathDocument();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //do nothing

            }
        });

        builder.create().show();
    }

    /**
     * Builds a numeric id from the current time at a fixed +5:30 offset, followed by a random
     * number. Ids made in different milliseconds differ in their time part; ids made in the same
     * millisecond differ only if their random parts do.
     */
    private String generateTicketId()
    {

        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));


        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minutes = date.get(Calendar.MINUTE);
        int second = date.get(Calendar.SECOND);
        int millisecond = date.get(Calendar.MILLISECOND);
        int day = date.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        int month = date.get(Calendar.MONTH) + 1;
        int year = date.get(Calendar.YEAR);

        // turn to string

        String shour, smint, ssec, sday, smonth, smill, date_id, syear;

        // Each two-digit field is zero-padded to a fixed width so the parts line up, e.g. hour 7
        // becomes "07".
        if (hour < 10)
        {
            shour = "0" + String.valueOf(hour); //put 0 to number bellow 10
        }
        else
        {
            shour = String.valueOf(hour);
        }

        if (minutes < 10)
        {
            smint = "0" + String.valueOf(minutes);
        }
        else
        {
            smint = String.valueOf(minutes);
        }

        if (second < 10)
        {
            ssec = "0" + String.valueOf(second);
        }
        else
        {
            ssec = String.valueOf(second);
        }


        // Milliseconds are padded to three digits: 5 becomes "005", 42 becomes "042", and 742
        // stays "742".
        if (millisecond < 10)
        {                                         //3 digit value
            smill = "00" + String.valueOf(millisecond);
        }
        else if (millisecond > 9 && millisecond < 100)
        {
            smill = "0" + String.valueOf(millisecond);
        }
        else
        {
            smill = String.valueOf(millisecond);
        }

        if (day < 10)
        {
            sday = "0" + String.valueOf(day);
        }
        else
        {
            sday = String.valueOf(day);
        }


        if (month < 10)
        {
            smonth = "0" + String.valueOf(month);
        }
        else
        {
            smonth = String.valueOf(month);
        }

        syear = String.valueOf(year);

        Random r = new Random();

        // nextInt(100000) gives 0 to 99999, so the suffix runs from 999999 to 1099998 and is 6 or
        // 7 digits long.
        int randomSuffix = r.nextInt(100000) + 999999; // generate  random even if same time of same date


        // Order is year, month, day, hour, minute, second, millisecond, then the suffix. With a
        // four-digit year that is 17 digits of time plus the suffix, 23 or 24 characters in all.
        date_id = "" + syear + "" + smonth + "" + sday +  "" + shour + "" + smint + "" + ssec + "" + smill + "" + String.valueOf(randomSuffix);


        return date_id;
    }


    private boolean validateMessage()
    {
        // Trimming first means a message made only of spaces counts as empty.
        if (TextUtils.isEmpty(messageInput.getText().toString().trim()))
        {

            if (getContext() != null)
            {
                messageInput.requestFocus();

                Toast.makeText(getContext(), "Empty message can not be send", Toast.LENGTH_SHORT).show();

            }
            return false;
        }
        else
        {
            return true;
        }
    }

    private void popAllFragments()
    {
        LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
        FragmentManager fm = getFragmentManager();

        // popBackStack is asynchronous, so the entry count does not drop while this loop runs. It
        // queues one pop per entry present, which empties the whole stack.
        for (int i = 0; i < Objects.requireNonNull(fm).getBackStackEntryCount(); ++i) {

            fm.popBackStack();
        }
    }

}
