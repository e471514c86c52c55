// Stand-in for Firebase Realtime Database's com.google.firebase.database.DataSnapshot:
// holds the node read from the JSON file (Map, List, String, Long, Double, Boolean or null).
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
