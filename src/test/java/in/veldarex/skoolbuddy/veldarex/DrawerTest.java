/*
 * Checks the drawer for each user type: staff items are enabled only for the powers held, parent
 * items are hidden from staff, and each staff item opens its screen in place of the last. A parent
 * sees only the parent items, and each opens its own screen.
 */
package in.veldarex.skoolbuddy.veldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

public class DrawerTest extends AppTest {
  /**
   * STAFF and SCREENS are parallel: the item at index i opens the fragment class at index i.
   */
  private static final int[] STAFF = {R.id.nav_createPath, R.id.nav_editPath, R.id.nav_removePath,
      R.id.nav_assignPathtoClass, R.id.nav_deletePathfromClass, R.id.nav_openTicket, R.id.nav_closeTicket, R.id.nav_assignRole};
  private static final Class<?>[] SCREENS = {CreatePathNameFragment.class, EditPathListFragment.class,
      RemovePathFragment.class, AssignPathToClassFragment.class, DeletePathFromClassFragment.class,
      OpenTicketFragmentA.class, PathListFragment.class, AssignRoleFragment.class};

  private static Fragment shown(TickTubeActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
  }

  @Test
  public void staffItemsAreEnabledExactlyForTheirPowerAndParentItemsHidden() {
    staff("t1", "Asha", List.of(), "Create Path", "Open Ticket");
    TickTubeActivity activity = home("t1", "a");
    NavigationView nav = activity.findViewById(R.id.nav_view);
    // The drawer header shows the signed-in user's id.
    assertEquals("t1", ((TextView) nav.getHeaderView(0).findViewById(R.id.textView)).getText().toString());
    Menu menu = nav.getMenu();
    for (int id : STAFF) {
      // Enabled exactly when the item's power is in the list.
      assertEquals(id == R.id.nav_createPath || id == R.id.nav_openTicket, menu.findItem(id).isEnabled());
    }
    assertFalse(menu.findItem(R.id.nav_parentCreateTicket).isVisible());
    assertFalse(menu.findItem(R.id.nav_parentShowRequest).isVisible());
    // The disabled item is still visible, so the tap succeeds, but no fragment is shown.
    drawer(activity, R.id.nav_editPath); // disabled: nothing opens
    assertNull(shown(activity));
  }

  @Test
  public void eachStaffItemShowsItsScreenInPlaceOfTheLast() {
    staff("t1", "Asha", List.of(), "Create Path", "Edit Path", "Remove Path", "Assign Path to Class",
        "Delete Path from Class", "Open Ticket", "Close Ticket", "Assign Role");
    TickTubeActivity activity = home("t1", "a");
    for (int i = 0; i < STAFF.length; i++) {
      drawer(activity, STAFF[i]);
      assertEquals(SCREENS[i], shown(activity).getClass());
      // The count stays at 1 after every item, so each screen replaces the last instead of
      // stacking on it.
      assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
  }

  @Test
  public void parentSeesOnlyParentItems() {
    // A parent document with a single child, so both parent screens have a child to list.
    put("user" + SCHOOL + "c/p1", "name", "Mala", "child_name", List.of("Ravi"), "child_class", List.of("5A"),
        "child_path", List.of("no"), "child_roll", List.of(12), "child_count", 1);
    TickTubeActivity activity = home("p1", "c");
    Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    for (int id : STAFF) {
      assertFalse(menu.findItem(id).isVisible());
    }
    drawer(activity, R.id.nav_parentCreateTicket);
    assertTrue(shown(activity) instanceof ParentCreateTicketFragmentA1);
    drawer(activity, R.id.nav_parentShowRequest);
    assertTrue(shown(activity) instanceof ChildListFragment);
  }
}
