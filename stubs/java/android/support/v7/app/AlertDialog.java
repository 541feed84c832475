// Stand-in for the Android support library: AlertDialog and AlertDialog.Builder, the long names
// of d and d.a_2.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends d {
    AlertDialog(android.app.AlertDialog dialog) {
        super(dialog);
    }

    public static class Builder extends d.a_2 {
        public Builder(Context context) {
            super(context);
        }
    }
}
