// Stand-in for the Android support library: i, the short name of Fragment.
package android.support.v4.app;

public class i extends Fragment {
}
