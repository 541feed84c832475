// Stand-in for Firebase Firestore: g_2, the short name of FirebaseFirestore.
package com.google.firebase.firestore;

public class g_2 extends FirebaseFirestore {
    public static g_2 a() {
        return (g_2) getInstance();
    }
}
