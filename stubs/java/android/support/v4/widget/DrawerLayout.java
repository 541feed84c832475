// Stand-in for the Android support library: DrawerLayout. Holds the content and one drawer, the
// child with layout_gravity start, which stays hidden until opened.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    private final List<DrawerListener> listeners = new ArrayList<>();
    private View drawer;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                drawer = child;
                drawer.setVisibility(GONE);
            }
        }
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    // The layout has one drawer, at the start, so the gravity only names it.
    public boolean isDrawerOpen(int gravity) {
        return drawer.getVisibility() == VISIBLE;
    }

    /**
     * Opens at once; the support DrawerLayout slides it in and calls onDrawerOpened only once
     * settled.
     */
    public void openDrawer(int gravity) {
        if (!isDrawerOpen(gravity)) {
            drawer.setVisibility(VISIBLE);
            for (DrawerListener listener : listeners) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        if (isDrawerOpen(gravity)) {
            drawer.setVisibility(GONE);
            for (DrawerListener listener : listeners) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
