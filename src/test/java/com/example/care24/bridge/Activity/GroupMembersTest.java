/*
 * Checks group member management from the admin's side, plus one edge case for a member who
 * leaves. The first test seeds a group in Firebase where the signed-in user has role 31, opens its
 * chat from the groups tab, adds a buddy through the picker, then changes roles through the
 * participant dialog. The Firebase nodes and the notice messages are checked after each step, and
 * the chat is reopened between steps so the participant list is rebuilt. The second test checks
 * that a departure by someone known only from another group produces a last-message line with that
 * person's name.
 */
package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMembersTable;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The group's admin adds a member, makes a member admin and removes one. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {
    /**
     * The signed-in user and three buddies; Kiran is left out of the seeded group so that he can
     * be added.
     */
    private static final String ME = "uid-g14", RAVI = "uid-g14-ravi", MEENA = "uid-g14-meena", KIRAN = "uid-g14-kiran";

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void adminAddsPromotesAndRemovesMembers() throws Exception {
        String gid = "grp-g14";
        TestApp.signIn(ME, "9000001401", "Asha");
        buddy(RAVI, "Ravi");
        buddy(MEENA, "Meena");
        buddy(KIRAN, "Kiran");
        // Arguments run in uid and role pairs; the first pair is the creator, and 31 is the value
        // the promotion step below also writes.
        group(gid, "Book club", ME, 31, RAVI, 3, MEENA, 3);
        // the first start fetches the user's groups; the next start lists them
        TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));
        // Waits until the local member table holds all three members before relaunching; the
        // second launch is the one whose groups tab lists the group.
        TestApp.waitUntil(() -> DatabaseInitializer.getMembersDetailsByGroupId(FirebaseUpdaterHelper.db, gid).size() == 3);
        MainActivity main = TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        RecyclerView groups = main.findViewById(R.id.groups_list_r_view);
        TestApp.waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 1);
        TestApp.tapRow(groups, 0);
        GroupChatActivity chat = TestApp.next(main);

        // add Kiran
        shadowOf(chat).clickMenuItem(R.id.group_menu_add_members);
        GroupAddMemberActivity picker = TestApp.next(chat);
        TestApp.tapRow(picker.findViewById(R.id.members_list), 0); // Kiran, Meena, Ravi by name
        picker.fabNext.performClick();
        TestApp.idle();
        // The added member gets role 3 in both nodes, a group notice of m_type 13 naming him and
        // an inbox message of m_type 10 carrying the group id.
        assertEquals(3L, TestApp.read("group_members/" + gid + "/" + KIRAN));
        assertEquals(3L, TestApp.read("groups_list/" + KIRAN + "/" + gid));
        assertEquals(KIRAN, lastData("group_messages/" + gid, 13).getString("msg"));
        assertEquals(gid, lastData("user_messages/" + KIRAN, 10).getString("msg"));

        // make Meena admin
        chat = reopen(chat);
        RecyclerView participants = participants(chat);
        assertEquals(4, participants.getAdapter().getItemCount());
        // A long press on a participant opens the dialog that holds both the admin and the remove
        // actions.
        row(participants, "Meena").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.makeAdminGroup).performClick();
        TestApp.idle();
        assertEquals(31L, TestApp.read("group_members/" + gid + "/" + MEENA));
        // The promoted member is told through an m_type 18 inbox message whose role field matches
        // the new value 31.
        assertEquals(31, lastData("user_messages/" + MEENA, 18).getInt("role"));
        chat = reopen(chat);
        participants = participants(chat);
        assertEquals(View.VISIBLE, row(participants, "Meena").findViewById(R.id.admin_txt).getVisibility());
        assertEquals(View.GONE, row(participants, "Ravi").findViewById(R.id.admin_txt).getVisibility());

        // remove Ravi
        row(participants, "Ravi").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.removeGroup).performClick();
        TestApp.idle();
        // Removing a member deletes their entries in both nodes and posts a group notice of m_type
        // 14 naming them.
        assertNull(TestApp.read("group_members/" + gid + "/" + RAVI));
        assertNull(TestApp.read("groups_list/" + RAVI + "/" + gid));
        assertEquals(RAVI, lastData("group_messages/" + gid, 14).getString("msg"));
        chat = reopen(chat);
        participants = participants(chat);
        assertEquals(3, participants.getAdapter().getItemCount());
        // After reopening, three participants remain and no row shows Ravi.
        assertNull(row(participants, "Ravi"));
    }

    /** A member who is in another of my groups, and not a contact, leaves a group whose list lacks them. */
    @Test
    public void strangerLeavingAGroupWithoutTheirRowIsShown() throws Exception {
        String gid = "grp-g14-b", other = "grp-g14-c", stranger = "uid-g14-x";
        TestApp.signIn(ME + "b", "9000001411", "Asha");
        // The stranger is stored locally only as a member of another group, with a name, number
        // and role but no buddy entry.
        GroupMembersTable row = new GroupMembersTable();
        row.setBuddyId(stranger);
        row.setGroupID(other);
        row.setName("Xavier");
        row.setDp("");
        row.setStatus("");
        row.setContactNumber("9000001412");
        row.setCountryCode("+91");
        row.setRole(3);
        DatabaseInitializer.addGroupMember(FirebaseUpdaterHelper.db, row);
        // This group has only the signed-in user, so its member list has no row for the stranger.
        group(gid, "Choir", ME + "b", 31);
        TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));
        TestApp.waitUntil(() -> DatabaseInitializer.getGroupDetailsById(FirebaseUpdaterHelper.db, gid) != null);
        // Waits so the key's millisecond timestamp comes after the data the app has just loaded.
        Thread.sleep(5);
        JSONObject left = new JSONObject().put("msg", stranger).put("m_type", 23).put("reply_to", "0")
                .put("user_name", "Xavier").put("n_msg", "One Member left this Group.");
        ref("group_messages/" + gid + "/" + System.currentTimeMillis() + "-" + stranger).setValue(new MessagePojo(left.toString(), stranger, gid));
        TestApp.waitUntil(() -> DatabaseInitializer.getGroupMessages(FirebaseUpdaterHelper.db, gid).size() == 1);
        // The last-message line is built from the name held in the other group's member row,
        // giving "Xavier Left.".
        assertEquals("Xavier Left.", DatabaseInitializer.getGroupDetailsById(FirebaseUpdaterHelper.db, gid).getLastMsg());
    }

    private static void buddy(String id, String name) {
        DatabaseInitializer.addNewBudddy(FirebaseUpdaterHelper.db, new Buddy(id, name, "", "+91", "9000001499", "", 1));
    }

    /** The group as its members' apps left it: details, member roles and the user's own list entry. */
    private static void group(String gid, String name, Object... roles) {
        Map<String, Object> group = new HashMap<>();
        group.put("name", name);
        group.put("dp", "");
        group.put("c_by", roles[0]);
        group.put("c_time", System.currentTimeMillis());
        ref("groups/" + gid).setValue(group);
        Map<String, Object> members = new HashMap<>();
        for (int i = 0; i < roles.length; i += 2) members.put((String) roles[i], roles[i + 1]);
        ref("group_members/" + gid).setValue(members);
        ref("groups_list/" + roles[0] + "/" + gid).setValue(roles[1]);
    }

    private static com.google.firebase.database.DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /**
     * Returns the data of the last message with the given m_type in the map's iteration order, or
     * null when none matches; with null, the caller's getString fails.
     */
    private static JSONObject lastData(String path, int mType) throws Exception {
        JSONObject found = null;
        for (Object message : ((Map<?, ?>) TestApp.read(path)).values()) {
            JSONObject data = new JSONObject((String) ((Map<?, ?>) message).get("data"));
            if (data.getInt("m_type") == mType) found = data;
        }
        return found;
    }

    /**
     * Finishes the chat and launches a new one from the same intent, so the group extras carry
     * over.
     */
    private static GroupChatActivity reopen(GroupChatActivity chat) {
        chat.finish();
        return TestApp.launch(GroupChatActivity.class, chat.getIntent());
    }

    private static RecyclerView participants(GroupChatActivity chat) {
        shadowOf(chat).clickMenuItem(R.id.group_menu_participants);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // a frame lays the shown list out
        return chat.findViewById(R.id.group_participants_recycler);
    }

    /**
     * Returns the attached row that shows the given name, or null; a row that is not laid out is
     * not found.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.group_participant_name)).getText().toString())) return row;
        }
        return null;
    }
}
