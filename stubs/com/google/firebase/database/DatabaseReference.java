// Stand-in for a Firebase Realtime Database location: stores in and tells listeners from the
// in-memory FirebaseDatabase stand-in, at once.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.values.put(path, value);
        // A copy, since a listener may remove itself while it is told.
        for (ValueEventListener listener : new ArrayList<>(FirebaseDatabase.listeners_of(path)))
            listener.onDataChange(new DataSnapshot(value));
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listeners_of(path).add(listener);
        listener.onDataChange(new DataSnapshot(FirebaseDatabase.values.get(path)));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.listeners_of(path).remove(listener);
    }
}
