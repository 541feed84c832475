/*
 * Opens UpdateActivity and taps Update. When an app is registered for the store listing's
 * ACTION_VIEW intent, that intent is sent and the screen finishes. With none, checkActivities
 * makes the start fail, so the playUpdate message appears as a toast and the screen stays.
 */
package in.veldarex.skoolbuddy.veldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The update screen PINActivity opens when the stored version differs. */
public class UpdateActivityTest extends AppTest {
  /**
   * The store listing that the button's intent must carry exactly.
   */
  static final String STORE = "https://play.google.com/store/apps/details?id=in.veldarex.skoolbuddy.veldarex";
  UpdateActivity a;

  @Before
  public void open() {
    a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
    shadowOf(a.getApplication()).checkActivities(true); // only what an installed app handles starts
  }

  @Test
  public void updateOpensTheStoreAndCloses() {
    ResolveInfo store = new ResolveInfo();
    store.activityInfo = new ActivityInfo();
    store.activityInfo.packageName = "com.android.vending";
    store.activityInfo.name = "Store";
    // The ResolveInfo answers only an intent equal to this one, so the URL the button builds must
    // match STORE.
    shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), store);
    tap(a.getWindow().getDecorView(), "Update");
    Intent sent = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, sent.getAction());
    assertEquals(STORE, sent.getDataString());
    assertTrue(a.isFinishing());
  }

  @Test
  public void withoutAStoreTheMessageShowsAndTheScreenStays() {
    tap(a.getWindow().getDecorView(), "Update");
    assertEquals(a.getString(R.string.playUpdate), toast());
    assertNull(shadowOf(a).getNextStartedActivity());
    assertFalse(a.isFinishing());
  }
}
