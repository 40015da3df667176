/*
 * Checks the channel client in App: two instances on one channel see each other's join, text and
 * leave through a recording listener. Leave and media calls made when not joined settle at once. A
 * closing stream state survives a round trip through its assigned value. The id token stored
 * before each test is what the host's sent line carries as its sender.
 */
package com.example.care24.bridge.liveswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.care24.bridge.utils.PreferenceProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import fm.liveswitch.StreamState;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppTest {

    /**
     * Keeps each callback as one string, in arrival order, so a test can compare the whole
     * sequence or pick one event by index.
     */
    static class Recorder implements App.OnReceivedTextListener {
        final ArrayList<String> events = new ArrayList<String>();

        public void onReceivedText(String fromId, String text) {
            events.add("text " + text);
        }

        public void onPeerJoined(String id) {
            events.add("joined");
        }

        public void onPeerLeft(String id) {
            events.add("left");
        }
    }

    @Before
    public void setUp() {
        PreferenceProvider.initialize(RuntimeEnvironment.getApplication());
        // The END_CALL line below is asserted to carry this value as "fromid".
        PreferenceProvider.save("FIREBASE_ID_TOKEN", "host-uid");
    }

    @Test
    public void twoClientsOfOneChannelSeeEachOther() throws Exception {
        App host = App.getInstance(RuntimeEnvironment.getApplication());
        App guest = new App();
        Recorder hostEvents = new Recorder();
        Recorder guestEvents = new Recorder();
        host.setChannelId("meeting-1");
        host.setUserName("Host");
        guest.setChannelId("meeting-1");

        // The host joins alone, so "joined" in its events can only come from the guest's join on
        // the next line.
        assertEquals(1, host.joinAsync(hostEvents).waitForResult().length);
        guest.joinAsync(guestEvents).waitForResult();
        assertEquals("[joined]", hostEvents.events.toString());

        guest.writeLine("hello");
        host.sendMessage("END_CALL", "Host has ended the Conference session.", true);
        assertEquals("text hello", hostEvents.events.get(1));
        // substring(5) drops the "text " prefix that Recorder adds, leaving the JSON line the host
        // sent.
        JSONObject message = new JSONObject(guestEvents.events.get(0).substring(5));
        assertEquals("host-uid", message.getString("fromid"));
        assertEquals("0", message.getString("toid"));
        assertEquals("END_CALL", message.getString("messageType"));
        assertEquals("Host", message.getString("name"));

        guest.leaveAsync().waitForResult();
        assertEquals("left", hostEvents.events.get(2));
        host.leaveAsync().waitForResult();
        // The guest left first, so it does not see the host leave and still holds only the
        // END_CALL line.
        assertEquals(1, guestEvents.events.size());
    }

    @Test
    public void leavingWhenNotJoinedAndMediaCallsSettleAtOnce() {
        App app = new App();
        app.leaveAsync().waitForResult();
        app.leaveAsync().waitForResult();
        app.pauseLocalAudioVideo().waitForResult();
        assertTrue(app.resumeLocalVideoOnlyBroadcast().waitForResult() == null);
    }

    @Test
    public void aClosingStreamDecodesApartFromAClosedOne() {
        assertEquals(StreamState.Closing, StreamState.getByAssignedValue(StreamState.Closing.getAssignedValue()));
    }
}
