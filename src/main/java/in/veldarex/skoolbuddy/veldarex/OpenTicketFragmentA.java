/*
 * Shows the signed-in user's open tickets as a list of cards and opens a ticket's detail screen
 * when its card is tapped. onCreateView calls loadPaths, which reads the user's list of paths. For
 * each path, loadDockTimes reads the dock settings into maps keyed by path and counts the replies.
 * When the last reply arrives, loadTickets reads each path's tickets and keeps those that pass the
 * status, time-window and escalation-level checks. addTicketView then builds a card for each kept
 * ticket into msgContainer. The paths list, the three maps and loadedPathCount are shared by the
 * callbacks, so tickets are read only once every dock reply has been stored.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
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
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OpenTicketFragmentA extends Fragment {
    /**
     * Replaced by the list read from the user document in loadPaths; its size is the target that
     * loadedPathCount must reach before any tickets load.
     */
    List<String> paths = new ArrayList<>();

    // The signed-in user's dock settings, each kept under its path.
    Map<String, Long> endDockTimes = new HashMap<>();
    Map<String, Long> startDockTimes = new HashMap<>();
    /**
     * Each value is compared with a ticket's force_escalation_level in loadTickets and copied into
     * AppState when a card is tapped.
     */
    Map<String, Long> userLevels = new HashMap<>();
    /**
     * Counts dock replies that completed successfully while the fragment was attached; it is reset
     * to 0 before each round of dock reads.
     */
    int loadedPathCount = 0;
    int pendingCount = 0;
    /**
     * Holds the ticket cards and the hidden id and path views added by addTicketView.
     */
    LinearLayout msgContainer;
    /**
     * Shown when loading starts and hidden by whichever callback ends or fails first.
     */
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both views are looked up before loadPaths runs because its callbacks use them.
        View view = inflater.inflate(R.layout.fragment_open_ticket_fragment_a1, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        msgContainer = view.findViewById(R.id.msgContainer);
        loadPaths();
        return view;
    }

    /**
     * Starts the load chain by reading the user document. It fans out to one loadDockTimes call
     * per path, or it hides the spinner with a toast when there are no paths, no document or a
     * failed read.
     */
    private void loadPaths() {
        progressBar.setVisibility(View.VISIBLE);
        // The signed-in user's document is read from a collection whose name is the user string plus
        // the school number and a trailing "a".
        String userCollection = getString(R.string.user) + AppState.collectionSuffix + "a";
        FirebaseFirestore.getInstance().collection(userCollection)
                .document(AppState.userName)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // A failed read is handled by the failure listener below, so this branch
                        // acts only on success and only while the fragment is still attached.
                        if (task.isSuccessful() && getContext() != null) {
                            DocumentSnapshot userDoc = task.getResult();
                            if (userDoc.exists()) {
                                // The cast is unchecked; a "path" field that is not a list makes
                                // this line throw a ClassCastException.
                                paths = (List<String>) userDoc.get("path");
                                if (!(paths == null || paths.isEmpty())) {
                                    // With paths of size 3, three reads start here, and tickets
                                    // load only when the third successful reply raises the count
                                    // to 3.
                                    loadedPathCount = 0;
                                    for (String finalPath : paths) {
                                        loadDockTimes(finalPath);
                                    }
                                } else {
                                    // UI work is skipped once the fragment is detached, since getContext()
                                    // then gives no context.
                                    if (getContext() != null) {
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(getContext(), "No path assign", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // The user document does not exist, so no paths can be read.
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getContext(), "No data found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The spinner is hidden and a toast is shown only if the fragment is still
                // attached.
                if (getContext() != null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Unable to read data", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads one path's dock document for the signed-in user, stores its end time, start time and
     * user level under that path, and starts loadTickets for every path once all paths have
     * replied.
     */
    private void loadDockTimes(String path) {
        // Dock settings for each path sit in the dock list collection beneath that path, under the
        // signed-in user's id.
        String pathCollection = getString(R.string.path) + AppState.collectionSuffix;
        FirebaseFirestore.getInstance().collection(pathCollection).document(path).collection(getString(R.string.dock_list))
                .document(AppState.userName).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && getContext() != null) {
                    DocumentSnapshot dockDoc = task.getResult();

                    // Each value is kept under this path, whatever order the replies come in; a
                    // missing field leaves no value for the path.
                    if (dockDoc.get("end_dock_time") != null) {
                        // Firestore returns integer fields as Long, so the cast unboxes; a field
                        // stored as a floating-point value would fail the cast.
                        long endDockTime = (long) dockDoc.get("end_dock_time");
                        endDockTimes.put(path, endDockTime);
                    }
                    if (dockDoc.get("start_dock_time") != null) {
                        long startDockTime = (long) dockDoc.get("start_dock_time");
                        startDockTimes.put(path, startDockTime);
                    }
                    if (dockDoc.get("user_level") != null) {
                        long userLevel = (long) dockDoc.get("user_level");
                        userLevels.put(path, userLevel);
                    }
                    // Only successful replies reach this line, so a failed or detached read leaves
                    // the count below paths.size() and no tickets load. For paths [p1, p2], the
                    // first reply gives 1 and nothing more happens; the second gives 2, which
                    // starts loadTickets for p1 and for p2.
                    loadedPathCount++;
                    if (paths.size() == loadedPathCount) {
                        for (String finalPath : paths) {
                            loadTickets(finalPath);
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (getContext() != null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Unable to read data", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads every ticket under one path and adds a card for each open ticket that passes the
     * dock-window and escalation-level checks. Each path calls this separately, so cards from
     * different paths can arrive in any order.
     */
    private void loadTickets(String path) {
        String ticketCollection = getString(R.string.all_tickets) + AppState.collectionSuffix;
        FirebaseFirestore
                .getInstance().collection(ticketCollection).document(path)
                .collection("tickets").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && getContext() != null) {
                            QuerySnapshot querySnapshot = task.getResult();
                            // The spinner is shared by all paths, so an empty path hides it even
                            // while other paths are still loading.
                            if (querySnapshot.isEmpty()) {
                                if (getContext() != null) {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), "No data found==>" + path, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                for (QueryDocumentSnapshot ticketDoc : task.getResult()) {
                                    if (ticketDoc.exists()) {
                                        String ticketId = ticketDoc.getId();
                                        List<String> attachments = (List<String>) ticketDoc.get("attachment");
                                        // The timestamp field is named by the dateFiled string
                                        // resource; if the field is absent, requireNonNull throws
                                        // a NullPointerException.
                                        Date createdDate = Objects.requireNonNull(ticketDoc.
                                                getTimestamp(OpenTicketFragmentA.this.getString(R.string.dateFiled))).toDate();
                                        // The pattern gives the day, the month and a four-digit
                                        // year, separated by slashes.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                        String message = (String) ticketDoc.get("message");
                                        // Both fields are cast from Object and unboxed, so a
                                        // missing field throws a NullPointerException here.
                                        long status = (long) ticketDoc.get("status");
                                        long force_escalation_level = (long) ticketDoc.get("force_escalation_level");
                                        // Both calendars start at the creation time; one is then
                                        // moved forward by the start dock minutes and the other by
                                        // the end dock minutes, which gives the ticket's window.
                                        Calendar cal_createdDate = Calendar.getInstance();
                                        Calendar cal_endTime = Calendar.getInstance();
                                        cal_createdDate.setTime(createdDate);
                                        cal_endTime.setTime(createdDate);
                                        // 24-hour clock, each part zero-padded: 14:05:09.
                                        String createdTime = String.format("%02d:%02d:%02d", cal_createdDate.get(Calendar.HOUR_OF_DAY),
                                                cal_createdDate.get(Calendar.MINUTE), cal_createdDate.get(Calendar.SECOND));

                                        // The dock values are looked up by this ticket's path.
                                        long startDockTime = startDockTimes.get(path);
                                        // Both maps must hold a value for this path; a path whose
                                        // dock document lacked either field gives null here, and
                                        // unboxing then throws.
                                        long endDockTime = endDockTimes.get(path);
                                        // For values in int range, this gives the same result as
                                        // the cast on the next line. A value beyond int range
                                        // makes parseInt throw a NumberFormatException, while the
                                        // cast wraps. Example: creation at 10:00 with start 30 and
                                        // end 120 gives a window from 10:30 to 12:00.
                                        cal_createdDate.add(Calendar.MINUTE, Integer.parseInt(String.valueOf(startDockTime)));
                                        cal_endTime.add(Calendar.MINUTE, (int) endDockTime);
                                        Date currentDate = new Date();
                                        Date createDateWithStartDockTime = cal_createdDate.getTime();
                                        Date createDateWithEndDockTime = cal_endTime.getTime();
                                        // A ticket with no attachment list counts as having zero
                                        // attachments.
                                        long no_of_attachments = 0;
                                        if (attachments != null) {
                                            no_of_attachments = attachments.size();
                                        }

                                        // The first case takes open tickets (status 0) whose end
                                        // time has not passed and whose escalation level equals
                                        // the user's level; the start time is not checked here.
                                        // Example: a level-2 user and a level-2 ticket created at
                                        // 10:00 with end 120 are shown at 10:15. A path with no
                                        // stored level makes the unboxing throw.
                                        if ((status == 0)
                                                && (currentDate.compareTo(createDateWithEndDockTime) < 0)
                                                &&(force_escalation_level==userLevels.get(path))) {
                                            Toast.makeText(getContext(), "normal", Toast.LENGTH_SHORT).show();
                                            // The message is cut to its first 10 characters and
                                            // "..." is always appended, so "hello" becomes
                                            // "hello..."; sender name, sender info and category
                                            // are passed as the fixed text "test".
                                            addTicketView(dateFormat.format(createdDate), createdTime,
                                                    message.substring(0, Math.min(Objects.requireNonNull(message).length(), 10)) + "...",
                                                    "test", "test", no_of_attachments, "test", ticketId, path);
                                            Toast.makeText(getContext(), "General ID " + ticketId, Toast.LENGTH_SHORT).show();
                                        } else if (((status == 0) && (currentDate.compareTo(createDateWithStartDockTime) >= 0))
                                                && (currentDate.compareTo(createDateWithEndDockTime) < 0) &&
                                                (force_escalation_level < userLevels.get(path))) {
                                            // This case is reached for open tickets whose
                                            // escalation level is below the user's and when the
                                            // current time lies in [start, end). Example: a
                                            // level-3 user and a level-1 ticket created at 10:00
                                            // with start 30 and end 120 are shown at 10:45 but not
                                            // at 10:15.
                                            Toast.makeText(getContext(), "force", Toast.LENGTH_SHORT).show();
                                            addTicketView(dateFormat.format(createdDate), createdTime,
                                                    message.substring(0, Math.min(Objects.requireNonNull(message).length(), 10)) + "...",
                                                    "test", "test", no_of_attachments, "test", ticketId, path);
                                            Toast.makeText(getContext(), "Not General ID " + ticketId, Toast.LENGTH_SHORT).show();
                                        }//if close

                                    }//isExist close
                                    else {
                                        // The spinner is hidden and a toast is shown for a
                                        // document that does not exist, without stopping the loop.
                                        if (getContext() != null) {
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(getContext(), "No data found", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } // forEach close

                                // The spinner is hidden after this path's documents have all been
                                // checked, whether or not any card was added.
                                if (getContext() != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }//if else close
                        }//if close
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed ticket read for any path hides the shared spinner.
                if (getContext() != null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Unable to read data", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Builds one ticket card: a header with the date and time, the message, a footer with the
     * sender text and the attachment icon and count, and a category line. It appends the card to
     * msgContainer, followed by two hidden views that hold the ticket id and the path for the tap
     * handler.
     */
    private void addTicketView(String createdDate, String time, String message, String senderName, String senderInfo, long no_of_attachments, String category, final String ticketId, final String path) {
        final LinearLayout tkWrapper = new LinearLayout(getContext());
        LinearLayout.LayoutParams tkParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, not dp.
        tkParams.setMargins(16, 16, 16, 4);
        tkWrapper.setLayoutParams(tkParams);
        tkWrapper.setOrientation(LinearLayout.VERTICAL);
        tkWrapper.setBackgroundResource(R.color.white);

        LinearLayout tkHeader = new LinearLayout(getContext());
        LinearLayout.LayoutParams tkHeaderParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tkHeader.setLayoutParams(tkHeaderParams);
        tkHeader.setOrientation(LinearLayout.HORIZONTAL);
        tkHeader.setBackgroundResource(R.color.lightGreen);
        tkHeader.setPadding(4, 4, 4, 0);

        LinearLayout tkDateLayout = new LinearLayout(getContext());
        // The date block and the time block get equal weights, so they share the header row.
        LinearLayout.LayoutParams tkDateLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        tkDateLayout.setLayoutParams(tkDateLayoutParams);
        tkDateLayout.setOrientation(LinearLayout.VERTICAL);
        tkDateLayout.setBackgroundResource(R.color.Black2);
        tkDateLayout.setPadding(4, 4, 4, 4);

        TextView tkDate = new TextView(getContext());
        LinearLayout.LayoutParams tkDateParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tkDateParams.setMargins(0, 0, 0, 0);
        tkDate.setPadding(4, 4, 4, 4);
        tkDate.setLayoutParams(tkDateParams);
        tkDate.setText("Date :" + createdDate);
        tkDate.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        LinearLayout tkDueDateLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams tkDueDateLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        tkDueDateLayout.setLayoutParams(tkDueDateLayoutParams);
        tkDueDateLayout.setOrientation(LinearLayout.VERTICAL);
        tkDueDateLayout.setBackgroundResource(R.color.Black2);
        tkDueDateLayout.setPadding(0, 0, 0, 0);

        TextView tkDueDate = new TextView(getContext());
        // The label reads "Event Date", but the value is the creation time formatted in
        // loadTickets.
        tkDueDate.setText("Event Date :" + time);
        LinearLayout.LayoutParams tkDueDateParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tkDueDateParams.setMargins(0, 0, 0, 0);
        tkDueDate.setPadding(4, 4, 4, 4);
        tkDueDate.setLayoutParams(tkDueDateParams);
        tkDueDate.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        final LinearLayout tkMessageLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams tkMessageLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tkMessageLayout.setLayoutParams(tkMessageLayoutParams);
        // The margins are set after setLayoutParams; they still apply because the view holds this
        // same params object.
        tkMessageLayoutParams.setMargins(4, 16, 4, 16);
        tkMessageLayout.setOrientation(LinearLayout.VERTICAL);
        tkMessageLayout.setBackgroundResource(R.color.white);

        final TextView tkMessage = new TextView(getContext());
        tkMessage.setText(message);


        LinearLayout tkFootWrapper = new LinearLayout(getContext());
        LinearLayout.LayoutParams tkFootWrapperParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tkFootWrapper.setLayoutParams(tkFootWrapperParams);
        tkFootWrapper.setOrientation(LinearLayout.HORIZONTAL);
        tkFootWrapper.setBackgroundResource(R.color.lightGreen);

        LinearLayout tkSender = new LinearLayout(getContext());
        LinearLayout.LayoutParams tkSenderParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        tkSender.setLayoutParams(tkSenderParams);
        tkSender.setOrientation(LinearLayout.VERTICAL);
        tkSender.setBackgroundResource(R.color.messageBack);

        LinearLayout tkAttachLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams attachbuttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 8);
        tkAttachLayout.setLayoutParams(attachbuttonLayoutParams);
        tkAttachLayout.setOrientation(LinearLayout.VERTICAL);
        tkAttachLayout.setBackgroundResource(R.color.lightGreen);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);
        relativeLayout.setBackgroundResource(R.color.messageBack);

        TextView tkSenderText = new TextView(getContext());
        // The variable is reused for a new params object; tkSender keeps the object it was given
        // earlier.
        tkSenderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tkSenderText.setLayoutParams(tkSenderParams);
        tkSenderParams.setMargins(4, 4, 4, 4);
        tkSenderText.setPadding(4, 4, 4, 4);
        tkSenderText.setText("Send By:\n" + senderName + "(" + senderInfo + ")");
        tkSenderText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        final ImageView tkAttachbutton = new ImageView(getContext());
        tkAttachbutton.setBackgroundResource(R.drawable.gemsclip);
        LinearLayout.LayoutParams tkAttachButtonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tkAttachbutton.setLayoutParams(tkAttachButtonParams);
        tkAttachButtonParams.setMargins(4, 4, 4, 4);
        tkAttachbutton.setPadding(4, 4, 4, 4);

        TextView tkNumberofAttachmentText = new TextView(getContext());
        tkNumberofAttachmentText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        // With zero attachments the icon is INVISIBLE, so it still takes space and the card height
        // stays the same; the count text is empty.
        if (no_of_attachments != 0) {
            tkAttachbutton.setVisibility(View.VISIBLE);
            tkNumberofAttachmentText.setText(String.valueOf(no_of_attachments));
        } else {
            tkAttachbutton.setVisibility(View.INVISIBLE);
            tkNumberofAttachmentText.setText("");
        }

        LinearLayout tkCategoryLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams tkCategoryLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tkCategoryLayout.setLayoutParams(tkCategoryLayoutParams);
        tkCategoryLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tkCategoryText = new TextView(getContext());
        // This is again a new params object, so the sender text keeps its own margins.
        tkSenderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tkCategoryText.setLayoutParams(tkSenderParams);
        tkSenderParams.setMargins(4, 4, 4, 4);
        tkNumberofAttachmentText.setPadding(4, 4, 4, 4);
        tkCategoryText.setText(category);

        tkDateLayout.addView(tkDate);
        tkDueDateLayout.addView(tkDueDate);
        tkHeader.addView(tkDateLayout);
        tkHeader.addView(tkDueDateLayout);

        tkWrapper.addView(tkHeader);
        tkMessageLayout.addView(tkMessage);
        tkWrapper.addView(tkMessageLayout);
        tkSender.addView(tkSenderText);
        relativeLayout.addView(tkAttachbutton);
        relativeLayout.addView(tkNumberofAttachmentText);
        tkAttachLayout.addView(relativeLayout);
        tkFootWrapper.addView(tkSender);
        tkFootWrapper.addView(tkAttachLayout);

        tkWrapper.addView(tkFootWrapper);

        tkCategoryLayout.addView(tkCategoryText);
        tkWrapper.addView(tkCategoryLayout);

        // The card goes in first, so its hidden id and path views follow it in msgContainer.
        msgContainer.addView(tkWrapper);//all block of ticket add in msgcontainer

        // GONE views take no space; they carry the id and path that the tap handler reads back.
        final TextView tkid = new TextView(getContext());
        tkid.setText(ticketId);
        tkid.setVisibility(View.GONE);
        msgContainer.addView(tkid);

        final TextView tkPath = new TextView(getContext());
        tkPath.setText(path);
        tkPath.setVisibility(View.GONE);
        msgContainer.addView(tkPath);

        // Tapping the clip icon asks whether to show attachments; both Yes and No only close the
        // dialog.
        tkAttachbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.do_you_wan_to_see_the_attachment).setPositiveButton(getString(R.string.Yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.No), dialogClickListener).show();

            }
        });

        // A tap publishes the ticket id, path and user level through AppState and then swaps in
        // the detail fragment. The transaction is added to the back stack, so Back returns to this
        // list.
        tkWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.ticketId = tkid.getText().toString();
                // The path is trimmed before it is stored.
                AppState.pathName = tkPath.getText().toString().trim();
                OpenTicketFragmentB1 ticketFragmentB = new OpenTicketFragmentB1();
                // The user level is looked up by the ticket's path, as in loadTickets.
                AppState.userLevel=userLevels.get(path);
                // getFragmentManager returns null once the fragment is detached, and
                // requireNonNull then throws instead of committing.
                Objects.requireNonNull(getFragmentManager()).beginTransaction().replace(R.id.frameLayout,ticketFragmentB, "OpenTicketFragmentB1").addToBackStack(null).commit();
            }
        });

    }
}
