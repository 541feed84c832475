// Stand-in for Firebase Firestore: QueryDocumentSnapshot, a document found by a query.
package com.google.firebase.firestore;

public class QueryDocumentSnapshot extends DocumentSnapshot {
}
