// Stands in for Firebase Realtime Database's DataSnapshot here: a copy of a value of the stand-in tree.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        Object v = value;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Integer.class) v = n.intValue();
            else if (type == Long.class) v = n.longValue();
            else if (type == Double.class) v = n.doubleValue();
            else if (type == Float.class) v = n.floatValue();
        }
        if (v == null || type.isInstance(v)) return type.cast(v);
        // Classes are filled here by Gson through their fields. Firebase's own mapper goes through
        // public fields and getters or setters and needs a no-argument constructor, so a class can
        // map differently.
        return new Gson().fromJson(new Gson().toJsonTree(v), type);
    }

    public DataSnapshot child(String path) {
        Object v = value;
        String k = key;
        for (String s : FirebaseDatabase.segments(FirebaseDatabase.join("", path))) {
            v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
            k = s;
        }
        return new DataSnapshot(k, v);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) list.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return list;
    }
}
