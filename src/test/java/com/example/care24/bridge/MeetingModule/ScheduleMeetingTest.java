package com.example.care24.bridge.MeetingModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.URLHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

/** Schedule a meeting with a name, date and time. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetingTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /**
     * Returns an empty string when no alert exists, so the startsWith check polled by waitUntil
     * never meets null; String.valueOf turns the CharSequence message into a String.
     */
    private static String alertText() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? "" : String.valueOf(shadowOf(alert).getMessage());
    }

    @Test
    public void meetingWithNameDateAndTimeIsHeldByTheBackEnd() throws Exception {
        MainActivity main = Meetings.home("schedule-host", "9000001601", "Asha");
        Meetings.tap(main, 2);
        ScheduleMeetingActivity schedule = TestApp.next(main);
        ((EditText) schedule.findViewById(R.id.meetingName)).setText("Design review");

        // This menu tap has the name set but no date picked, so the screen refuses and explains
        // with an alert.
        shadowOf(schedule).clickMenuItem(R.id.create_meeting);
        TestApp.idle();
        assertEquals("Set a proper Date.", alertText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        schedule.findViewById(R.id.relativeDate).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        schedule.findViewById(R.id.relativeFromTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // %tF formats the calendar as year-month-day with dashes, e.g. 2030-01-02, which is the
        // form the date field and the back end use.
        String day = String.format(Locale.US, "%tF", tomorrow);
        assertEquals(day, ((TextView) schedule.findViewById(R.id.dateTv)).getText().toString());
        // The to-time field is expected one hour after the picked 14:05, i.e. 03:05 PM IST, while
        // the meeting itself is saved at 02:05 PM IST, as the next assertions show.
        assertEquals("03:05 PM IST", ((TextView) schedule.findViewById(R.id.toTime)).getText().toString());

        shadowOf(schedule).clickMenuItem(R.id.create_meeting);
        // The alert comes only after the back end replies; waitUntil runs the main looper for up
        // to about 30 seconds and does not fail by itself, so a timeout shows up as the following
        // assertEquals failing.
        TestApp.waitUntil(() -> alertText().startsWith("Meeting scheduled"));
        // The alert text ends with a generated meeting id, so everything from ". Meeting Id" on is
        // cut before comparing.
        assertEquals("Meeting scheduled on " + day + " at 02:05 PM IST", alertText().replaceAll("\\. Meeting Id.*", ""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(schedule.isFinishing());

        // Only this meeting exists for the user after reset, so the first key of meeting_list is
        // the one just created.
        JSONObject list = TestApp.postAs("schedule-host", URLHelper.UPCOMING_MEETING).getJSONObject("meeting_list");
        JSONObject held = list.getJSONObject(list.keys().next());
        assertEquals("Design review", held.getString("meeting_name"));
        // The back end keeps date and start time in one string, e.g. 2030-01-02 02:05 PM IST.
        assertEquals(day + " 02:05 PM IST", held.getString("meeting_date"));
    }
}
