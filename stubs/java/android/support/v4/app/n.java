// Stand-in for the Android support library: n, the short name of FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class n extends FragmentManager {
    public n(Activity activity) {
        super(activity);
    }
}
