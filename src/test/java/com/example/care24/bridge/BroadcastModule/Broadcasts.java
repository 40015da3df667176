package com.example.care24.bridge.BroadcastModule;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.Activity.ShowEventListTempActivity;
import com.example.care24.bridge.Activity.SplashScreenActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the broadcast job tests: the home screen's broadcast tab, other users' apps on the back end. */
final class Broadcasts {
    private Broadcasts() {}

    /** A registered user with a corporate id opens the app and picks the broadcast tab. */
    static MainActivity home(String uid, String name) throws Exception {
        Field loading = CommonUtils.class.getDeclaredField("loadingDialog");   // an earlier test's screen may hold it
        loading.setAccessible(true);
        loading.set(null, null);
        TestApp.signIn(uid, "9" + Math.abs(uid.hashCode() % 1000000000L), name);
        PreferenceProvider.save("MY_CORPORATE_ID", "3");
        TestApp.postAs(uid, "api/native/crud/create_user.php", "name", name);
        Activity splash = TestApp.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = TestApp.next(splash);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        TestApp.idle();
        return main;
    }

    /** Waits until the given screen started one of the type and starts it, as TestApp.next does. */
    static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
        return TestApp.launch(type, startedIntent(from, type));
    }

    /** Waits until the given screen started one of the type: the intent it used. */
    static Intent startedIntent(Activity from, Class<? extends Activity> type) throws Exception {
        Intent[] found = new Intent[1];
        TestApp.waitUntil(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity())
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            return found[0] != null;
        });
        assertNotNull("no " + type.getSimpleName() + " was started", found[0]);
        return found[0];
    }

    static RecyclerView menu(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals("NewBroadcastFragment")).findFirst().get()
                .requireView().findViewById(R.id.menu_list);
    }

    /** Taps the broadcast menu row with the given title. */
    static void tap(MainActivity main, String title) {
        RecyclerView list = menu(main);
        column(list, R.id.tvTitle);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvTitle)).getText().toString().equals(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The texts of the given view in each row of a list. */
    static List<String> column(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }
    /** Uploads a file to a page's form as a browser does (multipart). */
    static String upload(String url, String field, String fileName, byte[] content) throws Exception {
        String boundary = "----b" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: video/mp4\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /** The dialog on screen last, after what is queued has run. */
    static Dialog dialog() {
        TestApp.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** All texts a dialog shows, joined by new lines. */
    static String shown(Dialog dialog) {
        return shown(dialog.getWindow().getDecorView());
    }

    static String shown(View view) {
        List<String> texts = new ArrayList<>();
        texts(view, texts);
        return String.join("\n", texts);
    }

    /** Taps a list tile and waits for the list screen's rows. */
    static RecyclerView list(MainActivity main, String tile) throws Exception {
        tap(main, tile);
        ShowEventListTempActivity screen = opened(main, ShowEventListTempActivity.class);
        RecyclerView rows = screen.findViewById(R.id.myEventRecyleView);
        TestApp.waitUntil(() -> rows.getAdapter() != null);
        return rows;
    }

    /** Presses a dialog's button (DialogInterface.BUTTON_...). */
    static void press(Dialog dialog, int which) {
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        TestApp.idle();
    }

    private static void texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
    }
}
