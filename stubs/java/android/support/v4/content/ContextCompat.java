// Stand-in for the Android support library: ContextCompat, also named a_2 (android.support.v4.a).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    // A colour resource's value.
    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
