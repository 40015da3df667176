package com.example.care24.bridge.Retro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.care24.bridge.utils.PreferenceProvider;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Sends requests through RetroHelper as the app does, signed in as the given user, to the back end
 * stand-in that TestApp.reset() starts at the app's base_url.
 */
class BackendCalls {

    static void signIn(String fid, String phone) {
        PreferenceProvider.save("FIREBASE_ID_TOKEN", fid);
        PreferenceProvider.save("COUNTRY_CODE", "+91");
        PreferenceProvider.save("PHONE_NUMBER", phone);
    }
    static RetroCallBacks callbacks(AtomicReference<String> reply) {
        return new RetroCallBacks() {
            @Override
            public void onSuccess(String response) {
                reply.set(response);
            }

            @Override
            public void onFailure(String errorMessage) {
                reply.set("{\"failure\":" + JSONObject.quote(errorMessage) + "}");
            }
        };
    }

    static JSONObject await(AtomicReference<String> reply) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (reply.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply from the back end", reply.get());
        return new JSONObject(reply.get());
    }
}
