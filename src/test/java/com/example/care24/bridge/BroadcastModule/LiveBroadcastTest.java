/*
 * Drives one full live broadcast under Robolectric. Two users are registered, an event is created
 * and given a speaker through the back end, and the host starts it from the details screen to
 * reach BroadcastActivity. Two Events.Peer objects join the event's channel as the speaker and a
 * viewer. The speaker's listener answers the host's presence checks so that the speaker can appear
 * in the host's speaker dialog. The test then checks, in order: a viewer comment, a speaker mute
 * message, a round trip through viewer mode while the timer keeps counting, the stored timer, and
 * ending the broadcast.
 */
package com.example.care24.bridge.BroadcastModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.URLHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/**
 * The host broadcasts live with a speaker and a viewer on other phones: the viewer's comment,
 * the host's speaker controls, a switch to viewer and back, the timer, the end.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void hostRunsALiveBroadcast() throws Exception {
        Events.user("lb23-speaker", "9000002302", "Sid");
        // The host is registered last. The calls below pass no user id, and RecordingTest calls
        // Events.user again before acting as another user, so here the host is the one acting.
        Events.user("lb23-host", "9000002301", "Lata");
        String id = Events.create("Live show", "2031-06-01", "2", "0", false, "1");
        // Links the speaker to the event by id before the host opens it, so the speaker is known
        // when the broadcast starts.
        TestApp.post(URLHelper.ADD_SPEAKER_TO_BROADCAST_API, "event_id", id, "speaker_list", "lb23-speaker");
        MyEventDetailsActivity details = Events.openFromList(R.string.MY_BROADCAST, "Live show");
        details.findViewById(R.id.BtnStartBroadcast).performClick();
        // Waits for the start call to finish before taking the next started activity; reading it
        // earlier could find nothing.
        TestApp.waitUntil(() -> Events.started(details) != null);
        BroadcastActivity host = TestApp.next(details);

        // Both peers join the channel named "event_" plus the event id, the same name MyEventTest
        // expects in the host's start intent.
        Events.Peer speaker = new Events.Peer("lb23-speaker", "event_" + id);
        // Replies to the host's online and alive checks the way a speaker would; the speaker row
        // tapped later depends on these replies.
        speaker.channel.addOnMessage((from, text) -> {
            try {
                org.json.JSONObject line = new org.json.JSONObject(text);
                if (line.getString("messageType").equals(MessageTypeKeys.CHECK_ONLINE_SPEAKER))
                    speaker.send("lb23-speaker", "Sid", MessageTypeKeys.JINDA_HU, "lb23-host", "I am alive", "avatar", "",
                            "contact_number", "9000002302", "current_mode", "1", "audio_status", "1", "video_status", "1");
                if (line.getString("messageType").equals(MessageTypeKeys.CHECK_ALIVE_BROADCASTER))
                    speaker.send("lb23-speaker", "Sid", MessageTypeKeys.ALIVE_BROADCASTER, "lb23-host", "Alive broadcaster.");
            } catch (Exception e) {
                // Rethrown as an AssertionError so that a malformed message fails the test instead
                // of being lost inside the listener.
                throw new AssertionError(e);
            }
        });
        Events.Peer viewer = new Events.Peer("lb23-viewer", "event_" + id);

        viewer.send("lb23-viewer", "Vik", MessageTypeKeys.TEXT_MESSAGE, "0", "Great show");
        TestApp.idle();
        RecyclerView comments = host.findViewById(R.id.messageRecycler);
        // The comment must show in the first row of the host's message list.
        assertEquals("Great show", ((TextView) Events.row(comments, 0).findViewById(R.id.messageText)).getText().toString());

        host.findViewById(R.id.relativeSpeaker).performClick();
        // Advances the main looper six seconds of fake time, so timed work posted by the click
        // runs before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        RecyclerView speakers = ShadowDialog.getLatestDialog().findViewById(R.id.activeUserRecyler);
        Events.row(speakers, 0).findViewById(R.id.muteAudio).performClick();
        // The mute tap must send the speaker a SPEAKERS_MUTE_UNMUTE message with action "2" and
        // toid set to the speaker; the peer's last such message is checked.
        assertEquals("2", speaker.last(MessageTypeKeys.SPEAKERS_MUTE_UNMUTE).getString("action"));
        assertEquals("lb23-speaker", speaker.last(MessageTypeKeys.SPEAKERS_MUTE_UNMUTE).getString("toid"));

        // to viewer and back to broadcaster: one timer counts on
        host.findViewById(R.id.relativeSwitchMode).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Events.tap(R.id.proceedBtn);
        // The sleep lets real time pass for work that runs off the fake looper, and idle then
        // drains what that work posted; both switches need this pair.
        Thread.sleep(2500);
        TestApp.idle();
        host.findViewById(R.id.relativeBroadcaster).performClick();
        Events.tap(R.id.proceedBtn);
        Thread.sleep(2500);
        TestApp.idle();
        long switched = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of fake time after switching back, the display must still read inside the
        // 00:59 minute.
        assertTrue(((TextView) host.findViewById(R.id.txtTimer)).getText().toString().startsWith("00:59:"));
        // Sleeps until 61 s of real time have passed since the switch back, clamped at zero if
        // that time is already over, before the stored value is read.
        Thread.sleep(Math.max(0, switched + 61000 - System.currentTimeMillis()));
        TestApp.idle();
        // The node is read as a map, and its event_remaing_time key, spelled as the app writes it,
        // must hold the string 59.
        assertEquals("59", ((Map<?, ?>) TestApp.read("broadcast_timer/" + id)).get("event_remaing_time"));

        host.findViewById(R.id.relativeEnd).performClick();
        Events.tap(R.id.proceedBtn);
        // Right after the confirm tap, the viewer's last message must be END_CALL, before the test
        // waits for the host to finish.
        assertEquals(MessageTypeKeys.END_CALL, viewer.got.get(viewer.got.size() - 1).getString("messageType"));
        TestApp.waitUntil(host::isFinishing);
        assertTrue(host.isFinishing());
        // The back end must report streaming as off for the event once the host has ended.
        assertEquals("0", TestApp.post(URLHelper.CHECK_IS_STREAMING_API, "event_id", id).getString("is_streaming"));
    }
}
