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
