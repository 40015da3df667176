package com.example.care24.bridge.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMessages;
import com.example.care24.bridge.Database.Singlemessage;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The call-accept rule, and forwarded messages as the receivers' handlers read them. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Before
    public void setUp() throws Exception {
        PreferenceProvider.initialize(RuntimeEnvironment.getApplication());
        PreferenceProvider.save("FIREBASE_ID_TOKEN", "me");
        PreferenceProvider.save("NAME", "Me");
        // Robolectric keeps static fields between tests: start each from a new local store.
        java.lang.reflect.Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        FirebaseUpdaterHelper.db = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void callIsAcceptedOnlyWhenFreeAndTheRingIsRecent() {
        long now = FirebaseUpdaterHelper.getCurrentTimestamp();
        assertTrue(CommonUtils.callAcceptCondition(now - 2000, "m1", "bob", true, "ch1"));

        PreferenceProvider.save("IS_ON_ANOTHER_CALL", "1");
        assertFalse(CommonUtils.callAcceptCondition(now - 2000, "m2", "bob", true, "ch2"));
        // the call screen writes 0 back when a call ends
        PreferenceProvider.save("IS_ON_ANOTHER_CALL", 0);
        assertTrue(CommonUtils.callAcceptCondition(now - 2000, "m3", "bob", false, "ch3"));

        // a ring older than the window is a call that already ended
        assertFalse(CommonUtils.callAcceptCondition(now - CommonUtils.CALL_RING_WINDOW - 1000, "m4", "bob", true, "ch4"));
    }

    private static Map<String, Object> read(String path) {
        AtomicReference<Map<String, Object>> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set((Map<String, Object>) snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value.get();
    }

    @Test
    public void forwardedTextReachesTheContactAsATextMessage() throws Exception {
        CommonUtils.forwardSingleToSingelChat("hello", "", "0", 1, "fwd-bob", "", "");
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Object> messages = read("user_messages/fwd-bob");
        assertNotNull(messages);
        assertEquals(1, messages.size());
        String messageId = messages.keySet().iterator().next();
        assertTrue(messageId.endsWith("-me"));
        Map<String, Object> message = (Map<String, Object>) messages.get(messageId);
        assertEquals("me", message.get("fid"));
        assertEquals("fwd-bob", message.get("toid"));
        assertTrue(message.get("s_time") instanceof Long);
        JSONObject data = new JSONObject((String) message.get("data"));
        assertEquals(1, data.getInt("m_type"));
        assertEquals("hello", data.getString("msg"));
        assertEquals("0", data.getString("reply_to"));

        // the sent copy is stored and marked sent once the write succeeds
        Singlemessage local = DatabaseInitializer.getMessageFromMessageid(FirebaseUpdaterHelper.getDb(), messageId);
        assertEquals("hello", local.getMessage());
        assertEquals(3, local.getSent_status());
    }

    @Test
    public void forwardedMediaReachesTheGroupWithTheThumbnailGroupsNeed() throws Exception {
        Singlemessage source = new Singlemessage("src-1", 1000, 0, "bob", "me", "2048", 2, "0", "http://127.0.0.1/t.jpg",
                "http://127.0.0.1/i.jpg", "/sdcard/i.jpg", 0, 7);
        CommonUtils.forwardSingelToGroupMessage("{\"media\":\"http://127.0.0.1/i.jpg\",\"media_size\":\"2048\"}", "", "0", 2,
                "fwd-group", source, null);
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Object> messages = read("group_messages/fwd-group");
        assertEquals(1, messages.size());
        String messageId = messages.keySet().iterator().next();
        JSONObject data = new JSONObject((String) ((Map<String, Object>) messages.get(messageId)).get("data"));
        assertEquals(2, data.getInt("m_type"));
        assertEquals("0", data.getString("reply_to"));
        assertEquals("Me", data.getString("user_name"));
        JSONObject media = new JSONObject(data.getString("msg"));
        assertEquals("http://127.0.0.1/i.jpg", media.getString("media"));
        assertEquals("2048", media.getString("media_size"));
        assertEquals("http://127.0.0.1/t.jpg", media.getString("thumb"));

        GroupMessages local = DatabaseInitializer.getGroupMessagesbyRemoteId(FirebaseUpdaterHelper.getDb(), messageId);
        assertEquals("/sdcard/i.jpg", local.getDownloaded_path());
        assertEquals("fwd-group", local.getGroupID());
    }
}
