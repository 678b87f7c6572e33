// Stand-in for a Firebase Realtime Database location: stores in the in-memory FirebaseDatabase
// stand-in at once and, as Firebase does, tells its listeners later on the main thread (the value
// held by then).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        // Keeps the object itself; Firebase stores a serialized copy.
        FirebaseDatabase.values.put(path, value);
        for (ValueEventListener listener : FirebaseDatabase.listeners_of(path))
            tell(listener);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listeners_of(path).add(listener);
        tell(listener);
        return listener;
    }

    private void tell(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (FirebaseDatabase.listeners_of(path).contains(listener))
                listener.onDataChange(new DataSnapshot(FirebaseDatabase.values.get(path)));
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.listeners_of(path).remove(listener);
    }
}
