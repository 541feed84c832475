// Stand-in for the Android support library: FragmentManager. Keeps which fragment
// each container shows and the back stack; commits and pops wait for the main thread's next turn.
package android.support.v4.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private final List<FragmentTransaction> backStack = new ArrayList<>();
    // Fragments now in a container, and those whose view is now on screen.
    private final List<Fragment> added = new ArrayList<>();
    private final List<Fragment> shown = new ArrayList<>();

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    // Pops the top back-stack entry when the main thread next runs.
    public void popBackStack() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (backStack.isEmpty()) {
                    return;
                }
                FragmentTransaction t = backStack.remove(backStack.size() - 1);
                added.remove(t.fragment);
                t.fragment.host = null;
                t.fragment.manager = null;
                added.addAll(t.removed);
            }
        });
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    public Fragment findFragmentById(int id) {
        for (int k = added.size() - 1; k >= 0; k--) {
            if (added.get(k).containerId == id) {
                return added.get(k);
            }
        }
        return null;
    }

    // Replaces what the transaction's container holds by its fragment; the replaced fragments stay
    // attached when the transaction goes on the back stack, so a pop can bring them back.
    void commit(final FragmentTransaction t) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                for (Fragment f : new ArrayList<>(added)) {
                    if (f.containerId == t.containerId) {
                        added.remove(f);
                        t.removed.add(f);
                        if (!t.toBackStack) {
                            f.host = null;
                            f.manager = null;
                        }
                    }
                }
                t.fragment.host = activity;
                t.fragment.manager = FragmentManager.this;
                t.fragment.containerId = t.containerId;
                added.add(t.fragment);
                if (t.toBackStack) {
                    backStack.add(t);
                }
            }
        });
    }

    private void enqueue(Runnable action) {
        pending.add(action);
        if (pending.size() == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runPending();
                }
            });
        }
    }

    // Runs every queued commit and pop, then puts on screen the views of the fragments left in
    // the containers, creating each view anew as a fragment comes (back) into view.
    private void runPending() {
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
        for (Fragment f : new ArrayList<>(shown)) {
            if (!added.contains(f)) {
                shown.remove(f);
                if (f.view != null) {
                    ((ViewGroup) f.view.getParent()).removeView(f.view);
                    f.view = null;
                }
            }
        }
        for (Fragment f : new ArrayList<>(added)) {
            if (!shown.contains(f)) {
                shown.add(f);
                ViewGroup container = activity.findViewById(f.containerId);
                // Only onCreateView is called here; the support library also runs the fragment's
                // other lifecycle callbacks.
                f.view = f.onCreateView(activity.getLayoutInflater(), container, null);
                if (f.view != null) {
                    container.addView(f.view);
                }
            }
        }
    }
}
