/*
 * Feeds FCM data maps straight into MyFirebaseMessagingService.onMessageReceived under Robolectric
 * and checks what the notification manager then holds. Senders are made known either as a user
 * node in Firebase or as a locally stored buddy. Chat pushes are built by chatPush, and opens
 * replays a notification's tap through MainActivity to find the screen it hands on to. The cases
 * cover one-to-one and group chat, an event notice with a custom view, a call push answered busy
 * during a phone call, and a call shown as missed on a locked phone.
 */
package com.example.care24.bridge.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.care24.bridge.Activity.GroupChatActivity;
import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.Activity.SingleChatActivity;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.RecentGroups;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.helpers.LocalStorageHelper;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the push server sends reaches the user as notifications that open the right screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The application context, used for system services and for inflating the notification's
     * custom view.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void aChatMessageFromAnUnknownSenderOpensThatChat() throws Exception {
        TestApp.signIn("push-me", "9000001601", "Asha");
        knownUser("push-sender", "9000001611");
        // knownUser stores the name Unknown, and the expected title is the country code and number
        // rather than that name.
        push(chatPush("push-sender", "push-me", "push-msg-1", new JSONObject().put("msg", "hello").put("m_type", 1)));

        Notification notification = onlyNotification();
        assertEquals("+91 9000001611", shadowOf(notification).getContentTitle().toString());
        assertEquals("hello", shadowOf(notification).getContentText().toString());
        Intent opened = opens(notification);
        assertEquals(SingleChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("push-sender", opened.getStringExtra("TO_BUDDY_ID"));
    }

    @Test
    public void twoChatPushesInOneSecondLeaveTwoNotificationsEachOpeningItsChat() throws Exception {
        TestApp.signIn("push-me", "9000001601", "Asha");
        knownUser("push-first", "9000001615");
        knownUser("push-second", "9000001616");
        // Sleeps to the start of the next wall-clock second so that both pushes arrive within the
        // same second; both notifications must still remain and each must open its own chat.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000); // both in the second that begins now
        push(chatPush("push-first", "push-me", "push-msg-5", new JSONObject().put("msg", "one").put("m_type", 1)));
        push(chatPush("push-second", "push-me", "push-msg-6", new JSONObject().put("msg", "two").put("m_type", 1)));

        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, all.size());
        for (Notification notification : all) {
            // Each notification is matched to its sender by its text.
            String sender = shadowOf(notification).getContentText().toString().equals("one") ? "push-first" : "push-second";
            assertEquals(sender, opens(notification).getStringExtra("TO_BUDDY_ID"));
        }
    }

    @Test
    public void aGroupMessageFromAnUnknownSenderOpensTheGroup() throws Exception {
        TestApp.signIn("push-member", "9000001602", "Asha");
        RecentGroups group = new RecentGroups();
        group.setGroupId("push-group");
        group.setName("Team");
        group.setDp("");
        DatabaseInitializer.addNewGroup(FirebaseUpdaterHelper.getDb(), group);
        knownUser("push-stranger", "9000001612");
        Map<String, String> data = chatPush("push-stranger", "push-group", "push-msg-2", new JSONObject().put("msg", "hi all").put("m_type", 1));
        // isGrp 1 and g_name make this a group push whose toid is the group id; the group is
        // stored locally beforehand.
        data.put("isGrp", "1");
        data.put("g_name", "Team");
        push(data);

        Notification notification = onlyNotification();
        assertEquals("Team", shadowOf(notification).getContentTitle().toString());
        Intent opened = opens(notification);
        assertEquals(GroupChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("push-group", opened.getStringExtra("GROUP_ID"));
    }

    @Test
    public void anEventPushShowsTheEventNotification() throws Exception {
        TestApp.signIn("push-viewer", "9000001603", "Asha");
        // An event push carries no fid or data, only from_id, title and event_heading.
        Map<String, String> data = new HashMap<>();
        data.put("from_id", "push-host");
        data.put("title", "Live now");
        data.put("event_heading", "Yoga at dawn");
        push(data);

        Notification notification = onlyNotification();
        // The event notification uses a custom RemoteViews layout, so its text is read by applying
        // contentView to a real view.
        View shown = notification.contentView.apply(context, new FrameLayout(context));
        assertEquals("Live now", ((TextView) shown.findViewById(R.id.text_view_collapsed_1)).getText().toString());
        assertEquals("Yoga at dawn", ((TextView) shown.findViewById(R.id.text_view_collapsed_2)).getText().toString());
        // Its tap goes straight to MainActivity, so opens is not used here.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aCallPushDuringAPhoneCallIsAnsweredBusy() throws Exception {
        TestApp.signIn("push-busy", "9000001604", "Asha");
        // storedBuddy keeps the caller in the local store, unlike knownUser, which writes to
        // Firebase.
        storedBuddy("push-caller", "9000001614");
        // The OFFHOOK state means the phone is in an active call when the push arrives.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        push(chatPush("push-caller", "push-busy", "push-ring", new JSONObject().put("msg", "push-channel").put("m_type", 16).put("sub_type", 1)));

        assertEquals("Missed Video Call", shadowOf(onlyNotification()).getContentText().toString());
        // The reply goes to the caller's user_messages node and must be its only entry. Its data
        // JSON must carry sub_type 3, the same channel as msg, and the ring message id as
        // end_msg_id.
        Map<String, Object> replies = node("user_messages/push-caller");
        assertEquals(1, replies.size());
        JSONObject reply = new JSONObject((String) ((Map<?, ?>) replies.values().iterator().next()).get("data"));
        assertEquals(3, reply.getInt("sub_type"));
        assertEquals("push-channel", reply.getString("msg"));
        assertEquals("push-ring", reply.getString("end_msg_id"));
    }

    @Test
    public void anAudioCallEndedBeforeAnAnswerOnALockedPhoneShowsAMissedCall() throws Exception {
        TestApp.signIn("push-locked", "9000001605", "Asha");
        storedBuddy("push-audio-caller", "9000001617");
        // Restricted input mode makes the keyguard report the phone as locked.
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // This push names the ring message in end_msg_id; the expected missed call text uses the
        // stored buddy's name.
        push(chatPush("push-audio-caller", "push-locked", "push-audio-end", new JSONObject().put("msg", "push-audio-channel")
                .put("m_type", 17).put("sub_type", 2).put("end_msg_id", "push-audio-ring")));

        assertEquals("Bina- Missed call", shadowOf(onlyNotification()).getContentText().toString());
    }

    private static void storedBuddy(String id, String phone) {
        HashMap<String, String> user = new HashMap<>();
        user.put("name", "Bina");
        user.put("dp", "");
        user.put("c_code", "+91");
        user.put("p_no", phone);
        LocalStorageHelper.addNewUnregisterBuddy(FirebaseUpdaterHelper.getDb(), id, user);
    }

    /** The data of a chat push: the message as written to user_messages, with its id. */
    private static Map<String, String> chatPush(String from, String to, String msgId, JSONObject data) {
        Map<String, String> map = new HashMap<>();
        map.put("fid", from);
        map.put("toid", to);
        map.put("msgid", msgId);
        // s_time is the current wall-clock time in milliseconds, as a string.
        map.put("s_time", String.valueOf(System.currentTimeMillis()));
        map.put("data", data.toString());
        return map;
    }

    private void knownUser(String id, String phone) {
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Unknown");
        user.put("dp", "");
        user.put("c_code", "+91");
        user.put("p_no", phone);
        // Writes the user under user/ plus the id, where the service can look up the sender.
        FirebaseDatabase.getInstance().getReference("user/" + id).setValue(user);
    }

    private void push(Map<String, String> data) {
        // Sets up a new service for each push; TestApp.idle then runs the work it posted before
        // notifications are checked.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("push@fcm.googleapis.com").setData(data).build());
        TestApp.idle();
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Taps the notification: the home screen it starts hands on to the screen it names. */
    private static Intent opens(Notification notification) throws Exception {
        // The pending intent's saved intent must carry FIREBASE_INTENT; it is launched into
        // MainActivity the way a tap would launch it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(intent.hasExtra("FIREBASE_INTENT"));
        MainActivity main = TestApp.launch(MainActivity.class, intent);
        // Walks every activity MainActivity started and returns the first that is not MainActivity
        // itself. If there is none it returns null, and the callers' getComponent or
        // getStringExtra then throws.
        for (Intent started = shadowOf(main).getNextStartedActivity(); started != null; started = shadowOf(main).getNextStartedActivity()) {
            if (started.getComponent() != null && !started.getComponent().getClassName().equals(MainActivity.class.getName())) return started;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> node(String path) throws Exception {
        // Calls the static read(String) declared on FirebaseDatabase through reflection, since it
        // is not public, and casts the node it returns to a map of child keys.
        Method read = FirebaseDatabase.class.getDeclaredMethod("read", String.class);
        read.setAccessible(true);
        return (Map<String, Object>) read.invoke(null, path);
    }
}
