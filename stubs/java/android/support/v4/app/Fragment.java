// Stand-in for the Android support library: Fragment, also named i. A screen shown in a container
// view by the FragmentManager (n) of its activity.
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
    n manager;
    int containerId;
    View view;
    private Bundle arguments;

    // The view to show; subclasses override this or a(...), the same callback under its short name.
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public Context j() {
        return host;
    }

    public Activity l() {
        return host;
    }

    public n n() {
        return manager;
    }

    public String a(int resId) {
        return host.getString(resId);
    }

    public String getString(int resId) {
        return a(resId);
    }

    public void g(Bundle args) {
        arguments = args;
    }

    public Bundle h() {
        return arguments;
    }
}
