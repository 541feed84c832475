// Stand-in for Firebase Firestore: DocumentReference, one document path, read and written in the
// in-memory store when each call is made.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final List<String> path;

    DocumentReference(List<String> path) {
        this.path = path;
    }

    public CollectionReference collection(String name) {
        List<String> collectionPath = new ArrayList<>(path);
        collectionPath.add(name);
        return new CollectionReference(collectionPath);
    }

    // Succeeds also when there is no document; the snapshot then does not exist.
    public Task<DocumentSnapshot> get() {
        return new Task<>(() -> {
            Node node = Node.document(path, false);
            return DocumentSnapshot.make(new DocumentSnapshot(), path.get(path.size() - 1), node == null ? null : node.fields);
        });
    }

    // Sets the whole document.
    public Task<Void> set(Map<String, Object> data) {
        return write(data, false);
    }

    // With merge: sets the given fields and keeps the others.
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        return write(data, options.merge);
    }

    // Updates one field; fails when there is no document.
    public Task<Void> update(String field, Object value) {
        return new Task<>(() -> {
            Node node = Node.document(path, false);
            if (node == null || node.fields == null) {
                throw new Exception("NOT_FOUND: No document to update: " + String.join("/", path));
            }
            // A dotted field name stays one key here; Firestore reads it as a nested path.
            node.fields.put(field, FieldValue.apply(node.fields.get(field), value));
            return null;
        });
    }

    // Deletes the document; its subcollections stay.
    public Task<Void> delete() {
        return new Task<>(() -> {
            Node node = Node.document(path, false);
            if (node != null) {
                node.fields = null;
            }
            return null;
        });
    }

    private Task<Void> write(Map<String, Object> data, boolean merge) {
        return new Task<>(() -> {
            Node node = Node.document(path, true);
            // Merges top-level fields only; Firestore merges nested maps too.
            Map<String, Object> fields = merge && node.fields != null ? node.fields : new HashMap<>();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                fields.put(entry.getKey(), FieldValue.apply(fields.get(entry.getKey()), entry.getValue()));
            }
            node.fields = fields;
            return null;
        });
    }
}
