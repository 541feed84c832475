// Stand-in for Firebase Firestore: DocumentSnapshot, a copy of one document as it was read.
// QueryDocumentSnapshot extends it and adds nothing.
package com.google.firebase.firestore;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    String id;
    Map<String, Object> data;

    @SuppressWarnings("unchecked")
    static <S extends DocumentSnapshot> S make(S snapshot, String id, Map<String, Object> fields) {
        snapshot.id = id;
        snapshot.data = (Map<String, Object>) Node.copy(fields);
        return snapshot;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    // The field's value, null when absent.
    public Object get(String field) {
        // Dotted names are not followed into nested maps, unlike Firestore.
        return data == null ? null : data.get(field);
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    // A timestamp field.
    public Timestamp getTimestamp(String field) {
        return (Timestamp) get(field);
    }

    // A timestamp field as a Date.
    public Date getDate(String field) {
        Timestamp timestamp = getTimestamp(field);
        return timestamp == null ? null : timestamp.toDate();
    }
}
