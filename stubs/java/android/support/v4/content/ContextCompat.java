// Stand-in for the Android support library: ContextCompat.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    // A colour resource's value.
    public static int getColor(Context context, int id) {
        // Needs API 23; ContextCompat also works below it.
        return context.getColor(id);
    }
}
