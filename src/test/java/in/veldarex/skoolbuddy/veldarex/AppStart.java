/*
 * Runs PINActivity under Robolectric with a registration file in external storage and grants any
 * permission the activity asks for. It then lets the main looper finish its work and prints the
 * visible view tree, any dialog that is showing and the latest toast. Nothing is asserted; the
 * printout is the only result.
 */
package in.veldarex.skoolbuddy.veldarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start: does the host's part for PINActivity, the launcher, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() throws Exception {
    File notes = new File(Environment.getExternalStorageDirectory(), "Notes");
    // The registration is read from Notes/MyFile.txt in external storage; mkdirs does nothing if
    // the folder already exists.
    notes.mkdirs();
    // device code, user id, PIN, name, user type (a = staff), school number
    Files.writeString(new File(notes, "MyFile.txt").toPath(), "dev42\nt100\n1234\nAsha Rao\na\n7\n");

    // setup() takes the activity through create, start and resume, and any permission request
    // happens during those calls.
    Activity activity = Robolectric.buildActivity(PINActivity.class).setup().get();
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // Null when the activity asked for nothing.
    if (request != null) { // the user taps "Allow"
      shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
      int[] granted = new int[request.requestedPermissions.length];
      Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
      // Granting through the shadow makes later permission checks pass, and the callback is what
      // lets the activity carry on after the request.
      activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }
    // Runs the work posted by the callback, so any screen or dialog it opens appears before
    // printing.
    shadowOf(Looper.getMainLooper()).idle();

    print(activity.getWindow().getDecorView());
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("Dialog:");
      print(dialog.getWindow().getDecorView());
    }
    if (ShadowToast.getLatestToast() != null) {
      System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
  }

  /**
   * Walks the tree depth first; a view that is not visible is skipped along with all its children.
   */
  private static void print(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      TextView text = (TextView) view;
      System.out.println(view.getClass().getSimpleName() + " \"" + text.getText() + "\""
          + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "")
          + (view.isFocused() ? "  <- waiting for input" : ""));
    } else if (!(view instanceof ViewGroup)) {
      System.out.println(view.getClass().getSimpleName());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
