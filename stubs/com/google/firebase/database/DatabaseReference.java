/* Replacement for Firebase's database reference: see FirebaseDatabase. Listeners are answered at once, on the caller's thread. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    /**
     * Firebase calls back later on the main thread, but here onDataChange runs before this returns
     * and onCancelled is never called.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        listener.onDataChange(new DataSnapshot(key, database.read(path)));
    }
}
