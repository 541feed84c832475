/*
 * Fetches from Firestore the tickets under the document AppState.selectedPath whose type equals
 * AppState.selectedTicketType and whose status is 1, and shows each one as a card. onCreateView
 * shows the progress bar and calls loadMessages. Its asynchronous reply sets the heading to a
 * count, reads each document's fields, formats the date as dd/MM/yyyy and the time separately, and
 * passes them to addMessageView. addMessageView builds the card from nested layouts made in code
 * and appends it to ticketsLayout, followed by a hidden view with the document id. The progress
 * bar is hidden once the cards are added, on an empty result, or on failure.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import in.veldarex.skoolbuddy.veldarex.utils.LoadingUtils;

public class CloseTicketMessagesFragment extends Fragment {
    /**
     * These are bound in onCreateView, and the query callback writes into them, so they must be
     * set before loadMessages runs.
     */
    LinearLayout ticketsLayout;
    ProgressBar progressBar;
    TextView headingText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_close_ticket_fragment_d1, container, false);
        progressBar=view.findViewById(R.id.progressBar);
        ticketsLayout=view.findViewById(R.id.motherLayout);
        headingText=view.findViewById(R.id.txt_heading);

        // Shown before the query starts. Every path below hides it again while the fragment is
        // attached.
        LoadingUtils.showProgress(progressBar,Objects.requireNonNull(getActivity()));
        // The query is asynchronous, so the view is returned at once and the cards arrive later.
        loadMessages();
        return view;
    }

    private void loadMessages()
    {


        // Path: the collection (all_tickets plus suffix), then the selectedPath document,
        // then the tickets subcollection, filtered by ticket type and status.
        final String allTicketsCollection=getString(R.string.all_tickets)+ AppState.collectionSuffix;

        // Two equality filters: the field named by the ticket_type string resource must equal
        // AppState.selectedTicketType, and status must equal 1. Task listeners added this way run
        // on the main thread, so the callbacks below can touch views directly.
        FirebaseFirestore.getInstance().collection(allTicketsCollection).document(AppState.selectedPath).collection(getString(R.string.tickets)).whereEqualTo(getString(R.string.ticket_type),AppState.selectedTicketType).whereEqualTo("status",1)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // getContext() is null once the fragment is detached, so a reply that arrives
                // after the user has left is dropped, since getString and the views would no
                // longer be usable. An unsuccessful task does nothing here; the failure listener
                // handles it.
                if (task.isSuccessful() && getContext()!=null){
                    if (task.getResult().size()>0) {
                        // With three matching tickets the heading becomes the close_message text
                        // followed by " (3)".
                        String head=getString(R.string.close_message)+" ("+String.valueOf(task.getResult().size())+")";
                        headingText.setText(head);
                        for (QueryDocumentSnapshot document:task.getResult())
                        {
                            String docID=document.getId();
                            // get returns null for an absent field. force_enable,
                            // force_escalation_level and status are unboxed to primitives, so
                            // every matching document must hold them; Firestore hands back whole
                            // numbers as Long, hence those casts.
                            List fileList= (List) document.get("attachment");
                            String classSection = (String) document.get("class_sec");
                            String customerId = (String) document.get("customer_id");
                            // The date must be present, because it goes straight into
                            // calendar.setTime and format.format below.
                            Date date =document.getDate( "date");
                            boolean forceEnable =(Boolean) document.get("force_enable");
                            long forceLevel= (Long) document.get("force_escalation_level");
                            String message= (String) document.get("message");
                            String parentName= (String) document.get("parent_name");
                            String studentName=(String)document.get("s_name");
                            long status=(Long) document.get("status");
                            String ticketType=(String) document.get("ticket_type");

                            // The date and the time below both use the device's time zone, as the
                            // other ticket screens do.
                            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                            Calendar calendar= Calendar.getInstance();
                            calendar.setTime(date);
                            // 24-hour clock, each part zero-padded: 21:05:07.
                            String time=String.format("%02d:%02d:%02d",calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));

                            // A missing attachment list counts as zero files, which leaves the
                            // clip icon invisible on the card.
                            long files=0;
                            if (fileList!=null)
                                files=fileList.size();
                            // customer_id is passed as rollNumber and appears in brackets after
                            // the parent name.
                            addMessageView(format.format(date),time,message,parentName,customerId,files,"test",docID);
                        }

                        // Hidden only after the last card has been added.
                        LoadingUtils.hideProgress(progressBar,Objects.requireNonNull(getActivity()));

                    }
                    else
                    {
                        if (getContext()!=null) {
                            // An empty result still sets the heading, with a count of 0, before
                            // the toast.
                            String head=getString(R.string.close_message)+" ("+String.valueOf(0)+")";
                            headingText.setText(head);
                            LoadingUtils.hideProgress(progressBar,Objects.requireNonNull(getActivity()));
                            Toast.makeText(getContext(), "No message", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Logs the error; while attached, hides the progress bar and toasts it.
                Log.i("%%%%%%%",String.valueOf(e.getMessage()));
                if (getContext()!=null) {
                    LoadingUtils.hideProgress(progressBar,Objects.requireNonNull(getActivity()));
                    Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds one ticket card entirely in code and appends it to ticketsLayout. All margins and
     * padding here are raw pixels, not density-independent units, so the card looks smaller on
     * denser screens.
     */
    private void addMessageView(String date,String time,String message,String parentName,String rollNumber,long fileCount,String ticketTitle,String ticketId)
    {



        // getContext() is non-null here because the only caller runs inside the reply's attached
        // check.
        LinearLayout mainLayout=new LinearLayout(getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(16,16,16,4);


        mainLayout.setLayoutParams(layoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundResource(R.color.white);


        LinearLayout dateAndTimeLayout=new LinearLayout(getContext());
        dateAndTimeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        dateAndTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateAndTimeLayout.setBackgroundResource(R.color.lightGreen);
        dateAndTimeLayout.setPadding(4,4,4,0);


        LinearLayout dateLayout=new LinearLayout(getContext());
        // The date and time halves both use MATCH_PARENT width with weight 1, so the row splits
        // evenly between them.
        LinearLayout.LayoutParams dateTimeLayoutParam= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        dateLayout.setLayoutParams(dateTimeLayoutParam);
        dateLayout.setOrientation(LinearLayout.VERTICAL);
        dateLayout.setBackgroundResource(R.color.Black2);
        dateLayout.setPadding(4,4,4,4);

        TextView dateText=new TextView(getContext());
        LinearLayout.LayoutParams dateTextParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        dateTextParam.setMargins(0,0,0,0);
        dateText.setPadding(4,4,4,4);
        dateText.setLayoutParams(dateTextParam);
        dateText.setText("Date :"+date);
        dateText.setTextColor(ContextCompat.getColor(getContext(),R.color.white));

        LinearLayout timeLayout=new LinearLayout(getContext());
        LinearLayout.LayoutParams timeLayoutParam= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        timeLayout.setLayoutParams(timeLayoutParam);
        timeLayout.setOrientation(LinearLayout.VERTICAL);
        timeLayout.setBackgroundResource(R.color.Black2);

        timeLayout.setPadding(0,0,0,0);


        TextView timeText=new TextView(getContext());
        timeText.setText("Time :"+time);
        LinearLayout.LayoutParams timeTextParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        timeTextParam.setMargins(0,0,0,0);
        timeText.setPadding(4,4,4,4);
        timeText.setLayoutParams(timeTextParam);
        timeText.setTextColor(ContextCompat.getColor(getContext(),R.color.white));



        LinearLayout messageLayout=new LinearLayout(getContext());

        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        messageLayout.setLayoutParams(messageLayoutParams);
        // The margins are changed after setLayoutParams. They still take effect because the view
        // keeps this same params object and has not been laid out yet.
        messageLayoutParams.setMargins(4,16,4,16);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setBackgroundResource(R.color.white);
        TextView messageText=new TextView(getContext());
        messageText.setText(message);

        LinearLayout senderRowLayout=new LinearLayout(getContext());
        senderRowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        senderRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        senderRowLayout.setBackgroundResource(R.color.lightGreen);

        LinearLayout senderLayout=new LinearLayout(getContext());
        LinearLayout.LayoutParams senderLayoutParam= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        senderLayout.setLayoutParams(senderLayoutParam);
        senderLayout.setOrientation(LinearLayout.VERTICAL);
        senderLayout.setBackgroundResource(R.color.messageBack);

        LinearLayout rightSenderLayout=new LinearLayout(getContext());
        // Both children of the sender row ask for the full row width, with weights 1 and 8. The
        // row is therefore one width short and takes it back by weight: the sender column keeps
        // 8/9 of the width and this column 1/9.
        LinearLayout.LayoutParams rightSenderLayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,8.0f);
        rightSenderLayout.setLayoutParams(rightSenderLayoutParams);
        rightSenderLayout.setOrientation(LinearLayout.VERTICAL);
        rightSenderLayout.setBackgroundResource(R.color.lightGreen);

        RelativeLayout subRelativeLayout=new RelativeLayout(getContext());
        // No positioning rules are set, so the clip icon and the file count both sit at the
        // top-left and overlap.
        subRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        subRelativeLayout.setBackgroundResource(R.color.messageBack);

        TextView senderNameText=new TextView(getContext());
        LinearLayout.LayoutParams senderTextParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        senderNameText.setLayoutParams(senderTextParam);
        senderTextParam.setMargins(4,4,4,4);

        senderNameText.setPadding(4,4,4,4);
        senderNameText.setText("Send By:\n"+parentName+"("+rollNumber+")");
        senderNameText.setTextColor(ContextCompat.getColor(getContext(),R.color.white));


        ImageView clipImage=new ImageView(getContext());
        clipImage.setBackgroundResource(R.drawable.gemsclip);
        LinearLayout.LayoutParams clipImageParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        clipImage.setLayoutParams(clipImageParam);
        clipImageParam.setMargins(4,4,4,4);
        clipImage.setPadding(4,4,4,4);

        TextView fileNumber=new TextView(getContext());
        fileNumber.setTextColor(ContextCompat.getColor(getContext(),R.color.white));

        // With no files the icon is made INVISIBLE rather than GONE, so it still reserves its
        // space and the row keeps its height; the count text is blanked.
        if (fileCount!=0)
        {
            clipImage.setVisibility(View.VISIBLE);
            fileNumber.setText(String.valueOf(fileCount));
        }
        else
        {
            clipImage.setVisibility(View.INVISIBLE);
            fileNumber.setText("");

        }


        LinearLayout heading_section=new LinearLayout(getContext());
        heading_section.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        heading_section.setOrientation(LinearLayout.VERTICAL);

        TextView heading_text=new TextView(getContext());
        LinearLayout.LayoutParams headingTextParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        heading_text.setLayoutParams(headingTextParams);
        headingTextParams.setMargins(4,4,4,4);

        fileNumber.setPadding(4,4,4,4);
        heading_text.setText(ticketTitle);


        dateLayout.addView(dateText);
        timeLayout.addView(timeText);


        dateAndTimeLayout.addView(dateLayout);
        dateAndTimeLayout.addView(timeLayout);


        // Card order from the top: date and time bar, message, sender row, then the title line.
        mainLayout.addView(dateAndTimeLayout);


        messageLayout.addView(messageText);
        mainLayout.addView(messageLayout);


        senderLayout.addView(senderNameText);

        subRelativeLayout.addView(clipImage);
        subRelativeLayout.addView(fileNumber);

        rightSenderLayout.addView(subRelativeLayout);
        senderRowLayout.addView(senderLayout);
        senderRowLayout.addView(rightSenderLayout);
        mainLayout.addView(senderRowLayout);

        heading_section.addView(heading_text);

        mainLayout.addView(heading_section);

        // The card is added before its id view, so in ticketsLayout each card is directly followed
        // by the hidden view holding its ticket id.
        ticketsLayout.addView(mainLayout);

        // Hidden view holding the ticket id
        TextView txt_ticketId=new TextView(getContext());
        txt_ticketId.setText(ticketId);
        txt_ticketId.setVisibility(View.GONE);

        ticketsLayout.addView(txt_ticketId);

        // Only the clip icon reacts to taps; when it is INVISIBLE it receives no touch events.
        clipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.do_you_wan_to_see_the_attachment).setPositiveButton(getString(R.string.Yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.No), dialogClickListener).show();
            }
        });
    }
}
