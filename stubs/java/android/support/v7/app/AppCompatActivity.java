// Stand-in for the Android support library: AppCompatActivity. A platform Activity
// with a support FragmentManager.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    private FragmentManager fragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }

    // The theme must have no window action bar, as for the real one.
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    // Pops the back stack while it has entries (when the main thread next runs), else finishes.
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Deferred here; the support activity pops its back stack immediately.
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
