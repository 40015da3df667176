package com.example.care24.bridge.BroadcastModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

/** J21: the host invites device contacts to their event and adds a speaker. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestApp.reset();
    }

    @Test
    public void hostInvitesAContactAndAddsASpeaker() throws Exception {
        Events.user("inv21-guest", "9000002102", "Gita");
        System.out.println("DBG T1 " + System.currentTimeMillis());
        Events.user("inv21-speaker", "9000002103", "Sam");
        System.out.println("DBG T2 " + System.currentTimeMillis());
        Events.user("inv21-host", "9000002101", "Hari");
        System.out.println("DBG T3 " + System.currentTimeMillis());
        String id = Events.create("Book club", "2031-02-01", "1", "0", false, "1");
        System.out.println("DBG T4 " + System.currentTimeMillis());
        Events.phoneBook("Gita", "+91 90000 02102", "Sam", "9000002103", "Nobody", "9111111111");
        System.out.println("DBG T5 " + System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        System.out.println("DBG T6 " + System.currentTimeMillis());
        MyEventDetailsActivity details = Events.openFromList(R.string.MY_BROADCAST);
        System.out.println("DBG T7 " + System.currentTimeMillis());

        details.findViewById(R.id.btnInvite).performClick();
        System.out.println("DBG T8 " + System.currentTimeMillis());
        TestApp.waitUntil(() -> Events.started(details) != null);
        System.out.println("DBG T9 " + System.currentTimeMillis());
        InviteListActivity invite = TestApp.next(details);
        System.out.println("DBG T10 " + System.currentTimeMillis());
        RecyclerView contacts = invite.findViewById(R.id.contactRecyler);
        System.out.println("DBG T11 " + System.currentTimeMillis());
        assertEquals(2, contacts.getAdapter().getItemCount());   // the two contacts on the app
        assertEquals("Gita", ((TextView) Events.row(contacts, 0).findViewById(R.id.textviewUserName)).getText().toString());
        System.out.println("DBG T12 " + System.currentTimeMillis());
        Events.row(contacts, 0).findViewById(R.id.checkInvite).performClick();
        System.out.println("DBG T13 " + System.currentTimeMillis());
        invite.findViewById(R.id.send_invite).performClick();
        System.out.println("DBG T14 " + System.currentTimeMillis());
        TestApp.waitUntil(() -> "1 invitation(s) sent.".equals(Events.alert()));
        System.out.println("DBG T15 " + System.currentTimeMillis());
        System.out.println("DBG alert=" + Events.alert() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " root=" + TestApp.read("user_messages"));
        System.out.println("DBG T16 " + System.currentTimeMillis());

        Map<?, ?> messages = (Map<?, ?>) TestApp.read("user_messages/inv21-guest");
        System.out.println("DBG T17 " + System.currentTimeMillis());
        JSONObject data = new JSONObject((String) ((Map<?, ?>) messages.values().iterator().next()).get("data"));
        System.out.println("DBG T18 " + System.currentTimeMillis());
        assertEquals(41, data.getInt("m_type"));
        System.out.println("DBG T19 " + System.currentTimeMillis());
        assertEquals(id, data.getString("event_id"));
        System.out.println("DBG T20 " + System.currentTimeMillis());
        assertTrue(data.getString("msg").contains("Book club"));
        System.out.println("DBG T21 " + System.currentTimeMillis());
        assertEquals(null, TestApp.read("user_messages/inv21-speaker"));
        System.out.println("DBG T22 " + System.currentTimeMillis());

        details.findViewById(R.id.btnAddSpeaker).performClick();
        System.out.println("DBG T23 " + System.currentTimeMillis());
        TestApp.waitUntil(() -> Events.started(details) != null);
        System.out.println("DBG T24 " + System.currentTimeMillis());
        InviteListActivity speakers = TestApp.next(details);
        System.out.println("DBG T25 " + System.currentTimeMillis());
        RecyclerView list = speakers.findViewById(R.id.contactRecyler);
        System.out.println("DBG T26 " + System.currentTimeMillis());
        assertEquals("Sam", ((TextView) Events.row(list, 1).findViewById(R.id.textviewUserName)).getText().toString());
        System.out.println("DBG T27 " + System.currentTimeMillis());
        ((CheckBox) Events.row(list, 1).findViewById(R.id.checkInvite)).performClick();
        System.out.println("DBG T28 " + System.currentTimeMillis());
        speakers.findViewById(R.id.send_invite).performClick();
        System.out.println("DBG T29 " + System.currentTimeMillis());
        TestApp.waitUntil(() -> "1 speaker(s) added.".equals(Events.alert()));
        System.out.println("DBG T30 " + System.currentTimeMillis());
        assertEquals("1 speaker(s) added.", Events.alert());
        System.out.println("DBG T31 " + System.currentTimeMillis());

        JSONObject held = Events.post(URLHelper.GET_ADDED_SPEAKER_LIST_API, "event_id", id, "c_list", "9000002102,9000002103").getJSONObject("c_list");
        System.out.println("DBG T32 " + System.currentTimeMillis());
        assertEquals("1", held.getJSONObject("inv21-guest").getString("is_invited"));
        System.out.println("DBG T33 " + System.currentTimeMillis());
        assertEquals("0", held.getJSONObject("inv21-guest").getString("is_speaker"));
        System.out.println("DBG T34 " + System.currentTimeMillis());
        assertEquals("1", held.getJSONObject("inv21-speaker").getString("is_speaker"));
        System.out.println("DBG T35 " + System.currentTimeMillis());
    }
}
