// Stand-in for Google Play services tasks: OnCompleteListener, called when a task completes,
// successfully or not. Its short name is com.google.android.gms.f.c.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
