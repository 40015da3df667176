package com.example.care24.bridge.Firebase;

import android.app.NotificationManager;
import android.content.Context;

import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push topics: a user's id and each group's "<id>_a" are topics the device subscribes to, so
 * messages pushed to them reach MyFirebaseMessagingService.
 */
public class PushManager {

    public static void subscribe(String topic) {
        messaging().subscribeToTopic(topic);
    }

    public static void unSubscribe(String topic) {
        messaging().unsubscribeFromTopic(topic);
    }

    // No google-services settings come with the app, so nothing starts Firebase before the first
    // topic call: it is started here under the app's own id.
    private static FirebaseMessaging messaging() {
        Context context = PreferenceProvider.getContext();
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId(context.getPackageName()).build());
        }
        return FirebaseMessaging.getInstance();
    }

    public static void clearAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) PreferenceProvider.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
