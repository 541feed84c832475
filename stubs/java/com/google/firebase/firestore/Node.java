// Stand-in for Firebase Firestore: the in-memory store behind it. One node is one document path:
// its fields (null while no document is stored there) and its subcollections, each a map from
// document id to node, kept in id order. The store lives as long as the process.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

class Node {
    static Node root = new Node();

    Map<String, Object> fields;
    final Map<String, TreeMap<String, Node>> collections = new HashMap<>();

    // The node of a document path (collection, id, collection, id, ...); with create false, null
    // when nothing was ever written there.
    static Node document(List<String> path, boolean create) {
        Node node = root;
        for (int i = 0; i < path.size() && node != null; i += 2) {
            TreeMap<String, Node> documents = node.collections.get(path.get(i));
            if (documents == null && create) {
                documents = new TreeMap<>();
                node.collections.put(path.get(i), documents);
            }
            node = documents == null ? null : documents.get(path.get(i + 1));
            if (node == null && create) {
                node = new Node();
                documents.put(path.get(i + 1), node);
            }
        }
        return node;
    }

    // The documents of a collection path (collection, id, ..., collection), or null.
    static TreeMap<String, Node> collection(List<String> path) {
        Node parent = document(path.subList(0, path.size() - 1), false);
        return parent == null ? null : parent.collections.get(path.get(path.size() - 1));
    }

    // A copy of a value as the store keeps it: whole numbers as Long, dates as Timestamp, lists
    // and maps copied at every depth.
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        // A Float stays a Float; Firestore stores it as a double.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(copy(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    // Equal values; numbers compare by value, so 1 matches 1L.
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    static int indexOf(List<?> list, Object value) {
        for (int i = 0; i < list.size(); i++) {
            if (same(list.get(i), value)) {
                return i;
            }
        }
        return -1;
    }
}
