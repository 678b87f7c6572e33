// Stand-in for Firebase Realtime Database: values and listeners live in memory, one store per
// process; no server is contacted.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    static final Map<String, Object> values = new HashMap<>();
    static final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** Any path is taken as a plain key, null included (the app writes there when nobody is signed in). */
    public DatabaseReference getReference(String path) {
        // Parent and child paths share nothing here, unlike Firebase's tree.
        return new DatabaseReference(path);
    }

    /** Test-only: forgets every value and listener. */
    public static void resetForTest() {
        values.clear();
        listeners.clear();
    }

    static List<ValueEventListener> listeners_of(String path) {
        return listeners.computeIfAbsent(path, key -> new ArrayList<>());
    }
}
