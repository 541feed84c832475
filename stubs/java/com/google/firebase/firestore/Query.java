// Stand-in for Firebase Firestore: Query, the documents of one collection that pass its filters,
// in id order.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public class Query {
    final List<String> path;
    private final List<Predicate<Map<String, Object>>> filters;
    private final long limit;

    Query(List<String> path) {
        this(path, new ArrayList<>(), Long.MAX_VALUE);
    }

    private Query(List<String> path, List<Predicate<Map<String, Object>>> filters, long limit) {
        this.path = path;
        this.filters = filters;
        this.limit = limit;
    }

    private Query where(Predicate<Map<String, Object>> filter) {
        List<Predicate<Map<String, Object>>> all = new ArrayList<>(filters);
        all.add(filter);
        return new Query(path, all, limit);
    }

    // Documents whose field equals the value.
    public Query whereEqualTo(String field, Object value) {
        Object wanted = Node.copy(value);
        // A document without the field matches a null value in this stub, unlike Firestore, where
        // only a field stored as null matches.
        return where(fields -> Node.same(fields.get(field), wanted));
    }

    // Documents whose array field contains the value.
    public Query whereArrayContains(String field, Object value) {
        Object wanted = Node.copy(value);
        return where(fields -> fields.get(field) instanceof List
                && Node.indexOf((List<?>) fields.get(field), wanted) >= 0);
    }

    // At most n documents.
    public Query limit(long n) {
        // A limit of zero or less is accepted here and finds no documents, unlike Firestore, which
        // throws IllegalArgumentException.
        return new Query(path, filters, n);
    }

    public Task<QuerySnapshot> get() {
        return new Task<>(() -> {
            QuerySnapshot snapshot = new QuerySnapshot();
            TreeMap<String, Node> documents = Node.collection(path);
            if (documents != null) {
                for (Map.Entry<String, Node> entry : documents.entrySet()) {
                    Map<String, Object> fields = entry.getValue().fields;
                    if (fields != null && snapshot.documents.size() < limit
                            && filters.stream().allMatch(filter -> filter.test(fields))) {
                        snapshot.documents.add(DocumentSnapshot.make(new QueryDocumentSnapshot(), entry.getKey(), fields));
                    }
                }
            }
            return snapshot;
        });
    }
}
