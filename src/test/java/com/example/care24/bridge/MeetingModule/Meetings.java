package com.example.care24.bridge.MeetingModule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.Activity.SplashScreenActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Shared steps of the meeting job tests: the home screen's Meetings tab and the back end as a user sees it. */
final class Meetings {
    private Meetings() {}

    /** A registered user with a corporate id opens the app and the Meetings tab. */
    static MainActivity home(String uid, String phone, String name) throws Exception {
        TestApp.signIn(uid, phone, name);
        PreferenceProvider.save("MY_CORPORATE_ID", "2");
        MainActivity main = TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));
        tab(main, 3);
        return main;
    }

    static void tab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).view.performClick();
        TestApp.idle();
    }

    static RecyclerView menu(MainActivity main) {
        return main.findViewById(R.id.meetingMenu_list);
    }

    /** Taps the meeting action at the given row (0 start, 1 join, 2 schedule, 3 upcoming). */
    static void tap(MainActivity main, int position) {
        menu(main).findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApp.idle();
    }

    /** A form POST to the back end as the given user's app sends it. */
    static JSONObject post(String uid, String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder("firebase_userid=" + URLEncoder.encode(uid, "UTF-8"));
        for (int i = 0; i < keyValues.length; i += 2)
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.base_url) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The screen the given one starts once the back end has answered. */
    static Activity opened(Activity from) throws Exception {
        TestApp.waitUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent() == null)
                shadowOf(from).getNextStartedActivity();   // another app's screen (the permission request)
            return next != null && next.getComponent() != null;
        });
        return TestApp.next(from);
    }
}
