// Stand-in for the Android support library: a_2, the short name of ContextCompat.
package android.support.v4.a;

public class a_2 extends android.support.v4.content.ContextCompat {
}
