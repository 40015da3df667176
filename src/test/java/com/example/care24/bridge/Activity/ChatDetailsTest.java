/*
 * Tests a contact's details screen. A chat row opens the conversation, and its menu opens the
 * details, where adding to phone contacts, starring, blocking and unblocking are checked against
 * the started intent, the local database and the Realtime Database nodes. Blocking sends the other
 * user a type-20 message and unblocking a type-21 one. sentTo reads these back, so the test can
 * show that text typed while blocked is never written.
 */
package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A contact's details: add to the phone's contacts, star, block (sending refused) and unblock. */
@RunWith(RobolectricTestRunner.class)
public class ChatDetailsTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /** The m_type and msg of what my app wrote to the other user, oldest first. */
    @SuppressWarnings("unchecked")
    private static List<String> sentTo(String other) throws Exception {
        List<String> found = new ArrayList<>();
        Map<String, Object> all = (Map<String, Object>) TestApp.read("user_messages/" + other);
        // Null when nothing has been written under that user yet, which gives an empty list.
        if (all != null)
            for (String id : new java.util.TreeSet<>(all.keySet())) {
                // Each node keeps the message as a JSON string under data, so it is parsed before
                // m_type and msg are read.
                JSONObject data = new JSONObject((String) ((Map<String, Object>) all.get(id)).get("data"));
                found.add(data.getInt("m_type") + " " + data.getString("msg"));
            }
        return found;
    }

    private static String text(ChatDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static void send(SingleChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_message_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        // Lets the work queued by the send click run before the caller checks what was written.
        TestApp.idle();
    }

    @Test
    public void addToPhoneContactsStarBlockAndUnblock() throws Exception {
        MainActivity main = ChatsListTest.home("details-me");
        ChatsListTest.otherUser("details-ravi", "9000000082");
        ChatsListTest.receive("details-me", "details-ravi", ChatsListTest.text("Hi", 1));
        RecyclerView rows = main.findViewById(R.id.chats_list_r_view);
        // The chat row appears only after the received message reaches the app, so the test waits
        // for one row and then idles so that a laid-out view holder exists at position 0.
        TestApp.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        TestApp.idle();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chats_relative).performClick();
        SingleChatActivity chat = TestApp.next(main);
        assertTrue(shadowOf(chat).clickMenuItem(R.id.chat_menu_details));
        ChatDetailsActivity details = TestApp.next(chat);
        // Built from the c_code and p_no that otherUser wrote.
        assertEquals("+91 9000000082", text(details, R.id.mob_number));

        details.findViewById(R.id.add_linear).performClick();
        Intent insert = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
        // Adding to contacts hands the number to the system's insert-contact screen through an
        // ACTION_INSERT intent.
        assertEquals("+91 9000000082", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        AppDatabase db = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
        details.findViewById(R.id.star_linear).performClick();
        assertEquals("Remove from Starred Contact", text(details, R.id.star_text));
        assertEquals(1, DatabaseInitializer.getBuddyDetailsFromID(db, "details-ravi").getIs_starred());

        details.findViewById(R.id.block_linear).performClick();
        TestApp.idle();
        assertEquals("Unblock", text(details, R.id.block_text));
        // Blocking sends one type-20 message with the text Blocked and records this user under the
        // other user's blocked_by_other node.
        assertEquals(List.of("20 Blocked"), sentTo("details-ravi"));
        assertEquals(1, DatabaseInitializer.getBuddyDetailsFromID(db, "details-ravi").getBlocked_status());
        assertTrue(String.valueOf(TestApp.read("user/details-ravi/blocked_by_other")).contains("details-me"));

        // The chat screen is still alive behind the details screen, so sending from it tests the
        // blocked state: nothing new is written, and the chat_blocked toast shows.
        send(chat, "Are you there?");
        assertEquals(List.of("20 Blocked"), sentTo("details-ravi"));
        assertEquals(chat.getString(R.string.chat_blocked), ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.block_linear).performClick();
        TestApp.idle();
        assertEquals("Block", text(details, R.id.block_text));
        assertEquals(0, DatabaseInitializer.getBuddyDetailsFromID(db, "details-ravi").getBlocked_status());
        send(chat, "Are you there?");
        // After unblocking, a type-21 Unblocked message comes before the typed text, which now
        // goes out as type 1.
        assertEquals(List.of("20 Blocked", "21 Unblocked", "1 Are you there?"), sentTo("details-ravi"));
    }
}
