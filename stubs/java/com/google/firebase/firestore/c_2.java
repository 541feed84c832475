// Stand-in for Firebase Firestore: c_2, the short name of DocumentSnapshot.
package com.google.firebase.firestore;

public class c_2 extends DocumentSnapshot {
}
