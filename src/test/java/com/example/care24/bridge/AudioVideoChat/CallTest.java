/*
 * Exercises one-to-one calls: placing video and audio calls from a chat menu, answering,
 * declining, busy replies and permission results. The remote side writes ring and reply messages
 * into user_messages/<id> through deliver and ring, and reads back what the app wrote through
 * node. A liveswitch Client registered in the call's channel records join and leave events into
 * peerEvents. Each call screen is built from the intent the app started, as an ActivityController
 * that the test pauses, stops and destroys so the screen's teardown runs. Results are read from
 * the local call log, preferences, the AudioManager and the screen's views.
 */
package com.example.care24.bridge.AudioVideoChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.Activity.SingleChatActivity;
import com.example.care24.bridge.Database.CallLogsDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.helpers.LocalStorageHelper;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fm.liveswitch.Channel;
import fm.liveswitch.Client;

/** One-to-one video and audio calls, placed from a chat and received from a ring message. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * What the other side's channel sees of this device, in order, as "join" or "leave"; the first
     * test clears it by hand between its two calls.
     */
    private final List<String> peerEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void callerPlacesVideoAndAudioCallsFromTheChat() throws Exception {
        // Grants microphone, camera and phone-state permissions up front, so the call screen can
        // start media without a permission round trip.
        grantCallPermissions();
        TestApp.signIn("call-caller", "9000001501", "Asha");
        SingleChatActivity chat = openChat("call-callee");

        // The video-call menu item writes exactly one ring, which onlyKey asserts, into the
        // callee's messages; a video ring carries m_type 16 and sub_type 1.
        shadowOf(chat).clickMenuItem(R.id.chat_menu_video_call);
        String ringId = onlyKey("user_messages/call-callee");
        JSONObject ring = sentData("call-callee", ringId);
        assertEquals(16, ring.getInt("m_type"));
        assertEquals(1, ring.getInt("sub_type"));
        // The ring's msg is the channel id. open builds the call screen from the intent the chat
        // started, and the call log row for the ring has call_status 2 at this point.
        ActivityController<VideoChatActivity> call = open(chat);
        VideoChatActivity screen = call.get();
        assertEquals("Bina", ((TextView) screen.findViewById(R.id.video_user_name)).getText().toString());
        assertEquals(2, log(ringId).getCall_status());
        assertTrue(audioManager().isSpeakerphoneOn());

        // The callee's device joins the channel; once joined, the view with id callMainConatiner
        // is GONE.
        Client callee = join(ring.getString("msg"), "call-callee");
        assertEquals(View.GONE, screen.findViewById(R.id.callMainConatiner).getVisibility());
        // Mute and camera switch act on TestApp's local media: audio becomes muted and the video
        // source index moves to 1.
        screen.findViewById(R.id.mute_audio_relative).performClick();
        screen.findViewById(R.id.video_switch_camera_img).performClick();
        assertTrue(TestApp.localMedia().getAudioMuted());
        assertEquals(1, TestApp.localMedia().getVideoSourceIndex());
        // Cutting the call finishes the screen. After the teardown the callee's client has seen
        // one leave, IS_ON_ANOTHER_CALL is removed and the static videoChatActivity is null.
        screen.findViewById(R.id.video_cut_call).performClick();
        assertTrue(screen.isFinishing());
        call.pause().stop().destroy();
        assertEquals("[leave]", peerEvents.toString());
        assertFalse(PreferenceProvider.contains("IS_ON_ANOTHER_CALL"));
        assertNull(VideoChatActivity.videoChatActivity);
        // The callee unregisters and the events are cleared, so the audio call starts from an
        // empty record.
        callee.unregister();
        peerEvents.clear();

        // The first ring is still stored, so the new ring is found as the greatest key; audio
        // rings carry m_type 17.
        shadowOf(chat).clickMenuItem(R.id.chat_menu_audio_call);
        ringId = lastKey("user_messages/call-callee");
        ring = sentData("call-callee", ringId);
        assertEquals(17, ring.getInt("m_type"));
        call = open(chat);
        screen = call.get();
        // An audio call shows call_picked_layout rather than the video container.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_picked_layout).getVisibility());
        join(ring.getString("msg"), "call-callee");
        TestApp.idle();
        // Once the callee has joined and the queue has run, the call timer text starts at 00:00.
        assertEquals("00:00", ((TextView) screen.findViewById(R.id.calling_text)).getText().toString());
        screen.findViewById(R.id.sound_img).performClick();
        assertTrue("the first speaker tap turns the speaker on", audioManager().isSpeakerphoneOn());
        screen.findViewById(R.id.mute_img).performClick();
        assertTrue(TestApp.localMedia().getAudioMuted());
        // tap finds the visible "End" label and clicks its parent; the teardown then makes the
        // callee see one leave.
        tap(screen, "End");
        call.pause().stop().destroy();
        assertEquals("[leave]", peerEvents.toString());
        // The call log keeps the audio message type 17.
        assertEquals(17, log(ringId).getMessage_type());
    }

    @Test
    public void calleeAcceptsAnAudioRingAndDeclinesAVideoRing() throws Exception {
        calleeHome();

        // The ring written into call-me's messages makes the app start the call screen itself, so
        // open reads the intent from the application. The caller's name comes from the user
        // record, and the log has call_status 1.
        String ringId = ring("call-ringer", "call-me", 17, "call-audio-channel");
        ActivityController<VideoChatActivity> call = open(null);
        VideoChatActivity screen = call.get();
        assertEquals("Dev", ((TextView) screen.findViewById(R.id.calling_user_name)).getText().toString());
        assertEquals(1, log(ringId).getCall_status());
        // The caller is in the channel first; pressing receive_call makes this device join, which
        // the caller's client records.
        join("call-audio-channel", "call-ringer");
        screen.findViewById(R.id.receive_call).performClick();
        assertEquals("[join]", peerEvents.toString());
        // the caller's media joins from a second connection: the callee sees a peer join
        join("call-audio-channel", "call-ringer");
        // Ending, then tearing down, must leave nothing on the main looper; settles reports a
        // timer still queued three seconds later.
        tap(screen, "End");
        call.pause().stop().destroy();
        assertTrue("a call timer runs on after the call", settles());

        // A video ring that is declined makes the app write a call end with sub_type 2, naming the
        // ring id, into the caller's messages and remove IS_ON_ANOTHER_CALL.
        ringId = ring("call-ringer", "call-me", 16, "call-video-channel");
        call = open(null);
        call.get().findViewById(R.id.video_decline_call).performClick();
        assertTrue(call.get().isFinishing());
        assertCallEnd("call-ringer", lastKey("user_messages/call-ringer"), 2, ringId);
        assertFalse(PreferenceProvider.contains("IS_ON_ANOTHER_CALL"));
        call.pause().stop().destroy();
    }

    @Test
    public void calleeDeclinesAnAudioRingAndCallerEndsBeforeAnAnswer() throws Exception {
        calleeHome();
        // Declining through the visible "Decline" label sends exactly one message to the caller,
        // an end with sub_type 2 naming the ring.
        String ringId = ring("call-ringer", "call-me", 17, "call-audio-channel");
        ActivityController<VideoChatActivity> call = open(null);
        tap(call.get(), "Decline");
        assertTrue(call.get().isFinishing());
        assertCallEnd("call-ringer", onlyKey("user_messages/call-ringer"), 2, ringId);
        call.pause().stop().destroy();

        // This user then calls out and ends before any answer. The end sent to the callee has
        // sub_type 4 and names the ring, and lastKey finds it because the ring is stored beside
        // it.
        SingleChatActivity chat = openChat("call-callee");
        shadowOf(chat).clickMenuItem(R.id.chat_menu_audio_call);
        ringId = onlyKey("user_messages/call-callee");
        call = open(chat);
        tap(call.get(), "End");
        assertTrue(call.get().isFinishing());
        assertCallEnd("call-callee", lastKey("user_messages/call-callee"), 4, ringId);
        call.pause().stop().destroy();
    }

    @Test
    public void anAudioCallClosedRightAfterItsAnswerDoesNotRejoin() throws Exception {
        calleeHome();
        // AudioChatActivity is built directly with the caller id and channel extras that an
        // incoming ring provides.
        Intent ringing = new Intent(context, AudioChatActivity.class)
                .putExtra("FROM_BUDDY_ID", "call-ringer").putExtra("CALLING_CHANNEL_ID", "call-audio-channel");
        ActivityController<AudioChatActivity> call = Robolectric.buildActivity(AudioChatActivity.class, ringing).setup();
        // Accept is followed at once by finish and teardown. Thread.sleep, not a looper idle, lets
        // the delay pass in real time, and the local media must still be null afterwards.
        tap(call.get(), "Accept");
        call.get().finish();
        call.pause().stop().destroy();
        Thread.sleep(2500); // the answer rejoins 2 s after its media stopped
        assertNull(TestApp.localMedia());
    }

    @Test
    public void aCallOnBusyIsMarkedMissedOnBothSides() throws Exception {
        grantCallPermissions();
        // This user's video call to call-friend is open when a second user rings.
        TestApp.signIn("call-busy", "9000001503", "Asha");
        TestApp.launch(MainActivity.class, new Intent());
        SingleChatActivity chat = openChat("call-friend");
        shadowOf(chat).clickMenuItem(R.id.chat_menu_video_call);
        String myRing = onlyKey("user_messages/call-friend");
        ActivityController<VideoChatActivity> call = open(chat);

        // someone else rings while this call is going: answered busy, logged as missed
        knownUser("call-other", "Esha");
        // That ring gets an automatic end with sub_type 3 naming it, and its log row has
        // call_status 3.
        String otherRing = ring("call-other", "call-busy", 16, "call-other-channel");
        assertCallEnd("call-other", onlyKey("user_messages/call-other"), 3, otherRing);
        assertEquals(3, log(otherRing).getCall_status());

        // the friend's app answers this call busy
        JSONObject reply = new JSONObject().put("msg", sentData("call-friend", myRing).getString("msg"))
                .put("m_type", 16).put("sub_type", 3).put("end_msg_id", myRing);
        // The friend's reply reuses the ring's channel in msg and names the ring in end_msg_id
        // with sub_type 3. The open screen then shows "User is Busy", and the outgoing ring's log
        // is also set to 3.
        deliver("call-friend", "call-busy", "call-busy-reply", reply);
        assertEquals("User is Busy", ((TextView) call.get().findViewById(R.id.video_calling_text)).getText().toString());
        assertEquals(3, log(myRing).getCall_status());
        call.pause().stop().destroy();
    }

    @Test
    public void anAudioCallStartsOnceThePermissionsAreGranted() throws Exception {
        // No permissions are granted here, so although the friend is already in the channel, the
        // screen joins nothing while it waits for the permission result.
        TestApp.signIn("call-perm", "9000001504", "Asha");
        SingleChatActivity chat = openChat("call-perm-friend");
        shadowOf(chat).clickMenuItem(R.id.chat_menu_audio_call);
        String channel = sentData("call-perm-friend", onlyKey("user_messages/call-perm-friend")).getString("msg");
        join(channel, "call-perm-friend");
        ActivityController<VideoChatActivity> call = open(chat);
        assertEquals("[]", peerEvents.toString());

        // Grants in Robolectric first, then delivers request code 1 with PERMISSION_GRANTED (0)
        // for all three, after which the screen joins the channel.
        grantCallPermissions();
        call.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE}, new int[]{0, 0, 0});
        assertEquals("[join]", peerEvents.toString());
        call.pause().stop().destroy();
    }

    @Test
    public void anAudioCallWhosePermissionsAreDeniedCloses() throws Exception {
        TestApp.signIn("call-deny", "9000001505", "Asha");
        SingleChatActivity chat = openChat("call-deny-friend");
        shadowOf(chat).clickMenuItem(R.id.chat_menu_audio_call);
        ActivityController<VideoChatActivity> call = open(chat);
        // All three results are PERMISSION_DENIED (-1), which closes the call screen.
        call.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE}, new int[]{-1, -1, -1});
        assertTrue(call.get().isFinishing());
        call.pause().stop().destroy();
    }

    /**
     * Stores the buddy locally as an unregistered contact with a fixed name, an empty picture and
     * a phone number, then launches the chat with TO_BUDDY_ID and title; the video screen later
     * shows that name.
     */
    private SingleChatActivity openChat(String buddyId) throws Exception {
        HashMap<String, String> user = new HashMap<>();
        user.put("name", "Bina");
        user.put("dp", "");
        user.put("c_code", "+91");
        user.put("p_no", "9000001599");
        LocalStorageHelper.addNewUnregisterBuddy(FirebaseUpdaterHelper.getDb(), buddyId, user);
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("TO_BUDDY_ID", buddyId);
        intent.putExtra("title", "Bina");
        return TestApp.launch(SingleChatActivity.class, intent);
    }

    /** Chandra's app open, with the caller Dev known to it. */
    private void calleeHome() {
        grantCallPermissions();
        TestApp.signIn("call-me", "9000001502", "Chandra");
        TestApp.launch(MainActivity.class, new Intent());
        knownUser("call-ringer", "Dev");
    }

    /** The call end (sub_type) sent to the user under key names the ring it ends. */
    private void assertCallEnd(String to, String key, int subType, String ringId) throws Exception {
        JSONObject end = sentData(to, key);
        assertEquals(subType, end.getInt("sub_type"));
        assertEquals(ringId, end.getString("end_msg_id"));
    }

    /** The other user's profile record, as their app stored it at registration. */
    private void knownUser(String id, String name) {
        // Written to user/<id> in the back end; the incoming call screen shows the caller's name
        // from this record.
        Map<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("dp", "");
        user.put("c_code", "+91");
        user.put("p_no", "9000001598");
        FirebaseDatabase.getInstance().getReference("user/" + id).setValue(user);
    }

    /** A ring (sub_type 1) as the caller's app writes it into the callee's messages. */
    private String ring(String from, String to, int type, String channel) throws Exception {
        // The id is the current time joined with the sender. Two rings from one sender in the same
        // millisecond would share a key, and the second would overwrite the first.
        String id = System.currentTimeMillis() + "-" + from;
        deliver(from, to, id, new JSONObject().put("msg", channel).put("m_type", type).put("sub_type", 1));
        return id;
    }

    private void deliver(String from, String to, String id, JSONObject data) throws Exception {
        Map<String, Object> message = new HashMap<>();
        message.put("data", data.toString());
        // s_time is one above FirebaseUpdaterHelper's current timestamp, so the message's time
        // lies after the moment it is written.
        message.put("s_time", FirebaseUpdaterHelper.getCurrentTimestamp() + 1);
        message.put("fid", from);
        message.put("toid", to);
        FirebaseDatabase.getInstance().getReference("user_messages/" + to + "/" + id).setValue(message);
        // Idling lets the app's listeners act on the new message before the caller checks
        // anything.
        TestApp.idle();
    }

    /** The call screen the given screen (or the app, for an incoming ring) started. */
    private ActivityController<VideoChatActivity> open(Activity from) {
        // An incoming ring's screen is started from the application and an outgoing one from the
        // chat, so the shadow queried differs. getNextStartedActivity consumes the intent, and
        // setup() runs create, start and resume.
        Intent intent = from != null ? shadowOf(from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoChatActivity.class, intent).setup();
    }

    /** The other side's device in the call's channel, noting what it sees of this one. */
    private Client join(String channelId, String userId) {
        // register blocks on waitForResult, and the only channel requested is taken from the
        // result.
        Client client = new Client(userId);
        Channel channel = client.register(new String[]{channelId}).waitForResult()[0];
        channel.addOnRemoteClientJoin(id -> peerEvents.add("join"));
        channel.addOnRemoteClientLeave(id -> peerEvents.add("leave"));
        return client;
    }

    /** Nothing stays scheduled on the main thread once the call screen is gone. */
    private boolean settles() {
        // idleFor moves the main looper's clock on three seconds and runs whatever falls due; a
        // zero next-task time means nothing is left queued.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
    }

    /** The user's tap on the button the screen shows with this label. */
    private static void tap(Activity screen, String label) {
        // findViewsWithText matches labels containing the text, ignoring case, and the first shown
        // match wins. Its parent is clicked because that container holds the click handler; no
        // shown match throws.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                ((View) view.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError("no " + label + " button shown");
    }

    private void grantCallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    private AudioManager audioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private CallLogsDatabase log(String messageId) {
        return DatabaseInitializer.getCallLogByMsgId(FirebaseUpdaterHelper.getDb(), messageId);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> node(String path) throws Exception {
        // Reads the node at path through FirebaseDatabase's declared static read method, made
        // accessible by reflection.
        Method read = FirebaseDatabase.class.getDeclaredMethod("read", String.class);
        read.setAccessible(true);
        return (Map<String, Object>) read.invoke(null, path);
    }

    /**
     * Requires the node to hold exactly one child and returns that child's key.
     */
    private static String onlyKey(String path) throws Exception {
        Map<String, Object> messages = node(path);
        assertEquals(1, messages.size());
        return messages.keySet().iterator().next();
    }

    /**
     * Keys are compared as strings, so the greatest key in string order is returned.
     */
    private static String lastKey(String path) throws Exception {
        return new java.util.TreeSet<>(node(path).keySet()).last();
    }

    @SuppressWarnings("unchecked")
    private static JSONObject sentData(String to, String id) throws Exception {
        // Parses the data string of message id under the recipient's node; a missing message ends
        // in a NullPointerException.
        return new JSONObject((String) ((Map<String, Object>) node("user_messages/" + to).get(id)).get("data"));
    }
}
