// Stand-in for the Android support library: Fragment. A screen shown in a container view by the
// FragmentManager of its activity.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    // Set by the manager while the fragment is added or kept on the back stack; null once removed.
    Activity host;
    FragmentManager manager;
    int containerId;
    View view;
    private Bundle arguments;

    // The view to show; subclasses override this.
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public Context getContext() {
        return host;
    }

    public Activity getActivity() {
        return host;
    }

    public FragmentManager getFragmentManager() {
        return manager;
    }

    public String getString(int resId) {
        // Once detached this throws NullPointerException; the support Fragment throws
        // IllegalStateException.
        return host.getString(resId);
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
