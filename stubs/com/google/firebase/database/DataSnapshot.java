// Stand-in for a Firebase Realtime Database snapshot: the value at a location (null if none).
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        // Only casts; Firebase converts, so an Integer read as Long works there.
        return valueType.cast(value);
    }
}
