// Stand-in for Google Play services tasks: d, the short name of OnFailureListener.
package com.google.android.gms.f;

public interface d {
    void a(Exception e);
}
