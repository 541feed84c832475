/*
 * Base of the Robolectric job tests: it resets Firestore and AppState before each test and gives
 * helpers to seed and read documents by slash path. Other helpers start TickTubeActivity as a
 * signed-in user and drive the screen by visible text. The read helpers call getResult() straight
 * after get(), so they need the test's Firestore to finish its tasks at once. Helpers that tap or
 * open something idle the main looper afterwards, so each step sees the results of the one before.
 */
package in.veldarex.skoolbuddy.veldarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the job tests: the school's data in the database, and a user's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  /**
   * School number joined to every collection name the tests build, and set as
   * AppState.collectionSuffix in home.
   */
  static final String SCHOOL = "7";

  @Before
  public void clearState() throws Exception {
    FirebaseFirestore.reset();
    // AppState's statics outlive a single test, so each public static is reset: strings become
    // empty, lists are cleared in place, ints and longs return to 0, and selectedDate returns to
    // -1 as in its initializer; prefsName is left as it is.
    for (Field f : AppState.class.getFields()) {
      if (!Modifier.isStatic(f.getModifiers()) || f.getName().equals("prefsName")) continue;
      Object value = f.get(null);
      if (value instanceof String) f.set(null, "");
      else if (value instanceof List) ((List<?>) value).clear();
      else if (f.getType() == int.class) f.setInt(null, f.getName().equals("selectedDate") ? -1 : 0);
      else if (f.getType() == long.class) f.setLong(null, 0);
    }
  }

  /**
   * Arguments come in key and value pairs; an odd count throws at keysAndValues[i + 1].
   */
  static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> m = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
    return m;
  }

  /** A document by its slash path, e.g. "path7/P1/dock_list/t1". */
  static DocumentReference ref(String path) {
    // Parts alternate collection and document, so the path needs an even number of parts, e.g.
    // four for "path7/P1/dock_list/t1".
    String[] parts = path.split("/");
    DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
    for (int i = 2; i < parts.length; i += 2) ref = ref.collection(parts[i]).document(parts[i + 1]);
    return ref;
  }

  static void put(String path, Object... keysAndValues) {
    // set() replaces the whole document, so earlier fields at that path are lost.
    ref(path).set(map(keysAndValues));
  }

  static DocumentSnapshot doc(String path) {
    return ref(path).get().getResult();
  }

  /** The ids in a collection, e.g. "path7" or "path7/P1/dock_list". */
  static List<String> ids(String path) {
    int cut = path.lastIndexOf('/');
    List<String> ids = new ArrayList<>();
    // With no slash the path is a top-level collection; otherwise everything before the last slash
    // is the parent document.
    QuerySnapshot docs = cut < 0
        ? FirebaseFirestore.getInstance().collection(path).get().getResult()
        : ref(path.substring(0, cut)).collection(path.substring(cut + 1)).get().getResult();
    for (QueryDocumentSnapshot d : docs) ids.add(d.getId());
    return ids;
  }

  /** A staff member with its role document, as the school keeps them. */
  static void staff(String id, String name, List<String> paths, String... power) {
    // The user document goes in the staff user collection of the school and the powers go in that
    // school's role collection under the same id.
    put("user" + SCHOOL + "a/" + id, "flag", false, "name", name, "path", paths, "phone", "", "pin", "1234", "location", "dev");
    put("assign_role_user" + SCHOOL + "/" + id, "power", List.of(power));
  }

  /** TickTubeActivity as PINActivity leaves it for a signed-in user. */
  static TickTubeActivity home(String id, String type) {
    AppState.collectionSuffix = SCHOOL;
    AppState.userName = id;
    AppState.userType = type;
    // setup() runs the activity up to resume, and idle() then lets the callbacks of its first
    // reads run.
    TickTubeActivity activity = Robolectric.buildActivity(TickTubeActivity.class).setup().get();
    idle();
    return activity;
  }

  /** Opens the drawer with the toolbar's button and taps the item. */
  static void drawer(Activity activity, int itemId) {
    // The drawer is opened by clicking every ImageButton among the toolbar's direct children.
    ViewGroup toolbar = activity.findViewById(R.id.toolbar);
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
    }
    idle();
    NavigationView nav = activity.findViewById(R.id.nav_view);
    // The item is found by its title, so the title must be visible and unique on the drawer.
    tap(nav, nav.getMenu().findItem(itemId).getTitle().toString());
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The visible view showing exactly this text, or null. */
  static TextView find(View root, String text) {
    // A hidden view returns null even when a child matches; the text must match exactly, line
    // breaks included.
    if (root.getVisibility() != View.VISIBLE) return null;
    if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        // The first match in depth-first order wins.
        TextView found = find(((ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  static void tap(View root, String text) {
    TextView view = find(root, text);
    if (view == null) throw new AssertionError("nothing shows \"" + text + "\"");
    view.performClick();
    idle();
  }

  /** Every visible text below root, in order. */
  static List<String> texts(View root) {
    List<String> out = new ArrayList<>();
    if (root.getVisibility() != View.VISIBLE) return out;
    // A group adds its children's texts in child order.
    if (root instanceof TextView) out.add(((TextView) root).getText().toString());
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
    }
    return out;
  }

  static View frame(Activity activity) {
    return activity.findViewById(R.id.frameLayout);
  }

  static AlertDialog dialog() {
    // The latest alert dialog, which may already be dismissed, or null if none was shown.
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** Taps the shown dialog's positive button. */
  static void confirm() {
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  static String toast() {
    // Only the latest toast's text, so an earlier toast in the same step cannot be checked.
    return ShadowToast.getTextOfLatestToast();
  }
}
