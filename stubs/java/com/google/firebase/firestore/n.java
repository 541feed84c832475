// Stand-in for Firebase Firestore: n, the short name of SetOptions.
package com.google.firebase.firestore;

public class n extends SetOptions {
}
