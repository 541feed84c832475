// Stand-in for Firebase Firestore's timestamp: how the store keeps dates and write times.
package com.google.firebase.firestore;

import java.util.Date;

public class Timestamp {
    private final Date date;

    /**
     * Package-private here, unlike Firestore's public constructor.
     */
    Timestamp(Date date) {
        this.date = new Date(date.getTime());
    }

    // As a Date.
    public Date toDate() {
        return new Date(date.getTime());
    }
}
