// Stand-in for Firebase Firestore: SetOptions.
package com.google.firebase.firestore;

public class SetOptions {
    boolean merge;

    // Merge: a set writes only the given fields and keeps the others.
    public static SetOptions merge() {
        SetOptions options = new SetOptions();
        options.merge = true;
        return options;
    }
}
