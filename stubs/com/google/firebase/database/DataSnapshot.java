// Stand-in for a Firebase Realtime Database snapshot: a value read from the in-memory tree.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * The snapshot of a child; its value is null where nothing is stored.
     */
    public DataSnapshot child(String child) {
        return new DataSnapshot(value instanceof Map ? ((Map<?, ?>) value).get(child) : null);
    }

    public <T> T getValue(Class<T> type) {
        // Casts without converting, so a stored Integer read as Long throws, where Firebase
        // converts between number types.
        return type.cast(value);
    }
}
