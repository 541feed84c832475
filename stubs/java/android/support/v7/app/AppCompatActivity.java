// Stand-in for the Android support library: AppCompatActivity, also named e. A platform Activity
// with a support FragmentManager.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.n;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    private n fragmentManager;

    public n getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new n(this);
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
        if (getSupportFragmentManager().d() > 0) {
            getSupportFragmentManager().b();
        } else {
            super.onBackPressed();
        }
    }
}
