// Stand-in for Firebase Firestore: QuerySnapshot, the documents a query found, in id order. Its
// short name is m.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<l> {
    final List<l> documents = new ArrayList<>();

    @Override
    public Iterator<l> iterator() {
        return documents.iterator();
    }

    public int size() {
        return documents.size();
    }

    public int c() {
        return size();
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public boolean b() {
        return isEmpty();
    }
}
