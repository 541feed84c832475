// Stand-in for the Android support library: NavigationView. Shows the header layout and the menu
// named by app:headerLayout and app:menu; each menu item is a row that follows the item's
// visible and enabled state each time the view comes into sight (the drawer opens).
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends ScrollView {
    private static final String APP = "http://schemas.android.com/apk/res-auto";

    private final LinearLayout list;
    private final Menu menu;
    private final List<TextView> rows = new ArrayList<>();
    private View header;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
        int headerLayout = attrs.getAttributeResourceValue(APP, "headerLayout", 0);
        if (headerLayout != 0) {
            header = LayoutInflater.from(context).inflate(headerLayout, list, false);
            list.addView(header);
        }
        // A PopupMenu gives the platform's Menu, filled from the menu resource.
        PopupMenu popup = new PopupMenu(context, this);
        popup.inflate(attrs.getAttributeResourceValue(APP, "menu", 0));
        menu = popup.getMenu();
        addRows(menu);
        refreshRows();
    }

    private void addRows(Menu items) {
        float density = getResources().getDisplayMetrics().density;
        for (int k = 0; k < items.size(); k++) {
            final MenuItem item = items.getItem(k);
            TextView row = new TextView(getContext());
            row.setTag(item);
            row.setMinHeight((int) (48 * density));
            row.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            list.addView(row);
            rows.add(row);
            if (item.hasSubMenu()) {
                // A submenu's title heads its items and is not itself picked.
                addRows(item.getSubMenu());
            } else {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isVisible() && item.isEnabled() && listener != null) {
                            // The listener's result is ignored in this stub, while the library's
                            // NavigationView marks a checkable item checked when the listener
                            // returns true.
                            listener.onNavigationItemSelected(item);
                        }
                    }
                });
            }
        }
    }

    private void refreshRows() {
        for (TextView row : rows) {
            MenuItem item = (MenuItem) row.getTag();
            row.setText(item.getTitle());
            row.setVisibility(item.isVisible() ? VISIBLE : GONE);
            row.setEnabled(item.isEnabled());
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && rows != null) {
            refreshRows();
        }
    }

    public View getHeaderView(int index) {
        return index == 0 ? header : null;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
