/*
 * Checks the assign-role screen: the spinner lists the ids that have role documents, picking one
 * shows the user's name and ticks that user's powers, and Save overwrites the power list. Boxes
 * are read back by their labels in a fixed order.
 */
package in.veldarex.skoolbuddy.veldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AssignRoleTest extends AppTest {
  /**
   * ticked() reports labels in this order, whatever order the boxes were ticked in.
   */
  private static final int[] BOXES = {R.id.cb_createPath, R.id.cb_editPah, R.id.cb_removePath, R.id.cb_assignPathClass,
      R.id.cb_deletePathClass, R.id.cb_openPath, R.id.cb_closePath, R.id.cb_assignRole};

  private static List<String> ticked(TickTubeActivity activity) {
    List<String> out = new ArrayList<>();
    for (int id : BOXES) {
      CheckBox box = activity.findViewById(id);
      if (box.isChecked()) out.add(box.getText().toString());
    }
    return out;
  }

  @Test
  public void pickShowsNameAndPowersAndSaveReplacesThem() {
    staff("t1", "Asha", List.of(), "Assign Role");
    staff("t2", "Bala", List.of(), "Create Path", "Open Ticket");
    // t3 has a role document but no user document, so picking it shows the not-registered text
    // instead of a name.
    put("assign_role_user" + SCHOOL + "/t3", "power", List.of("Close Ticket"));
    TickTubeActivity activity = home("t1", "a");
    drawer(activity, R.id.nav_assignRole);
    Spinner spinner = activity.findViewById(R.id.id_spinner);
    // t1, t2 and t3 each have a role document.
    assertEquals(3, spinner.getCount());
    assertEquals("t2", spinner.getItemAtPosition(1));
    spinner.setSelection(1);
    // Once the name shows, the window still takes no touch (so no Save) until the boxes are ticked.
    for (int i = 0; i < 20 && find(frame(activity), "Teacher Name: Bala") == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
    assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    assertEquals(List.of(), ticked(activity));
    // Finishing the rest of the work gives touch back and ticks t2's powers.
    idle();
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    assertNotNull(find(frame(activity), "Teacher Name: Bala"));
    assertEquals(List.of("Create Path", "Open Ticket"), ticked(activity));
    spinner.setSelection(2);
    idle();
    assertNotNull(find(frame(activity), "Not Register"));
    assertEquals(List.of("Close Ticket"), ticked(activity));
    spinner.setSelection(1);
    idle();
    // Taps toggle the boxes: Edit Path goes on and Open Ticket goes off, which leaves Create Path
    // and Edit Path.
    tap(frame(activity), "Edit Path");
    tap(frame(activity), "Open Ticket");
    tap(frame(activity), "Save");
    assertEquals("Saved successfully", toast());
    assertEquals(List.of("Create Path", "Edit Path"), doc("assign_role_user" + SCHOOL + "/t2").get("power"));
    // A second save without picking again is refused, and the stored list stays as it was.
    tap(frame(activity), "Remove Path");
    tap(frame(activity), "Save");
    assertEquals("Select ID properly", toast());
    assertEquals(List.of("Create Path", "Edit Path"), doc("assign_role_user" + SCHOOL + "/t2").get("power"));
  }
}
