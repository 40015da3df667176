/*
 * Checks the subscriber side of a recorded event. The event is created, a video is posted to its
 * web upload link over plain HTTP, and a second user subscribes. From the Booked Broadcast list
 * the subscriber opens the details and taps the pay button to get the recordings dialog. Picking
 * the first recording must land in ShowMediaActivity, whose video view, alert and name label are
 * then checked.
 */
package com.example.care24.bridge.BroadcastModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.URLHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A subscriber opens a recorded event's recordings and plays one (the event details' recorded branch too). */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void subscriberPlaysARecordingFromTheList() throws Exception {
        // The viewer is registered first and again after the upload, so the subscription is posted
        // as the viewer, while the event and its upload link are made as the host in between.
        Events.user("rec24-viewer", "9000002402", "Ravi");
        Events.user("rec24-host", "9000002401", "Rita");
        String id = Events.create("Recorded lecture", "2031-05-01", "2", "0", true, "0");
        // The upload link comes from the back end's web upload endpoint for this event.
        String link = TestApp.post("api/native/json/get_web_upload_link.php", "event_id", id).getString("direct_login_link");
        upload(link, "Part one", "part1.mp4");
        Events.user("rec24-viewer", "9000002402", "Ravi");
        TestApp.post(URLHelper.SUBSCRIBE_TO_PUBLIC_BROADCAST_API, "event_id", id);

        ShowEventDetailsActivity details = Events.openFromList(R.string.BOOKED_BROADCAST, "Recorded lecture");
        // For this recorded event the pay button must open the recordings dialog, found by its
        // list once it shows.
        details.findViewById(R.id.payNowBtn).performClick();
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.offline_broadcastRecyler) != null);
        Dialog recordings = ShadowDialog.getLatestDialog();
        RecyclerView list = recordings.findViewById(R.id.offline_broadcastRecyler);
        assertEquals("Part one", ((TextView) Events.row(list, 0).findViewById(R.id.textviewUserNameBOV)).getText().toString());
        Events.row(list, 0).performClick();

        ShowMediaActivity player = TestApp.next(details);
        assertEquals(id, player.getIntent().getStringExtra("event_id"));
        VideoView video = player.findViewById(R.id.videoPlayerView);
        ShadowVideoView shadow = shadowOf(video);
        assertTrue(shadow.getVideoURIString().endsWith("part1.mp4"));
        // START in the shadow's recorded state means playback was started when the screen opened.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // A notice about recording and sharing must be shown on entry.
        assertEquals("Recording or sharing this broadcast is not allowed.", Events.alert());
        // The name label must show the NAME stored in preferences.
        assertEquals(PreferenceProvider.get("NAME"), ((TextView) player.findViewById(R.id.nameText)).getText().toString());
    }

    /** The host's browser posting a video on the upload page the back end links to. */
    private static void upload(String link, String name, String file) throws Exception {
        String boundary = "b0undary";
        // Builds a two-part multipart body by hand: a name field, then a video file part whose
        // content is a short text, closed by the boundary with two trailing dashes.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n" + name + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"video\"; filename=\"" + file + "\"\r\nContent-Type: video/mp4\r\n\r\nvideo\r\n--"
                + boundary + "--\r\n";
        HttpURLConnection http = (HttpURLConnection) new URL(link).openConnection();
        // setDoOutput lets the connection send a request body, and getOutputStream then makes the
        // request a POST.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request; any code other than 200 fails the test.
        assertEquals(200, http.getResponseCode());
    }
}
