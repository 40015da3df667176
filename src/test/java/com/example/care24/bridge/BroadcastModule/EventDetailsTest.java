/*
 * Robolectric tests of ShowEventDetailsActivity for events another user hosts. Events.user keeps
 * the last user signed in, so the test switches identity by calling it again. It creates events as
 * the host, then acts as the viewer: subscribing, being refused for lack of credit, unsubscribing
 * and watching live. comments() reads the back end's in-memory events by reflection to confirm
 * that chat lines are stored.
 */
package com.example.care24.bridge.BroadcastModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.URLHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import backend.BackendServer;

/** Another user's events: subscribe (invited, public free, public paid), unsubscribe, watch live. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {

    @Before
    public void setUp() throws Exception {
        // Resets shared state so no users or events leak in from other tests.
        TestApp.reset();
    }

    /**
     * Opens the event from the list whose title resource is given, subscribes through the Proceed
     * dialog, and waits for the asynchronous reply before checking that the details screen closed.
     */
    private static void subscribeFrom(int list, String event) throws Exception {
        ShowEventDetailsActivity details = Events.openFromList(list, event);
        details.findViewById(R.id.payNowBtn).performClick();
        Events.tap(DialogInterface.BUTTON_POSITIVE);   // Proceed
        TestApp.waitUntil(() -> Events.alert() != null && Events.alert().startsWith("You have subscribed"));
        Events.tap(DialogInterface.BUTTON_POSITIVE);   // OK
        assertTrue(details.isFinishing());
    }

    @Test
    public void viewerSubscribesUnsubscribesAndWatchesLive() throws Exception {
        Events.user("ed22-viewer", "9000002202", "Vera");
        Events.user("ed22-host", "9000002201", "Hema");
        // Type "1" makes the event private, so the viewer sees it only after the invite below.
        String invited = Events.create("Private talk", "2031-04-01", "1", "0", false, "0");
        TestApp.post(URLHelper.INVITE_TO_BROADCAST_API, "event_id", invited, "invite_list", "ed22-viewer");
        String free = Events.create("Open talk", "2031-04-02", "2", "0", false, "0");
        Events.create("Paid talk", "2031-04-03", "2", "5", false, "0");
        // Signs the viewer in again, since the last user() call left the host signed in.
        Events.user("ed22-viewer", "9000002202", "Vera");

        subscribeFrom(R.string.INVITED_BROADCAST, "Private talk");
        // backToList() yields the action bar title followed by the reloaded row titles.
        assertEquals("Booked Broadcast, Private talk", Events.backToList());
        subscribeFrom(R.string.PUBLIC_BROADCAST, "Open talk");
        assertEquals("Booked Broadcast, Private talk, Open talk", Events.backToList());

        ShowEventDetailsActivity paid = Events.openFromList(R.string.PUBLIC_BROADCAST, "Paid talk");
        paid.findViewById(R.id.payNowBtn).performClick();
        Events.tap(DialogInterface.BUTTON_POSITIVE);
        // The paid event costs 5 and the viewer has no credit, so the back end refuses.
        TestApp.waitUntil(() -> "Insufficient credits in your wallet.".equals(Events.alert()));
        Events.tap(DialogInterface.BUTTON_POSITIVE);   // Add Credits
        Intent wallet = shadowOf(paid).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals(URLHelper.WALLETE_URL, wallet.getStringExtra("url"));

        ShowEventDetailsActivity first = Events.openFromList(R.string.BOOKED_BROADCAST, "Private talk");
        assertEquals("Private talk", first.eventDetails.getTxtTitle());
        first.findViewById(R.id.unSubscribeBtn).performClick();
        // Waits until either the screen closes or an alert shows; the back end check that follows
        // decides the result.
        TestApp.waitUntil(() -> first.isFinishing() || Events.alert() != null);
        assertFalse(TestApp.post(URLHelper.BOOKED_EVENT_API).getJSONObject("event_details").has(invited));

        Events.user("ed22-host", "9000002201", "Hema");
        // The host marks the free event as streaming, which turns the viewer's button into Watch
        // Broadcast.
        TestApp.post(URLHelper.SET_IS_STREAMING_API, "event_id", free, "is_streaming", "1");
        // Joins the event's live channel as the host, to receive what the viewer's screen sends.
        Events.Peer host = new Events.Peer("ed22-host", "event_" + free);
        Events.user("ed22-viewer", "9000002202", "Vera");
        ShowEventDetailsActivity live = Events.openFromList(R.string.BOOKED_BROADCAST, "Open talk");
        assertEquals("Watch Broadcast", ((Button) live.findViewById(R.id.payNowBtn)).getText().toString());
        while (shadowOf(live).getNextStartedActivity() != null) ;   // so that next() gets what Watch starts
        live.findViewById(R.id.payNowBtn).performClick();
        // started() peeks without consuming, so next(live) below still gets the intent.
        TestApp.waitUntil(() -> Events.started(live) != null);
        BroadcastActivity viewer = TestApp.next(live);
        // The extra defaults to true here, so false proves the screen was started with the viewer
        // role.
        assertFalse(viewer.getIntent().getBooleanExtra("isBroadcaster", true));

        ((EditText) viewer.findViewById(R.id.editTextChatMessage)).setText("Hello from Vera");
        viewer.findViewById(R.id.buttonSendMessage).performClick();
        assertEquals("Hello from Vera", host.last(MessageTypeKeys.TEXT_MESSAGE).getString("message"));
        // The back end stores the comment asynchronously, so the test polls before asserting on
        // the stored text.
        TestApp.waitUntil(() -> comments(free).contains("Hello from Vera"));
        assertTrue(comments(free).contains("msg=Hello from Vera"));
    }

    /** The comments the back end holds for the event. */
    private static String comments(String eventId) {
        try {
            // events is a static map on BackendServer keyed by event id, read by reflection
            // because it is not exposed.
            Field events = BackendServer.class.getDeclaredField("events");
            events.setAccessible(true);
            Object event = ((Map<?, ?>) events.get(null)).get(eventId);
            Field comments = event.getClass().getDeclaredField("comments");
            comments.setAccessible(true);
            // Reads while holding the BackendServer class monitor, so the read does not interleave
            // with code that holds the same lock.
            synchronized (BackendServer.class) {
                return String.valueOf(comments.get(event));
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or failed access fails the test with its cause.
            throw new AssertionError(e);
        }
    }
}
