// Stands in for Firebase Realtime Database here: one JSON tree, kept in the file named by -Dfirebase.database.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).setPrettyPrinting().create();
    private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;
    private static long lastPush;
    private static int counter;

    private final String file;
    private Object root;
    private final List<Registro> registros = new ArrayList<>();

    private FirebaseDatabase(String file) {
        this.file = file;
        if (file != null && new File(file).exists()) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                root = normalize(GSON.fromJson(in, Object.class), 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        String file = System.getProperty("firebase.database");
        // A new instance, with no listeners, is made whenever the firebase.database property
        // changes, while Firebase keeps one instance for the app.
        if (instance == null || !Objects.equals(file, instance.file)) {
            instance = new FirebaseDatabase(file);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    static String join(String base, String path) {
        StringBuilder sb = new StringBuilder(base);
        for (String s : path.split("/")) {
            if (!s.isEmpty()) sb.append(sb.length() > 0 ? "/" : "").append(s);
        }
        return sb.toString();
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Time first, then a counter, in characters that sort as they count: later keys sort after earlier ones. */
    static synchronized String pushKey() {
        // Keys here are 12 characters: 8 of time and 4 of a per-millisecond counter. Firebase push
        // ids are 20, with 12 random characters after the time. Past 64^4 pushes in one
        // millisecond, the counter's high bits are dropped here.
        long now = Math.max(System.currentTimeMillis(), lastPush);
        counter = now == lastPush ? counter + 1 : 0;
        lastPush = now;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++, now >>>= 6) sb.insert(0, CHARS.charAt((int) (now & 63)));
        for (int i = 0, c = counter; i < 4; i++, c >>>= 6) sb.insert(8, CHARS.charAt(c & 63));
        return sb.toString();
    }

    /** A copy of the value at path, its maps ordered by key. */
    synchronized Object read(String path) {
        Object v = root;
        for (String s : segments(path)) v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        return copy(v);
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        List<String> keys = new ArrayList<>(((Map<String, Object>) v).keySet());
        keys.sort(FirebaseDatabase::compareKeys);
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, copy(((Map<String, Object>) v).get(k)));
        return m;
    }

    /** Keys that are 32-bit integers first, by value; then the others as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = asInt(a), ib = asInt(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null || ib != null) return ia != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static Integer asInt(String k) {
        try {
            int i = Integer.parseInt(k);
            return String.valueOf(i).equals(k) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Turns a written value into tree form: integral numbers Long, TIMESTAMP the time, no nulls or empty maps. */
    static Object normalize(Object v, long now) {
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) return now;
            Map<String, Object> r = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                Object c = normalize(e.getValue(), now);
                if (c != null) r.put(String.valueOf(e.getKey()), c);
            }
            return r.isEmpty() ? null : r;
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        // Firebase maps plain Java objects and lists to trees; here any type besides maps,
        // numbers, strings and booleans throws.
        throw new IllegalArgumentException("Tipo sem suporte: " + v.getClass().getName());
    }

    /** Writes all paths or, when a value can't be stored, none. */
    synchronized void update(Map<String, Object> changes) {
        long now = System.currentTimeMillis();
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : changes.entrySet()) values.put(e.getKey(), normalize(e.getValue(), now));
        // Firebase rejects an update in which one path is an ancestor of another. Here both are
        // written in map order, so the later one overwrites.
        for (Map.Entry<String, Object> e : values.entrySet()) root = set(root, segments(e.getKey()), 0, e.getValue());
        save();
        for (Registro r : new ArrayList<>(registros)) {
            for (String p : values.keySet()) {
                if (related(r.query.path, p)) {
                    dispatch(r);
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object set(Object node, String[] s, int i, Object value) {
        if (i == s.length) return value;
        if (value == null && !(node instanceof Map)) return node;
        Map<String, Object> m = node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
        Object c = set(m.get(s[i]), s, i + 1, value);
        if (c == null) m.remove(s[i]);
        else m.put(s[i], c);
        return m.isEmpty() ? null : m;
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private void save() {
        if (file == null) return;
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(root == null ? new LinkedHashMap<>() : root, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    synchronized void add(Query query, Object listener) {
        Registro r = new Registro(query, listener);
        if (listener instanceof ChildEventListener) r.last = new LinkedHashMap<String, Object>();
        registros.add(r);
        dispatch(r);
    }

    synchronized void remove(String path, Object listener) {
        for (Registro r : new ArrayList<>(registros)) {
            if (r.listener == listener && r.query.path.equals(path)) registros.remove(r);
        }
    }

    private synchronized boolean active(Registro r) {
        return registros.contains(r);
    }

    /** Posts what changed in the registration's result since it last saw it. */
    @SuppressWarnings("unchecked")
    private void dispatch(final Registro r) {
        final Object now = r.query.result();
        if (r.listener instanceof ValueEventListener) {
            if (r.delivered && Objects.equals(now, r.last)) return;
            r.delivered = true;
            r.last = now;
            final ValueEventListener l = (ValueEventListener) r.listener;
            post(() -> {
                if (active(r)) l.onDataChange(new DataSnapshot(r.query.key(), now));
            });
            return;
        }
        final ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> before = (Map<String, Object>) r.last;
        Map<String, Object> after = now instanceof Map ? (Map<String, Object>) now : new LinkedHashMap<>();
        r.last = after;
        for (final Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) post(() -> {
                if (active(r)) l.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
            });
        }
        String prev = null;
        // Here onChildMoved is never called, while Firebase calls it when a child's place in the
        // query order changes.
        for (final Map.Entry<String, Object> e : after.entrySet()) {
            final String p = prev;
            final boolean added = !before.containsKey(e.getKey());
            if (added || !Objects.equals(before.get(e.getKey()), e.getValue())) post(() -> {
                if (!active(r)) return;
                if (added) l.onChildAdded(new DataSnapshot(e.getKey(), e.getValue()), p);
                else l.onChildChanged(new DataSnapshot(e.getKey(), e.getValue()), p);
            });
            prev = e.getKey();
        }
    }

    private static class Registro {
        final Query query;
        final Object listener;
        Object last;
        boolean delivered;

        Registro(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
