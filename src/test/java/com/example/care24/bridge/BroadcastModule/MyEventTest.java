/*
 * Exercises the owner's event details screen under Robolectric against the test back end. Each
 * test signs in through Broadcasts.home, creates one event by posting to the back end as that
 * user, and opens it from the My Broadcast list with openMine. The long test walks the screen's
 * features in sequence on a single details activity: subscribers, calendar insert, share,
 * reschedule, banner crop and upload, and recordings. The other two tests check that a time just
 * after midnight reaches the calendar as hour zero, and that starting a live event launches the
 * host screen with the expected extras and server state.
 */
package com.example.care24.bridge.BroadcastModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.URLHelper;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** Managing my own event from its details screen. */
@RunWith(RobolectricTestRunner.class)
public class MyEventTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /** My app created the event earlier; I open it from the My Broadcast list. */
    private static MyEventDetailsActivity openMine(MainActivity main) throws Exception {
        // openMine takes the first row, so each test creates exactly one event of its own before
        // calling it.
        RecyclerView rows = Broadcasts.list(main, "My Broadcast");
        Broadcasts.column(rows, R.id.tvTitle);
        rows.getChildAt(0).findViewById(R.id.bannerImage).performClick();
        // The row's context is the home activity, from which opened fetches the details screen
        // that the banner tap started.
        return Broadcasts.opened((Activity) rows.getContext(), MyEventDetailsActivity.class);
    }

    /**
     * Reads the event back as the server sees it: MY_EVENT, posted as the given user, returns
     * event_details keyed by event id.
     */
    private static JSONObject myEvent(String uid, String id) throws Exception {
        return TestApp.postAs(uid, URLHelper.MY_EVENT).getJSONObject("event_details").getJSONObject(id);
    }

    @Test
    public void recordedEventSubscribersCalendarShareRescheduleBannerUploadAndRecordings() throws Exception {
        String me = "u-my-1";
        MainActivity main = Broadcasts.home(me, "Asha");
        // Posts as the signed-in user so the event is theirs and shows under My Broadcast; the
        // returned event_id keys every later check.
        String id = TestApp.postAs(me, URLHelper.CREATE_RECORDED_EVENT, "event_title", "Garden tour", "event_description", "Walk",
                "event_date", "2031-05-01", "event_time", "06:30 PM", "event_type", "2", "payment_type", "2", "my_price", "0",
                "is_recorded", "1").getString("event_id");
        // A second user is created and subscribes directly through the back end, so the subscriber
        // list has one known name.
        TestApp.postAs("u-my-sub", "api/native/crud/create_user.php", "name", "Dev");
        TestApp.postAs("u-my-sub", URLHelper.SUBSCRIBE_TO_PUBLIC_BROADCAST_API, "event_id", id);
        MyEventDetailsActivity details = openMine(main);
        assertEquals("Garden tour", ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());

        // Subscribers
        details.findViewById(R.id.subscriber_count).performClick();
        Activity subscribers = TestApp.next(details);
        RecyclerView subscriberRows = subscribers.findViewById(R.id.mySubscriberRecyleView);
        TestApp.waitUntil(() -> subscriberRows.getAdapter() != null);
        assertEquals("Dev", Broadcasts.column(subscriberRows, R.id.textviewUserName).get(0));

        // Add to calendar: the system calendar's insert screen gets the event's start
        details.findViewById(R.id.moreOptions).performClick();
        Broadcasts.dialog().findViewById(R.id.addCalendar).performClick();
        // The calendar option must start the system insert screen with the event's begin time as
        // an extra.
        Intent calendar = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        // Calendar.MONTH counts from zero and HOUR_OF_DAY runs from 0 to 23. The 06:30 PM start
        // must therefore read as 18:30, and the month field is one below the month in the event
        // date.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("2031-4-1 18:30", start.get(Calendar.YEAR) + "-" + start.get(Calendar.MONTH) + "-" + start.get(Calendar.DAY_OF_MONTH)
                + " " + start.get(Calendar.HOUR_OF_DAY) + ":" + start.get(Calendar.MINUTE));

        // Share: the invitation carries the event's link
        details.findViewById(R.id.imgShare).performClick();
        // The share goes out through a chooser, so the actual text intent is the EXTRA_INTENT
        // inside the started one.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text must carry both the title and a path made of the event id with the sharer's id
        // as fid.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Garden tour")
                && share.getStringExtra(Intent.EXTRA_TEXT).contains("/broadcast/" + id + "?fid=" + me));

        // Reschedule through the date and time pickers
        details.findViewById(R.id.tvDate).performClick();
        Dialog reschedule = Broadcasts.dialog();
        // The reschedule dialog opens its own date and time pickers. Each picker is confirmed
        // before the outer dialog's positive button submits the change.
        reschedule.findViewById(R.id.tvDate).performClick();
        DatePickerDialog date = (DatePickerDialog) Broadcasts.dialog();
        // DatePickerDialog months count from zero, so 5 here is the sixth month, matching the -06-
        // in the expected text.
        date.updateDate(2031, 5, 15);
        Broadcasts.press(date, DialogInterface.BUTTON_POSITIVE);
        reschedule.findViewById(R.id.tvTime).performClick();
        TimePickerDialog time = (TimePickerDialog) Broadcasts.dialog();
        // Hour 9 and minute 5 in 24-hour form, which the screen must show as 09:05 AM.
        time.updateTime(9, 5);
        Broadcasts.press(time, DialogInterface.BUTTON_POSITIVE);
        Broadcasts.press(reschedule, DialogInterface.BUTTON_POSITIVE);
        // Waits for the confirmation dialog, then checks its full wording and that the screen's
        // date and time fields took the new values.
        TestApp.waitUntil(() -> Broadcasts.shown(Broadcasts.dialog()).contains("rescheduled"));
        assertTrue(Broadcasts.shown(Broadcasts.dialog()).contains("Broadcast rescheduled to 2031-06-15 09:05 AM."));
        assertEquals("2031-06-15", ((TextView) details.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("09:05 AM", ((TextView) details.findViewById(R.id.tvTime)).getText().toString());

        // New banner: the cropper stand-in takes the picture the user picks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        details.findViewById(R.id.moreOptions).performClick();
        Broadcasts.dialog().findViewById(R.id.changeBanner).performClick();
        // The tap starts the crop activity for a result. The intent kept here is replayed into
        // that activity and later matched when its result is handed back.
        ShadowActivity.IntentForResult toCrop = shadowOf(details).getNextStartedActivityForResult();
        // The crop activity is launched with that intent so that its own image request can be
        // answered.
        CropImageActivity crop = TestApp.launch(CropImageActivity.class, toCrop.intent);
        // The picked image is a blank 500 by 400 PNG written to the cache directory and handed
        // over as a file URI.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "garden.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the crop screen's own image request with that file; the crop screen must then
        // finish with RESULT_OK.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop result is delivered back to details against the original request intent, which
        // leads to the banner upload.
        shadowOf(details).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // Polls the server's view of the event until banner_image moves off DEFAULT_1. A failed
        // read becomes an AssertionError, so it fails the test instead of being polled again.
        TestApp.waitUntil(() -> {
            try {
                return !myEvent(me, id).getString("banner_image").equals("DEFAULT_1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The new banner must be a URL under the test server's files path.
        assertTrue(myEvent(me, id).getString("banner_image").startsWith("http://127.0.0.1:8089/files/"));

        // Upload link, then the recording uploaded from that page shows in the recordings list
        details.findViewById(R.id.BtnStartBroadcast).performClick();
        TestApp.waitUntil(() -> Broadcasts.shown(Broadcasts.dialog()).contains("Upload the recording of Garden tour"));
        Broadcasts.press(Broadcasts.dialog(), DialogInterface.BUTTON_POSITIVE);   // Upload Now
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Posts a 64-byte zero-filled file as the video field to the page's link; the reply must
        // report one recording uploaded.
        assertTrue(Broadcasts.upload(page.getDataString(), "video", "tour.mp4", new byte[64]).contains("1 recording(s) uploaded."));
        // The preview tap must bring up a dialog that lists the uploaded file by name.
        details.findViewById(R.id.BtnPreview).performClick();
        TestApp.waitUntil(() -> Broadcasts.shown(Broadcasts.dialog()).contains("tour.mp4"));
        assertTrue(Broadcasts.shown(Broadcasts.dialog()).contains("tour.mp4"));
    }

    @Test
    public void anEventAtHalfPastMidnightGoesToTheCalendarAtZeroThirty() throws Exception {
        String me = "u-my-3";
        MainActivity main = Broadcasts.home(me, "Asha");
        // 12:30 AM is the case where hour 12 must become 0 in HOUR_OF_DAY.
        TestApp.postAs(me, URLHelper.CREATE_RECORDED_EVENT, "event_title", "Night sky", "event_description", "Stars",
                "event_date", "2031-05-03", "event_time", "12:30 AM", "event_type", "2", "payment_type", "2", "my_price", "0",
                "is_recorded", "1");
        MyEventDetailsActivity details = openMine(main);
        details.findViewById(R.id.moreOptions).performClick();
        Broadcasts.dialog().findViewById(R.id.addCalendar).performClick();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(shadowOf(details).getNextStartedActivity().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("0:30", start.get(Calendar.HOUR_OF_DAY) + ":" + start.get(Calendar.MINUTE));
    }

    @Test
    public void startLiveOpensTheBroadcastScreenAsHost() throws Exception {
        String me = "u-my-2";
        MainActivity main = Broadcasts.home(me, "Ravi");
        // With is_recorded 0 this creates a live event; event_duration 1 must yield 60 as
        // remaining_time below.
        String id = TestApp.postAs(me, URLHelper.CREATE_EVENT, "event_title", "Live Q&A", "event_description", "Ask",
                "event_date", "2031-05-02", "event_time", "07:00 PM", "event_type", "2", "payment_type", "2", "my_price", "0",
                "is_recorded", "0", "event_duration", "1", "speaker_count", "2").getString("event_id");
        MyEventDetailsActivity details = openMine(main);
        details.findViewById(R.id.BtnStartBroadcast).performClick();
        // Takes from details the intent that started BroadcastActivity.
        Intent live = Broadcasts.startedIntent(details, BroadcastActivity.class);
        assertTrue(live.getBooleanExtra("isBroadcaster", false));
        assertEquals(id, live.getStringExtra("event_id"));
        assertEquals("event_" + id, live.getStringExtra("channel"));
        assertEquals(60, live.getIntExtra("remaining_time", 0));
        // The same 60 must be stored under broadcast_timer for the event, and the server must mark
        // the event as streaming.
        assertEquals("60", TestApp.read("broadcast_timer/" + id + "/event_remaing_time"));
        assertEquals("1", myEvent(me, id).getString("isStreaming"));
    }
}
