// Stand-in for Firebase Firestore: FieldValue, a change the store works out from the field's
// stored value when it writes.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FieldValue {
    private boolean add;
    private List<?> values;     // null for the write time

    // Adds each value to an array field unless it is there.
    public static FieldValue arrayUnion(Object... values) {
        FieldValue change = new FieldValue();
        change.add = true;
        change.values = (List<?>) Node.copy(Arrays.asList(values));
        return change;
    }

    // Removes each value from an array field.
    public static FieldValue arrayRemove(Object... values) {
        FieldValue change = new FieldValue();
        change.values = (List<?>) Node.copy(Arrays.asList(values));
        return change;
    }

    // The time of the write.
    public static FieldValue serverTimestamp() {
        return new FieldValue();
    }

    // The value to store for a field that holds old.
    @SuppressWarnings("unchecked")
    static Object apply(Object old, Object value) {
        if (!(value instanceof FieldValue)) {
            return Node.copy(value);
        }
        FieldValue change = (FieldValue) value;
        if (change.values == null) {
            // The device clock stands in for Firestore's server time.
            return new Timestamp(new Date());
        }
        List<Object> list = old instanceof List ? (List<Object>) Node.copy(old) : new ArrayList<>();
        for (Object item : change.values) {
            int index = Node.indexOf(list, item);
            if (change.add && index < 0) {
                list.add(item);
            }
            for (; !change.add && index >= 0; index = Node.indexOf(list, item)) {
                list.remove(index);
            }
        }
        return list;
    }
}
