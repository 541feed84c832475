/*
 * Tells single taps from double taps: a tap within 500 ms of the last single tap calls
 * onDoubleClick and resets the timer, so a third tap counts as single again; every other tap calls
 * onSingleClick at once.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    @Override
    public void onClick(View view){
        long clickTime = System.currentTimeMillis();
        if (clickTime-lastClickTime<500){
            onDoubleClick(view);
            lastClickTime=0;
            return;
        }else {
            onSingleClick(view);
        }
        lastClickTime=clickTime;
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}
