/*
 * Receives batched location results delivered by a broadcast with action ACTION_PROCESS_UPDATES,
 * takes the latest fix and uploads its coordinates through CommonUtils.updateLocationFirebase
 * using the stored "FIREBASE_ID_TOKEN". PreferenceProvider is first initialised from the receiving
 * context if it has no context yet, so the token lookup has one. Any exception during the upload
 * is reported in a short toast together with the coordinates.
 */
package com.example.care24.bridge.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.widget.Toast;

import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.location.LocationResult;

public class MyLocationBroadcastService extends BroadcastReceiver {
    /**
     * The sending location request must use this action; intents with any other action are
     * ignored.
     */
    public  static final String ACTION_PROCESS_UPDATES="com.example.googlelocationbackground";
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null){
            String action=intent.getAction();
            if(ACTION_PROCESS_UPDATES.equals(action)){
                // extractResult gives null when the intent carries no location result, in which
                // case nothing is uploaded.
                LocationResult result=LocationResult.extractResult(intent);
                if(result!=null){
                    Location location=result.getLastLocation();
                    // The "latitude/longitude" text is used only in the error toast.
                    String location_string=new StringBuilder(""+location.getLatitude())
                            .append("/")
                            .append(location.getLongitude()).toString();

                    try {

                        // Initialises the provider from the receiving context when none was set,
                        // so the token lookup below has a context to read from.
                        if(PreferenceProvider.getContext() == null) {
                             PreferenceProvider.initialize(context);
                        }
                        GeoLocation location1 = new GeoLocation(location.getLatitude(), location.getLongitude());
                        CommonUtils.updateLocationFirebase(PreferenceProvider.get("FIREBASE_ID_TOKEN"), location1);

                    } catch (Exception e){
                        Toast.makeText(context, location_string + " "+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                    }

                }
            }
        }
    }

    /**
     * On API 26 and above, creates the notification channel and returns an auto-cancelling
     * notification on it; below 26 it shows the text in a toast and returns null.
     */
    private Notification getNotification(Context context, String text) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "channel_01";
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "123",
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager mnm = context.getSystemService(NotificationManager.class);
            mnm.createNotificationChannel(mChannel);
            return new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setAutoCancel(true)
                    .build();
        } else {
            Toast.makeText(context, "change : "+text, Toast.LENGTH_SHORT).show();
            return null;
        }

    }
}
