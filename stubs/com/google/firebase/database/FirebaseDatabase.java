// Stand-in for the Firebase Realtime Database client: the database is a tree in memory, kept for the life of the process.
package com.google.firebase.database;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the tree only in memory and never syncs with a server, unlike the real client.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> root = new TreeMap<>();
    private final Map<ValueEventListener, List<String>> listeners = new LinkedHashMap<>();
    private long pushCount;

    /**
     * The one database.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * A reference to the place at path ("a/b" or "a").
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Arrays.asList(path.split("/")));
    }

    synchronized String nextPushKey() {
        // Keys come from a counter, not Firebase's time-based push IDs.
        return String.format("-K%019d", pushCount++);
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        Map<ValueEventListener, List<String>> heard = new LinkedHashMap<>();
        synchronized (this) {
            Map<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    child = new TreeMap<String, Object>();
                    node.put(key, child);
                }
                node = (Map<String, Object>) child;
            }
            // A null is stored as a value, where Firebase deletes the node.
            node.put(path.get(path.size() - 1), value);
            listeners.forEach((listener, place) -> {
                if (path.size() >= place.size() && path.subList(0, place.size()).equals(place)) {
                    heard.put(listener, place);
                }
            });
        }
        heard.forEach((listener, place) -> listener.onDataChange(new DataSnapshot(read(place))));
    }

    void listen(DatabaseReference ref, ValueEventListener listener) {
        synchronized (this) {
            listeners.put(listener, ref.path);
        }
        listener.onDataChange(new DataSnapshot(read(ref.path)));
    }
}
