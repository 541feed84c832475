/*
 * Tests the parent ticket flows: choose a child, choose a ticket type, write a message and send.
 * The ticket must be filed under the child's path and be listed for staff on that path. The
 * request list shows only the chosen child's tickets from this parent, with the date cell coloured
 * by open or closed state.
 */
package in.veldarex.skoolbuddy.veldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Parent ticket screens: sending a ticket (seen by staff) and the parent's requests. */
public class ParentTicketTest extends AppTest {
  /**
   * The ticket collection prefix, shared with TicketTest.
   */
  static final String T = TicketTest.T;

  /** A parent with children given as name, roll, class, path. */
  static void parent(String id, Object... children) {
    // Four parallel lists with one entry per child, taken from the arguments in groups of four.
    List<Object> n = new ArrayList<>(), r = new ArrayList<>(), c = new ArrayList<>(), p = new ArrayList<>();
    for (int i = 0; i < children.length; i += 4) {
      n.add(children[i]); r.add(children[i + 1]); c.add(children[i + 2]); p.add(children[i + 3]);
    }
    put("user" + SCHOOL + "c/" + id, "name", "Mala", "child_name", n, "child_roll", r, "child_class", c, "child_path", p,
        "child_count", n.size(), "flag", false, "phone", "", "pin", "1234", "location", "dev");
  }

  @Test
  public void sentTicketIsFiledUnderChosenChildAndListedForStaff() {
    // The third child's path is "no".
    parent("p1", "Asha", 3, "2C", "P2", "Ravi", 12, "5A", "P1", "Mira", 4, "3B", "no");
    put("ticket_type" + SCHOOL + "/k1", "name", "Transport");
    staff("t1", "Kiran", List.of("P1"), "Open Ticket");
    TicketTest.dock("P1", "t1", 0, 0, 10);
    AppState.displayName = "Mala";
    TickTubeActivity a = home("p1", "c");
    drawer(a, R.id.nav_parentCreateTicket);
    tap(frame(a), "Class 3B\nRoll 4\nName Mira");
    // A child with path "no" is refused and the child list stays on screen.
    assertEquals("You are not permitted", shownMessage());
    assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ParentCreateTicketFragmentA1);

    // A child on P2 still reaches the type list; Back then returns to the children.
    tap(frame(a), "Class 2C\nRoll 3\nName Asha");
    assertNotNull(find(frame(a), "Transport"));
    a.onBackPressed();
    idle();
    tap(frame(a), "Class 5A\nRoll 12\nName Ravi");
    tap(frame(a), "Transport");
    tap(frame(a), "Next");
    assertNotNull(find(frame(a), "Category: Transport"));
    assertNotNull(find(frame(a), "Student Name: Ravi"));
    tap(frame(a), "Send");
    assertEquals("Empty message can not be send", toast());
    assertTrue(ids(T + "P1/tickets").isEmpty());
    ((EditText) a.findViewById(R.id.edit_message)).setText(" Bus was late today ");
    tap(frame(a), "Send");
    confirm();

    assertEquals(false, doc(T + "P1").get("flag"));
    assertTrue(ids(T + "P2/tickets").isEmpty());
    List<String> filed = ids(T + "P1/tickets");
    assertEquals(1, filed.size());
    DocumentSnapshot d = doc(T + "P1/tickets/" + filed.get(0));
    // Expected values in order: type, sender id, status 0, trimmed message, no attachment, child's
    // name and class, parent's name, escalation level -1 and force_enable false.
    assertEquals(List.of("Transport", "p1", 0L, "Bus was late today", List.of(), "Ravi", "5A", "Mala", -1L, false),
        List.of(d.get("ticket_type"), d.get("customer_id"), d.get("status"), d.get("message"), d.get("attachment"),
            d.get("s_name"), d.get("class_sec"), d.get("parent_name"), d.get("force_escalation_level"), d.get("force_enable")));
    assertNotNull(d.getDate("date"));
    assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());

    TickTubeActivity staff = home("t1", "a");
    drawer(staff, R.id.nav_openTicket);
    // Staff on P1 see the message cut to its first ten characters, "Bus was la", followed by
    // "...".
    assertEquals(List.of("Bus was la..."), TicketTest.previews(staff));
  }

  @Test
  public void requestsOfChosenChildShowOpenAndClosedWithRemarks() {
    parent("p1", "Asha", 3, "2C", "P2", "Ravi", 12, "5A", "P1");
    // Tickets a and b are this parent's on P1, c belongs to another parent on P1, and d is this
    // parent's on P2.
    TicketTest.ticket("P1", "a", "p1", "Transport", 0, -1, 5, "Bus late");
    TicketTest.ticket("P1", "b", "p1", "Fees", 1, -1, 50, "Fee query");
    ref(T + "P1/tickets/b").update("remarks", "Paid at office");
    TicketTest.ticket("P1", "c", "p2", "Fees", 0, -1, 5, "Other parent");
    TicketTest.ticket("P2", "d", "p1", "Fees", 0, -1, 5, "Other child");
    TickTubeActivity a = home("p1", "c");
    drawer(a, R.id.nav_parentShowRequest);
    tap(frame(a), "Class 5A\nRoll 12\nName Ravi");
    List<String> shown = texts(frame(a));
    assertTrue(shown.containsAll(List.of("Bus late", "Fee query", "Paid at office", "Child Name:\n(Ravi)")));
    assertFalse(shown.contains("Other parent") || shown.contains("Other child"));
    // The open ticket's date cell takes the openTicket colour and the closed one takes
    // closeTicket.
    assertEquals(a.getColor(R.color.openTicket), dateColor(a, "Bus late"));
    assertEquals(a.getColor(R.color.closeTicket), dateColor(a, "Fee query"));
    a.onBackPressed();
    idle();
    tap(frame(a), "Class 2C\nRoll 3\nName Asha");
    shown = texts(frame(a));
    assertTrue(shown.contains("Other child") && !shown.contains("Bus late"));
  }

  /** The background of the date cell on the card showing the message. */
  static int dateColor(TickTubeActivity a, String message) {
    // The card is two levels above the message text, and the date cell is the first child of the
    // card's first child.
    View card = (View) find(frame(a), message).getParent().getParent();
    View date = ((ViewGroup) ((ViewGroup) card).getChildAt(0)).getChildAt(0);
    return ((ColorDrawable) date.getBackground()).getColor();
  }

  /** The message of the latest support-library dialog (shown through the platform's). */
  static String shownMessage() {
    // Read through ShadowDialog because the support-library dialog is shown as a platform dialog;
    // its text sits in android.R.id.message.
    Dialog d = ShadowDialog.getLatestDialog();
    return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
  }
}
