/*
 * Lists the support tickets the signed-in parent filed for the selected child, one card per
 * ticket. onCreateView inflates the layout and starts loadTickets. loadTickets runs a Firestore
 * query and formats each result's timestamp, then hands the fields to addTicketView. addTicketView
 * builds a card out of nested layouts and appends it to ticketContainer. loadedCount and
 * totalCount are shared between the two methods, so the progress bar is hidden when the last card
 * is built, or when the query fails or returns nothing.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import in.veldarex.skoolbuddy.veldarex.utils.LoadingUtils;

public class ParentShowRequestFragment extends Fragment {

    /**
     * Set to the number of matching documents before any card is built, so each addTicketView call
     * can tell whether it built the last card.
     */
    long totalCount = 0;
    /**
     * Incremented once per card built; reset on each load.
     */
    long loadedCount = 0;
    /**
     * Gets two children per ticket, first the card and then a GONE TextView holding the document
     * id, so card and id views alternate.
     */
    LinearLayout ticketContainer;
    ProgressBar progressBar;

    public ParentShowRequestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_show_request_b1, container, false);
        ticketContainer = view.findViewById(R.id.motherLayout);
        progressBar = view.findViewById(R.id.progressBar);
        // Runs on every onCreateView. The view is inflated anew each time, so cards are appended
        // to a fresh, empty container.
        loadTickets();
        return view;
    }

    /**
     * Reads the tickets collection under the all-tickets path, filtered on the customer id field
     * equal to AppState.userName. Only a successful, non-empty result builds cards.
     */
    private void loadTickets(){
        loadedCount = 0;
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The path is the all-tickets collection plus AppState.collectionSuffix, then the document
        // named by AppState.selectedChildPath, then its tickets subcollection.
        db.collection(getString(R.string.all_tickets) + AppState.collectionSuffix)
                .document(AppState.selectedChildPath)
                .collection(getString(R.string.tickets))
                .whereEqualTo(getString(R.string.customer_id), AppState.userName)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // If the fragment has been detached, this falls into the else branch,
                        // whose own getContext() check is also false, so nothing is shown and no
                        // card is built.
                        if (task.isSuccessful() && getContext() != null){
                            // An empty result hides the progress bar and shows a toast; so does a
                            // failed task.
                            if (task.getResult().size() > 0) {
                                // Assigned before the loop because addTicketView compares
                                // loadedCount against it on every call.
                                totalCount = task.getResult().size();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    String recordKey = document.getId();
                                    // A ticket without the date field makes requireNonNull throw
                                    // here, so the loop stops and no cards are built for the
                                    // tickets after it.
                                    Date date = Objects.requireNonNull(document.getTimestamp(ParentShowRequestFragment.this.getString(R.string.dateFiled))).toDate();
                                    String messageText = (String) document.get(ParentShowRequestFragment.this.getString(R.string.messageFiled));
                                    // Firestore returns whole numbers as Long. The cast unboxes
                                    // it, so a missing status field throws NullPointerException.
                                    long status =  (long)document.get(ParentShowRequestFragment.this.getString(R.string.statusField));

                                    String ticketType = (String) document.get(ParentShowRequestFragment.this.getString(R.string.ticket_type));
                                    String remarks = (String) document.get(ParentShowRequestFragment.this.getString(R.string.remarksField));

                                    String childName = (String)document.get(ParentShowRequestFragment.this.getString(R.string.s_name));
                                    // The pattern pads day and month to two digits and prints a
                                    // four-digit year. This formatter and Calendar.getInstance()
                                    // both use the device's default time zone, so the date and the
                                    // time agree.
                                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    // 24-hour clock, so 14:05:09 prints as "14:05:09". Each part
                                    // below 10 gets a leading zero.
                                    String time = (cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) :  String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" + String.valueOf(cal.get(Calendar.MINUTE)) : String.valueOf(cal.get(Calendar.MINUTE))) +":"+ (cal.get(Calendar.SECOND) < 10 ? "0" + String.valueOf(cal.get(Calendar.SECOND)) : String.valueOf(cal.get(Calendar.SECOND)));

                                    // The parent name and school name are passed as "" and the
                                    // attachment count as 0. So the name line reads "Child
                                    // Name:\n(X)" for a child named X, and the clip icon stays
                                    // invisible.
                                    addTicketView(formatter.format(date), time, messageText, "", childName, 0, "", recordKey, status, remarks);
                                }

                            }else{
                                if (getContext() != null) {
                                    // LoadingUtils.hideProgress needs the host activity.
                                    // requireNonNull throws if the fragment was detached between
                                    // the getContext() check and this call.
                                    LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                                    Toast.makeText(getContext(), ParentShowRequestFragment.this.getString(R.string.no_message), Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                        }else{
                            if (getContext() != null) {
                                LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
                                Toast.makeText(getContext(), ParentShowRequestFragment.this.getString(R.string.unable_to_read_data), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                    }
                });
    }

    /**
     * Builds one ticket card in code and appends it to ticketContainer. Top to bottom, the card
     * holds a date/time row, the message, a name/attachment row and the remarks. The last call
     * hides the progress bar. It must only run while attached, because it calls getContext() for
     * every view and for ContextCompat.getColor.
     */
    private void addTicketView(final String date, final String time, String message, String parentName, String childName, long attachmentCount, String schoolName, final String recordKey, long status, String remarksMsg){

        LinearLayout ticketBackground = new LinearLayout(getContext());
        LinearLayout.LayoutParams ticketBackgroundParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // setMargins takes pixels, not dp, so the 16-pixel gap looks smaller on denser screens.
        ticketBackgroundParams.setMargins(16, 16, 16, 4);
        ticketBackground.setLayoutParams(ticketBackgroundParams);
        ticketBackground.setOrientation(LinearLayout.VERTICAL);

        ticketBackground.setBackgroundResource(R.color.white);

        LinearLayout dateTimeRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams dateTimeRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        dateTimeRow.setLayoutParams(dateTimeRowParams);
        dateTimeRow.setOrientation(LinearLayout.HORIZONTAL);
        dateTimeRow.setBackgroundResource(R.color.lightGreen);

        dateTimeRow.setPadding(4,4,4,0);

        LinearLayout dateHolderLayout = new LinearLayout(getContext());
        // The date and time holders both have weight 1, so they split the row's width equally.
        LinearLayout.LayoutParams dateHolderParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
        );
        dateHolderLayout.setLayoutParams(dateHolderParams);
        dateHolderLayout.setOrientation(LinearLayout.VERTICAL);
        // Status 0 and 1 pick the open and closed colours. Any other value leaves this holder
        // without a background, so the row's lightGreen shows through.
        if (status == 0){
            dateHolderLayout.setBackgroundResource(R.color.openTicket);
        }
        if (status == 1){
            dateHolderLayout.setBackgroundResource(R.color.closeTicket);
        }
        dateHolderLayout.setPadding(4,4,4,4);

        //1. Date Text
        TextView dateView = new TextView(getContext());
        LinearLayout.LayoutParams dateViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        dateViewParams.setMargins(0, 0, 0,0);
        dateView.setPadding(4,4,4,4);
        dateView.setLayoutParams(dateViewParams);
        dateView.setText("Date :" + date);
        dateView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        //2. time Layout

        LinearLayout timeHolderLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams timeHolderParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
        );
        timeHolderLayout.setLayoutParams(timeHolderParams);
        timeHolderLayout.setOrientation(LinearLayout.VERTICAL);
        // Same status colour rule as the date holder, so both halves of the row always match.
        if (status == 0){
            timeHolderLayout.setBackgroundResource(R.color.openTicket);
        }
        if (status == 1){
            timeHolderLayout.setBackgroundResource(R.color.closeTicket);
        }
        timeHolderLayout.setPadding(0,0,0,0);

        //3. Time Text
        TextView timeView = new TextView(getContext());
        timeView.setText("Time :" + time);
        LinearLayout.LayoutParams timeViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        timeViewParams.setMargins(0, 0, 0,0);
        timeView.setPadding(4,4,4,4);
        timeView.setLayoutParams(timeViewParams);

        timeView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        LinearLayout messageLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        messageLayout.setLayoutParams(messageParams);
        // Set after setLayoutParams, but it is the same params object, so the margins still apply.
        messageParams.setMargins(4, 16, 4, 16);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setBackgroundResource(R.color.white);

        //4. Message Text
        TextView messageView = new TextView(getContext());
        messageView.setText(message);

        LinearLayout nameAttachmentRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams nameAttachmentRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        nameAttachmentRow.setLayoutParams(nameAttachmentRowParams);
        nameAttachmentRow.setOrientation(LinearLayout.HORIZONTAL);
        nameAttachmentRow.setBackgroundResource(R.color.lightGreen);

        LinearLayout parentNameHolder = new LinearLayout(getContext());
        // This weight-1 holder and the weight-8 attachment holder both ask for MATCH_PARENT width.
        // LinearLayout then shares the overflow by weight, so the larger weight ends up narrower.
        // In a 900 px row the name holder gets 800 px and the attachment holder 100 px.
        LinearLayout.LayoutParams parentNameHolderParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        );
        parentNameHolder.setLayoutParams(parentNameHolderParams);
        parentNameHolder.setOrientation(LinearLayout.VERTICAL);
        parentNameHolder.setBackgroundResource(R.color.messageBack);

        LinearLayout attachmentHolder = new LinearLayout(getContext());
        LinearLayout.LayoutParams attachmentHolderParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                8f
        );
        attachmentHolder.setLayoutParams(attachmentHolderParams);
        attachmentHolder.setOrientation(LinearLayout.VERTICAL);
        attachmentHolder.setBackgroundResource(R.color.lightGreen);

        //gemsclip
        RelativeLayout attachmentForeground = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams attachmentParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        attachmentForeground.setLayoutParams(attachmentParams);
        attachmentForeground.setBackgroundResource(R.color.messageBack);




        TextView parentNameView = new TextView(getContext());
        LinearLayout.LayoutParams parentNameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        parentNameView.setLayoutParams(parentNameParams);
        parentNameParams.setMargins(4, 4, 4, 4);
        parentNameView.setPadding(4,4,4,4);
        // Parent name and child name are joined on one line below the label, with the child name
        // in brackets.
        parentNameView.setText("Child Name:\n" + parentName + "(" + childName + ")");
        parentNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        ImageView attachmentIcon = new ImageView(getContext());
        attachmentIcon.setBackgroundResource(R.drawable.gemsclip);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        attachmentIcon.setLayoutParams(iconParams);
        iconParams.setMargins(4,4,4,4);
        attachmentIcon.setPadding(4,4,4,4);

        TextView attachmentText = new TextView(getContext());
        attachmentText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        // INVISIBLE, unlike GONE, keeps the icon's space, so a card with no attachments keeps the
        // same layout.
        if (attachmentCount != 0){
            attachmentIcon.setVisibility(View.VISIBLE);
            attachmentText.setText(String.valueOf(attachmentCount));
        }else{
            attachmentIcon.setVisibility(View.INVISIBLE);
            attachmentText.setText("");
        }


        //last Remarks
        LinearLayout remarksHolder = new LinearLayout(getContext());
        LinearLayout.LayoutParams remarksParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        remarksHolder.setLayoutParams(remarksParams);

        remarksHolder.setOrientation(LinearLayout.VERTICAL);


        TextView remarksTextView = new TextView(getContext());
        LinearLayout.LayoutParams remarksTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        remarksTextView.setLayoutParams(remarksTextParams);
        remarksTextParams.setMargins(4, 4, 4, 4);
        // This pads the attachment count label, not the remarks text.
        attachmentText.setPadding(4,4,4,4);
        remarksTextView.setText(remarksMsg);




        // The order of the addView calls onto ticketBackground sets the vertical order of the
        // card's sections.
        dateHolderLayout.addView(dateView);
        timeHolderLayout.addView(timeView);
        dateTimeRow.addView(dateHolderLayout);
        dateTimeRow.addView(timeHolderLayout);
        ticketBackground.addView(dateTimeRow);

        messageLayout.addView(messageView);
        ticketBackground.addView(messageLayout);


        parentNameHolder.addView(parentNameView);


        attachmentForeground.addView(attachmentIcon);
        attachmentForeground.addView(attachmentText);
        attachmentHolder.addView(attachmentForeground);

        nameAttachmentRow.addView(parentNameHolder);
        nameAttachmentRow.addView(attachmentHolder);


        ticketBackground.addView(nameAttachmentRow);


        remarksHolder.addView(remarksTextView);


        ticketBackground.addView(remarksHolder);
        ticketContainer.addView(ticketBackground);


        // Hidden view holding the ticket's document id
        TextView hiddenIdView= new TextView(getContext());
        hiddenIdView.setText(recordKey);
        hiddenIdView.setVisibility(View.GONE);
        // Added straight after its card, so a ticket's id view is always the next child after that
        // card in ticketContainer.
        ticketContainer.addView(hiddenIdView);

        attachmentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // With three tickets, the third call raises loadedCount to 3, which equals totalCount, so
        // the progress bar is hidden once.
        loadedCount++;
        if (totalCount == loadedCount){
            if (getContext() != null){
                LoadingUtils.hideProgress(progressBar, Objects.requireNonNull(getActivity()));
            }
        }
    }
}
