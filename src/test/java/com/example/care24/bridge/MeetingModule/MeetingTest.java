/*
 * Robolectric tests of meetings from both sides. The host works through the app's screens, while a
 * participant is simulated by a LiveSwitch client on the meeting channel. The Participant class
 * registers that client, keeps every message it receives and answers the host's speaker checks and
 * broadcaster checks the way the meeting screen does. The tests start or rejoin meetings through
 * the Meetings helper and advance the main looper with later to trigger timed work. They then
 * check the host's messages, the stored meeting timer and the meeting status that the back end
 * reports through statusOf.
 */
package com.example.care24.bridge.MeetingModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.Activity.MeetingActivity;
import com.example.care24.bridge.BroadcastModule.MessageTypeKeys;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.URLHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fm.liveswitch.Channel;
import fm.liveswitch.Client;

/** Start a meeting as host, a participant joins, is muted, the host ends it; a host who left rejoins. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that the back end, the database and the preferences start from
        // what TestApp.reset leaves.
        TestApp.reset();
    }

    /** The participant's app on the meeting channel: answers the host's checks as MeetingActivity does. */
    private static final class Participant {
        /**
         * Every message the participant's channel receives, in arrival order; last() reads from
         * this list.
         */
        final List<JSONObject> received = new ArrayList<>();
        final Channel channel;

        Participant(String uid, String conferenceId) {
            // Registers the participant's client on a single channel named by the conference id
            // and blocks until the registration finishes, then takes that one channel.
            channel = new Client(uid).register(new String[]{conferenceId}).waitForResult()[0];
            channel.addOnMessage((from, text) -> {
                try {
                    JSONObject message = new JSONObject(text);
                    received.add(message);
                    String type = message.getString("messageType");
                    // A speaker check is answered with a JINDA_HU message addressed to the
                    // sender's fromid. The reply carries the name Ravi and the flags for
                    // participant, audio and video that the host's speaker list shows.
                    if (type.equals(MessageTypeKeys.CHECK_ONLINE_SPEAKER))
                        channel.sendMessage(new JSONObject().put("fromid", uid).put("messageType", MessageTypeKeys.JINDA_HU)
                                .put("toid", message.getString("fromid")).put("channel", conferenceId).put("name", "Ravi")
                                .put("message", "I am alive").put("avatar", "").put("contact_number", "9000001502")
                                .put("current_mode", "1").put("ishost", "0").put("audio_status", "1").put("video_status", "1").toString());
                    else if (type.equals(MessageTypeKeys.CHECK_ALIVE_BROADCASTER))
                        channel.sendMessage(new JSONObject().put("fromid", uid).put("messageType", MessageTypeKeys.ALIVE_BROADCASTER)
                                .put("toid", message.getString("fromid")).put("channel", conferenceId).put("name", "Ravi")
                                .put("message", "Alive broadcaster.").toString());
                } catch (Exception e) {
                    // Any failure inside the listener, such as a message without messageType, is
                    // rethrown as an AssertionError so it surfaces as a test failure.
                    throw new AssertionError(e);
                }
            });
        }

        JSONObject last() {
            // Reading this before any message has arrived throws, because the list is empty.
            return received.get(received.size() - 1);
        }
    }

    private static String storedTimer(String channel) {
        // A missing value becomes the text "null", so a comparison fails instead of throwing. The
        // key name event_remaing_time is used as stored.
        return String.valueOf(TestApp.read("meeting_timer/" + channel + "/event_remaing_time"));
    }

    private static void later(Duration duration) {
        // Advances the main looper's clock by the given duration, running every task that falls
        // due, so timers fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static View sheet(MainActivity main, String tag) {
        // Finds the bottom sheet by its tag. requireView throws if the fragment has no view yet,
        // so callers first wait for the tag to appear.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    private static MeetingActivity startMeeting(MainActivity main) throws Exception {
        // Row 0 of the meeting menu is the start action, and its sheet is tagged Start Meeting.
        Meetings.tap(main, 0);
        TestApp.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Start Meeting") != null);
        sheet(main, "Start Meeting").findViewById(R.id.startBtn).performClick();
        // Waits for the meeting screen that the start button opens once the back end answers.
        return (MeetingActivity) Meetings.opened(main);
    }

    @Test
    public void hostStartsMeetingParticipantJoinsIsMutedAndHostEndsIt() throws Exception {
        MainActivity main = Meetings.home("meeting-host", "9000001501", "Asha");
        MeetingActivity meeting = startMeeting(main);
        String conferenceId = ((TextView) meeting.findViewById(R.id.txtMeetingID)).getText().toString();
        String channel = meeting.getIntent().getStringExtra("channelID");
        // Status "1" means the meeting is running, and the stored timer begins at "60".
        TestApp.waitUntil(() -> "1".equals(statusOf("meeting-host")));
        assertEquals("1", statusOf("meeting-host"));             // the back end marks it streaming
        assertEquals("60", storedTimer(channel));
        // After sixty seconds of looper time the stored value drops from 60 to 59, and the
        // on-screen timer starts with 00:5.
        later(Duration.ofSeconds(60));
        assertEquals("59", storedTimer(channel));
        assertTrue(((TextView) meeting.findViewById(R.id.txtTimer)).getText().toString().startsWith("00:5"));

        // The guest joins through the back end with the conference id shown on screen, and the
        // answer's date field must equal the channel id.
        JSONObject joined = TestApp.postAs("meeting-guest", URLHelper.JOIN_MEETING, "conference_id", conferenceId);
        assertEquals(channel, joined.getString("date"));
        Participant guest = new Participant("meeting-guest", conferenceId);

        meeting.findViewById(R.id.relativeSpeaker).performClick();
        // Six seconds give the host's speaker check time to reach the participant and the JINDA_HU
        // reply time to come back.
        later(Duration.ofSeconds(6));
        Dialog speakers = ShadowDialog.getLatestDialog();
        RecyclerView list = speakers.findViewById(R.id.activeUserRecyler);
        // The count is 1 and the only row shows Ravi, the name from the participant's reply.
        assertEquals("1", ((TextView) speakers.findViewById(R.id.tvcount)).getText().toString());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ravi", ((TextView) row.findViewById(R.id.textviewUserName)).getText().toString());
        row.findViewById(R.id.muteAudio).performClick();
        assertEquals(MessageTypeKeys.SPEAKERS_MUTE_UNMUTE, guest.last().getString("messageType"));
        // Muting sends the participant a mute or unmute message with action "2" and a text naming
        // the host.
        assertEquals("2", guest.last().getString("action"));
        assertEquals("Asha has muted your Audio.", guest.last().getString("message"));

        meeting.findViewById(R.id.relativeEnd).performClick();
        TestApp.idle();
        // Ending asks for confirmation, and proceed sends END_CALL to the participant.
        ShadowDialog.getLatestDialog().findViewById(R.id.proceedBtn).performClick();
        assertEquals(MessageTypeKeys.END_CALL, guest.last().getString("messageType"));
        assertEquals("Asha (HOST) has ended the Meeting session.", guest.last().getString("message"));
        TestApp.waitUntil(() -> "2".equals(statusOf("meeting-host")));
        // Once the status is "2", joining with the same conference id must fail with this message.
        assertEquals("Invalid Meeting Id.", TestApp.postAs("meeting-guest", URLHelper.JOIN_MEETING, "conference_id", conferenceId).getString("message"));
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void hostWhoLeftARunningMeetingRejoinsItFromTheMenu() throws Exception {
        MainActivity main = Meetings.home("meeting-rejoin", "9000001511", "Meera");
        MeetingActivity meeting = startMeeting(main);
        String conferenceId = ((TextView) meeting.findViewById(R.id.txtMeetingID)).getText().toString();
        String channel = meeting.getIntent().getStringExtra("channelID");
        Participant guest = new Participant("meeting-rejoin-guest", conferenceId);
        meeting.findViewById(R.id.relativeEnd).performClick();
        TestApp.idle();
        // The cancel button of the end dialog is the leave choice, which leaves the meeting
        // without ending it.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancleBtn).performClick();   // LEAVE
        later(Duration.ofSeconds(3));
        // Three seconds later the participant has received LEAVE_BROADCAST, and the status is
        // still "1".
        assertEquals(MessageTypeKeys.LEAVE_BROADCAST, guest.last().getString("messageType"));
        assertTrue(meeting.isFinishing());
        assertEquals("1", statusOf("meeting-rejoin"));                                     // still running

        Meetings.tab(main, 0);
        // Switching to tab 0 and back to tab 3 rebuilds the Meetings tab, so the menu reflects the
        // running meeting.
        Meetings.tab(main, 3);                                                         // the tab's view is made again
        // The menu must still list four actions after the rebuild.
        assertEquals(4, Meetings.menu(main).getAdapter().getItemCount());
        Meetings.tap(main, 0);
        TestApp.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Re-join Meeting") != null);
        View sheet = sheet(main, "Re-join Meeting");
        // Row 0 now opens the Re-join Meeting sheet, with the start section hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.startMettingContainer).getVisibility());
        sheet.findViewById(R.id.returnRelative).performClick();
        MeetingActivity again = (MeetingActivity) Meetings.opened(main);
        assertEquals(conferenceId, ((TextView) again.findViewById(R.id.txtMeetingID)).getText().toString());
        assertEquals(channel, again.getIntent().getStringExtra("channelID"));
        assertTrue(again.getIntent().getBooleanExtra("isHost", false));
        // The rejoined screen gets the same conference id and channel, isHost set to true, and the
        // timer value stored under the channel as remaining_duration.
        assertEquals(storedTimer(channel), again.getIntent().getStringExtra("remaining_duration"));
    }

    @Test
    public void meetingStaysMarkedAsACallWithTheMicrophoneLiveAfterAPauseAndAPhoneCallPausesIt() throws Exception {
        TestApp.signIn("meeting-call", "9000001521", "Kiran");
        // The meeting screen is launched directly with host extras, so no back end start is
        // needed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class).putExtra("conference_id", "500001")
                .putExtra("isHost", true).putExtra("meeting_row_id", "1").putExtra("remaining_duration", "30").putExtra("channelID", "mf_call");
        MeetingActivity meeting = TestApp.launch(MeetingActivity.class, intent);
        // After the pause and return, the app must still mark the user as on another call, with
        // "1", and the microphone must be unmuted.
        TestApp.comeBack(meeting);
        assertEquals("1", PreferenceProvider.get("IS_ON_ANOTHER_CALL"));
        assertFalse("the microphone is live again", TestApp.localMedia().getAudioMuted());
        // A ringing phone call must pause the conference, which shows a toast.
        shadowOf((TelephonyManager) meeting.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        TestApp.idle();
        assertEquals("Conference Paused.", ShadowToast.getTextOfLatestToast());
    }

    private static String statusOf(String uid) {
        try {
            // Asks the back end, as the given user, for that user's meeting status and returns its
            // status field.
            return TestApp.postAs(uid, URLHelper.CHECK_MEETING_STATUS).getString("status");
        } catch (Exception e) {
            // Checked exceptions become an AssertionError, so the method can be called inside the
            // waitUntil lambdas.
            throw new AssertionError(e);
        }
    }
}
