/*
 * Checks that a meeting can only be joined once its host marks it as streaming. The host and the
 * guest take turns through BackendCalls.signIn, and the order of calls matters: start, a join that
 * is refused, set streaming, then a join that succeeds.
 */
package com.example.care24.bridge.Retro;

import static org.junit.Assert.assertEquals;

import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.URLHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Meetings as BroadcastMenuListAdapter, MMenuOptionFragment and MeetingActivity call them. */
@RunWith(RobolectricTestRunner.class)
public class MeetingApiTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void startedMeetingCanBeJoinedOnItsChannel() throws Exception {
        BackendCalls.signIn("meeting-host", "9000000031");
        JSONObject status = TestApp.post(URLHelper.CHECK_MEETING_STATUS);
        // Before any start the host's status is 2; its date is kept to compare with the later join
        // reply.
        assertEquals("2", status.getString("status"));
        JSONObject started = TestApp.post(URLHelper.START_MEETING, "meeting_type", "2");
        String conferenceId = started.getString("conference_id");
        String rowId = started.getString("meeting_row_id");

        BackendCalls.signIn("meeting-guest", "9000000032");
        // Joining before the host sets streaming answers 0.
        assertEquals("0", TestApp.post(URLHelper.JOIN_MEETING, "conference_id", conferenceId).getString("status"));

        BackendCalls.signIn("meeting-host", "9000000031");
        // Here the conference id is sent as event_id, next to the row id from the start reply.
        JSONObject streaming = TestApp.post(URLHelper.SET_MEETING_STREAMING, "action", "set_is_streaming",
                "event_id", conferenceId, "meeting_row_id", rowId, "is_streaming", "1");
        assertEquals("1", streaming.getString("status"));

        BackendCalls.signIn("meeting-guest", "9000000032");
        JSONObject joined = TestApp.post(URLHelper.JOIN_MEETING, "conference_id", conferenceId);
        assertEquals("1", joined.getString("status"));
        // The successful join carries the same date as the host's status reply and the row id the
        // start returned.
        assertEquals(status.getString("date"), joined.getString("date"));
        assertEquals(rowId, joined.getString("meeting_row_id"));
    }
}
