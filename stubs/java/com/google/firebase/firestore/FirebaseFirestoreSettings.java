// Stand-in for Firebase Firestore: FirebaseFirestoreSettings. The stand-in store is held in memory
// only, so the persistence setting has nothing to change.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    public static class Builder {
        // Persistence on or off.
        public Builder setPersistenceEnabled(boolean persistence) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
