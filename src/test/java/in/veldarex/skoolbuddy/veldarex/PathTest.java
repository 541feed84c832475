/*
 * Drives the path screens of TickTubeActivity under Robolectric and checks what they leave in
 * Firestore. Each path is a document with a dock_list subcollection of per-user entries
 * (user_level, start_dock_time, end_dock_time), and each staff user's document has a "path" array.
 * The helpers seed those documents, pick users by double-tapping rows, set each user's time on the
 * time screen and read entries back. As the asserts show, a user's level is their place in the
 * list, and their start is the sum of the times of the users before them. Two tests fill the
 * static AppState lists directly and open CreatePathC1Fragment, so the time screen is tested
 * without the earlier screens.
 */
package in.veldarex.skoolbuddy.veldarex;

import com.google.firebase.firestore.DocumentSnapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PathTest extends AppTest {
  /**
   * Document path prefixes: paths live under "path"+SCHOOL, and users under "user"+SCHOOL+"a",
   * where "a" is the user type these tests pass to home().
   */
  static final String P = "path" + SCHOOL + "/", U = "user" + SCHOOL + "a/";

  /** Double-taps the row showing the text below root (the row, not the text, listens), and confirms. */
  static void pick(View root, String text) {
    // find returns the text view, but the listener is on its parent row, so the clicks go to the
    // row.
    View row = (View) find(root, text).getParent();
    row.performClick();
    row.performClick();
    // Queued main-looper work runs first, so the dialog the double tap opens is showing when
    // confirm() answers it.
    idle();
    confirm();
  }

  /** Picks a user in the time screen's spinner, types the time and taps Set. */
  static void time(Activity a, int position, String hours, String minutes) {
    Spinner s = a.findViewById(R.id.spinnerID);
    s.setSelection(position);
    // The listener is called directly so the selection takes effect at once. It must run before
    // the boxes are filled, because selecting a user loads that user's stored time into them (see
    // dockTimesAddUpInOrder) and would overwrite what was typed.
    s.getOnItemSelectedListener().onItemSelected(s, null, position, position);
    ((EditText) a.findViewById(R.id.edit_hour)).setText(hours);
    ((EditText) a.findViewById(R.id.edit_minute)).setText(minutes);
    tap(frame(a), "Set");
  }

  /** A dock entry as user_level, start, end. */
  static List<Object> dock(String path, String id) {
    // Firestore hands numbers back as Long, so callers compare with 0L, 10L and so on.
    DocumentSnapshot d = doc(P + path + "/dock_list/" + id);
    return List.of(d.get("user_level"), d.get("start_dock_time"), d.get("end_dock_time"));
  }

  static List<?> paths(String id) {
    // The user document's "path" array holds the names of the paths the user is on.
    return (List<?>) doc(U + id).get("path");
  }

  /** A path document with its dock entries, each given as id, level, start, end. */
  static void path(String name, Object... idLevelStartEnd) {
    // A flag of false is what a saved path carries, as createPath's check of P1 shows.
    put(P + name, "flag", false);
    // Entries come in groups of four, so a length that is not a multiple of four throws
    // ArrayIndexOutOfBoundsException. path("P1", "t1", 1, 10, 15) writes one entry t1 with level 1
    // from 10 to 15, and path("Old") writes the document alone.
    for (int i = 0; i < idLevelStartEnd.length; i += 4) {
      put(P + name + "/dock_list/" + idLevelStartEnd[i], "user_level", idLevelStartEnd[i + 1],
          "start_dock_time", idLevelStartEnd[i + 2], "end_dock_time", idLevelStartEnd[i + 3]);
    }
  }

  @Test
  public void createPath() {
    // t1 is set up with the Create Path and Remove Path entries it opens later; t2 only needs to
    // exist so it can be picked.
    staff("t1", "Asha", List.of(), "Create Path", "Remove Path");
    staff("t2", "Ravi", List.of());
    // An existing path, so the duplicate-name check has something to hit.
    path("Old");
    TickTubeActivity a = home("t1", "a");
    drawer(a, R.id.nav_createPath);
    EditText name = a.findViewById(R.id.edit_pathName);
    tap(frame(a), "Next");
    assertEquals("Enter a path name", toast());
    name.setText("Old");
    tap(frame(a), "Next");
    assertEquals("Path already exists", toast());
    // Spaces around the name are dropped: the document saved is P1.
    name.setText(" P1 ");
    tap(frame(a), "Next");
    pick(a.findViewById(R.id.rowLayout), "t1");
    pick(a.findViewById(R.id.rowLayout), "t2");
    // Picked users move to the second list in the order they were picked, each shown as id, then
    // name.
    assertEquals(List.of("t1", "Asha", "t2", "Ravi"), texts(a.findViewById(R.id.rowLayout2)));
    tap(frame(a), "Set time");
    // t1 (position 0) gets 10 minutes and t2 (position 1) gets 5. So t1 docks from 0 to 10 and t2
    // from 10 to 15, with levels 0 and 1.
    time(a, 0, "0", "10");
    time(a, 1, "0", "5");
    tap(frame(a), "Save");
    assertEquals(false, doc(P + "P1").get("flag"));
    assertEquals(List.of(0L, 0L, 10L), dock("P1", "t1"));
    assertEquals(List.of(1L, 10L, 15L), dock("P1", "t2"));
    assertEquals(List.of("P1"), paths("t1"));
    assertEquals(List.of("P1"), paths("t2"));
    // Saving pops every screen of the flow off the back stack.
    assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    drawer(a, R.id.nav_removePath);
    // The new path joins the existing one in the remove list.
    assertEquals(List.of("Old", "P1"), texts(a.findViewById(R.id.motherLayout)));
  }

  @Test
  public void editPath() {
    // P1 holds t3, t1 and t2 at levels 0, 1 and 2; P0 and t4 give the data a second path.
    staff("t1", "Asha", List.of("P1"), "Edit Path");
    staff("t2", "Ravi", List.of("P1"));
    staff("t3", "Mina", List.of("P1"));
    staff("t4", "Zed", List.of("P0"));
    path("P0", "t4", 0, 0, 30);
    path("P1", "t1", 1, 10, 15, "t2", 2, 15, 35, "t3", 0, 0, 10);
    TickTubeActivity a = home("t1", "a");
    drawer(a, R.id.nav_editPath);
    // Edit with nothing chosen only shows a toast.
    tap(frame(a), "Edit");
    assertEquals("Select any path name", toast());
    tap(frame(a), "P1");
    tap(frame(a), "Edit");
    View chosen = a.findViewById(R.id.rowLayout2);
    // The chosen list follows user_level, not the order in which the entries were written.
    assertEquals(List.of("t3", "Mina", "t1", "Asha", "t2", "Ravi"), texts(chosen));
    // Double-tapping a chosen user takes them off the path.
    pick(chosen, "t1");
    tap(frame(a), "Set time");
    // The time screen shows each remaining user's end minus start as hours:minutes: t3 gets 10,
    // and t2 gets 35 - 15 = 20.
    assertEquals(List.of("t3", "Mina", "0:10", "t2", "Ravi", "0:20"), texts(a.findViewById(R.id.motherLayout)));
    // t2, now second, gets 1 hour: level 1, start 10 (after t3), end 10 + 60 = 70.
    time(a, 1, "1", "0");
    tap(frame(a), "Save");
    // t1's dock entry is deleted and P1 leaves t1's path array, while the other users keep it.
    assertEquals(List.of("t2", "t3"), ids(P + "P1/dock_list"));
    assertEquals(List.of(0L, 0L, 10L), dock("P1", "t3"));
    assertEquals(List.of(1L, 10L, 70L), dock("P1", "t2"));
    assertEquals(List.of(), paths("t1"));
    assertEquals(List.of("P1"), paths("t2"));
    assertEquals(List.of("P1"), paths("t3"));
  }

  @Test
  public void removePath() {
    // t1 is on two paths, so removing P1 must leave P2 in its array.
    staff("t1", "Asha", List.of("P1", "P2"), "Remove Path");
    staff("t2", "Ravi", List.of("P1"));
    path("P1", "t1", 0, 0, 10, "t2", 1, 10, 15);
    path("P2", "t1", 0, 0, 5);
    path("P3"); // no one on its dock list yet
    TickTubeActivity a = home("t1", "a");
    drawer(a, R.id.nav_removePath);
    // Remove with nothing chosen only shows a toast.
    tap(frame(a), "Remove");
    assertEquals("Select a path", toast());
    tap(frame(a), "P1");
    tap(frame(a), "Remove");
    confirm();
    // Removal takes P1 out of every listed user's array, deletes each dock entry and then the path
    // document, and refreshes the list.
    assertEquals(List.of("P2"), paths("t1"));
    assertEquals(List.of(), paths("t2"));
    assertEquals(List.of(), ids(P + "P1/dock_list"));
    assertFalse(doc(P + "P1").exists());
    assertEquals(List.of("P2", "P3"), texts(a.findViewById(R.id.motherLayout)));
    // A path with an empty dock list is removed the same way.
    tap(frame(a), "P3");
    tap(frame(a), "Remove");
    confirm();
    assertFalse(doc(P + "P3").exists());
    assertEquals(List.of("P2"), texts(a.findViewById(R.id.motherLayout)));
  }

  @Test
  public void removalKeepsThePathChosenWhenConfirmed() {
    staff("t1", "Asha", List.of("P1", "P2"), "Remove Path");
    path("P1", "t1", 0, 0, 10);
    path("P2", "t1", 0, 0, 5);
    TickTubeActivity a = home("t1", "a");
    drawer(a, R.id.nav_removePath);
    tap(frame(a), "P1");
    tap(frame(a), "Remove");
    // Yes is clicked directly and only one queued task is run, so the tap on P2 lands while the
    // removal is still under way. The asserts show that P1 is removed and that P2 and its dock
    // entry are untouched.
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).runOneTask(); // "Yes": the removal starts
    tap(frame(a), "P2"); // a tap on the list while it runs
    assertFalse(doc(P + "P1").exists());
    assertEquals(List.of("P2"), paths("t1"));
    assertEquals(List.of("t1"), ids(P + "P2/dock_list"));
    assertTrue(doc(P + "P2").exists());
  }

  @Test
  public void removeStopsWhenAStaffDocumentIsMissing() {
    staff("t1", "Asha", List.of("P1"), "Remove Path");
    path("P1", "t1", 0, 0, 10, "t9", 1, 10, 15); // t9 has no user document: its update fails
    TickTubeActivity a = home("t1", "a");
    drawer(a, R.id.nav_removePath);
    tap(frame(a), "P1");
    tap(frame(a), "Remove");
    confirm();
    // The failed user update stops the removal: the path document and both dock entries stay.
    assertTrue(toast().startsWith("Unable to remove Path"));
    assertTrue(doc(P + "P1").exists());
    assertEquals(List.of("t1", "t9"), ids(P + "P1/dock_list"));
  }

  @Test
  public void dockTimesAddUpInOrder() {
    staff("t1", "Asha", List.of());
    TickTubeActivity a = home("t1", "a");
    // AppState is static, shared state. The fragment reads the path name and the parallel userIds,
    // userNames and dockTimes lists from it, and all the times start at zero here.
    AppState.pathName = "P1";
    AppState.userIds.addAll(List.of("t1", "t2", "t3"));
    AppState.userNames.addAll(List.of("Asha", "Ravi", "Mina"));
    AppState.dockTimes.addAll(List.of(0, 0, 0));
    // Opening CreatePathC1Fragment straight into frameLayout skips the name and user screens.
    a.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, new CreatePathC1Fragment(), null).commit();
    idle();
    // Times are set out of order: t2 first gets 1:05 (65 minutes), then t1 gets 10 and t3 gets 20.
    time(a, 1, "1", "5");
    time(a, 0, "0", "10");
    time(a, 2, "0", "20");
    // A blank hour is refused with a toast, and t1 keeps 0:10.
    time(a, 0, "", "30");
    assertEquals("Enter the hour and minute", toast());
    // Minutes are not zero-padded, so 65 minutes shows as 1:5.
    assertEquals(List.of("t1", "Asha", "0:10", "t2", "Ravi", "1:5", "t3", "Mina", "0:20"),
        texts(a.findViewById(R.id.motherLayout)));
    Spinner s = a.findViewById(R.id.spinnerID);
    // Selecting t2 again loads its stored 1 and 5 into the boxes.
    s.getOnItemSelectedListener().onItemSelected(s, null, 1, 1);
    assertEquals("1", ((EditText) a.findViewById(R.id.edit_hour)).getText().toString());
    assertEquals("5", ((EditText) a.findViewById(R.id.edit_minute)).getText().toString());
    tap(frame(a), "Save");
    // Starts add up in list order, not in the order the times were set: 0-10, 10-75, 75-95.
    assertEquals(List.of(0L, 0L, 10L), dock("P1", "t1"));
    assertEquals(List.of(1L, 10L, 75L), dock("P1", "t2"));
    assertEquals(List.of(2L, 75L, 95L), dock("P1", "t3"));
  }

  @Test
  public void saveAgainAfterAFailedWriteWaitsForEveryWrite() {
    staff("t1", "Asha", List.of());
    TickTubeActivity a = home("t1", "a");
    AppState.pathName = "P1";
    AppState.userIds.addAll(List.of("t1", "t2")); // t2 has no user document: its update fails
    AppState.userNames.addAll(List.of("Asha", "Ravi"));
    AppState.dockTimes.addAll(List.of(10, 5));
    a.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, new CreatePathC1Fragment(), null).commit();
    idle();
    // The first Save fails on t2's update and shows the failure toast.
    tap(frame(a), "Save");
    assertTrue(toast().startsWith("unable to save path name"));
    // The second attempt ends in the same failure toast, and no "save user data" toast is shown at
    // any point.
    tap(frame(a), "Save");
    assertTrue(toast().startsWith("unable to save path name"));
    assertFalse(ShadowToast.showedToast("save user data"));
  }

  @Test
  public void backFromEditScreensClearsTheChoice() {
    staff("t1", "Asha", List.of("P1"), "Edit Path");
    path("P1", "t1", 0, 0, 10);
    TickTubeActivity a = home("t1", "a");
    FragmentManager fm = a.getSupportFragmentManager();
    drawer(a, R.id.nav_editPath);
    tap(frame(a), "P1");
    tap(frame(a), "Edit");
    // Edit copies the path's users into AppState.
    assertEquals(List.of("t1"), AppState.userIds);
    // From the user list, with the drawer shut: back to the first entry, then the default back.
    a.onBackPressed();
    idle();
    assertTrue(AppState.userIds.isEmpty() && AppState.userNames.isEmpty());
    assertNull(fm.findFragmentById(R.id.frameLayout));
    drawer(a, R.id.nav_editPath);
    tap(frame(a), "P1");
    tap(frame(a), "Edit");
    tap(frame(a), "Set time");
    // In the edit flow, Set time opens PathTimeEditFragment rather than the create flow's
    // CreatePathC1Fragment.
    assertTrue(fm.findFragmentById(R.id.frameLayout) instanceof PathTimeEditFragment);
    // From the time screen with the drawer open: back to the first entry, and the drawer shuts.
    DrawerLayout d = a.findViewById(R.id.drawer_layout);
    d.openDrawer(GravityCompat.START);
    a.onBackPressed();
    idle();
    assertTrue(AppState.userIds.isEmpty() && AppState.userNames.isEmpty());
    assertFalse(d.isDrawerOpen(GravityCompat.START));
    assertTrue(fm.findFragmentById(R.id.frameLayout) instanceof EditPathListFragment);
    assertEquals(List.of("P1", "Edit"), texts(frame(a)));
  }
}
