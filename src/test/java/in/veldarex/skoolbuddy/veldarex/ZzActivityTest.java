/*
 * Checks that zzActivity's Load button fills AppState from Notes/MyFile.txt and help.csv, and
 * leaves AppState as it was when the files are missing.
 */
package in.veldarex.skoolbuddy.veldarex;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** zzActivity's button loads the registration notes and help.csv into AppState. */
public class ZzActivityTest extends AppTest {

  static void load() {
    // setup() runs the full create, start and resume cycle before the tap.
    zzActivity a = Robolectric.buildActivity(zzActivity.class).setup().get();
    tap(a.getWindow().getDecorView(), "Load");
  }

  @Test
  public void loadReadsNotesAndChildren() throws Exception {
    PinActivityTest.notes("dev9\np1\n4321\nRavi Kumar\nc\n7\n", "Ravi,12,5A,no\nMeena,3,2B,P1\n");
    load();
    assertEquals(List.of("dev9", "p1", "4321", "Ravi Kumar", "c", "7"), List.of(AppState.deviceCode, AppState.userName,
        AppState.savedPin, AppState.displayName, AppState.userType, AppState.collectionSuffix));
    assertEquals(List.of("Ravi", "Meena"), AppState.childName);
    // Rolls land in AppState as Integer, unlike the Long values Firestore returns.
    assertEquals(List.of(12, 3), AppState.childRoll);
    assertEquals(List.of("5A", "2B"), AppState.childClass);
    assertEquals(List.of("no", "P1"), AppState.childPath);
    assertEquals(2, AppState.childCount);
  }

  @Test
  public void withoutTheFilesNothingChanges() {
    // Values set before the load show that a missing file leaves them untouched rather than
    // cleared.
    AppState.userName = "p1";
    AppState.childName.add("Ravi");
    AppState.childCount = 1;
    load();
    assertEquals("p1", AppState.userName);
    assertEquals("", AppState.deviceCode);
    assertEquals(List.of("Ravi"), AppState.childName);
    assertEquals(1, AppState.childCount);
  }
}
