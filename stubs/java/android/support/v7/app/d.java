// Stand-in for the Android support library: d, the short name of AlertDialog, with its builder
// a_2 (AlertDialog.Builder). The platform's AlertDialog does the work.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class d {
    private final android.app.AlertDialog dialog;

    d(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class a_2 {
        private final android.app.AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public a_2 a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a_2 b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a_2 a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public d b() {
            return new d(builder.create());
        }
    }
}
