// Stand-in for GeoFire for Android (com.firebase:geofire-android), which needs the real Firebase Realtime
// Database: locations kept under the given reference as <key> = {g: geohash, l: [lat, lng]}.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoFire {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private final DatabaseReference ref;

    public GeoFire(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setLocation(String key, GeoLocation location) {
        setLocation(key, location, null);
    }

    public void setLocation(String key, GeoLocation location, CompletionListener listener) {
        Map<String, Object> node = new HashMap<>();
        node.put("g", geohash(location.latitude, location.longitude, 10));
        node.put("l", Arrays.asList(location.latitude, location.longitude));
        // Unlike GeoFire, the listener runs only on success and never with an error, and the
        // geohash is not set as the node's priority.
        ref.child(key).setValue(node).addOnSuccessListener(unused -> {
            if (listener != null) listener.onComplete(key, null);
        });
    }

    public void getLocation(String key, LocationCallback callback) {
        ref.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Object node = snapshot.getValue();
                // A non-null value that is not a map holding l gives a null location, where
                // GeoFire reports badly formed data through onCancelled.
                List<?> l = node instanceof Map ? (List<?>) ((Map<?, ?>) node).get("l") : null;
                callback.onLocationResult(key, l == null ? null
                        : new GeoLocation(((Number) l.get(0)).doubleValue(), ((Number) l.get(1)).doubleValue()));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onCancelled(error);
            }
        });
    }

    /** Standard geohash: longitude and latitude bits interleaved, longitude first, 5 bits a character. */
    static String geohash(double lat, double lng, int precision) {
        double[] latRange = {-90, 90}, lngRange = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        for (int bit = 0, ch = 0; hash.length() < precision; even = !even) {
            double[] range = even ? lngRange : latRange;
            double value = even ? lng : lat, mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }

    public interface CompletionListener {
        void onComplete(String key, DatabaseError error);
    }
}
