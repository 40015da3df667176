/*
 * Robolectric tests that reach the account, data usage, help, privacy and wallet pages from the
 * profile tab, and that open and leave collaborative web pages from single and group chats.
 * Messages from another user are simulated by bobSends, which writes Bob's profile and a message
 * in the app's format into the database. What the app sends back is read from the database through
 * messagesTo. Each test signs in with its own uid through openProfileTab and keeps the resulting
 * main screen in home, and setUp resets TestApp before each test.
 */
package com.example.care24.bridge.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.care24.bridge.Activity.ContactListActivity;
import com.example.care24.bridge.Activity.GroupChatActivity;
import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.Activity.PrivacyActivity;
import com.example.care24.bridge.Activity.ProfileMenuActivity;
import com.example.care24.bridge.Activity.SingleChatActivity;
import com.example.care24.bridge.Activity.SplashScreenActivity;
import com.example.care24.bridge.BroadcastModule.WebViewActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.services.DownloadService;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.URLHelper;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The settings pages, privacy and web pages, from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by openProfileTab; each test calls that method first, and later chats use home as their
     * launch context.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    private void openProfileTab(String uid) throws Exception {
        // The phone number is derived from the uid. The remainder of hashCode by 1000 stays within
        // -999 to 999, so Math.abs cannot overflow; a remainder of -7, for example, gives
        // "91111117".
        TestApp.signIn(uid, "9111111" + Math.abs(uid.hashCode() % 1000), "Asha");
        home = TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(4);
        TestApp.idle();
    }

    private static AlertDialog dialog() {
        // Valid only after the click that opens a dialog and the idle that follows; the cast fails
        // if the newest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok() {
        // Presses the newest dialog's positive button. The idle lets the app act on the answer
        // before the test reads the result.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** The messages the app wrote under a database path, as JSON of their data. */
    private static List<JSONObject> messagesTo(String path) throws Exception {
        // A missing path gives an empty list instead of null, so callers can check sizes and loop
        // over the result directly.
        List<JSONObject> found = new ArrayList<>();
        Object value = TestApp.read(path);
        if (value != null) {
            // Each child under the path is taken as one message map; its keys, the message ids,
            // are dropped.
            for (Object entry : ((Map<?, ?>) value).values()) {
                Map<?, ?> message = (Map<?, ?>) entry;
                // A message written in the app's format carries its payload as a JSON string under
                // data, which is parsed. A map without data is turned into JSON as it stands.
                found.add(message.containsKey("data") ? new JSONObject((String) message.get("data")) : new JSONObject(message));
            }
        }
        return found;
    }

    /** Bob's app writes a message for the signed-in user, in the app's own format. */
    private static void bobSends(String me, String id, JSONObject data) {
        // Bob's user record is written under user/bob before the message, with the name, country
        // code, number and empty picture fields it needs.
        Map<String, Object> bob = new HashMap<>();
        bob.put("name", "Bob");
        bob.put("c_code", "+91");
        bob.put("p_no", "9222222222");
        bob.put("dp", "");
        FirebaseDatabase.getInstance().getReference("user/bob").setValue(bob);
        Map<String, Object> message = new HashMap<>();
        // The payload is stored as a JSON string rather than a nested map, matching what
        // messagesTo parses back.
        message.put("data", data.toString());
        // The server timestamp placeholder lets the database fill in the send time.
        message.put("s_time", ServerValue.TIMESTAMP);
        message.put("fid", "bob");
        message.put("toid", me);
        // The message goes under user_messages/<receiver>/<id>. The id, such as 1000-bob, is the
        // key the app later reports back.
        FirebaseDatabase.getInstance().getReference("user_messages/" + me + "/" + id).setValue(message);
        // Lets the database listeners deliver the message to the app before the caller asserts.
        TestApp.idle();
    }

    @Test
    public void readReceiptsOffSendsOnlyDeliveredFlagsInAnOpenChat() throws Exception {
        openProfileTab("uid-settings-receipts");
        home.findViewById(R.id.account_relative).performClick();
        ProfileMenuActivity account = TestApp.next(home);
        ((Switch) account.findViewById(R.id.read_receipt_switch)).setChecked(false);
        // Turning the switch off must store "0" straight away, with no dialog in between.
        assertEquals("0", PreferenceProvider.get("READ_RECEIPT_SETTING"));

        Intent chat = new Intent(home, SingleChatActivity.class).putExtra("title", "Bob").putExtra("TO_BUDDY_ID", "bob");
        // The chat with Bob is opened before Bob's message arrives, so the message lands in an
        // open chat.
        TestApp.launch(SingleChatActivity.class, chat);
        bobSends("uid-settings-receipts", "1000-bob", new JSONObject().put("m_type", 1).put("msg", "hi").put("reply_to", "0"));
        TestApp.waitUntil(() -> {
            // Exceptions while reading are treated as not yet, so the wait keeps polling until a
            // flag exists.
            try { return !messagesTo("user_messages_flags/bob").isEmpty(); } catch (Exception e) { return false; }
        });
        // Every flag written back to Bob must be 2. With read receipts off, no other flag value
        // may appear.
        for (JSONObject flag : messagesTo("user_messages_flags/bob")) assertEquals(2, flag.getInt("flag"));
    }

    @Test
    public void autoDownloadChoiceIsStoredAndFollowedForAReceivedPhoto() throws Exception {
        openProfileTab("uid-settings-download");
        home.findViewById(R.id.data_usage_relative).performClick();
        ProfileMenuActivity dataUsage = TestApp.next(home);
        // Robolectric's device is on mobile data
        dataUsage.findViewById(R.id.mobile_auto_dwnld_relative).performClick();
        TestApp.idle();
        ((CheckBox) dialog().findViewById(R.id.photo_chk_box)).setChecked(true);
        ok();
        // Checking only the photo box stores the list "[2]", and 2 is also the m_type of the photo
        // message sent below.
        assertEquals("[2]", PreferenceProvider.get("AUTO_DOWNLOAD_SETTING_OVER_MOBILE_DATA"));

        // The media details are nested as a JSON string inside msg, and msg is itself inside the
        // data string that bobSends writes.
        JSONObject media = new JSONObject().put("media", "http://127.0.0.1:8089/files/photo.jpg").put("media_size", "10");
        bobSends("uid-settings-download", "2000-bob", new JSONObject().put("m_type", 2).put("msg", media.toString()).put("reply_to", "0"));
        Application app = RuntimeEnvironment.getApplication();
        // Receiving the photo must start DownloadService, carrying the message id in remoteId.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("2000-bob", download.getStringExtra("remoteId"));
    }

    @Test
    public void helpAndAssessmentOpenTheirPages() throws Exception {
        openProfileTab("uid-settings-help");
        home.findViewById(R.id.help_relative).performClick();
        ProfileMenuActivity help = TestApp.next(home);
        help.findViewById(R.id.faqRelative).performClick();
        Intent faq = shadowOf(help).getNextStartedActivity();
        // The FAQ row opens an ACTION_VIEW intent, so it is handed to another app rather than
        // opened on a screen of this app.
        assertEquals(Intent.ACTION_VIEW, faq.getAction());

        // the profile tab hides its Assessment row; the page is the one that row opens
        ProfileMenuActivity assessment = TestApp.launch(ProfileMenuActivity.class,
                new Intent(home, ProfileMenuActivity.class).putExtra("pageType", "Assessment"));
        assessment.findViewById(R.id.personal_relative).performClick();
        // Its personal row must open the web view screen.
        assertEquals(WebViewActivity.class, TestApp.next(assessment).getClass());
    }

    @Test
    public void privacyPasswordOpensPrivacyWhereStarredContactsHide() throws Exception {
        openProfileTab("uid-settings-privacy");
        home.findViewById(R.id.privacy_relative).performClick();
        // The first tap on the privacy row opens the dialog that sets a password, with the
        // password typed twice.
        TestApp.idle();
        ((EditText) dialog().findViewById(R.id.main_password)).setText("123456");
        ((EditText) dialog().findViewById(R.id.reenterPassword)).setText("123456");
        ok();
        // The second tap asks for the saved password, and a matching entry opens the privacy
        // screen.
        home.findViewById(R.id.privacy_relative).performClick();
        TestApp.idle();
        ((EditText) dialog().findViewById(R.id.enterPassword)).setText("123456");
        ok();
        PrivacyActivity privacy = TestApp.next(home);

        ((Switch) privacy.findViewById(R.id.hide_switch)).setChecked(true);
        // The hide switch stores "1" as soon as it is turned on.
        assertEquals("1", PreferenceProvider.get("HIDE_STAR_CONTACT"));
        privacy.findViewById(R.id.starred_relative).performClick();
        Activity hidden = TestApp.next(privacy);
        assertEquals(ContactListActivity.class, hidden.getClass());
        // The starred row opens the contact list with isHiddenContact set to "1".
        assertEquals("1", hidden.getIntent().getStringExtra("isHiddenContact"));
    }

    @Test
    public void walletOpensInTheWebViewAndAWhiteboardSendsStartAndEnd() throws Exception {
        openProfileTab("uid-settings-web");
        home.findViewById(R.id.wallet_relative).performClick();
        WebViewActivity wallet = TestApp.next(home);
        String loaded = shadowOf((WebView) wallet.findViewById(R.id.webViewHome)).getLastLoadedUrl();
        // The loaded URL is the failure message; it must start with the wallet URL constant.
        assertTrue(loaded, loaded.startsWith(URLHelper.WALLETE_URL));

        SingleChatActivity chat = TestApp.launch(SingleChatActivity.class,
                new Intent(home, SingleChatActivity.class).putExtra("title", "Bob").putExtra("TO_BUDDY_ID", "bob"));
        // The whiteboard menu item opens the board and, before it, writes one message to Bob.
        shadowOf(chat).clickMenuItem(R.id.chat_menu_whiteboard);
        WebViewActivity board = TestApp.next(chat);
        List<JSONObject> sent = messagesTo("user_messages/bob");
        assertEquals(1, sent.size());
        // Whiteboard messages have m_type 6, and starting a session uses sub_type "1".
        assertEquals(6, sent.get(0).getInt("m_type"));
        assertEquals("1", sent.get(0).getString("sub_type"));

        board.findViewById(R.id.btnLeave).performClick();
        TestApp.idle();
        sent = messagesTo("user_messages/bob");
        // Leaving adds a second message to Bob and closes the board.
        assertEquals(2, sent.size());
        assertTrue(board.isFinishing());
    }

    @Test
    public void bobsWhiteboardInvitationOpensThePageWhoseLeaveTellsBob() throws Exception {
        openProfileTab("uid-settings-invitee");
        SingleChatActivity chat = TestApp.launch(SingleChatActivity.class,
                new Intent(home, SingleChatActivity.class).putExtra("title", "Bob").putExtra("TO_BUDDY_ID", "bob"));
        // Bob's invitation is an m_type 6, sub_type 1 message with an empty msg. Its id 3000-bob
        // names the session.
        bobSends("uid-settings-invitee", "3000-bob", new JSONObject().put("m_type", 6).put("sub_type", 1).put("msg", "").put("reply_to", "0"));
        RecyclerView rows = chat.findViewById(R.id.chat_recycler);
        // The invitation must show up as the chat's only row before it is tapped.
        TestApp.waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        TestApp.tapRow(rows, 0);
        WebViewActivity board = TestApp.next(chat);
        // The page loaded is the shared page URL followed by the invitation's id, and the board's
        // button reads LEAVE.
        assertEquals(URLHelper.SHARED_PAGE_URL + "3000-bob", shadowOf((WebView) board.findViewById(R.id.webViewHome)).getLastLoadedUrl());
        assertEquals("LEAVE", ((Button) board.findViewById(R.id.btnLeave)).getText().toString());

        board.findViewById(R.id.btnLeave).performClick();
        TestApp.idle();
        List<JSONObject> sent = messagesTo("user_messages/bob");
        assertEquals(1, sent.size());
        // Leaving sends Bob sub_type "3" with the session id as msg.
        assertEquals("3", sent.get(0).getString("sub_type"));
        assertEquals("3000-bob", sent.get(0).getString("msg"));

        // The leave notice adds a second row, after which the first row, the invitation, is tapped
        // again.
        TestApp.waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        TestApp.tapRow(rows, 0);
        // Drains every intent the chat has started. Only intents without a component, which are
        // permission requests, are allowed, so the left session's page must not open again.
        for (Intent started; (started = shadowOf(chat).getNextStartedActivity()) != null; ) {
            assertNull("the left session's page opened again", started.getComponent()); // a permission request only
        }
    }

    @Test
    public void aGroupStartsADocumentWhoseLeavePostsTheGroupNotice() throws Exception {
        openProfileTab("uid-settings-group");
        GroupChatActivity chat = TestApp.launch(GroupChatActivity.class,
                new Intent(home, GroupChatActivity.class).putExtra("GROUP_ID", "grp-web").putExtra("GROUP_NAME", "Trek"));
        // The group's document menu item opens the shared document page.
        shadowOf(chat).clickMenuItem(R.id.group_menu_document);
        WebViewActivity document = TestApp.next(chat);
        document.findViewById(R.id.btnLeave).performClick();
        TestApp.idle();
        List<JSONObject> sent = messagesTo("group_messages/grp-web");
        assertEquals(1, sent.size());
        // Leaving posts a group message whose text is the notice with a leading space.
        assertEquals(" left collaborative document", sent.get(0).getString("msg"));
        assertTrue(document.isFinishing());
    }
}
