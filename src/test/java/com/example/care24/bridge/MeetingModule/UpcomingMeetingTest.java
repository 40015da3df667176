package com.example.care24.bridge.MeetingModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.Activity.MeetingActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.URLHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The upcoming meetings list: invite, delete, start. */
@RunWith(RobolectricTestRunner.class)
public class UpcomingMeetingTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /**
     * Opens the list through the main screen's menu entry 3 and waits until the adapter is set and
     * the last expected row has a view holder, then checks the count; rows must be at least 1,
     * since it waits on position rows - 1.
     */
    private static UpcomingActivity upcoming(MainActivity main, int rows) throws Exception {
        Meetings.tap(main, 3);
        UpcomingActivity upcoming = TestApp.next(main);
        RecyclerView list = upcoming.findViewById(R.id.upcomingRecyleView);
        TestApp.waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(rows - 1) != null);
        assertEquals(rows, list.getAdapter().getItemCount());
        return upcoming;
    }

    /**
     * Throws if the row has no view holder yet, so call it only after upcoming() has waited for
     * the layout.
     */
    private static View row(UpcomingActivity upcoming, int position) {
        return ((RecyclerView) upcoming.findViewById(R.id.upcomingRecyleView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void upcomingMeetingIsInvitedToDeletedAndStarted() throws Exception {
        // Two meetings for the same host are stored straight in the back end before the main
        // screen opens, so the list's first fetch already holds them; Standup ends up at position
        // 0 and Retro at position 1.
        for (String name : new String[]{"Standup", "Retro"})
            TestApp.postAs("upcoming-host", URLHelper.SCHEDULE_MEETING, "meeting_type", "3", "meeting_name", name,
                    "meeting_date", "2030-01-02", "meeting_from", "09:30 AM IST");
        MainActivity main = Meetings.home("upcoming-host", "9000001701", "Asha");

        UpcomingActivity upcoming = upcoming(main, 2);
        View standup = row(upcoming, 0);
        assertEquals("Topic - Standup", text(standup, R.id.tvTopic));
        // The schedule line joins meeting_date and meeting_from with a space.
        assertEquals("2030-01-02 09:30 AM IST", text(standup, R.id.scheduleTime));
        // The row shows the id behind a fixed prefix; stripping it gives the conference id checked
        // in the invite and in the started meeting.
        String conferenceId = text(standup, R.id.tvMeetingId).replace("Meeting Id - ", "");

        standup.findViewById(R.id.btnInvite).performClick();
        Intent invite = shadowOf(upcoming).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        // Requiring a space before the id and a newline after it makes sure the whole id appears,
        // not just part of a longer number.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(" " + conferenceId + "\n"));

        // Deleting Retro takes two alerts: the first confirms the delete, the second appears after
        // the back end answers and reports it, and its OK button finishes the list screen.
        row(upcoming, 1).findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        TestApp.waitUntil(() -> "Meeting deleted.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(upcoming.isFinishing());

        // A fresh list screen holding one row proves the delete reached the back end.
        upcoming = upcoming(main, 1);
        row(upcoming, 0).findViewById(R.id.btnStart).performClick();
        MeetingActivity meeting = (MeetingActivity) Meetings.opened(upcoming);
        assertEquals(conferenceId, ((TextView) meeting.findViewById(R.id.txtMeetingID)).getText().toString());
        // Started from this list, the meeting opens as host and shows the relativeEnd view.
        assertTrue(meeting.getIntent().getBooleanExtra("isHost", false));
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.relativeEnd).getVisibility());
        // After the start the back end reports the host's meeting with status 1, while before any
        // start it answers 2, as MeetingApiTest checks.
        assertEquals("1", TestApp.postAs("upcoming-host", URLHelper.CHECK_MEETING_STATUS).getString("status"));
    }

    @Test
    public void noMeetingsShowsTheBackEndsMessage() throws Exception {
        MainActivity main = Meetings.home("upcoming-none", "9000001702", "Ravi");
        Meetings.tap(main, 3);
        // The explicit type argument is needed because the result is used in a chained call, so T
        // cannot be inferred from an assignment.
        TextView none = TestApp.<UpcomingActivity>next(main).findViewById(R.id.noEventText);
        TestApp.waitUntil(() -> none.getText().toString().equals("No upcoming meetings."));
        assertEquals("No upcoming meetings.", none.getText().toString());
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void rotatedListShowsEachMeetingOnce() throws Exception {
        for (String name : new String[]{"Standup", "Retro", "Review"})
            TestApp.postAs("upcoming-rotate", URLHelper.SCHEDULE_MEETING, "meeting_type", "3", "meeting_name", name,
                    "meeting_date", "2030-01-02", "meeting_from", "09:30 AM IST");
        MainActivity main = Meetings.home("upcoming-rotate", "9000001703", "Mira");
        Meetings.tap(main, 3);
        UpcomingActivity upcoming = TestApp.next(main);
        TestApp.waitUntil(() -> ((RecyclerView) upcoming.findViewById(R.id.upcomingRecyleView)).getAdapter() != null);
        // recreate destroys this instance and builds a new one, so the new screen is looked up
        // among resumed activities; the upcoming reference still points to the destroyed instance.
        upcoming.recreate();   // the phone is turned
        TestApp.idle();
        UpcomingActivity rotated = (UpcomingActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(a -> a instanceof UpcomingActivity).findFirst().get();
        RecyclerView list = rotated.findViewById(R.id.upcomingRecyleView);
        TestApp.waitUntil(() -> list.getAdapter() != null);
        // Three meetings must give exactly three items; a higher count would mean meetings were
        // added again across the recreation.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
