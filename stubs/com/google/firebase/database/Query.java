// Stand-in for Query of the Firebase Realtime Database (com.google.firebase:firebase-database): a location
// in the in-memory tree, optionally ordered by a child and starting at a number.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    final String orderBy;
    final Double start;

    Query(String path, String orderBy, Double start) {
        StringBuilder p = new StringBuilder();
        for (String k : path.split("/")) {
            if (!k.isEmpty()) p.append(p.length() > 0 ? "/" : "").append(k);
        }
        this.path = p.toString();
        this.orderBy = orderBy;
        this.start = start;
    }

    public Query orderByChild(String child) {
        // Replaces any earlier ordering and drops the start value; Firebase throws
        // IllegalArgumentException when a query is ordered by a second orderBy call.
        return new Query(path, child, null);
    }

    public Query startAt(double value) {
        return new Query(path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, null);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(key(), current());
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(this, null, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The value here; children kept from startAt on and sorted by the ordering child, then by key. */
    @SuppressWarnings("unchecked")
    Object current() {
        Object v = FirebaseDatabase.read(path);
        if (!(v instanceof Map)) return v;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) v).entrySet());
        // Without orderByChild the start value is ignored. Firebase would apply it to child
        // priorities, which this tree does not keep.
        if (orderBy != null && start != null) children.removeIf(e -> compare(ordering(e.getValue()), start) < 0);
        children.sort((a, b) -> {
            int c = orderBy == null ? 0 : compare(ordering(a.getValue()), ordering(b.getValue()));
            // Ties fall back to plain string order of keys, so "10" sorts before "9". Firebase
            // puts integer-like keys first, in numeric order.
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    private Object ordering(Object child) {
        return child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
    }

    // null, false, true, numbers, strings, then objects
    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? ((Boolean) v ? 2 : 1) : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }
}
