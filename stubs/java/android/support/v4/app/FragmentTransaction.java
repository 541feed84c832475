// Stand-in for the Android support library: FragmentTransaction, what a FragmentManager's
// beginTransaction() returns. Holds one replace, as every caller makes.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    int containerId;
    Fragment fragment;
    boolean toBackStack;
    // The fragments this transaction took out of the container, put back when it is popped.
    final List<Fragment> removed = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    // Shows the fragment in the container in place of the one there. No caller looks a
    // fragment up by its tag, so the tag is not kept.
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        this.containerId = containerViewId;
        this.fragment = fragment;
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        toBackStack = true;
        return this;
    }

    // Commits when the main thread next runs.
    public void commit() {
        manager.commit(this);
    }
}
