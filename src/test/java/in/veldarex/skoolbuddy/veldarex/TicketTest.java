/*
 * Tests the staff ticket screens against tickets seeded under
 * "all_tickets"+SCHOOL/<path>/tickets/<id>. The open list shows a staff member only the tickets
 * that their dock level and the ticket's age allow. A tapped ticket can be force-escalated, or
 * resolved with a remark. The closed list is reached by choosing a path and then a ticket type.
 * Dock entries go to the same path collection PathTest uses, and they supply the staff member's
 * level and minute window.
 */
package in.veldarex.skoolbuddy.veldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.firestore.DocumentSnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Staff ticket screens: open tickets (escalate, resolve) and closed tickets. */
public class TicketTest extends AppTest {
  static final String T = "all_tickets" + SCHOOL + "/";

  /** A parent's ticket filed minutesAgo, as SendTicketFragment stores it. */
  static void ticket(String path, String id, String parent, String type, int status, int level, int minutesAgo, String message) {
    // The date is now minus minutesAgo. Multiplying by 60000L keeps the product in long, so large
    // ages cannot overflow int. In these tests, status 0 is open and 1 is closed.
    put(T + path + "/tickets/" + id, "ticket_type", type, "customer_id", parent, "status", status,
        "date", new Date(new Date().getTime() - minutesAgo * 60000L), "message", message, "attachment", List.of(),
        "s_name", "Ravi", "class_sec", "5A", "parent_name", "Mala", "force_escalation_level", level, "force_enable", false);
  }

  static void dock(String path, String id, int level, int start, int end) {
    // Gives the staff member a level and a window of minutes after filing on a path.
    put("path" + SCHOOL + "/" + path + "/dock_list/" + id, "user_level", level, "start_dock_time", start, "end_dock_time", end);
  }

  /** The open-ticket list's previews (message start plus "..."). */
  static List<String> previews(TickTubeActivity a) {
    List<String> out = new ArrayList<>();
    // Previews are the first ten characters plus "...": "Bus was late today" gives "Bus was
    // la...", while a short message such as "forced" keeps all of its text.
    for (String s : texts(frame(a))) if (s.endsWith("...")) out.add(s);
    return out;
  }

  @Test
  public void openTicketEscalateAndResolve() {
    staff("t1", "Asha", List.of("P1"), "Open Ticket");
    dock("P1", "t1", 1, 10, 15);
    ticket("P1", "k1", "p1", "Transport", 0, -1, 12, "Bus was late today");
    TickTubeActivity a = home("t1", "a");
    drawer(a, R.id.nav_openTicket);
    assertEquals(List.of("Bus was la..."), previews(a));

    ((View) find(frame(a), "Bus was la...").getParent().getParent()).performClick();
    idle();
    assertNotNull(find(frame(a), "Bus was late today"));
    assertNotNull(find(frame(a), "Send By:\nMala(p1)"));
    // With t1 at level 1, forcing raises the ticket's level from -1 to 2.
    tap(frame(a), "Force escalation");
    confirm();
    assertEquals(2L, doc(T + "P1/tickets/k1").get("force_escalation_level"));

    tap(frame(a), "Resolve");
    confirm();
    assertNotNull(find(frame(a), "ParentID p1"));
    // Close with an empty remark shows a toast and leaves the ticket open.
    tap(frame(a), "Close");
    assertEquals("Empty message cannot be send", toast());
    assertEquals(0L, doc(T + "P1/tickets/k1").get("status"));
    ((EditText) a.findViewById(R.id.edit_resolveText)).setText(" Driver warned ");
    tap(frame(a), "Close");
    DocumentSnapshot d = doc(T + "P1/tickets/k1");
    assertEquals(1L, d.get("status"));
    // The remark is stored trimmed, and the message stays as filed.
    assertEquals("Driver warned", d.get("remarks"));
    assertNotNull(d.getDate("close_date"));
    assertEquals("Bus was late today", d.get("message"));
    // Closing pops the ticket screens off the back stack.
    assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
  }

  /** Level 1 sees tickets forced to level 1 until its window ends, and lower ones inside 10-15 min. */
  @Test
  public void staffLevelSeesForcedOrInWindowTickets() {
    staff("t2", "Ravi", List.of("P1"), "Open Ticket");
    dock("P1", "t2", 1, 10, 15);
    // a is forced to 1 and 1 minute old: shown. b is -1 at 12 minutes, inside 10-15: shown. c is 0
    // but only 1 minute old: hidden. d is forced to 1 but 20 minutes old, past the window's end:
    // hidden. e is at 2, above: hidden. f is closed: hidden.
    ticket("P1", "a", "p1", "Fees", 0, 1, 1, "forced");
    ticket("P1", "b", "p1", "Fees", 0, -1, 12, "window");
    ticket("P1", "c", "p1", "Fees", 0, 0, 1, "early");
    ticket("P1", "d", "p1", "Fees", 0, 1, 20, "forcedLate");
    ticket("P1", "e", "p1", "Fees", 0, 2, 12, "above");
    ticket("P1", "f", "p1", "Fees", 1, 0, 12, "closed");
    TickTubeActivity a = home("t2", "a");
    drawer(a, R.id.nav_openTicket);
    assertEquals(List.of("forced...", "window..."), previews(a));
  }

  @Test
  public void closedTicketsOfPathAndType() {
    staff("t1", "Asha", List.of("P1", "P2"), "Close Ticket");
    // Ticket type documents give the type buttons their names.
    put("ticket_type" + SCHOOL + "/k1", "name", "Transport");
    put("ticket_type" + SCHOOL + "/k2", "name", "Fees");
    ticket("P1", "a", "p1", "Transport", 1, -1, 60, "Bus late");
    ticket("P1", "b", "p2", "Transport", 1, 0, 30, "No stop");
    ticket("P1", "c", "p1", "Transport", 0, -1, 5, "Open one");
    ticket("P1", "d", "p1", "Fees", 1, -1, 5, "Fee query");
    ticket("P2", "e", "p1", "Transport", 1, -1, 5, "Other path");
    // Ticket a gets a fixed timestamp so the date and time shown can be asserted; Calendar months
    // start at 0, so month 2 shows as 03.
    ref(T + "P1/tickets/a").update("date", new GregorianCalendar(2024, 2, 5, 21, 5, 7).getTime());
    TickTubeActivity a = home("t1", "a");
    drawer(a, R.id.nav_closeTicket);
    tap(frame(a), "P1");
    tap(frame(a), "Transport");
    Button start = a.findViewById(R.id.btn_sDate), end = a.findViewById(R.id.btn_eDate);
    // Both buttons start on today's date.
    String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    assertEquals(List.of(today, today), List.of(start.getText().toString(), end.getText().toString()));
    pickDate(a, R.id.btn_sDate, 2024, 2, 5);
    pickDate(a, R.id.btn_eDate, 2024, 2, 9);
    assertEquals(List.of("05/03/2024", "09/03/2024"), List.of(start.getText().toString(), end.getText().toString()));
    tap(frame(a), "Next");
    List<String> shown = texts(frame(a));
    // Only P1's closed Transport tickets, a and b, appear; the open ticket, the Fees ticket and
    // P2's ticket do not.
    assertTrue(shown.contains("Closed messages (2)"));
    assertTrue(shown.containsAll(List.of("Bus late", "No stop", "Send By:\nMala(p2)", "Date :05/03/2024", "Time :21:05:07")));
    for (String s : List.of("Open one", "Fee query", "Other path")) assertTrue(!shown.contains(s));
  }

  static void pickDate(TickTubeActivity a, int button, int year, int month, int day) {
    a.findViewById(button).performClick();
    idle();
    DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // updateDate takes a 0-based month, like GregorianCalendar.
    d.updateDate(year, month, day);
    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }
}
