// Stand-in for Google Play services tasks: g, the short name of Task. Every task the Firebase
// stand-ins make is a g, so it reaches listeners of both names.
package com.google.android.gms.f;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class g<T> extends Task<T> {
    public g(Callable<T> operation) {
        super(operation);
    }
}
