// Stand-in for the Android support library: the NonNull annotation (marks only, checks nothing).
package android.support.annotation;

public @interface NonNull {
}
