/*
 * Runs the full group-creation flow under Robolectric. It signs in, puts two buddies in the local
 * database, and walks from the home screen's fab through the contact list, the member picker and
 * the create screen. On the create screen it attaches a cropped picture and names the group. It
 * then checks the Firebase tree: the group's details, every member's role in groups_list and
 * group_members, and the invite in each buddy's inbox. Finally it checks that a text sent from the
 * chat and a reply written straight into group_messages both show up, in that order, in the chat
 * list.
 */
package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.google.firebase.database.FirebaseDatabase;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.time.Duration;
import java.util.Map;

/** Create a group with two contacts, a name and a picture, then chat in it. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {
    /**
     * The signed-in user's uid and the two buddies' uids; these are also the keys the assertions
     * read under groups_list, group_members and user_messages.
     */
    private static final String ME = "uid-g13", RAVI = "uid-g13-ravi", MEENA = "uid-g13-meena";

    @Before
    public void setUp() throws Exception {
        // Runs before the test so it starts from what TestApp.reset leaves, not from another
        // test's state.
        TestApp.reset();
    }

    @Test
    public void createdGroupReachesMembersAndCarriesMessages() throws Exception {
        TestApp.signIn(ME, "9000001301", "Asha");
        // Buddies are written straight into the local table behind FirebaseUpdaterHelper.db; they
        // become the two rows the member picker offers at positions 0 and 1.
        DatabaseInitializer.addNewBudddy(FirebaseUpdaterHelper.db, new Buddy(RAVI, "Ravi", "", "+91", "9000001302", "Hello", 1));
        DatabaseInitializer.addNewBudddy(FirebaseUpdaterHelper.db, new Buddy(MEENA, "Meena", "", "+91", "9000001303", "Hi", 1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE); // not the contacts: the buddies stay as they are
        MainActivity main = TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));

        main.findViewById(R.id.fab).performClick();
        ContactListActivity contacts = TestApp.next(main);
        contacts.findViewById(R.id.newgroup_relative).performClick();
        GroupAddMemberActivity picker = TestApp.next(contacts);
        RecyclerView members = picker.findViewById(R.id.members_list);
        // Tapping rows 0 and 1 selects both buddies, which is why the create screen reports two
        // participants.
        TestApp.tapRow(members, 0);
        TestApp.tapRow(members, 1);
        picker.fabNext.performClick();
        GroupCreateActivity create = TestApp.next(picker);
        // The label counts only the picked buddies; the creator is not part of the 2.
        assertEquals("Participant : 2/256", ((TextView) create.findViewById(R.id.participant_count)).getText().toString());

        // a picture: the cropper asks the gallery, which hands back an image file
        create.findViewById(R.id.groupDp).performClick();
        // The click starts the cropper for a result; the captured intent is used both to launch
        // the cropper and to route its result back to the create screen.
        ShadowActivity.IntentForResult toCropper = shadowOf(create).getNextStartedActivityForResult();
        CropImageActivity cropper = TestApp.launch(CropImageActivity.class, toCropper.intent);
        // The picture is picked with the arguments 40 and 30, and the group picture checked below
        // ends up 30 pixels wide.
        TestApp.pickPicture(cropper, 40, 30);
        // Robolectric's MediaStore decodes nothing (a 100x100 stand-in) unless told the file's size
        Uri cropped = CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri();
        // Decoding the real cropped file gives its true size, which is then handed to
        // ShadowBitmapFactory so that later decodes of this uri report the same width and height.
        Bitmap croppedFile = BitmapFactory.decodeFile(cropped.getPath());
        ShadowBitmapFactory.provideWidthAndHeightHints(cropped, croppedFile.getWidth(), croppedFile.getHeight());
        // Delivers the cropper's result code and data as the create screen's activity result, in
        // the same way a real return from the cropper would.
        shadowOf(create).receiveResult(toCropper.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ImageView picture = create.findViewById(R.id.groupDp);
        // The picture is set asynchronously, so the test waits until the drawable is 30 pixels
        // wide before asserting it.
        TestApp.waitUntil(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 30);
        assertEquals(30, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        ((EditText) create.findViewById(R.id.groupName)).setText("Hikers");
        create.findViewById(R.id.fabCreateGroup).performClick();
        // Lets pending work finish before the chat activity is taken, so the group's uploads and
        // writes are complete.
        TestApp.idle();
        GroupChatActivity chat = TestApp.next(create);
        // The group id comes from the chat's intent extra, and every database path below is built
        // from it.
        String gid = chat.getIntent().getStringExtra("GROUP_ID");
        assertEquals("Hikers", chat.getSupportActionBar().getTitle());

        Map<?, ?> group = (Map<?, ?>) TestApp.read("groups/" + gid);
        assertEquals("Hikers", group.get("name"));
        // After the upload, the stored picture must be a URL rather than a local path.
        assertTrue(String.valueOf(group.get("dp")).startsWith("http"));
        assertEquals(ME, group.get("c_by"));
        // The creator is stored with role 31 and each added buddy with 3, and both groups_list and
        // group_members must agree on these values.
        assertEquals(31L, TestApp.read("groups_list/" + ME + "/" + gid));
        assertEquals(3L, TestApp.read("groups_list/" + RAVI + "/" + gid));
        assertEquals(3L, TestApp.read("groups_list/" + MEENA + "/" + gid));
        Map<?, ?> groupMembers = (Map<?, ?>) TestApp.read("group_members/" + gid);
        assertEquals(31L, groupMembers.get(ME));
        assertEquals(3L, groupMembers.get(RAVI));
        assertEquals(3L, groupMembers.get(MEENA));
        // Each added buddy's inbox holds a message of m_type 10 whose msg is the new group's id;
        // only the first entry of each inbox is read.
        for (String member : new String[]{RAVI, MEENA}) {
            Map<?, ?> inbox = (Map<?, ?>) TestApp.read("user_messages/" + member);
            JSONObject added = new JSONObject((String) ((Map<?, ?>) inbox.values().iterator().next()).get("data"));
            assertEquals(10, added.getInt("m_type"));
            assertEquals(gid, added.getString("msg"));
        }

        // send a text
        ((EditText) chat.findViewById(R.id.group_message_input)).setText("Saturday at six?");
        chat.findViewById(R.id.group_send).performClick();
        TestApp.idle();
        Map<?, ?> sent = (Map<?, ?>) TestApp.read("group_messages/" + gid);
        // The group holds only the sent text at this point, so the first entry is it; fid is the
        // sender's uid.
        Map<?, ?> mine = (Map<?, ?>) sent.values().iterator().next();
        assertEquals(ME, mine.get("fid"));
        assertEquals("Saturday at six?", new JSONObject((String) mine.get("data")).getString("msg"));

        // Ravi's app writes his reply into the group
        Thread.sleep(5);
        // Builds the data JSON another member's app would send, wrapped in a MessagePojo of data,
        // sender and group id.
        JSONObject reply = new JSONObject().put("msg", "Yes!").put("m_type", 1).put("reply_to", "0")
                .put("user_name", "Ravi").put("n_msg", "Yes!");
        FirebaseDatabase.getInstance().getReference("group_messages/" + gid + "/" + System.currentTimeMillis() + "-" + RAVI)
                .setValue(new MessagePojo(reply.toString(), RAVI, gid));
        RecyclerView messages = chat.findViewById(R.id.group_chat_recycler);
        // The reply arrives through the chat's listener, so the test waits for the adapter to hold
        // both messages.
        TestApp.waitUntil(() -> messages.getAdapter().getItemCount() == 2);
        // Advancing the main looper lets a frame lay out the new row, so its view holder exists
        // for rowText.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Saturday at six?", rowText(messages, 0, R.id.chat_row_text));
        assertEquals("Yes!", rowText(messages, 1, R.id.chat_row_text));
        assertEquals("Ravi", rowText(messages, 1, R.id.chat_row_name));
    }

    /**
     * Reads the text of one view in a bound row; if the row at that position is not laid out,
     * findViewHolderForAdapterPosition returns null and this throws.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
