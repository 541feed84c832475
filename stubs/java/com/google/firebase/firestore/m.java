// Stand-in for Firebase Firestore: m, the short name of QuerySnapshot.
package com.google.firebase.firestore;

public class m extends QuerySnapshot {
}
