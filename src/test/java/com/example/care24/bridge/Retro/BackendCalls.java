package com.example.care24.bridge.Retro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.PreferenceProvider;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/**
 * Runs the back end in this JVM on a free port and sends requests through RetroHelper as the app
 * does, signed in as the given user. The app's context is wrapped so that base_url names that port.
 */
class BackendCalls {
    private static String baseUrl;

    static void signIn(String fid, String phone) throws Exception {
        if (baseUrl == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            BackendServer.start(port);
            baseUrl = "http://127.0.0.1:" + port + "/";
        }
        Context app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        Resources withServer = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.base_url ? baseUrl : super.getString(id);
            }
        };
        PreferenceProvider.initialize(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return withServer;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
        PreferenceProvider.save("FIREBASE_ID_TOKEN", fid);
        PreferenceProvider.save("COUNTRY_CODE", "+91");
        PreferenceProvider.save("PHONE_NUMBER", phone);
    }

    /** Form POST through sendAjax; keyValues are the addParams pairs. */
    static JSONObject post(String url, String... keyValues) throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        RetroHelper helper = new RetroHelper(PreferenceProvider.getContext(), url, callbacks(reply));
        for (int i = 0; i < keyValues.length; i += 2)
            helper.addParams(keyValues[i], keyValues[i + 1]);
        helper.sendAjax();
        return await(reply);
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
