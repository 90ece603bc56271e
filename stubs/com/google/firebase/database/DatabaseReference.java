// Stands in for Firebase Realtime Database's DatabaseReference here.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    /**
     * Firebase rejects paths containing '.', '#', '$', '[' or ']'; here any characters pass.
     */
    public DatabaseReference child(String path) {
        if (path == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        return new DatabaseReference(db, FirebaseDatabase.join(this.path, path));
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return key();
    }

    /**
     * Firebase returns a Task<Void> from this form; here it returns nothing.
     */
    public void updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        Map<String, Object> paths = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) paths.put(FirebaseDatabase.join(path, e.getKey()), e.getValue());
        db.update(paths);
        if (listener != null) FirebaseDatabase.post(() -> listener.onComplete(null, this));
    }
}
