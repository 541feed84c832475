/*
 * Tests assigning a path to one section of a class and deleting it again, by checking which
 * parents' child_path entries change. Only the entry whose child_class matches the section
 * changes, and parents in other sections are left alone. Each flow opens from the drawer, then
 * class 5, then a section.
 */
package in.veldarex.skoolbuddy.veldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;

public class ClassPathTest extends AppTest {
  /** Class 5 with sections A and B; p1 has children in 6A and 5A, p2 in 5A, p3 in 5B only. */
  private TickTubeActivity school(String item, String p1, String p2, String p3) {
    // The staff user holds only the two class-path powers these flows need.
    staff("t1", "Asha", List.of(), "Assign Path to Class", "Delete Path from Class");
    put("class" + SCHOOL + "/5", "sec", List.of("A", "B", "C"));
    put("path" + SCHOOL + "/P1", "flag", false);
    put("path" + SCHOOL + "/P2", "flag", false);
    // p1's second child is in 5A, so only the second path entry may change; the first (6A, P9)
    // must stay.
    parent("p1", List.of("6A", "5A"), List.of("P9", p1));
    parent("p2", List.of("5A"), List.of(p2));
    parent("p3", List.of("5B"), List.of(p3));
    TickTubeActivity activity = home("t1", "a");
    drawer(activity, item);
    tap(frame(activity), "5");
    return activity;
  }

  private static void parent(String id, List<String> classes, List<String> paths) {
    put("user" + SCHOOL + "c/" + id, "child_class", classes, "child_path", paths, "child_count", (long) classes.size(),
        "name", id, "flag", false);
  }

  private static Object paths(String id) {
    return doc("user" + SCHOOL + "c/" + id).get("child_path");
  }

  private static void drawer(TickTubeActivity activity, String item) {
    // Maps "assign" to its menu item and anything else to delete.
    drawer(activity, item.equals("assign") ? R.id.nav_assignPathtoClass : R.id.nav_deletePathfromClass);
  }

  @Test
  public void assignPathToClassSetsEachChildOfThatClass() {
    TickTubeActivity activity = school("assign", "no", "no", "no");
    tap(frame(activity), "A");
    // The header names the chosen class and section.
    assertNotNull(find(frame(activity), "Select Path name: [5 A]"));
    tap(frame(activity), "P1");
    tap(frame(activity), "Set");
    assertEquals("Assign this path P1", shadowOf(dialog()).getMessage().toString());
    confirm();
    // The 5A entries of p1 and p2 become P1 while p3, in 5B, keeps "no".
    assertEquals(List.of("P9", "P1"), paths("p1"));
    assertEquals(List.of("P1"), paths("p2"));
    assertEquals(List.of("no"), paths("p3"));
    assertEquals("save all data", toast());
    // A finished assignment empties the back stack.
    assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
  }

  @Test
  public void assignNeedsAPathAndParentsOfTheSection() {
    TickTubeActivity activity = school("assign", "no", "no", "no");
    // Section C is in the class list but no parent has a child in 5C.
    tap(frame(activity), "C");
    tap(frame(activity), "Set");
    // Set without a chosen path only toasts and opens no dialog.
    assertEquals("Select any path name", toast());
    assertNull(dialog());
    tap(frame(activity), "P2");
    tap(frame(activity), "Set");
    confirm();
    // No parent matches 5C, so nothing is written and the flow stays open.
    assertEquals("No data found", toast());
    assertEquals(List.of("P9", "no"), paths("p1"));
    assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());
  }

  @Test
  public void deletePathFromClassShowsItAndSetsNo() {
    TickTubeActivity activity = school("delete", "P1", "P1", "P1");
    tap(frame(activity), "A");
    // Every parent in 5A has P1, so that path is shown for the section.
    assertNotNull(find(frame(activity), "Path for Class: 5 A"));
    assertNotNull(find(frame(activity), "P1"));
    tap(frame(activity), "Delete");
    confirm();
    // p1's 5A entry and p2's entry become "no", while p3 in 5B keeps P1.
    assertEquals(List.of("P9", "no"), paths("p1"));
    assertEquals(List.of("no"), paths("p2"));
    assertEquals(List.of("P1"), paths("p3"));
    assertEquals("Remove Path Complete", toast());
    assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
  }

  @Test
  public void deleteRefusedWithoutAnAssignedPath() {
    TickTubeActivity activity = school("delete", "P1", "P1", "no");
    tap(frame(activity), "B");
    // 5B's only parent has "no", which the screen shows as no path.
    assertNotNull(find(frame(activity), "No Path Assign"));
    tap(frame(activity), "Delete");
    assertEquals("No path Assign", toast());
    assertNull(dialog());
    activity.onBackPressed();
    idle();
    tap(frame(activity), "C");
    // 5C has no parents at all and shows its own text; Delete opens no dialog here either.
    assertNotNull(find(frame(activity), "No path assign"));
    tap(frame(activity), "Delete");
    assertNull(dialog());
    assertEquals(List.of("P9", "P1"), paths("p1"));
  }
}
