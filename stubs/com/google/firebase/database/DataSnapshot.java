// Stand-in for DataSnapshot of the Firebase Realtime Database (com.google.firebase:firebase-database):
// a copy of one node; objects come back as HashMap, children keyed 0..n-1 as ArrayList.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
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
        return out(value);
    }

    public <T> T getValue(Class<T> valueType) {
        Object v = getValue();
        if (v instanceof Number && valueType == Long.class) v = ((Number) v).longValue();
        // This only casts. Firebase maps a stored object onto a class's fields, but here any class
        // other than the stored Java type throws ClassCastException.
        return valueType.cast(v);
    }

    private static Object out(Object v) {
        if (!(v instanceof Map)) return v;
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put((String) e.getKey(), out(e.getValue()));
        ArrayList<Object> list = new ArrayList<>();
        while (map.containsKey(String.valueOf(list.size()))) list.add(map.get(String.valueOf(list.size())));
        return list.size() == map.size() ? list : map;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
