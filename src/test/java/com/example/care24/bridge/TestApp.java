package com.example.care24.bridge;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Retro.RetroCallBacks;
import com.example.care24.bridge.Retro.RetroHelper;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.liveswitch.App;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.TestBackend;
import fm.liveswitch.LocalMedia;

/**
 * Test support: each test starts from an empty local store and database stand-in (Robolectric keeps
 * static fields between tests), with the back end stand-in answering at the app's base_url, and
 * moves from screen to screen the way the app starts them.
 */
public final class TestApp {
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    private TestApp() {}

    public static void reset() throws Exception {
        field(AppDatabase.class, "INSTANCE").set(null, null);
        FirebaseUpdaterHelper.db = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
        ((Map<?, ?>) field(FirebaseDatabase.class, "root").get(null)).clear();
        ((Collection<?>) field(FirebaseDatabase.class, "registrations").get(null)).clear();
        TestBackend.clear();
        // libraries that keep the first test's application: start them again with this one's
        FirebaseApp.clearInstancesForTest();
        field(FirebaseMessaging.class, "store").set(null, null);
        field(Class.forName("com.google.firebase.messaging.TopicsStore"), "topicsStoreWeakReference").set(null, null);
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
        Uri base = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url));
        try (Socket ignored = new Socket(base.getHost(), base.getPort())) {
            // already running (this JVM's earlier test, or started by hand)
        } catch (java.io.IOException notRunning) {
            BackendServer.start(base.getPort());
        }
    }

    /** The preferences a registered user has after login and profile creation. */
    public static void signIn(String uid, String phone, String name) {
        PreferenceProvider.save("FIREBASE_ID_TOKEN", uid);
        PreferenceProvider.save("PHONE_NUMBER", phone);
        PreferenceProvider.save("COUNTRY_CODE", "+91");
        PreferenceProvider.save("FULL_PHONE_NUMBER", "+91 " + phone);
        PreferenceProvider.save("NAME", name);
        PreferenceProvider.save("IS_REGISTERED_SUCESSFULLY", "1");
        FirebaseUpdaterHelper.reinitializeVariable();
    }

    /** Starts and resumes an activity with the given intent. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The user comes back to this screen from another: it pauses and resumes, as on a device. */
    public static void comeBack(Activity activity) {
        controllers.get(activity).pause().resume();
        idle();
    }

    /** The screen the given one started last, started as the app would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity(); // an implicit intent (share, browser): another app's screen
        }
        assertNotNull("no screen was started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** The gallery hands the cropper a picture (a PNG of this size), which the cropper answers with its cropped copy. */
    public static void pickPicture(CropImageActivity cropper, int width, int height) throws java.io.IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** A request as the signed-in user's app sends it (RetroHelper, addParams pairs); the back end's reply. */
    public static JSONObject post(String url, String... keyValues) throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        RetroHelper helper = new RetroHelper(PreferenceProvider.getContext(), url, callbacks(reply));
        for (int i = 0; i < keyValues.length; i += 2) helper.addParams(keyValues[i], keyValues[i + 1]);
        helper.sendAjax();
        return await(reply);
    }

    /** RetroHelper's callbacks keeping its reply; a failure as {"failure": message}. */
    public static RetroCallBacks callbacks(AtomicReference<String> reply) {
        return new RetroCallBacks() {
            @Override
            public void onSuccess(String response) {
                reply.set(response);
            }

            @Override
            public void onFailure(String error) {
                reply.set("{\"failure\":" + JSONObject.quote(error) + "}");
            }
        };
    }

    /** The reply that callbacks(reply) keeps, once the back end has answered. */
    public static JSONObject await(AtomicReference<String> reply) throws Exception {
        waitUntil(() -> reply.get() != null);
        assertNotNull("no reply from the back end", reply.get());
        return new JSONObject(reply.get());
    }

    /** A request from another user's app (or a browser) to the back end stand-in: a form post as the app's client sends. */
    public static JSONObject postAs(String uid, String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder("firebase_userid=" + URLEncoder.encode(uid, "UTF-8"));
        for (int i = 0; i < keyValues.length; i += 2)
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.base_url) + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Runs what is queued on the main thread (database listeners, back end replies) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value the database stand-in holds at path (maps, strings, numbers), null when absent. */
    public static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** A finger's tap (down, up) on the list row at the adapter position. */
    public static void tapRow(RecyclerView list, int position) {
        touchRow(list, position, 0);
    }

    /** A finger held on the list row at the adapter position past the long-press time. */
    public static void longPressRow(RecyclerView list, int position) {
        touchRow(list, position, 1000);
    }

    private static void touchRow(RecyclerView list, int position, long holdMillis) {
        for (int i = 0; i < 50 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a next frame lays the list out
        }
        assertNotNull("no row " + position, list.findViewHolderForAdapterPosition(position));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis + 10));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // so that a next tap is not a double tap
    }

    /** The media SDK's local media of the running call, meeting or broadcast. */
    public static LocalMedia localMedia() throws Exception {
        return (LocalMedia) field(App.class, "localMedia").get(App.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
