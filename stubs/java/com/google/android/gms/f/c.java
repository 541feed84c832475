// Stand-in for Google Play services tasks: c, the short name of OnCompleteListener.
package com.google.android.gms.f;

public interface c<T> {
    void a(g<T> task);
}
