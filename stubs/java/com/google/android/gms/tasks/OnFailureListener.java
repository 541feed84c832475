// Stand-in for Google Play services tasks: OnFailureListener, called when a task fails. Its short
// name is com.google.android.gms.f.d.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
