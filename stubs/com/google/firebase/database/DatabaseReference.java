// Stand-in for a Firebase Realtime Database reference: a place in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * The child reference at child ("a/b" or "a").
     */
    public DatabaseReference child(String child) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(child.split("/")));
        return new DatabaseReference(database, childPath);
    }

    /**
     * A child with a new unique key; later keys sort after earlier ones.
     */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /**
     * Sets the value here and tells the listeners at or above this place.
     */
    public void setValue(Object value) {
        // Unlike Firebase, listeners below this place are not told, and every listener is called
        // on this thread before this returns.
        database.write(path, value);
    }

    /**
     * Listens: the listener hears the current value at once, and again after each change at or below this place.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }
}
