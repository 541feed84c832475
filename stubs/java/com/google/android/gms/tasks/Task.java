// Stand-in for Google Play services tasks: Task, the result of one Firebase call. Its short name
// is com.google.android.gms.f.g, and every task made here is a g. The operation runs when the task
// is made; listeners run later on the main thread, after the calling code has returned.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.f.c;
import com.google.android.gms.f.d;
import com.google.android.gms.f.g;

import java.util.concurrent.Callable;

public abstract class Task<T> {
    private T result;
    private Exception error;

    protected Task(Callable<T> operation) {
        try {
            result = operation.call();
        } catch (Exception e) {
            error = e;
        }
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public boolean b() {
        return isSuccessful();
    }

    public T getResult() {
        return result;
    }

    public T d() {
        return result;
    }

    public Exception e() {
        return error;
    }

    // Completion listeners run on success and on failure.
    @SuppressWarnings("unchecked")
    public Task<T> addOnCompleteListener(OnCompleteListener<? super T> listener) {
        post(() -> ((OnCompleteListener<T>) listener).onComplete(this));
        return this;
    }

    @SuppressWarnings("unchecked")
    public Task<T> a(c<? super T> listener) {
        post(() -> ((c<T>) listener).a((g<T>) this));
        return this;
    }

    // The activity only limits how long the real listener lives; it is not needed here.
    public Task<T> a(Activity activity, c<? super T> listener) {
        return a(listener);
    }

    // Failure listeners run on failure only.
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (error != null) {
            post(() -> listener.onFailure(error));
        }
        return this;
    }

    public Task<T> a(d listener) {
        if (error != null) {
            post(() -> listener.a(error));
        }
        return this;
    }

    private static void post(Runnable listenerCall) {
        new Handler(Looper.getMainLooper()).post(listenerCall);
    }
}
