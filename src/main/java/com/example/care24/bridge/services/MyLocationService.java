/*
 * Bound service that tracks GPS location and uploads each fix. Clients bind, get the instance
 * through LocationServiceBinder and call startTracking, which fetches the LocationManager once and
 * registers an inner listener for GPS updates every 5000 ms or 5 m; stopTracking removes that
 * listener. The listener sends each fix's latitude and longitude through
 * CommonUtils.updateLocationFirebase with the token stored under "FIREBASE_ID_TOKEN" and shows
 * them in a toast. onCreate and onStartCommand only log, so nothing is tracked until startTracking
 * is called.
 */
package com.example.care24.bridge.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.firebase.geofire.GeoLocation;

public class MyLocationService extends Service {
    private final String TAG = "BackgroundService";
    private final LocationServiceBinder binder = new LocationServiceBinder();
    /**
     * Minimum time between GPS updates, in milliseconds.
     */
    private final int LOCATION_INTERVAL = 5000;
    /**
     * Minimum movement in metres before a new update is delivered.
     */
    private final float LOCATION_DISTANCE = 5f;

    private LocationManager mLocationManager = null;
    private LocationListener mLocationListener = null;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i(TAG, "onStartCommand");

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
    }

    /**
     * Fetches the manager on the first call only; later calls reuse it.
     */
    private void initializeLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public void startTracking() {
        initializeLocationManager();
        // Each call replaces the listener field with a new listener, and stopTracking removes only
        // the one currently held there.
        mLocationListener = new LocationListener(LocationManager.GPS_PROVIDER);

        try {
            // A SecurityException or IllegalArgumentException is caught and ignored, so
            // startTracking returns normally with no updates registered.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE, mLocationListener);
        } catch (SecurityException ex) {
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Removes updates only when both the manager and a listener exist; both fields stay set
     * afterwards.
     */
    public void stopTracking() {
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        onDestroy();
    }

    private class LocationListener implements android.location.LocationListener {
        private final String TAG = "LocationListener";
        private Location mLastLocation;
        private Location lastLocation = null;

        /**
         * mLastLocation starts as an empty Location tagged with the provider name until the first
         * fix replaces it.
         */
        public LocationListener(String provider) {
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // Keeps the most recent fix delivered by the provider.
            mLastLocation = location;
            Log.i(TAG, "LocationChangedTester: " + location.getLongitude()+" "+location.getLatitude());
            if (location!=null) {
                // Each delivered fix is uploaded and shown in a toast.
                GeoLocation location1 = new GeoLocation(location.getLatitude(), location.getLongitude());
                CommonUtils.updateLocationFirebase(PreferenceProvider.get("FIREBASE_ID_TOKEN"), location1);

            Toast.makeText(PreferenceProvider.getContext(), "LocationChangedTester " + location.getLatitude()+" "+location.getLongitude(), Toast.LENGTH_LONG).show();
        }
    }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, "onStatusChanged: " + status);
        }
    }

    /**
     * Gives bound clients the running instance so they can call startTracking and stopTracking.
     */
    public class LocationServiceBinder extends Binder {
        public MyLocationService getService() {
            return MyLocationService.this;
        }
    }

    /**
     * On API 26 and above, creates the notification channel and returns an auto-cancelling
     * notification built on it; on older versions it returns null.
     */
    private Notification getNotification() {

        if (Build.VERSION.SDK_INT >= 26) {
            String NOTIFICATION_CHANNEL_ID = "channel_01";
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager mnm = getSystemService(NotificationManager.class);

            mnm.createNotificationChannel(mChannel);
            return new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setAutoCancel(true)
                    .build();
        } else
            return null;
    }
}
