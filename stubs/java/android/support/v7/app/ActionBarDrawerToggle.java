// Stand-in for the Android support library: ActionBarDrawerToggle. The toolbar's navigation
// button opens and closes the drawer; its description says which it will do.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawer;
    private final Toolbar toolbar;
    private final int openDescription;
    private final int closeDescription;

    /**
     * This stub ignores the activity argument; the toggle needs only the drawer and the toolbar.
     */
    public ActionBarDrawerToggle(Activity activity, final DrawerLayout drawer, Toolbar toolbar,
                                 int openDescription, int closeDescription) {
        this.drawer = drawer;
        this.toolbar = toolbar;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    public void syncState() {
        // This stub shows a fixed platform menu icon, unlike the library, which draws its own
        // arrow icon that turns as the drawer slides.
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationContentDescription(
                drawer.isDrawerOpen(GravityCompat.START) ? closeDescription : openDescription);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }
}
