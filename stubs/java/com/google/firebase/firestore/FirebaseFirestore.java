// Stand-in for Firebase Firestore: FirebaseFirestore, the database. Its short name is g_2. The one
// instance of the process reaches the one in-memory store (see Node).
package com.google.firebase.firestore;

import java.util.Collections;

public class FirebaseFirestore {
    private static final g_2 instance = new g_2();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public static FirebaseFirestore a() {
        return instance;
    }

    // Empties the store, e.g. between tests.
    public static void reset() {
        Node.root = new Node();
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(Collections.singletonList(name));
    }

    public CollectionReference a(String name) {
        return collection(name);
    }

    // The store is held in memory only, so the settings change nothing.
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }
}
