// Stand-in for Firebase Firestore: QuerySnapshot, the documents a query found, in id order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    final List<QueryDocumentSnapshot> documents = new ArrayList<>();

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }

    public int size() {
        return documents.size();
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }
}
