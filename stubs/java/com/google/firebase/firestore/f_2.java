// Stand-in for Firebase Firestore: f_2, the short name of FieldValue.
package com.google.firebase.firestore;

public class f_2 extends FieldValue {
}
