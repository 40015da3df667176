/*
 * Tests DatabaseInitializer's queries against a real AppDatabase opened for the Robolectric
 * application. Before each test the cached singleton is cleared by reflection, so getAppDatabase
 * builds a fresh database. Rows are then written through DatabaseInitializer and read back: a
 * two-way conversation with soft delete, an unread chat count, and a group member lookup by member
 * and group.
 */
package com.example.care24.bridge.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The store's rules through DatabaseInitializer, as the app's screens and FirebaseUpdaterHelper call it. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private AppDatabase db;

    @Before
    public void open() throws Exception {
        // Robolectric keeps static fields between tests: start each from a new database.
        java.lang.reflect.Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // With INSTANCE set to null, getAppDatabase builds a new database instead of returning the
        // previous test's one.
        instance.set(null, null);
        db = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a message with fixed values for every field except remote id, sender, receiver and
     * text, so messages in a test differ only in these.
     */
    private static Singlemessage message(String remoteId, String from, String to, String text) {
        return new Singlemessage(remoteId, 1000, 0, from, to, text, 1, "", "", "", "", 0, 3);
    }

    @Test
    public void conversationHoldsBothDirectionsInOrderAndHidesSoftDeleted() {
        DatabaseInitializer.addNewLocalMessage(db, message("m1", "me", "bob", "hi"));
        DatabaseInitializer.addNewLocalMessage(db, message("m2", "bob", "me", "hello"));
        // The third message is to me but from another buddy, so the me–bob chat must leave it out.
        DatabaseInitializer.addNewLocalMessage(db, message("m3", "carol", "me", "other chat"));

        // Both directions belong to the chat, me to bob and bob to me, returned in the order they
        // were added.
        List<Singlemessage> chat = DatabaseInitializer.getBuddyMessages(db, "me", "bob");
        assertEquals(2, chat.size());
        assertEquals("hi", chat.get(0).getMessage());
        assertEquals("hello", chat.get(1).getMessage());

        // Soft delete hides m1 from the conversation but keeps the row: looked up by id, it is
        // still there with sent status 100.
        DatabaseInitializer.softdeleteMessage(db, "m1");
        chat = DatabaseInitializer.getBuddyMessages(db, "me", "bob");
        assertEquals(1, chat.size());
        assertEquals("m2", chat.get(0).getRemoteMId());
        assertEquals(100, DatabaseInitializer.getMessageFromMessageid(db, "m1").getSent_status());
    }

    @Test
    public void unreadCountCountsChatsWithUnreadMessages() {
        Recentchat read = new Recentchat();
        read.setBuddyId("bob");
        Recentchat unread = new Recentchat();
        unread.setBuddyId("carol");
        // Only carol has unread messages and bob's count is left unset, so the count of chats with
        // unread messages must be 1.
        unread.setUnread_msg(2);
        DatabaseInitializer.addNewRecentChat(db, read);
        DatabaseInitializer.addNewRecentChat(db, unread);
        assertEquals(1, DatabaseInitializer.getUnreadChatsCount(db));
    }

    @Test
    public void memberLookupTakesBuddyThenGroup() {
        GroupMembersTable member = new GroupMembersTable();
        member.setBuddyId("bob");
        member.setGroupID("g1");
        member.setRole(3);
        DatabaseInitializer.addGroupMember(db, member);

        // FirebaseUpdaterHelper and GroupParticipantAdapter pass the member first, then the group.
        assertEquals(3, DatabaseInitializer.getMembersDetailsById(db, "bob", "g1").getRole());
        // The same member in another group finds nothing, so the lookup must match both the buddy
        // and the group.
        assertNull(DatabaseInitializer.getMembersDetailsById(db, "bob", "g2"));
    }
}
