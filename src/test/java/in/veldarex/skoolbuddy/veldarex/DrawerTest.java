package in.veldarex.skoolbuddy.veldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.TextView;

import android.support.design.widget.NavigationView;

import java.util.List;

import org.junit.Test;

public class DrawerTest extends AppTest {
  private static final int[] STAFF = {R.id.nav_createPath, R.id.nav_editPath, R.id.nav_removePath,
      R.id.nav_assignPathtoClass, R.id.nav_deletePathfromClass, R.id.nav_openTicket, R.id.nav_closeTicket, R.id.nav_assignRole};

  @Test
  public void staffItemsFollowPowerAndEachShowsItsScreen() {
    staff("t1", "Asha", List.of(), "Create Path", "Open Ticket");
    TickTubeActivity activity = home("t1", "a");
    NavigationView nav = activity.findViewById(R.id.nav_view);
    assertEquals("t1", ((TextView) nav.getHeaderView(0).findViewById(R.id.textView)).getText().toString());
    Menu menu = nav.getMenu();
    for (int id : STAFF) {
      assertEquals(id == R.id.nav_createPath || id == R.id.nav_openTicket, menu.findItem(id).isEnabled());
    }
    assertFalse(menu.findItem(R.id.nav_parentCreateTicket).isVisible());
    assertFalse(menu.findItem(R.id.nav_parentShowRequest).isVisible());

    drawer(activity, R.id.nav_createPath);
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof CreatePathNameFragment);
    drawer(activity, R.id.nav_openTicket);
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof OpenTicketFragmentA);
    assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
  }
}
