// Stand-in for Firebase Firestore: l, the short name of QueryDocumentSnapshot. A query's documents
// are made as l, so they can be read under every snapshot name.
package com.google.firebase.firestore;

public class l extends QueryDocumentSnapshot {
}
