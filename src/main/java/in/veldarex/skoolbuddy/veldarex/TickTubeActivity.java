/*
 * Hosts the drawer-driven main screen: each drawer item swaps a fragment into frameLayout, and the
 * menu is tailored to the signed-in user. onCreate wires the toolbar and drawer toggle, writes
 * AppState.userName into the drawer header, starts the asynchronous permission read and then hides
 * items by AppState.userType. The permission read only ever enables items, so it cannot bring back
 * a hidden one. Drawer navigation and Back on two specific screens first call resetSessionState,
 * which clears the selections shared through AppState, and then queue back stack pops before
 * moving on.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import in.veldarex.skoolbuddy.veldarex.utils.LoadingUtils;

import java.util.List;

public class TickTubeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

  TextView userNameText;
  ProgressBar progressBar;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tick_tube);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.addDrawerListener(toggle);
    // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
    toggle.syncState();

    NavigationView navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);
    // The user name TextView lives in the first header view of the drawer.
    View headerView = navigationView.getHeaderView(0);
    userNameText = headerView.findViewById(R.id.textView);
    progressBar = findViewById(R.id.progressBar);
    userNameText.setText(AppState.userName);

    // The read completes later on the main thread, so the userType hiding below always runs first,
    // whatever the query returns.
    loadMenuPermissions(navigationView.getMenu());

      Menu menu = navigationView.getMenu();

      // User type "c" gets no path, ticket or role management items.
      if (AppState.userType.equals("c")) {
          // Hiding uses setVisible while permissions use setEnabled, so an item hidden here stays
          // hidden even when its permission is granted.
          menu.findItem(R.id.nav_createPath).setVisible(false);
          menu.findItem(R.id.nav_editPath).setVisible(false);
          menu.findItem(R.id.nav_removePath).setVisible(false);
          menu.findItem(R.id.nav_assignPathtoClass).setVisible(false);
          menu.findItem(R.id.nav_deletePathfromClass).setVisible(false);
          menu.findItem(R.id.nav_openTicket).setVisible(false);
          menu.findItem(R.id.nav_closeTicket).setVisible(false);
          menu.findItem(R.id.nav_assignRole).setVisible(false);
      }


      // User type "a" gets no parent items.
      if (AppState.userType.equals("a")) {
          menu.findItem(R.id.nav_parentCreateTicket).setVisible(false);
          menu.findItem(R.id.nav_parentShowRequest).setVisible(false);
      }

  }

  // Enables the menu items listed in the user's "power" field.
  private void loadMenuPermissions(final Menu menu) {
    // Shown until the read answers; it is hidden in both branches of a successful read and in the
    // failure listener.
    LoadingUtils.showProgress(progressBar, this);
    // The document is keyed by AppState.userName in the collection named by a string resource plus
    // AppState.collectionSuffix.
    FirebaseFirestore.getInstance().collection(getString(R.string.assign_role_user) +
        AppState.collectionSuffix).document(AppState.userName).get()
        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
          @Override
          public void onComplete(Task<DocumentSnapshot> task) {
            if (task.isSuccessful()) {
              // "power" is read as a list of permission names, each compared with a string
              // resource below; a document without that field yields null.
              List<String> permissions = (List<String>) task.getResult().get("power");
              if (permissions != null) {
                LoadingUtils.hideProgress(progressBar, TickTubeActivity.this);
                // Each matching name enables one drawer item. Names not checked here have no
                // effect, duplicates change nothing, and nothing is ever disabled.
                if (permissions.contains(getString(R.string.create_path))) {
                  if (getBaseContext() != null) {
                    menu.findItem(R.id.nav_createPath).setEnabled(true);
                  }
                }
                if (permissions.contains(getString(R.string.edit_path))) {
                  if (getBaseContext() != null) {
                    menu.findItem(R.id.nav_editPath).setEnabled(true);
                  }
                }
                if (permissions.contains(getString(R.string.remove_path))) {
                  if (getBaseContext() != null) {
                    menu.findItem(R.id.nav_removePath).setEnabled(true);
                  }
                }
                if (permissions.contains(getString(R.string.assign_path_to_class))) {
                  if (getBaseContext() != null) {
                    menu.findItem(R.id.nav_assignPathtoClass).setEnabled(true);
                  }
                }

                if (permissions.contains(getString(R.string.delete_path_from_class))) {
                  if (getBaseContext() != null) {
                    menu.findItem(R.id.nav_deletePathfromClass).setEnabled(true);
                  }
                }
                if (permissions.contains(getString(R.string.open_ticket))) {
                  if (getBaseContext() != null) {
                    menu.findItem(R.id.nav_openTicket).setEnabled(true);
                  }
                }
                if (permissions.contains(getString(R.string.close_ticket))) {
                  if (getBaseContext() != null) {
                    menu.findItem(R.id.nav_closeTicket).setEnabled(true);
                  }
                }
                if (permissions.contains(getString(R.string.assign_role))) {
                  if (getBaseContext() != null) {
                    menu.findItem(R.id.nav_assignRole).setEnabled(true);
                  }
                }
              } else {
                // With no "power" list the menu stays as onCreate left it, and the user is told no
                // data was found.
                LoadingUtils.hideProgress(progressBar, TickTubeActivity.this);
                Toast.makeText(getApplicationContext(),
                    getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
              }
            }
          }
        }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        // Skips the UI work if the activity has no base context when the failure arrives.
        if (getBaseContext() != null) {
          LoadingUtils.hideProgress(progressBar, TickTubeActivity.this);
          Toast.makeText(getApplicationContext(),
              getString(R.string.unable_to_read_data), Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  @Override
  public void onBackPressed() {
    // The fragment currently in frameLayout decides whether Back unwinds the whole flow.
    Fragment currentFragment = getSupportFragmentManager()
        .findFragmentById(R.id.frameLayout);
    // From these two screens Back clears the shared selections and queues pops down to the first
    // back stack entry, instead of stepping back one screen.
    if (currentFragment instanceof PathUserListFragment) {
      resetSessionState();
      popToFirstFragment();
    }

    if (currentFragment instanceof PathTimeEditFragment) {
      resetSessionState();
      popToFirstFragment();
    }
    // This drawer check still runs after any unwinding above. With the drawer open, Back only
    // closes it; otherwise the default handling follows.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Nothing is inflated, so this adds no toolbar menu items.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      // The settings item is consumed without any action.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @SuppressWarnings("StatementWithEmptyBody")
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Each branch follows one pattern: reset the shared selections, queue a pop for every back
    // stack entry, then replace frameLayout with a new fragment on the back stack. popBackStack
    // and commit both queue their work and run in call order, so the new fragment ends up as the
    // only entry.
    if (id == R.id.nav_createPath) {
      resetSessionState();
      popAllFragments();
      CreatePathNameFragment createPathNameFragment = new CreatePathNameFragment();
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.frameLayout, createPathNameFragment, "CreatePathA1")
          .addToBackStack(null)
          .commit();

    } else if (id == R.id.nav_editPath) {
      resetSessionState();
      popAllFragments();
      EditPathListFragment editPathListFragment = new EditPathListFragment();
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.frameLayout, editPathListFragment, "EditPathA1")
          .addToBackStack(null)
          .commit();

    } else if (id == R.id.nav_removePath) {
      resetSessionState();
      popAllFragments();
      RemovePathFragment removePathFragment = new RemovePathFragment();
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.frameLayout, removePathFragment, "RemovePathA1")
          .addToBackStack(null)
          .commit();

    } else if (id == R.id.nav_assignPathtoClass) {
      resetSessionState();
      popAllFragments();
      AssignPathToClassFragment assignPathToClassFragment = new AssignPathToClassFragment();
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.frameLayout, assignPathToClassFragment, "AssignPathToClassA1")
          .addToBackStack(null)
          .commit();

    } else if (id == R.id.nav_deletePathfromClass) {
      resetSessionState();
      popAllFragments();
      DeletePathFromClassFragment deletePathFromClassFragment = new DeletePathFromClassFragment();
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.frameLayout, deletePathFromClassFragment, "DeletePathFromClassA1")
          .addToBackStack(null)
          .commit();

    } else if (id == R.id.nav_openTicket) {
      resetSessionState();
      popAllFragments();
      OpenTicketFragmentA openTicketFragment
          = new OpenTicketFragmentA();
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.frameLayout, openTicketFragment, "OpenTicketFragmentA1")
          .addToBackStack(null)
          .commit();

    } else if (id == R.id.nav_closeTicket) {
      resetSessionState();
      popAllFragments();
      PathListFragment pathListFragment = new PathListFragment();
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.frameLayout, pathListFragment, "CloseTicketFragmentA1")
          .addToBackStack(null)
          .commit();

    } else if (id == R.id.nav_assignRole) {
      resetSessionState();
      popAllFragments();
      AssignRoleFragment assignRoleFragment = new AssignRoleFragment();
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.frameLayout, assignRoleFragment, "p1")
          .addToBackStack(null)
          .commit();
    } else if (id == R.id.nav_parentCreateTicket) {
        resetSessionState();
        popAllFragments();
        ParentCreateTicketFragmentA1 parentCreateTicketFragment = new ParentCreateTicketFragmentA1();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, parentCreateTicketFragment, "ParentCreateTicketFragmentA1")
                .addToBackStack(null)
                .commit();
    } else if (id == R.id.nav_parentShowRequest) {
          resetSessionState();
          popAllFragments();
          ChildListFragment childListFragment = new ChildListFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, childListFragment, "m1")
                .addToBackStack(null)
                .commit();
    }


    // The drawer closes for every item, including ones no branch matches. Returning true marks the
    // tapped item as selected.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);
    return true;
  }

  /**
   * popBackStack is asynchronous, so the count stays fixed while the loop runs. With 3 entries it
   * queues 2 pops and leaves the bottom entry; with 0 or 1 entries it queues none.
   */
  private void popToFirstFragment() {
    FragmentManager fm = getSupportFragmentManager();
    for (int i = 0; i < fm.getBackStackEntryCount() - 1; ++i) {
      fm.popBackStack();
    }
  }

  /**
   * Queues one pop per entry, counted before any pop runs. With 2 entries it queues 2 pops, and an
   * empty stack queues none.
   */
  private void popAllFragments() {
    FragmentManager fm = getSupportFragmentManager();
    for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
      fm.popBackStack();
    }
  }

  /**
   * Puts every shared AppState selection back to its starting value, so the next flow does not see
   * choices from the last one. Counters go to 0, lists are emptied, strings become "", and
   * selectedDate becomes -1.
   */
  private void resetSessionState() {
    AppState.selectedIndex = 0;
    AppState.selectedCount = 0;
    AppState.pathStops.clear();
    AppState.stopTimes.clear();
    AppState.pathList.clear();
    AppState.userIds.clear();
    AppState.userNames.clear();
    AppState.selectedPath = "";
    AppState.selectedClass = "";
    AppState.selectedStop = "";
    AppState.selectedTime = "";
    AppState.selectedUser = "";
    AppState.selectedRole = "";
    AppState.selectedTicket = "";
    AppState.selectedChild = "";
    AppState.selectedStatus = "";
    AppState.selectedMessage = "";
    AppState.selectedDate = -1;
  }
}
