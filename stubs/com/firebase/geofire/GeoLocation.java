// Stand-in for GeoLocation of GeoFire for Android (com.firebase:geofire-android).
package com.firebase.geofire;

public class GeoLocation {
    public final double latitude;
    public final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
