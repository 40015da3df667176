/*
 * Tests the Chats tab. A message written to the Realtime Database, as another user's app would
 * write it, shows up as a recent chat row. That row opens the conversation and, through the
 * long-press action mode, pins, mutes and deletes. The static helpers otherUser, receive, text and
 * home are shared with the other activity tests, which build their scenes from them. A second test
 * checks that a chat begun with a type-8 message still shows the next message in its row.
 */
package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Fragments.ChatsFragment;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** A received message makes a recent chat row in the Chats tab; open, pin, mute, delete. */
@RunWith(RobolectricTestRunner.class)
public class ChatsListTest {

    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        db = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
    }

    /** The other user's profile node, as their app wrote it at profile creation. */
    static void otherUser(String id, String phone) {
        // Only c_code and p_no show in the chat row, not the name Ravi, as the first test's row
        // assertion shows.
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Ravi");
        user.put("c_code", "+91");
        user.put("p_no", phone);
        user.put("dp", "");
        user.put("s_msg", "");
        FirebaseDatabase.getInstance().getReference("user/" + id).setValue(user);
    }

    /** What the other user's app writes when it sends to me: user_messages/<me>/<time-from>. */
    static String receive(String me, String from, JSONObject data) throws Exception {
        // Ids start with the current millisecond, so the 2 ms pause stops two messages sent back
        // to back from one sender from sharing an id and overwriting each other.
        Thread.sleep(2);
        String id = System.currentTimeMillis() + "-" + from;
        Map<String, Object> message = new HashMap<>();
        message.put("data", data.toString());
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own clock
        // when it writes the node.
        message.put("s_time", ServerValue.TIMESTAMP);
        message.put("fid", from);
        message.put("toid", me);
        FirebaseDatabase.getInstance().getReference("user_messages/" + me + "/" + id).setValue(message);
        return id;
    }

    static JSONObject text(String text, int mType) throws Exception {
        // m_type selects the message kind: these tests use 1 for text and 8 for the message their
        // name calls a live location.
        return new JSONObject().put("msg", text).put("m_type", mType).put("reply_to", "0").put("n_msg", text);
    }

    static MainActivity home(String me) throws Exception {
        TestApp.signIn(me, "9000000050", "Mira");
        return TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static boolean rowShows(RecyclerView list, int id) {
        // Checks an icon on position 0 only, which is the single row these tests create.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Long-pressing the row starts the ChatsFragment's action mode. The fragment is found by
     * scanning the manager's fragments, the action is performed through the mode's menu as a
     * toolbar tap would, and idling lets its work finish.
     */
    private static void chatAction(MainActivity main, RecyclerView list, int itemId) {
        TestApp.longPressRow(list, 0);
        ChatsFragment chats = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ChatsFragment) chats = (ChatsFragment) f;
        assertTrue(chats.getmActionMode().getMenu().performIdentifierAction(itemId, 0));
        TestApp.idle();
    }

    @Test
    public void receivedMessageMakesARowThatOpensPinsMutesAndDeletes() throws Exception {
        MainActivity main = home("chats-me");
        otherUser("chats-ravi", "9000000052");
        receive("chats-me", "chats-ravi", text("Hello Mira", 1));
        RecyclerView list = main.findViewById(R.id.chats_list_r_view);
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        TestApp.idle();
        assertEquals("+91 9000000052", rowText(list, 0, R.id.chat_list_name));
        assertEquals("Hello Mira", rowText(list, 0, R.id.chat_list_msg));
        // One unread message, because the chat has not been opened yet.
        assertEquals("1", rowText(list, 0, R.id.unreadmsg_count));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chats_relative).performClick();
        SingleChatActivity chat = TestApp.next(main);
        RecyclerView messages = chat.findViewById(R.id.chat_recycler);
        TestApp.idle();
        assertEquals("Hello Mira", ((TextView) messages.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.chat_row_text)).getText().toString());

        chatAction(main, list, R.id.pinned_chat);
        assertTrue(rowShows(list, R.id.pinned));
        // Pinning is stored on the recent-chat entry, but muting, below, is stored on the buddy
        // record.
        assertEquals(1, DatabaseInitializer.getRecentChatDetailsFromBuddyID(db, "chats-ravi").getIs_pinned());

        chatAction(main, list, R.id.mute_op);
        assertTrue(rowShows(list, R.id.mute_img));
        assertEquals(1, DatabaseInitializer.getBuddyDetailsFromID(db, "chats-ravi").getIs_mute());

        chatAction(main, list, R.id.delete_op);
        // Deleting removes the row, the recent-chat entry and every stored message of that chat,
        // leaving the empty-list text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noChatTV).getVisibility());
        assertEquals(0, DatabaseInitializer.getAllRecentChat(db).size());
        assertEquals(0, DatabaseInitializer.getBuddyMessages(db, "chats-me", "chats-ravi").size());
    }

    @Test
    public void aChatStartedByALiveLocationTakesTheNextMessage() throws Exception {
        MainActivity main = home("chats-me2");
        otherUser("chats-sita", "9000000053");
        // The type-8 message alone creates the row, and the test waits for it before the text
        // arrives.
        receive("chats-me2", "chats-sita", text("12.97_77.59_15", 8));
        RecyclerView list = main.findViewById(R.id.chats_list_r_view);
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        receive("chats-me2", "chats-sita", text("Where are you?", 1));
        // Waiting for both messages in the local store makes sure the second has been handled
        // before the row is read.
        TestApp.waitUntil(() -> DatabaseInitializer.getBuddyMessages(db, "chats-me2", "chats-sita").size() == 2);
        TestApp.idle();
        assertEquals("Where are you?", rowText(list, 0, R.id.chat_list_msg));
    }
}
