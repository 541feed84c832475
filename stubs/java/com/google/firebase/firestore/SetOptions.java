// Stand-in for Firebase Firestore: SetOptions; its short name is n.
package com.google.firebase.firestore;

public class SetOptions {
    boolean merge;

    // Merge: a set writes only the given fields and keeps the others.
    public static SetOptions c() {
        SetOptions options = new SetOptions();
        options.merge = true;
        return options;
    }
}
