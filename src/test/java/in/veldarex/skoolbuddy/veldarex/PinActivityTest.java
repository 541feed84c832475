/*
 * Tests PINActivity's start-up. Once storage permission is granted, it registers the user
 * described in Notes/MyFile.txt as a Firestore document at "user"+suffix+type/id (user7a/t100 for
 * STAFF), then asks for a four-digit PIN. Helpers write the notes files, launch the activity while
 * answering the permission request, and type the PIN one digit at a time. Parents (type c) also
 * need help.csv, whose rows become parallel child arrays, while staff notes are deleted after
 * registration. A stored app_version of 2 opens UpdateActivity instead, while 1 lets sign-in go
 * ahead.
 */
package in.veldarex.skoolbuddy.veldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;

import com.google.firebase.firestore.DocumentSnapshot;

import in.veldarex.skoolbuddy.veldarex.utils.NotesFileLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Registration and PIN sign-in on PINActivity, the app's start. */
public class PinActivityTest extends AppTest {
  /**
   * The six lines are read in order as device code, user id, PIN, display name, user type and
   * collection suffix (ZzActivityTest checks this mapping). Type a with suffix 7 gives the
   * document user7a/t100.
   */
  static final String STAFF = "dev42\nt100\n1234\nAsha Rao\na\n7\n";

  /** Notes/MyFile.txt and Notes/help.csv on external storage, as the installer leaves them. */
  static File notes(String myFile, String help) throws Exception {
    // mkdirs does no harm when the folder already exists, so tests can call notes() again to
    // rewrite the files.
    File dir = new File(Environment.getExternalStorageDirectory(), "Notes");
    dir.mkdirs();
    Files.writeString(new File(dir, "MyFile.txt").toPath(), myFile);
    // A null help leaves help.csv out, which is enough for staff but makes a parent's registration
    // fail.
    if (help != null) Files.writeString(new File(dir, "help.csv").toPath(), help);
    return dir;
  }

  /** Launches the PIN screen; where it asks for storage, the user taps "Allow". */
  static PINActivity start() {
    PINActivity a = Robolectric.buildActivity(PINActivity.class).setup().get();
    // No request means the permission was already held, so there is nothing to answer.
    ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
    if (r != null) {
      // Taking the permission dialog's intent off the queue means the next started activity a test
      // reads is one the PIN screen started itself.
      shadowOf(a).getNextStartedActivity(); // the permission dialog
      shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
      // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
      // permission reads as granted.
      a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
    }
    idle();
    return a;
  }

  /** Types one digit into each PIN box in turn. */
  static void type(PINActivity a, String pin) {
    int[] boxes = {R.id.ed_p1, R.id.ed_p2, R.id.ed_p3, R.id.ed_p4};
    // substring takes one character per box, so a PIN shorter than four characters throws
    // StringIndexOutOfBoundsException.
    for (int i = 0; i < 4; i++) ((EditText) a.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
    idle();
  }

  static void assertFields(String path, Object... keysAndValues) {
    DocumentSnapshot d = doc(path);
    // Each assert names its field, so a failure shows which key differs; numbers read back as
    // Long, as the 2L below shows.
    for (Map.Entry<String, Object> e : map(keysAndValues).entrySet()) assertEquals(e.getKey(), e.getValue(), d.get(e.getKey()));
  }

  @Test
  public void staffRegistersOnFirstStart() throws Exception {
    File dir = notes(STAFF, null);
    PINActivity a = start();
    assertFields("user7a/t100", "flag", false, "name", "Asha Rao", "pin", "1234", "location", "dev42", "path", List.of(), "phone", "");
    // The user id is kept in shared preferences under UserName.
    assertEquals("t100", a.getSharedPreferences(AppState.prefsName, 0).getString("UserName", ""));
    // A staff registration deletes the whole Notes folder.
    assertFalse(dir.exists());
    assertTrue(a.findViewById(R.id.ed_p1).isFocused());
  }

  @Test
  public void missingFileAsksToReinstallAndParentRegistersChildren() throws Exception {
    PINActivity a = start();
    // With no notes file, the start shows a dialog that cannot be cancelled, and OK finishes the
    // activity.
    assertEquals(getString(R.string.reInstallTickTube), shadowOf(dialog()).getMessage().toString());
    assertFalse(shadowOf(dialog()).isCancelable());
    confirm();
    assertTrue(a.isFinishing());

    // Without help.csv a parent is not registered, and the next start tries again.
    notes("dev9\np1\n4321\nRavi Kumar\nc\n7\n", null);
    start();
    assertEquals(getString(R.string.regfail), toast());
    assertFalse(doc("user7c/p1").exists());
    // Each help.csv row is name, roll, class and path. The rows become parallel arrays, with rolls
    // stored as numbers.
    notes("dev9\np1\n4321\nRavi Kumar\nc\n7\n", "Ravi,12,5A,no\nMeena,3,2B,P1\n");
    start();
    assertFields("user7c/p1", "name", "Ravi Kumar", "pin", "4321", "location", "dev9", "child_count", 2L,
        "child_name", List.of("Ravi", "Meena"), "child_roll", List.of(12L, 3L), "child_class", List.of("5A", "2B"), "child_path", List.of("no", "P1"));
  }

  @Test
  public void registeredUserSignsInWithPin() throws Exception {
    notes(STAFF, null);
    start();
    // With version 1 stored, the second start reaches the PIN boxes instead of the update screen.
    put("app_version/version", "app_version", 1);
    PINActivity a = start();
    // A wrong PIN shows a toast and starts nothing.
    type(a, "1243");
    assertEquals(getString(R.string.pin_not_match), toast());
    assertNull(shadowOf(a).getNextStartedActivity());
    type(a, "1234");
    assertEquals(TickTubeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    put("app_version/version", "app_version", 2);
    Intent next = shadowOf(start()).getNextStartedActivity();
    assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());

    put("app_version/version", "app_version", 1);
    put("user7a/t100", "name", "Asha Rao", "pin", "1234"); // a record without the flag field
    a = start();
    type(a, "1234");
    assertEquals(TickTubeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void storageGrantedInSettingsAfterADenialRegisters() throws Exception {
    notes(STAFF, null);
    PINActivity a = Robolectric.buildActivity(PINActivity.class).setup().get();
    ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
    shadowOf(a).getNextStartedActivity(); // the permission dialog
    int[] denied = new int[r.requestedPermissions.length];
    // Filled with denials, because a new int array would read as granted.
    Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
    a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, denied);
    idle();
    confirm(); // "OK" opens the app's settings
    Intent settings = shadowOf(a).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertFalse(doc("user7a/t100").exists());
    shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
    // Coming back from settings with the permission now held makes the activity register, even
    // with RESULT_CANCELED.
    shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
    idle();
    assertFields("user7a/t100", "name", "Asha Rao", "pin", "1234");
  }

  @Test
  public void failedSignInShowsRegistrationFailed() throws Exception {
    // An id with a space makes registration fail, and the toast adds a space and further text
    // after the regfail message.
    notes("dev42\nt 100\n1234\nAsha Rao\na\n7\n", null);
    start();
    assertTrue(toast().startsWith(getString(R.string.regfail) + " "));
    // An empty first line fails with the bare regfail message and writes no document.
    notes("\nt100\n1234\nAsha Rao\na\n7\n", null);
    start();
    assertEquals(getString(R.string.regfail), toast());
    assertFalse(doc("user7a/t100").exists());
  }

  @Test
  public void notesFolderStaysOnlyForParent() throws Exception {
    File dir = notes("dev9\np1\n4321\nRavi Kumar\nc\n7\n", "Ravi,12,5A,no\n");
    // readSavedNotes returns true here even with a null argument, and for a parent (type c)
    // help.csv is kept.
    assertTrue(NotesFileLoader.readSavedNotes(null));
    assertTrue(new File(dir, "help.csv").exists());
    notes(STAFF, "Ravi,12,5A,no\n");
    // The same call for staff removes the folder.
    assertTrue(NotesFileLoader.readSavedNotes(null));
    assertFalse(dir.exists());
  }

  static String getString(int id) {
    return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
  }
}
