// Stand-in for Firebase Firestore: CollectionReference, a collection at any depth; as a Query it
// reads all of its documents.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class CollectionReference extends Query {
    CollectionReference(List<String> path) {
        super(path);
    }

    public DocumentReference document(String id) {
        List<String> documentPath = new ArrayList<>(path);
        documentPath.add(id);
        return new DocumentReference(documentPath);
    }
}
