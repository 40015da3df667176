/*
 * Drives one chat from start to end under Robolectric. The home screen receives a text, the test
 * opens that chat and sends a reply, then plays the other side's read flag. A second text arrives,
 * and then an image whose upload, automatic download and opening are checked. The other user's
 * side works by writing into the back-end nodes user_messages and user_messages_flags and reading
 * them back through TestApp.read, while db holds what the app stored locally. Later steps rest on
 * earlier ones: the reply is index 1 only because the received text is index 0.
 */
package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.Singlemessage;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.services.DownloadService;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Send and receive text in the open chat with its ticks and flags; a received image is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatTest {

    /**
     * Local app database, fetched in setUp after TestApp.reset has run.
     */
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        db = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
    }

    /** The flags my app wrote for the other user's message (user_messages_flags/<other>). */
    @SuppressWarnings("unchecked")
    private static Set<Object> flags(String to, String msgId) {
        // Collects the flag value of every entry under user_messages_flags/<to> whose msgid
        // matches; the asserts compare against Long values such as 2L.
        Set<Object> found = new HashSet<>();
        Map<String, Object> all = (Map<String, Object>) TestApp.read("user_messages_flags/" + to);
        // A node that has not been written yet gives an empty set instead of throwing.
        if (all != null)
            for (Object f : all.values())
                if (msgId.equals(((Map<String, Object>) f).get("msgid"))) found.add(((Map<String, Object>) f).get("flag"));
        return found;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row the list has not bound, so callers
     * idle before reading a row.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The phone is on Wi-Fi, where photos are set to download by themselves. */
    static void autoDownloadPhotosOnWifi() {
        // Makes Robolectric's ConnectivityManager shadow report a connected Wi-Fi network. It then
        // stores "2" under the Wi-Fi auto-download key; the test relies on this pair to make the
        // app start DownloadService for a received image.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PreferenceProvider.save("AUTO_DOWNLOAD_SETTING_OVER_WIFI", "2");
    }

    /** The other user's app uploading a picture to the back end; the answer's url. */
    static String upload(String fid, byte[] picture) throws Exception {
        // Posts the sender's id and the PNG bytes as a multipart form to upload_media.php under
        // base_url and returns the reply's url field; a non-JSON body or a missing url throws
        // JSONException.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("firebase_userid", fid)
                .addFormDataPart("file", "pic.png", RequestBody.create(picture, MediaType.get("image/png"))).build();
        Request request = new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.base_url)
                + "api/native/crud/upload_media.php").post(body).build();
        // try-with-resources closes the response once its body has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("url");
        }
    }

    @Test
    public void textGoesOutWithTicksReceivedTextIsReadAndAnImageIsDownloaded() throws Exception {
        // Sets up chat-me's home screen with chat-ravi known and one received text; receive
        // returns that message's id.
        MainActivity main = ChatsListTest.home("chat-me");
        ChatsListTest.otherUser("chat-ravi", "9000000072");
        String first = ChatsListTest.receive("chat-me", "chat-ravi", ChatsListTest.text("Hi", 1));
        RecyclerView rows = main.findViewById(R.id.chats_list_r_view);
        // Waits until the list shows exactly one conversation, then idles so the app's flag write
        // has landed before it is checked.
        TestApp.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        TestApp.idle();
        // Only showing the message in the list writes flag 2 for it into the sender's flags node.
        assertTrue(flags("chat-ravi", first).contains(2L));

        // Clicking the row starts SingleChatActivity, which TestApp.next launches; opening the
        // chat adds flag 3 for the same message.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chats_relative).performClick();
        SingleChatActivity chat = TestApp.next(main);
        assertTrue(flags("chat-ravi", first).contains(3L));

        ((EditText) chat.findViewById(R.id.chat_message_input)).setText("Hello Ravi");
        chat.findViewById(R.id.chat_send).performClick();
        TestApp.idle();
        // The stored conversation holds the received text first, so the reply just sent is at
        // index 1.
        List<Singlemessage> stored = DatabaseInitializer.getBuddyMessages(db, "chat-me", "chat-ravi");
        Singlemessage sent = stored.get(1);
        assertEquals("Hello Ravi", sent.getMessage());
        // After the send and an idle, the stored reply is expected to have sent_status 3.
        assertEquals(3, sent.getSent_status());
        @SuppressWarnings("unchecked")
        Map<String, Object> out = (Map<String, Object>) TestApp.read("user_messages/chat-ravi/" + sent.getRemoteMId());
        assertEquals("chat-me", out.get("fid"));
        assertEquals("Hello Ravi", new JSONObject((String) out.get("data")).getString("msg"));
        RecyclerView messages = chat.findViewById(R.id.chat_recycler);
        TestApp.idle();
        // Row 1 of the open chat shows the sent tick text.
        assertEquals(chat.getString(R.string.chat_tick_sent), rowText(messages, 1, R.id.chat_row_tick));

        // Acts as the other user's app by pushing a flag 3 entry for the reply, with a server
        // timestamp, into chat-me's flags node; after idling, the same row shows the read tick.
        Map<String, Object> read = new HashMap<>();
        read.put("flag", 3);
        read.put("msgid", sent.getRemoteMId());
        read.put("ts", ServerValue.TIMESTAMP);
        FirebaseDatabase.getInstance().getReference("user_messages_flags/chat-me").push().setValue(read);
        TestApp.idle();
        assertEquals(chat.getString(R.string.chat_tick_read), rowText(messages, 1, R.id.chat_row_tick));

        // A text arriving while the chat is open grows the list to three rows, and the only flag
        // written for it is 4, not 2 or 3 as for the first text.
        String second = ChatsListTest.receive("chat-me", "chat-ravi", ChatsListTest.text("How are you?", 1));
        TestApp.waitUntil(() -> messages.getAdapter().getItemCount() == 3);
        TestApp.idle();
        assertEquals("How are you?", rowText(messages, 2, R.id.chat_row_text));
        assertEquals(Set.of(4L), flags("chat-ravi", second));

        // The network and setting are prepared before the image arrives. The picture is uploaded
        // as chat-ravi, and the message data carries the url and a size string, with 2 as the
        // second argument to text instead of 1.
        autoDownloadPhotosOnWifi();
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        JSONObject media = new JSONObject().put("media", upload("chat-ravi", picture)).put("media_size", "7 B");
        String image = ChatsListTest.receive("chat-me", "chat-ravi", ChatsListTest.text(media.toString(), 2));
        // Robolectric only records started services, so the test waits for the start, checks its
        // component and runs the IntentService's handleIntent itself.
        TestApp.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        // The download counts as finished once the stored image message reaches sent_status 7; the
        // file at downloaded_path must hold exactly the uploaded bytes.
        TestApp.waitUntil(() -> DatabaseInitializer.getMessageFromMessageid(db, image).getSent_status() == 7);
        String path = DatabaseInitializer.getMessageFromMessageid(db, image).getDownloaded_path();
        assertArrayEquals(picture, Files.readAllBytes(new File(path).toPath()));

        TestApp.idle();
        // Row 3 shows the image label instead of the JSON payload. Tapping it starts
        // ShowMediaActivity with the downloaded file's path as LOCAL_MEDIA_PATH.
        assertEquals(chat.getString(R.string.chat_label_image), rowText(messages, 3, R.id.chat_row_text));
        TestApp.tapRow(messages, 3);
        Intent shown = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowMediaActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(path, shown.getStringExtra("LOCAL_MEDIA_PATH"));
    }
}
