package com.example.care24.bridge.Retro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.URLHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Broadcast events as CreateBroadcastActivity, MyBroadcastViewModel and ShowEventDetailsActivity send them. */
@RunWith(RobolectricTestRunner.class)
public class EventApiTest {

    /**
     * Posts one fixed event (price 5, duration 2, 10:30 AM) for the signed-in user; only date and
     * payment type vary, and the parsed reply is returned.
     */
    private static JSONObject create(String date, String paymentType) throws Exception {
        return TestApp.post(URLHelper.CREATE_EVENT, "event_title", "Town hall", "event_description", "Quarterly",
                "event_date", date, "event_time", "10:30 AM", "event_type", "2", "payment_type", paymentType, "my_price", "5",
                "attendee_count", "3", "is_recorded", "0", "event_duration", "2", "speaker_count", "1");
    }

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void createdEventIsListedAsMineAndAsPublicForOthers() throws Exception {
        BackendCalls.signIn("host-1", "9000000011");
        JSONObject created = create("2031-05-01", "2");
        assertEquals("1", created.getString("status"));
        String id = created.getString("event_id");
        // event_details is an object keyed by event id.
        JSONObject mine = TestApp.post(URLHelper.MY_EVENT).getJSONObject("event_details");
        assertEquals("Town hall", mine.getJSONObject(id).getString("event_title"));
        // The host's own event is left out of the public list even though it shows under MY_EVENT.
        assertFalse(TestApp.post(URLHelper.PUBLIC_EVENTS_API).getJSONObject("event_details").has(id));
        assertEquals("3", create("2031-05-01", "2").getString("status"));   // slot busy

        BackendCalls.signIn("viewer-1", "9000000012");
        JSONObject event = TestApp.post(URLHelper.PUBLIC_EVENTS_API).getJSONObject("event_details").getJSONObject(id);
        assertEquals("10", event.getString("event_price"));   // 5 per hour for 2 hours
        // 120 matches the 2-hour event_duration counted in minutes: 2 × 60 = 120.
        assertEquals("120", event.getString("remaining_time"));
        assertFalse(TestApp.post(URLHelper.MY_EVENT).getJSONObject("event_details").has(id));
    }

    @Test
    public void subscribingNeedsCredit() throws Exception {
        BackendCalls.signIn("host-2", "9000000021");
        assertEquals("4", create("2031-06-01", "1").getString("status"));   // the host pays and has no credit
        // The same date succeeds here, so the paid creation refused above did not take the slot.
        String id = create("2031-06-01", "2").getString("event_id");

        BackendCalls.signIn("viewer-2", "9000000022");
        JSONObject refused = TestApp.post(URLHelper.SUBSCRIBE_TO_PUBLIC_BROADCAST_API, "event_id", id);
        // A viewer with no credit is refused with status 3 and gets no booking.
        assertEquals("3", refused.getString("status"));
        assertFalse(TestApp.post(URLHelper.BOOKED_EVENT_API).getJSONObject("event_details").has(id));

        // Credit 10 is exactly the event price, 5 per hour for 2 hours, so after subscribing it
        // falls to 10 - 10 = 0.
        backend.TestBackend.setCredit("viewer-2", 10);
        assertEquals("1", TestApp.post(URLHelper.SUBSCRIBE_TO_PUBLIC_BROADCAST_API, "event_id", id).getString("status"));
        assertTrue(TestApp.post(URLHelper.BOOKED_EVENT_API).getJSONObject("event_details").has(id));
        assertEquals(0, TestApp.post(URLHelper.FETCH_USERDATA_API).getInt("credit"));

        BackendCalls.signIn("host-2", "9000000021");
        JSONObject subscribers = TestApp.post(URLHelper.GET_SUBSCRIBER_DETAILS_API, "event_id", id);
        // details is keyed by the subscriber's firebase id.
        assertTrue(subscribers.getJSONObject("details").has("viewer-2"));
    }
}
