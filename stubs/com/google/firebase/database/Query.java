// Stands in for Firebase Realtime Database's Query here: ordering, filters and listeners on the stand-in tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final String path;
    private String orderBy;
    private Object equal;
    private Object end;
    private int limit;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderBy = orderBy;
        q.equal = equal;
        q.end = end;
        q.limit = limit;
        return q;
    }

    public Query orderByChild(String field) {
        Query q = copy();
        q.orderBy = field;
        return q;
    }

    public Query equalTo(boolean value) {
        Query q = copy();
        q.equal = value;
        return q;
    }

    public Query endAt(double value) {
        Query q = copy();
        q.end = value;
        return q;
    }

    /**
     * Firebase throws for a limit that is not positive and for a second limit on one query. Here 0
     * or less keeps every child, and the last limit set wins.
     */
    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object value = result();
        FirebaseDatabase.post(() -> listener.onDataChange(new DataSnapshot(key(), value)));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.add(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.add(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.remove(path, listener);
    }

    String key() {
        String[] s = FirebaseDatabase.segments(path);
        return s.length == 0 ? null : s[s.length - 1];
    }

    /** The value at path; when it has children, those the query selects, in its order. */
    @SuppressWarnings("unchecked")
    Object result() {
        Object v = db.read(path);
        if (!(v instanceof Map)) return v;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) v).entrySet());
        if (orderBy != null) {
            children.sort((a, b) -> {
                int c = compare(field(a.getValue()), field(b.getValue()));
                return c != 0 ? c : FirebaseDatabase.compareKeys(a.getKey(), b.getKey());
            });
            // Here equalTo and endAt filter only after orderByChild. Without an order set,
            // Firebase applies them to child priorities.
            children.removeIf(e -> equal != null && compare(field(e.getValue()), equal) != 0
                    || end != null && compare(field(e.getValue()), end) > 0);
        }
        if (limit > 0 && children.size() > limit) children = children.subList(children.size() - limit, children.size());
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) m.put(e.getKey(), e.getValue());
        return m;
    }

    private Object field(Object child) {
        return new DataSnapshot(null, child).child(orderBy).getValue();
    }

    /** Firebase's order of values: none, false, true, numbers, strings, objects. */
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }
}
