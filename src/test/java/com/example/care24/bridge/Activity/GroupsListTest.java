/*
 * Follows a group the signed-in user is added to by another member's app, from its arrival in the
 * groups tab to leaving it. The test opens home on the groups tab, then writes the group, its
 * members, both groups_list entries and an m_type 10 invite straight to Firebase. It then checks
 * the row's name, last message and unread count, opens the chat, mutes the group through the
 * action mode, and confirms the delete dialog. The leave message, the removed nodes, the cleared
 * local group, the empty state and the queued topic unsubscription are checked at the end.
 */
package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMembersTable;
import com.example.care24.bridge.Database.RecentGroups;
import com.example.care24.bridge.Fragments.GroupsFragment;
import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** A group the user is added to shows in the groups tab; open, mute, leave and delete it. */
@RunWith(RobolectricTestRunner.class)
public class GroupsListTest {
    /**
     * GID is the group Ravi's app creates; ME is the signed-in member who later leaves it.
     */
    private static final String ME = "uid-g12", RAVI = "uid-g12-ravi", GID = "grp-g12";

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void addedGroupShowsOpensMutesAndLeaves() throws Exception {
        TestApp.signIn(ME, "9000001201", "Asha");
        DatabaseInitializer.addNewBudddy(FirebaseUpdaterHelper.db, new Buddy(RAVI, "Ravi", "", "+91", "9000001202", "Hello", 1));
        SplashScreenActivity splash = TestApp.launch(SplashScreenActivity.class, new Intent());
        MainActivity main = TestApp.next(splash);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab 1 is the one holding groups_list_r_view, where the group is expected to appear.
        tabs.getTabAt(1).view.performClick();
        TestApp.idle();

        // Ravi's app creates the group with Asha as a member and sends her the "added" message.
        Thread.sleep(5);
        Map<String, Object> group = new HashMap<>();
        group.put("name", "Trek");
        group.put("dp", "");
        group.put("c_by", RAVI);
        group.put("c_time", System.currentTimeMillis());
        ref("groups/" + GID).setValue(group);
        Map<String, Object> members = new HashMap<>();
        members.put(RAVI, 31);
        members.put(ME, 3);
        ref("group_members/" + GID).setValue(members);
        ref("groups_list/" + RAVI + "/" + GID).setValue(31);
        ref("groups_list/" + ME + "/" + GID).setValue(3);
        // The invite's msg carries the group id and its role field the joining role, matching the
        // 3 written under groups_list and group_members.
        JSONObject added = new JSONObject().put("msg", GID).put("role", 3).put("m_type", 10)
                .put("user_name", "Ravi").put("n_msg", "Added to the Group 'Trek'");
        ref("user_messages/" + ME + "/" + System.currentTimeMillis() + "-" + RAVI).setValue(new MessagePojo(added.toString(), RAVI, ME));

        RecyclerView list = main.findViewById(R.id.groups_list_r_view);
        // The row and the local member rows arrive separately, so the test waits for both before
        // checking them.
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && myRow() != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Trek", text(row, R.id.group_name));
        assertEquals("Ravi Added you.", text(row, R.id.groups_last_msg));
        // The single invite counts as one unread message.
        assertEquals("1", text(row, R.id.group_msg_count));
        // joined as a member: the own member row keeps role 3
        assertEquals(3, myRow().getRole());

        // open
        row.findViewById(R.id.groups_relative).performClick();
        GroupChatActivity chat = TestApp.next(main);
        assertEquals("Trek", chat.getSupportActionBar().getTitle());
        // Finishing the chat leaves home's list to work with.
        chat.finish();

        // mute; the pin action is not offered for groups
        GroupsFragment fragment = groupsFragment(main);
        TestApp.longPressRow(list, 0);
        // The long press starts an action mode held by the groups fragment, and its menu is used
        // directly.
        ActionMode mode = fragment.getmActionMode();
        assertFalse(mode.getMenu().findItem(R.id.pinned_chat).isVisible());
        mode.getMenu().performIdentifierAction(R.id.mute_op, 0);
        // Muting is written to the local table at once, as this check runs before any idling.
        assertEquals(1, DatabaseInitializer.getGroupDetailsById(FirebaseUpdaterHelper.db, GID).getIs_mute());
        // Idling lets the list rebind so the mute icon shows on the row.
        TestApp.idle();
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mute_img).getVisibility());

        // leave and delete
        TestApp.longPressRow(list, 0);
        fragment.getmActionMode().getMenu().performIdentifierAction(R.id.delete_op, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The delete action asks for confirmation; the positive button both leaves and deletes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        Map<?, ?> sent = (Map<?, ?>) TestApp.read("group_messages/" + GID);
        // The group holds exactly one message, the leave notice, of m_type 23 and naming the
        // leaving user.
        assertEquals(1, sent.size());
        Map<?, ?> left = (Map<?, ?>) sent.values().iterator().next();
        JSONObject data = new JSONObject((String) left.get("data"));
        assertEquals(23, data.getInt("m_type"));
        assertEquals(ME, data.getString("msg"));
        assertNull(TestApp.read("group_members/" + GID + "/" + ME));
        assertNull(TestApp.read("groups_list/" + ME + "/" + GID));
        // The group is gone locally, and the tab shows its empty state.
        assertNull(DatabaseInitializer.getGroupDetailsById(FirebaseUpdaterHelper.db, GID));
        assertEquals(View.VISIBLE, main.findViewById(R.id.noGroupsTv).getVisibility());
        // the push library queues the topic's unsubscription for its server
        TestApp.waitUntil(() -> topicQueue().contains("U!" + GID + "_a"));
        assertTrue(topicQueue().contains("U!" + GID + "_a"));
    }

    private static com.google.firebase.database.DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /**
     * Reads the queue from the push library's own preferences, returning "" when the key is
     * absent.
     */
    private static String topicQueue() {
        return String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", ""));
    }

    /**
     * Returns the signed-in user's local member row for GID, or null if it is not stored yet.
     */
    private static GroupMembersTable myRow() {
        for (GroupMembersTable m : DatabaseInitializer.getMembersDetailsByGroupId(FirebaseUpdaterHelper.db, GID)) {
            if (m.getBuddyId().equals(ME)) return m;
        }
        return null;
    }

    /**
     * Looks up the groups fragment among the ones home has attached, failing the test if none is
     * present.
     */
    private static GroupsFragment groupsFragment(MainActivity main) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupsFragment) return (GroupsFragment) f;
        }
        throw new AssertionError("no groups tab");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
