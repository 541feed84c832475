// Stand-in for the Android support library: AlertDialog and its Builder. The platform's
// AlertDialog does the work.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * This stub's AlertDialog is not a Dialog and offers only show(), unlike the support class, which
 * extends the platform Dialog.
 */
public class AlertDialog {
    private final android.app.AlertDialog dialog;

    AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(builder.create());
        }
    }
}
