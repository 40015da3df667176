/*
 * Listens for location fixes from a platform provider and sends each non-null fix, as latitude and
 * longitude, through CommonUtils.updateLocationFirebase with the token stored under
 * "FIREBASE_ID_TOKEN", also showing it in a long toast. When the system creates the service,
 * onCreate registers for network-provider updates if that provider is enabled and either location
 * permission is granted, then caches the last known fix; onDestroy removes the registration. Bound
 * clients reach the instance through LocalBinder and can call getLocation for a one-shot last
 * known fix from a chosen provider.
 */
package com.example.care24.bridge.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.firebase.geofire.GeoLocation;

import java.util.Timer;

public class AppLocationService extends Service implements LocationListener {

    private final IBinder mBinder = new LocalBinder();
    Context context;
    Location location; // location

    /**
     * Minimum distance in metres passed with each requestLocationUpdates call, so fixes less than
     * 5 m from the previous one are not delivered.
     */
    private static final long MIN_DISTANCE_FOR_UPDATE = 5; // 5 meters
    /**
     * Minimum interval in milliseconds between updates: 1000 * 5 = 5000 ms.
     */
    private static final long MIN_TIME_FOR_UPDATE =
            1000 * 5; //5 seconds for update

    // Declaring a Location Manager
    protected LocationManager locationManager;

    Activity activity;

    public AppLocationService(){

    }

    /**
     * Builds an instance by hand from a caller's activity and context, taking the manager from c;
     * an instance made this way has not run onCreate, so getLocation relies on the manager set
     * here.
     */
    public AppLocationService(Activity act, Context c) {
        Logger.error("MySevice Constructor ");
        activity = act;
        context = c;

        locationManager = (LocationManager)
                c.getSystemService(LOCATION_SERVICE);

        timer = new Timer();
    }

    Timer timer;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate() {
        super.onCreate();
        Logger.error("MySevice onCreate ");
        // The service itself becomes the context later used for the provider toasts.
        context = this;

        // The manager comes from the context held by PreferenceProvider, so that context must be
        // set before the service is created.
        locationManager = (LocationManager) PreferenceProvider.getContext()
                .getSystemService(LOCATION_SERVICE);

        // getting Network status
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        if (isNetworkEnabled) {
            // Either fine or coarse permission is enough to register with the network provider.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                // Registers this service as the listener, so onLocationChanged receives fixes at
                // most every 5 s and only after 5 m of movement.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_FOR_UPDATE,
                        MIN_DISTANCE_FOR_UPDATE, this);
                if (locationManager != null) {
                    // Seeds the field with the cached fix, which is null if the provider has none
                    // yet.
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                return;
            }
        }
    }

    /**
     * Stops the service through an Intent and also removes this listener from the manager.
     */
    private void stopMyService() {
        stopService(new Intent(PreferenceProvider.getContext(),
                AppLocationService.class));
        locationManager.removeUpdates(this);
    }
    /**
     * Registers briefly on the given provider, reads its last known fix and removes the
     * registration before returning, so no listener stays attached after the call. Returns null
     * when the provider is disabled, and the returned fix can itself be null when nothing is
     * cached.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation(String provider) {
        // getting provider status
        boolean isLocationEnabled = locationManager
                .isProviderEnabled(provider);

            if (isLocationEnabled) {
                locationManager.requestLocationUpdates(
                        provider,
                        MIN_TIME_FOR_UPDATE,
                        MIN_DISTANCE_FOR_UPDATE, this);
                if (locationManager != null) {
                    location = locationManager
                            .getLastKnownLocation(provider);
                    locationManager.removeUpdates(this);
                    return location;
                }
            }
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored; otherwise the coordinates are wrapped in a GeoLocation for the
        // upload.
        if (location!=null) {
            GeoLocation location1 = new GeoLocation(location.getLatitude(), location.getLongitude());
            CommonUtils.updateLocationFirebase(PreferenceProvider.get("FIREBASE_ID_TOKEN"), location1);

            Toast.makeText(PreferenceProvider.getContext(), "" + location.getLatitude() + " " +
                    location.getLongitude(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Uses the context field, set either by the two-argument constructor or by onCreate.
        Toast.makeText(context, "onProviderDisabled "+ provider, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(context, "onProviderEnabled "+ provider, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Toast.makeText(context, "onStatusChanged "+ status, Toast.LENGTH_LONG).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.error("MySevice onBind ");
        return mBinder;
    }
    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the running instance so bound clients can call getLocation directly.
         */
        public AppLocationService getService() {
            // Return this instance so clients can call public methods
            return AppLocationService.this;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before teardown so the manager stops delivering fixes to this instance.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }
}
