/*
 * Checks forwarding of a received text to a one-to-one chat and to a group in a single step. It
 * writes Firebase data as the other users' apps would: user nodes, a group that includes the
 * signed-in user, and three messages in the signed-in user's inbox. It then long-presses a message
 * in the chat with Ravi, picks Meena's chat and the group in the forward list, and confirms. Each
 * target must then hold exactly one forwarded copy, and the group copy must carry the sender's
 * name.
 */
package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** A received message is forwarded from the chat to another chat and to a group. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    /**
     * GID is the group written below and forwarded to; the other three are the signed-in user and
     * two senders.
     */
    private static final String ME = "uid-fw", RAVI = "uid-fw-ravi", MEENA = "uid-fw-meena", GID = "grp-fw";

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void forwardsReceivedTextToChatAndGroup() throws Exception {
        TestApp.signIn(ME, "9000000901", "Asha");
        user(RAVI, "Ravi", "9000000902");
        user(MEENA, "Meena", "9000000903");
        // Launching the splash and taking the next activity starts the app for the signed-in user;
        // the home screen itself is not used.
        TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));

        // Ravi's app creates a group with Asha in it; Meena and Ravi write to Asha.
        Map<String, Object> group = new HashMap<>();
        group.put("name", "Trek");
        group.put("dp", "");
        group.put("c_by", RAVI);
        group.put("c_time", System.currentTimeMillis());
        // The group details and both member roles are written before the invite message that
        // points to GID.
        ref("groups/" + GID).setValue(group);
        ref("group_members/" + GID + "/" + RAVI).setValue(31);
        ref("group_members/" + GID + "/" + ME).setValue(3);
        // This m_type 10 message carries the group id, so the group joins the signed-in user's
        // groups and later shows as "Trek" in the forward list.
        receive(RAVI, new JSONObject().put("msg", GID).put("role", 3).put("m_type", 10).put("user_name", "Ravi"));
        receive(MEENA, new JSONObject().put("msg", "Hi").put("m_type", 1).put("reply_to", "0"));
        receive(RAVI, new JSONObject().put("msg", "Meet at 5").put("m_type", 1).put("reply_to", "0"));

        SingleChatActivity chat = TestApp.launch(SingleChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), SingleChatActivity.class)
                .putExtra("title", "Ravi").putExtra("TO_BUDDY_ID", RAVI));
        // Row 0 of the chat with Ravi is the "Meet at 5" text, which is the message the assertions
        // expect to be forwarded.
        TestApp.longPressRow(chat.findViewById(R.id.chat_recycler), 0);
        ForwardMessageActivity forward = TestApp.next(chat);
        RecyclerView list = forward.findViewById(R.id.members_list);
        // The forward list loads asynchronously and must hold three targets before rows can be
        // picked.
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        forward.findViewById(R.id.fabNext).performClick(); // nothing picked yet: the button stays usable
        TestApp.idle();
        assertTrue(forward.findViewById(R.id.fabNext).isEnabled());
        // Meena is no device contact, so her chat is listed under her number.
        TestApp.tapRow(list, row(list, "+91 9000000903"));
        // Rows are found by their shown name, not their position, because the order of the list is
        // not fixed by the test.
        TestApp.tapRow(list, row(list, "Trek"));
        forward.findViewById(R.id.fabNext).performClick();
        TestApp.idle();

        // Once the targets are picked and confirmed, the forward screen finishes itself.
        assertTrue(forward.isFinishing());
        assertEquals("Meet at 5", lastData("user_messages/" + MEENA).getString("msg"));
        JSONObject toGroup = lastData("group_messages/" + GID);
        assertEquals("Meet at 5", toGroup.getString("msg"));
        // The group copy is labelled with the forwarder's name, not with the original sender's.
        assertEquals("Asha", toGroup.getString("user_name"));
    }

    /**
     * Searches only the rows currently attached to the list, so the target must be laid out; it
     * returns that row's adapter position, or fails the test if no row shows the name.
     */
    private static int row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.contact_list_name)).getText().toString())) {
                return list.getChildAdapterPosition(row);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void user(String uid, String name, String phone) {
        Map<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("c_code", "+91");
        user.put("p_no", phone);
        user.put("dp", "");
        ref("user/" + uid).setValue(user);
    }

    /** What the other user's app writes for a message to Asha. */
    private static void receive(String from, JSONObject data) throws InterruptedException {
        // Sleeps so that each message's key gets its own later millisecond timestamp; messages
        // sent within the same millisecond from one sender would share a key.
        Thread.sleep(2);
        ref("user_messages/" + ME + "/" + System.currentTimeMillis() + "-" + from).setValue(new MessagePojo(data.toString(), from, ME));
        // Idles so the app's listener handles each message before the next is written.
        TestApp.idle();
    }

    private static JSONObject lastData(String path) throws Exception {
        Map<?, ?> messages = (Map<?, ?>) TestApp.read(path);
        // The target must hold exactly one message, the forwarded copy.
        assertEquals(1, messages.size());
        return new JSONObject((String) ((Map<?, ?>) messages.values().iterator().next()).get("data"));
    }

    private static com.google.firebase.database.DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }
}
