package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.care24.bridge.BroadcastModule.ShowEventDetailsActivity;
import com.example.care24.bridge.Fragments.ChatsFragment;
import com.example.care24.bridge.Fragments.GroupsFragment;
import com.example.care24.bridge.Fragments.MeetingFragment;
import com.example.care24.bridge.Fragments.NewBroadcastFragment;
import com.example.care24.bridge.Fragments.ProfileFragment;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Home's five tabs, its unread badges, the login check and a deep link. (A notification's intent
 * opening its chat or group through home is PushTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    private MainActivity home() throws Exception {
        return TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));
    }

    private static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void homeShowsItsFiveTabsWithTheirPages() throws Exception {
        TestApp.signIn("uid-home-tabs", "9000040001", "Asha");
        MainActivity main = home();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.viewPager);
        TextView title = main.findViewById(R.id.title);
        assertEquals(5, tabs.getTabCount());

        String[] titles = {"Chats", "Groups", "Broadcast", "Bridge Meetings", "Profile"};
        Class<?>[] pages = {ChatsFragment.class, GroupsFragment.class, NewBroadcastFragment.class, MeetingFragment.class, ProfileFragment.class};
        for (int i = 4; i >= 0; i--) {
            tabs.getTabAt(i).view.performClick();
            TestApp.idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(titles[i], title.getText().toString());
            Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(pages[i], shown.getClass());
            assertTrue(shown.isAdded() && shown.getView() != null);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void unreadBadgesFollowReceivedMessages() throws Exception {
        String me = "uid-home-badge", ravi = "uid-home-ravi";
        TestApp.signIn(me, "9000040002", "Asha");
        // what Ravi's app wrote when he registered and created a group with me in it
        write("user/" + ravi, map("name", "Ravi", "dp", "", "c_code", "+91", "p_no", "9000040012"));
        write("groups/grp-home", map("name", "Team", "dp", "", "c_by", ravi, "c_time", System.currentTimeMillis()));
        write("groups_list/" + me + "/grp-home", 3);
        MainActivity main = home();
        TextView chatBadge = main.findViewById(R.id.chat_txt_count), groupBadge = main.findViewById(R.id.group_txt_count);
        assertEquals(View.GONE, chatBadge.getVisibility());
        assertEquals(View.GONE, groupBadge.getVisibility());

        long now = System.currentTimeMillis() + 1000;
        write("user_messages/" + me + "/m-home-1", map("data", "{\"m_type\":1,\"msg\":\"Hi\",\"reply_to\":\"\"}",
                "s_time", now, "fid", ravi, "toid", me));
        TestApp.waitUntil(() -> chatBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", chatBadge.getText().toString());

        write("group_messages/grp-home/g-home-1", map("data", "{\"m_type\":1,\"msg\":\"Hello team\",\"reply_to\":\"\",\"user_name\":\"Ravi\"}",
                "s_time", now, "fid", ravi, "toid", "grp-home"));
        TestApp.waitUntil(() -> groupBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", groupBadge.getText().toString());
        assertEquals("1", chatBadge.getText().toString());
    }

    @Test
    public void aReturningUsersMessageSentSinceTheLastReadArrivesOnTheFirstLaunch() throws Exception {
        String me = "uid-home-back", ravi = "uid-home-ravi-back";
        TestApp.signIn(me, "9000040003", "Asha");
        PreferenceProvider.save("IS_INSTALLATION", "1");
        PreferenceProvider.save("IMEI", "device-back");
        long lastRead = System.currentTimeMillis() - 60000;
        write("user/" + ravi, map("name", "Ravi", "dp", "", "c_code", "+91", "p_no", "9000040013"));
        write("user_personal/" + me, map("imei", "device-back", "lr_mts", lastRead));
        write("user_messages/" + me + "/m-home-back", map("data", "{\"m_type\":1,\"msg\":\"Hi\",\"reply_to\":\"\"}",
                "s_time", lastRead + 10, "fid", ravi, "toid", me));
        TextView chatBadge = home().findViewById(R.id.chat_txt_count);
        TestApp.waitUntil(() -> chatBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", chatBadge.getText().toString());
    }

    @Test
    public void aLoginFromAnotherDeviceSendsTheUserToLogin() throws Exception {
        String me = "uid-home-out";
        TestApp.signIn(me, "9000040003", "Asha");
        // the same number logged in on another phone, whose app wrote its own device id
        write("user_personal/" + me, map("imei", "another-device", "device", "a", "lr_mts", 1L, "created_time", 1L));
        MainActivity main = home();

        LoginActivity login = TestApp.next(main);
        assertEquals("1", login.getIntent().getStringExtra("logged_out"));
        assertEquals("Log out scenario", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceProvider.contains("FIREBASE_ID_TOKEN"));
        assertFalse(PreferenceProvider.contains("IS_REGISTERED_SUCESSFULLY"));
    }

    @Test
    public void anEventLinkOpensTheEvent() throws Exception {
        // another user creates a public broadcast through the back end and shares its link
        String host = "uid-home-host";
        PreferenceProvider.save("FIREBASE_ID_TOKEN", host);
        String eventId = TestApp.post("api/native/crud/create_event.php", "event_title", "Yoga at dawn", "event_date", "2030-01-01",
                "event_time", "06:00", "event_type", "2", "payment_type", "2", "event_duration", "1").getString("event_id");
        Uri link = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).buildUpon()
                .appendPath("broadcast").appendPath(eventId).appendQueryParameter("fid", host).build();

        TestApp.signIn("uid-home-guest", "9000040004", "Asha");
        PreferenceProvider.save("MY_CORPORATE_ID", "2");
        // the device opens the app with the link it resolved
        Intent opened = new Intent(Intent.ACTION_VIEW, link).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(link.toString(), link.toString(), 0, System.currentTimeMillis(), null, null),
                opened, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        MainActivity main = TestApp.launch(MainActivity.class, opened);
        TestApp.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        ShowEventDetailsActivity event = TestApp.next(main);
        assertEquals(4, event.getIntent().getIntExtra("pageType", 0));
        assertEquals(host, event.getIntent().getStringExtra("invite_fid"));
        assertEquals("Subscribe Now", ((Button) event.findViewById(R.id.payNowBtn)).getText().toString());
    }
}
