// Stand-in for Google Play services tasks: Task, the result of one Firebase call. The operation
// runs when the task is made; listeners run later on the main thread, after the calling code has
// returned.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class Task<T> {
    private T result;
    private Exception error;

    public Task(Callable<T> operation) {
        try {
            result = operation.call();
        } catch (Exception e) {
            error = e;
        }
    }

    public boolean isSuccessful() {
        return error == null;
    }

    /**
     * Null after a failure; the Play services Task throws RuntimeExecutionException instead.
     */
    public T getResult() {
        return result;
    }

    public Exception getException() {
        return error;
    }

    // Completion listeners run on success and on failure.
    @SuppressWarnings("unchecked")
    public Task<T> addOnCompleteListener(OnCompleteListener<? super T> listener) {
        post(() -> ((OnCompleteListener<T>) listener).onComplete(this));
        return this;
    }

    // The activity only limits how long the real listener lives; it is not needed here.
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<? super T> listener) {
        return addOnCompleteListener(listener);
    }

    // Failure listeners run on failure only.
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (error != null) {
            post(() -> listener.onFailure(error));
        }
        return this;
    }

    private static void post(Runnable listenerCall) {
        new Handler(Looper.getMainLooper()).post(listenerCall);
    }
}
