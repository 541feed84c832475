// Stand-in for the Android support library: a_2, ActivityCompat's short name. The platform checks
// and asks for permissions.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
