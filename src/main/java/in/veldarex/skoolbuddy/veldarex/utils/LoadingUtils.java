/*
 * Static helpers that show or hide a loading ProgressBar while blocking or restoring touch input
 * on the activity's window, and that turn on Firestore's local persistence. The touch block set by
 * showProgress stays in place until hideProgress clears it, so the two calls must be paired.
 */
package in.veldarex.skoolbuddy.veldarex.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

public class LoadingUtils {

    // Shows the progress bar and blocks touches on the window while loading.
    public static void showProgress(ProgressBar progress, Activity activity) {
        progress.setVisibility(View.VISIBLE);
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void hideProgress(ProgressBar progress, Activity activity) {
        // INVISIBLE rather than GONE keeps the bar's layout space, so the surrounding views do not
        // shift when loading ends.
        progress.setVisibility(View.INVISIBLE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    /**
     * Firestore accepts settings only before any other use of the instance, so this must run
     * before the first read or write.
     */
    public static void configureFirestore() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings firestoreSettings = new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build();
        firestore.setFirestoreSettings(firestoreSettings);
    }
}
