/*
 * Robolectric test of a host inviting device contacts to a private event and then adding one of
 * them as a speaker. Events.phoneBook supplies the contacts and both flows run through
 * InviteListActivity opened from the event details screen. The effects are checked on the back
 * end: the guest's stored message and the per-user invited and speaker flags.
 */
package com.example.care24.bridge.BroadcastModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.URLHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The host invites device contacts to their event and adds a speaker. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Before
    public void setUp() throws Exception {
        // Resets shared state, including stored users and messages.
        TestApp.reset();
    }

    @Test
    public void hostInvitesAContactAndAddsASpeaker() throws Exception {
        Events.user("inv21-guest", "9000002102", "Gita");
        Events.user("inv21-speaker", "9000002103", "Sam");
        // The host is registered last, so it stays signed in to create and manage the event.
        Events.user("inv21-host", "9000002101", "Hari");
        // A private event ("1") allowing one speaker.
        String id = Events.create("Book club", "2031-02-01", "1", "0", false, "1");
        // Only Gita and Sam are registered users, so "Nobody" should not be listed; Gita's number
        // carries a country code and spaces yet must still match her account.
        Events.phoneBook("Gita", "+91 90000 02102", "Sam", "9000002103", "Nobody", "9111111111");
        // The invite screen reads contacts, so both permissions are granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        MyEventDetailsActivity details = Events.openFromList(R.string.MY_BROADCAST, "Book club");

        details.findViewById(R.id.btnInvite).performClick();
        TestApp.waitUntil(() -> Events.started(details) != null);
        InviteListActivity invite = TestApp.next(details);
        RecyclerView contacts = invite.findViewById(R.id.contactRecyler);
        // Two rows out of three contacts: only numbers known to the back end are listed.
        assertEquals(2, contacts.getAdapter().getItemCount());   // the two contacts on the app
        assertEquals("Gita", ((TextView) Events.row(contacts, 0).findViewById(R.id.textviewUserName)).getText().toString());
        Events.row(contacts, 0).findViewById(R.id.checkInvite).performClick();
        invite.findViewById(R.id.send_invite).performClick();
        TestApp.waitUntil(() -> "1 invitation(s) sent.".equals(Events.alert()));

        // The guest's stored messages are keyed entries; the first one's data field holds the
        // invitation as JSON.
        Map<?, ?> messages = (Map<?, ?>) TestApp.read("user_messages/inv21-guest");
        JSONObject data = new JSONObject((String) ((Map<?, ?>) messages.values().iterator().next()).get("data"));
        assertEquals(41, data.getInt("m_type"));
        assertEquals(id, data.getString("event_id"));
        assertTrue(data.getString("msg").contains("Book club"));
        // No message for Sam, since only Gita was checked.
        assertEquals(null, TestApp.read("user_messages/inv21-speaker"));

        details.findViewById(R.id.btnAddSpeaker).performClick();
        TestApp.waitUntil(() -> Events.started(details) != null);
        InviteListActivity speakers = TestApp.next(details);
        RecyclerView list = speakers.findViewById(R.id.contactRecyler);
        // The speaker list keeps the same order, so Sam is at row 1.
        assertEquals("Sam", ((TextView) Events.row(list, 1).findViewById(R.id.textviewUserName)).getText().toString());
        ((CheckBox) Events.row(list, 1).findViewById(R.id.checkInvite)).performClick();
        speakers.findViewById(R.id.send_invite).performClick();
        TestApp.waitUntil(() -> "1 speaker(s) added.".equals(Events.alert()));
        assertEquals("1 speaker(s) added.", Events.alert());

        // Asks for the flags of both numbers at once; c_list is keyed by each user's id.
        JSONObject held = TestApp.post(URLHelper.GET_ADDED_SPEAKER_LIST_API, "event_id", id, "c_list", "9000002102,9000002103").getJSONObject("c_list");
        assertEquals("1", held.getJSONObject("inv21-guest").getString("is_invited"));
        assertEquals("0", held.getJSONObject("inv21-guest").getString("is_speaker"));
        // Sam is a speaker, while Gita stays only invited.
        assertEquals("1", held.getJSONObject("inv21-speaker").getString("is_speaker"));
    }
}
