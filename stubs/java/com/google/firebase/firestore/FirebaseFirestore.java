// Stand-in for Firebase Firestore: FirebaseFirestore, the database. The one instance of the process reaches the one in-memory store (see Node).
package com.google.firebase.firestore;

import java.util.Collections;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    // Empties the store, e.g. between tests.
    public static void reset() {
        Node.root = new Node();
    }

    /**
     * Slashed paths stay one name; Firestore splits them.
     */
    public CollectionReference collection(String name) {
        return new CollectionReference(Collections.singletonList(name));
    }

    // The store is held in memory only, so the settings change nothing.
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }
}
