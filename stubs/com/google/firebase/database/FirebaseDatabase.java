// Stand-in for FirebaseDatabase of the Firebase Realtime Database (com.google.firebase:firebase-database):
// one in-memory tree per process; writes notify the registered listeners on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;
    // the tree: maps of String keys to maps, String, Long, Double or Boolean; no empty maps, no nulls
    private static final Map<String, Object> root = new HashMap<>();
    private static final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        // Any string is taken as a path. Firebase throws DatabaseException for paths holding '.',
        // '#', '$', '[' or ']'; this stub never checks.
        return new DatabaseReference(path);
    }

    /** A time-ordered unique key: 8 characters of the time, 12 random ones (counted up within a millisecond). */
    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
            lastPushTime = now;
        }
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) id[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A copy of the node at path (null when absent). */
    static Object read(String path) {
        // This is a fixed zero, because the tree's clock is the device's own. Firebase instead
        // reports its estimated offset to the server clock here.
        if (path.equals(".info/serverTimeOffset")) return 0L;
        synchronized (root) {
            Object node = root;
            for (String k : path.isEmpty() ? new String[0] : path.split("/")) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
            }
            return copy(node);
        }
    }

    static void write(String path, Object value) {
        synchronized (root) {
            set(path.isEmpty() ? new String[0] : path.split("/"), normalize(value, System.currentTimeMillis()));
            for (Registration r : new ArrayList<>(registrations)) r.update(false);
        }
    }

    @SuppressWarnings("unchecked")
    private static void set(String[] keys, Object v) {
        if (keys.length == 0) {
            root.clear();
            if (v instanceof Map) root.putAll((Map<String, Object>) v);
            return;
        }
        List<Map<String, Object>> maps = new ArrayList<>();
        Map<String, Object> m = root;
        for (int i = 0; i < keys.length - 1; i++) {
            maps.add(m);
            Object c = m.get(keys[i]);
            if (!(c instanceof Map)) {
                if (v == null) return;
                c = new HashMap<String, Object>();
                m.put(keys[i], c);
            }
            m = (Map<String, Object>) c;
        }
        maps.add(m);
        if (v != null) {
            m.put(keys[keys.length - 1], v);
            return;
        }
        m.remove(keys[keys.length - 1]);
        for (int i = keys.length - 1; i > 0 && maps.get(i).isEmpty(); i--) maps.get(i - 1).remove(keys[i - 1]);
    }

    /** Values as stored: integral numbers as Long, lists as maps keyed "0".."n-1", objects by their public fields. */
    private static Object normalize(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) ((Number) v).longValue() : (Object) d;
        }
        // The placeholder is filled with the device clock at the moment of the write, whereas
        // Firebase lets its server put in the server's own time.
        if (ServerValue.TIMESTAMP.equals(v)) return now;
        Map<String, Object> out = new HashMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(out, String.valueOf(e.getKey()), e.getValue(), now);
        } else if (v instanceof List) {
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) put(out, String.valueOf(i), list.get(i), now);
        } else {
            try {
                // Only public fields are read. Firebase also serializes a class's public getters,
                // so values held behind getters are dropped in this stub.
                for (Field f : v.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) put(out, f.getName(), f.get(v), now);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(Map<String, Object> out, String key, Object v, long now) {
        Object n = normalize(v, now);
        if (n != null) out.put(key, n);
    }

    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    static void listen(Query query, ValueEventListener value, ChildEventListener child) {
        synchronized (root) {
            Registration r = new Registration(query, value, child);
            registrations.add(r);
            r.update(true);
        }
    }

    static void unlisten(Query query, Object listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        synchronized (root) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if ((r.value == listener || r.child == listener) && r.query.path.equals(query.path)
                        && (query.orderBy == null || (query.orderBy.equals(r.query.orderBy) && Objects.equals(query.start, r.query.start)))) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    /** A listener at a query; it remembers what it last saw and hears of the differences. */
    private static class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        volatile boolean active = true;
        Object last;

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }

        void update(boolean first) {
            Object now = query.current();
            if (!first && Objects.equals(now, last)) return;
            Object before = last;
            last = now;
            if (value != null) {
                DataSnapshot snapshot = new DataSnapshot(query.key(), now);
                post(() -> { if (active) value.onDataChange(snapshot); });
                return;
            }
            Map<?, ?> a = before instanceof Map ? (Map<?, ?>) before : new HashMap<>();
            Map<?, ?> b = now instanceof Map ? (Map<?, ?>) now : new HashMap<>();
            for (Map.Entry<?, ?> e : a.entrySet()) {
                DataSnapshot s = new DataSnapshot((String) e.getKey(), e.getValue());
                if (!b.containsKey(e.getKey())) post(() -> { if (active) child.onChildRemoved(s); });
            }
            String previous = null;
            for (Map.Entry<?, ?> e : b.entrySet()) {
                DataSnapshot s = new DataSnapshot((String) e.getKey(), e.getValue());
                String p = previous;
                if (!a.containsKey(e.getKey())) post(() -> { if (active) child.onChildAdded(s, p); });
                else if (!e.getValue().equals(a.get(e.getKey()))) post(() -> { if (active) child.onChildChanged(s, p); });
                previous = s.getKey();
            }
        }
    }
}
