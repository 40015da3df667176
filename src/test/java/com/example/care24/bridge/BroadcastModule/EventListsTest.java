/*
 * Checks that each broadcast list tab shows only what the back end holds for the signed-in user.
 * Events are seeded through the API for two users, one of them signed in on the main screen. Then
 * the My, Booked, Invited and Public lists are read title by title.
 */
package com.example.care24.bridge.BroadcastModule;

import static org.junit.Assert.assertEquals;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.URLHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The my, booked, invited and public lists show what the back end holds for this user. */
@RunWith(RobolectricTestRunner.class)
public class EventListsTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /**
     * Creates a recorded event as uid and returns its id. The day is the title length mod 9, e.g.
     * "Open lecture" has 12 characters, giving "2031-07-03".
     */
    private static String create(String uid, String title, String type) throws Exception {
        return TestApp.postAs(uid, URLHelper.CREATE_RECORDED_EVENT, "event_title", title, "event_description", "About " + title,
                "event_date", "2031-07-0" + title.length() % 9, "event_time", "10:00 AM", "event_type", type, "payment_type", "2",
                "my_price", "0", "is_recorded", "1").getString("event_id");
    }

    @Test
    public void eachListShowsTheEventsTheBackEndHoldsForMe() throws Exception {
        String me = "u-lists-me", host = "u-lists-host";
        // Registers the host's name, which the public list shows as "Host - Kiran".
        TestApp.postAs(host, "api/native/crud/create_user.php", "name", "Kiran");
        MainActivity main = Broadcasts.home(me, "Asha");
        // Kiran's app creates two public events and a private one that invites me; my app creates one and books one.
        create(host, "Open lecture", "2");
        String concert = create(host, "Booked concert", "2");
        String family = create(host, "Family call", "1");
        TestApp.postAs(host, URLHelper.INVITE_TO_BROADCAST_API, "event_id", family, "invite_list", me);
        create(me, "My workshop", "1");
        // Once booked, the concert appears under Booked and no longer under Public.
        TestApp.postAs(me, URLHelper.SUBSCRIBE_TO_PUBLIC_BROADCAST_API, "event_id", concert);

        assertEquals(Arrays.asList("My workshop"), Broadcasts.column(Broadcasts.list(main, "My Broadcast"), R.id.tvTitle));
        assertEquals(Arrays.asList("Booked concert"), Broadcasts.column(Broadcasts.list(main, "Booked Broadcast"), R.id.tvTitle));
        assertEquals(Arrays.asList("Family call"), Broadcasts.column(Broadcasts.list(main, "Invited Broadcast"), R.id.tvTitle));
        // Kept in a variable because both its title and host columns are checked.
        androidx.recyclerview.widget.RecyclerView open = Broadcasts.list(main, "Public Broadcast");
        assertEquals(Arrays.asList("Open lecture"), Broadcasts.column(open, R.id.tvTitle));
        assertEquals(Arrays.asList("Host - Kiran"), Broadcasts.column(open, R.id.tvHost));
    }
}
