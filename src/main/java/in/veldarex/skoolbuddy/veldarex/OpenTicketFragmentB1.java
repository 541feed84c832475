/*
 * Displays one ticket document from Firestore as a card built in code and offers two confirmed
 * actions on it. onCreateView starts loadTicket, whose asynchronous read stores
 * AppState.customerId and calls addTicketView to add the card under motherLayout. Both buttons go
 * through confirmAction, which on Yes either merges a new escalation level into the same document
 * (escalateTicket) or pushes OpenTicketFragmentC1 onto the back stack (showResolveFragment). The
 * read and the escalation write address the document through the same AppState path fields, so
 * those fields must hold the same values for both calls.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import in.veldarex.skoolbuddy.veldarex.utils.LoadingUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Shows one open ticket read from Firestore and lets the user either force-escalate it or go on to
 * resolve it. The ticket is located only through AppState.collectionSuffix, AppState.pathName
 * and AppState.ticketId, so these must be set before this fragment is shown.
 */
public class OpenTicketFragmentB1 extends Fragment {
    /**
     * Root container from the inflated layout; addTicketView appends the ticket card and a hidden
     * id view to it.
     */
    LinearLayout motherLayout;
    ProgressBar progressBar;
    Button resolveButton,forceEscalationButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_ticket_fragment_b1, container, false);

        motherLayout=view.findViewById(R.id.motherLayout);
        progressBar=view.findViewById(R.id.progressBar);
        resolveButton = view.findViewById(R.id.btn_resolve);
        forceEscalationButton = view.findViewById(R.id.btn_forceEscalation);
        // The spinner stays up until loadTicket finishes. If the read succeeds but task.isSuccessful() is
        // false, neither branch hides it.
        LoadingUtils.showProgress(progressBar, Objects.requireNonNull(getActivity()));

        // Firestore delivers the result on the main thread after onCreateView has returned, so the
        // click listeners below are in place before the card appears.
        loadTicket();

        resolveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAction(getString(R.string.resolve_this_message), 2);
            }
        });

        forceEscalationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAction(getString(R.string.force_escalate_this_message), 1);
            }
        });

        return view;

    }


    /**
     * Writes forceEscalationLevel as AppState.userLevel plus one, merged into the
     * ticket document so other fields are left as they are. For example, a stored level of 2 is
     * written as 3. The level in AppState is not updated here, so pressing again from the same
     * state writes 3 again rather than 4.
     */
    private void escalateTicket() {

        // Same location as loadTicket reads: the collection named by R.string.all_tickets plus
        // AppState.collectionSuffix, then document AppState.pathName, then the tickets
        // subcollection, then document AppState.ticketId.
        String ticket_path = getString(R.string.all_tickets) + AppState.collectionSuffix;
        Map<String, Object> data = new HashMap<>();
        // The field name comes from a string resource here but from the literal
        // "force_escalation_level" in loadTicket. Both must name the same field for the
        // escalation to be read back.
        data.put(getString(R.string.force_escalation_level), AppState.userLevel + 1L);
        // With SetOptions.merge(), a document that does not exist yet is still created, holding
        // only this one field.
        FirebaseFirestore.getInstance()
                .collection(ticket_path)
                .document(AppState.pathName)
                .collection(getString(R.string.tickets))
                .document(AppState.ticketId).set(data, SetOptions.merge())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The spinner is hidden and the toast shown only on success while the
                        // fragment is attached; a failed write is handled by the failure listener
                        // instead.
                        if (task.isSuccessful()) {
                            if (getContext() != null) {

                                progressBar.setVisibility(View.GONE);

                                Toast.makeText(getContext(), "Data save Successfully", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // getContext() is null once the fragment is detached, so the toast is
                        // skipped if the user left before the write finished.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "Unable to save data", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Replaces this screen in R.id.frameLayout with OpenTicketFragmentC1 and adds the transaction
     * to the back stack, so Back returns here. C1 relies on AppState.ticketId and
     * AppState.customerId, which loadTicket sets.
     */
    private void showResolveFragment() {
        OpenTicketFragmentC1 ticketFragmentC = new OpenTicketFragmentC1();
        // getFragmentManager() is null when the fragment is not attached; requireNonNull then
        // throws instead of committing the transaction.
        Objects.requireNonNull(getFragmentManager()).beginTransaction()
                .replace(R.id.frameLayout,ticketFragmentC,"OpenTicketFragmentC1")
                .addToBackStack(null).commit();
    }


    /**
     * Reads a single ticket document and renders it with addTicketView; a missing document is
     * reported instead. Every field is read without a null check, and a missing date makes
     * cal.setTime fail.
     */
    private void loadTicket() {
        String ticket_path = getString(R.string.all_tickets) + AppState.collectionSuffix;
        // The subcollection here is the literal "tickets", while escalateTicket and
        // OpenTicketFragmentC1 use R.string.tickets; they must resolve to the same name for the
        // writes to reach the document read here.
        FirebaseFirestore.getInstance()
                .collection(ticket_path)
                .document(AppState.pathName)
                .collection("tickets")
                .document(AppState.ticketId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // A read that completes unsuccessfully while attached falls through with
                        // no action here; the failure listener below shows the error toast.
                        if (task.isSuccessful() && getContext() != null) {
                            // A missing document still counts as a successful read, so existence
                            // is checked separately; returning here leaves the screen without a
                            // card.
                            if (!task.getResult().exists()) {
                                LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                                Toast.makeText(getContext(), "No data found", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // getId() is the last path segment, so it equals the AppState.ticketId
                            // used for the lookup.
                            String documentId=task.getResult().getId();
                            // Only the list's size is used below, so the element type named in the
                            // cast does not matter.
                            List<Long> attachment = (List<Long>) task.getResult().get("attachment");
                            String class_section = (String) task.getResult().get("class_sec");
                            String customer_id = (String) task.getResult().get("customer_id");
                            // getDate converts a stored Firestore timestamp field to a
                            // java.util.Date.
                            Date date=task.getResult().getDate("date");
                            // The casts assume Firestore types: numbers come back as Long and
                            // booleans as Boolean. They stay boxed, so a missing field reads as null.
                            Boolean force_enable = (Boolean) task.getResult().get("force_enable");
                            Long force_escalation_level=(Long) task.getResult().get("force_escalation_level");
                            String message=(String) task.getResult().get("message");
                            String parent_name=(String) task.getResult().get("parent_name");
                            String s_name=(String) task.getResult().get("s_name");
                            Long status=(Long) task.getResult().get("status");
                            String ticket_type=(String) task.getResult().get("ticket_type");




///////////////////////////////////////////////////////////////////////////////////////////////////////////  extract date
                            Calendar cal = Calendar.getInstance();
                            // Calendar.getInstance() uses the device's default time zone, as does
                            // the SimpleDateFormat below, so the date and time strings describe
                            // the same moment in local time.
                            cal.setTime(date);

                            // 24-hour clock, each part zero-padded: 14:05:09.
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            int minutes = cal.get(Calendar.MINUTE);
                            int seconds = cal.get(Calendar.SECOND);

                            String time= String.format("%02d:%02d:%02d", hour, minutes, seconds);

                            // Day and month are zero-padded to two digits and the year is printed
                            // in full, separated by slashes.
                            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                            String date_extract = df.format(date);

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                            AppState.ticketId=documentId;
                            AppState.customerId=customer_id;
                            // A missing attachment list counts as zero attachments, which makes
                            // addTicketView hide the paper-clip icon.
                            long attachCount=0;
                            if(attachment!=null){
                                attachCount=attachment.size();
                            }
                            // Arguments map by position: customer_id fills the id shown beside the
                            // sender's name, and the replyCount slot receives the literal "test".
                            addTicketView(date_extract,time,message,parent_name,customer_id,attachCount,"test",documentId);

                            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));


                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (getContext() != null) {

                            // The spinner is hidden only while attached; after detaching,
                            // getActivity() would be null and requireNonNull would throw.
                            LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                            Toast.makeText(getContext(), "Unable to read data", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the ticket card in code: a vertical motherView holding a header row with date and
     * time, the message, a footer row with sender and attachment icon, and a row with the reply
     * count. Each call appends one card to motherLayout. loadTicket calls it at most once per
     * onCreateView on a freshly inflated layout, so the screen shows a single card. All margins
     * and paddings are raw pixels, not dp.
     */
    @SuppressLint("ResourceAsColor")
    private void addTicketView(String date,String time,String message,String name,String id,long attachCount,String replyCount,String ticketId){

        LinearLayout motherView=new LinearLayout(getContext());
        LinearLayout.LayoutParams motherParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        motherParams.setMargins(16,16,16,4);
        motherView.setLayoutParams(motherParams);
        motherView.setOrientation(LinearLayout.VERTICAL);
        motherView.setBackgroundResource(R.color.white);

    /////////////////////////////////////////////////////////////// Header Layout ///////////////////////////////////

        LinearLayout headerLayout=new LinearLayout(getContext());
        LinearLayout.LayoutParams headerLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(headerLayoutParams);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setBackgroundResource(R.color.lightGreen);
        headerLayout.setPadding(4,4,4,0);


        // Date Layout //

        LinearLayout dateLayout=new LinearLayout(getContext());
        // The date and time boxes both have weight 1 and the same width spec, so the header row
        // splits evenly between them.
        LinearLayout.LayoutParams dateLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1f);
        dateLayout.setLayoutParams(dateLayoutParams);
        dateLayout.setOrientation(LinearLayout.VERTICAL);
        dateLayout.setBackgroundResource(R.color.Black2);
        dateLayout.setPadding(4,4,4,4);


        TextView textDate=new TextView(getContext());
        LinearLayout.LayoutParams dateParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dateParams.setMargins(0,0,0,0);
        textDate.setPadding(4,4,4,4);
        textDate.setLayoutParams(dateParams);
        textDate.setText("Date :"+date);
        // ContextCompat.getColor needs a non-null Context; loadTicket calls this method only from
        // its branch that checked getContext() != null.
        textDate.setTextColor(ContextCompat.getColor(getContext(),R.color.white));


        LinearLayout timeLayout=new LinearLayout(getContext());
        LinearLayout.LayoutParams timeLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1f);
        timeLayout.setLayoutParams(timeLayoutParams);
        timeLayout.setOrientation(LinearLayout.VERTICAL);
        timeLayout.setBackgroundResource(R.color.Black2);
        timeLayout.setPadding(0,0,0,0);


        TextView textTime=new TextView(getContext());
        textTime.setText("Time :"+time);
        LinearLayout.LayoutParams timeParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timeParams.setMargins(0,0,0,0);
        textTime.setPadding(4,4,4,4);
        textTime.setLayoutParams(timeParams);
        textTime.setTextColor(ContextCompat.getColor(getContext(),R.color.white));



    /////////////////////////////////////////////////////////////// Message Layout ///////////////////////////////////

        LinearLayout messageLayout=new LinearLayout(getContext());
        LinearLayout.LayoutParams messageLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageLayout.setLayoutParams(messageLayoutParams);
        // Margins are changed after the params are attached. This still takes effect because the
        // same object is read at layout time.
        messageLayoutParams.setMargins(4,16,4,16);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setBackgroundResource(R.color.white);



        TextView textMessage=new TextView(getContext());
        textMessage.setText(message);



    /////////////////////////////////////////////////////////////// Footer Layout ///////////////////////////////////

        LinearLayout footerLayout=new LinearLayout(getContext());
        LinearLayout.LayoutParams footerLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerLayout.setLayoutParams(footerLayoutParams);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setBackgroundResource(R.color.lightGreen);



        // Name Layout //

        LinearLayout nameLayout=new LinearLayout(getContext());
        LinearLayout.LayoutParams nameLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1f);
        nameLayout.setLayoutParams(nameLayoutParams);
        nameLayout.setOrientation(LinearLayout.VERTICAL);
        nameLayout.setBackgroundResource(R.color.messageBack);

        // Attach Layout //

        LinearLayout attachLayout=new LinearLayout(getContext());
        // With both widths MATCH_PARENT in a horizontal LinearLayout, each child first asks for
        // the full width W and the overflow of W is taken back by weight. The name box (weight 1)
        // loses W/9 and keeps 8W/9, and this box (weight 8) loses 8W/9 and keeps W/9, so the
        // larger weight gives the narrower box.
        LinearLayout.LayoutParams attachLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,8f);
        attachLayout.setLayoutParams(attachLayoutParams);
        attachLayout.setOrientation(LinearLayout.VERTICAL);
        attachLayout.setBackgroundResource(R.color.lightGreen);

        // RelativeLayout children added without position rules all sit at its top-left corner, so
        // the count text is drawn over the paper-clip image, which is added first.
        RelativeLayout attachIconLayout=new RelativeLayout(getContext());
        RelativeLayout.LayoutParams attachIconLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        attachIconLayout.setLayoutParams(attachIconLayoutParams);
        attachIconLayout.setBackgroundResource(R.color.messageBack);



        TextView textName=new TextView(getContext());
        LinearLayout.LayoutParams textNameParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textName.setLayoutParams(textNameParams);
        textNameParams.setMargins(4,4,4,4);
        textName.setPadding(4,4,4,4);
        // The sender name is followed by the id in parentheses; a null name or id is printed as
        // the text "null" by string concatenation.
        textName.setText("Send By:\n"+name+"("+id+")");
        textName.setTextColor(ContextCompat.getColor(getContext(),R.color.white));




        ///////////////////////////////////// Imageview For Attachment //////////////////////////////////////////


        ImageView imageAttachment = new ImageView(getContext());
        imageAttachment.setBackgroundResource(R.drawable.gemsclip);
        LinearLayout.LayoutParams imageAttachmentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageAttachment.setLayoutParams(imageAttachmentParams);
        imageAttachmentParams.setMargins(4, 4, 4, 4);
        imageAttachment.setPadding(4, 4, 4, 4);



        TextView textAttachCount=new TextView(getContext());
        textAttachCount.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        // INVISIBLE rather than GONE keeps the image's space, so the footer keeps its size when
        // there are no attachments. An invisible view also receives no taps, so the attachment
        // dialog cannot open then.
        if(attachCount!=0){
            imageAttachment.setVisibility(View.VISIBLE);
            textAttachCount.setText(String.valueOf(attachCount));
        }else {
            imageAttachment.setVisibility(View.INVISIBLE);
            textAttachCount.setText("");
        }

        LinearLayout replyCountLayout=new LinearLayout(getContext());
        LinearLayout.LayoutParams replyCountLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        replyCountLayout.setLayoutParams(replyCountLayoutParams);
        replyCountLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textReplyCount=new TextView(getContext());
        LinearLayout.LayoutParams replyCountParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textReplyCount.setLayoutParams(replyCountParams);
        replyCountParams.setMargins(4,4,4,4);
        textAttachCount.setPadding(4,4,4,4);
        textReplyCount.setText(replyCount);


        dateLayout.addView(textDate);
        timeLayout.addView(textTime);

        headerLayout.addView(dateLayout);
        headerLayout.addView(timeLayout);
        motherView.addView(headerLayout);

        messageLayout.addView(textMessage);
        motherView.addView(messageLayout);

        nameLayout.addView(textName);

        attachIconLayout.addView(imageAttachment);
        attachIconLayout.addView(textAttachCount);

        attachLayout.addView(attachIconLayout);

        footerLayout.addView(nameLayout);
        footerLayout.addView(attachLayout);
        motherView.addView(footerLayout);

        replyCountLayout.addView(textReplyCount);
        motherView.addView(replyCountLayout);


        // The card is built detached and attached to the screen only here, after all its children
        // are added in tree order.
        motherLayout.addView(motherView);

        TextView textTicketId=new TextView(getContext());
        textTicketId.setText(ticketId);
        // GONE takes no space and is not drawn; the ticket id survives only as this view's text.
        textTicketId.setVisibility(View.GONE);
        motherLayout.addView(textTicketId);

        // Both dialog buttons share a listener whose onClick is empty, so either choice only
        // dismisses the dialog.
        imageAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.do_you_wan_to_see_the_attachment)
                        .setPositiveButton(getString(R.string.Yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.No), dialogClickListener)
                        .show();
            }
        });
    }

    /**
     * Asks for confirmation with alertMessage and, on Yes, runs the action chosen by actionCode: 1
     * escalates, 2 opens the resolve screen, and any other value does nothing. The dialog cannot
     * be dismissed with Back or an outside tap, so the user must pick Yes or Cancel; Cancel only
     * closes it.
     */
    private void confirmAction(String alertMessage, final int actionCode) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(getString(R.string.are_you_sure));
        alertDialog.setMessage(alertMessage);

        alertDialog.setCancelable(false);
        // Setting Yes Button
        alertDialog.setPositiveButton(getString(R.string.Yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        if (actionCode == 1) {

                            escalateTicket();
                        }
                        if (actionCode == 2) {
                            showResolveFragment();
                        }
                    }
                });
        // Setting Cancel Button
        alertDialog.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });

        // Showing Alert Message
        alertDialog.create().show();
    }
}
