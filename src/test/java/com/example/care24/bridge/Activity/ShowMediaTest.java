package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.services.DownloadService;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

import java.util.HashMap;
import java.util.Map;

/** A received image and a received video open full screen from the chat. */
@RunWith(RobolectricTestRunner.class)
public class ShowMediaTest {
    private static final String ME = "uid-md", RAVI = "uid-md-ravi";
    private static final String IMAGE = "http://127.0.0.1:8089/media/trek.jpg", VIDEO = "http://127.0.0.1:8089/media/trek.mp4";

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void opensReceivedImageAndVideoFullScreen() throws Exception {
        TestApp.signIn(ME, "9000001001", "Asha");
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Ravi");
        user.put("c_code", "+91");
        user.put("p_no", "9000001002");
        user.put("dp", "");
        FirebaseDatabase.getInstance().getReference("user/" + RAVI).setValue(user);
        TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));
        receive(2, new JSONObject().put("media", IMAGE).put("media_size", "120 KB").put("thumb", ""));
        receive(3, new JSONObject().put("media", VIDEO).put("media_size", "2 MB").put("duration", "0:12").put("thumb", ""));

        SingleChatActivity chat = TestApp.launch(SingleChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), SingleChatActivity.class)
                .putExtra("title", "Ravi").putExtra("TO_BUDDY_ID", RAVI));
        RecyclerView messages = chat.findViewById(R.id.chat_recycler);
        TestApp.waitUntil(() -> messages.getAdapter().getItemCount() == 2);

        TestApp.tapRow(messages, 0);
        ShowMediaActivity image = TestApp.next(chat);
        assertEquals(IMAGE, image.getIntent().getStringExtra("LOCAL_MEDIA_PATH"));
        assertEquals(View.VISIBLE, image.findViewById(R.id.showImageView).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.videoPlayerView).getVisibility());
        assertTrue((image.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        TestApp.tapRow(messages, 1);
        ShowMediaActivity video = TestApp.next(chat);
        VideoView player = video.findViewById(R.id.videoPlayerView);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.showImageView).getVisibility());
        assertEquals(VIDEO, shadowOf(player).getVideoURIString());
        assertTrue(player.isPlaying());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
    public void downloadedPictureIsDrawnFullScreen() throws Exception {
        ChatsListTest.home("md-me2");
        ChatsListTest.otherUser("md-ravi2", "9000001003");
        Application app = RuntimeEnvironment.getApplication();
        SingleChatTest.autoDownloadPhotosOnWifi();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 40, 40));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject media = new JSONObject().put("media", SingleChatTest.upload("md-ravi2", png.toByteArray())).put("media_size", "1 KB");
        ChatsListTest.receive("md-me2", "md-ravi2", ChatsListTest.text(media.toString(), 2));
        TestApp.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildIntentService(DownloadService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        SingleChatActivity chat = TestApp.launch(SingleChatActivity.class, new Intent(app, SingleChatActivity.class)
                .putExtra("title", "Ravi").putExtra("TO_BUDDY_ID", "md-ravi2"));
        TestApp.tapRow(chat.findViewById(R.id.chat_recycler), 0);
        ShowMediaActivity viewer = TestApp.next(chat);
        assertTrue(new File(viewer.getIntent().getStringExtra("LOCAL_MEDIA_PATH")).exists());
        ImageView shown = viewer.findViewById(R.id.showImageView);
        TestApp.waitUntil(() -> shown.getDrawable() instanceof TransitionDrawable);
        Bitmap drawn = ((GlideBitmapDrawable) ((TransitionDrawable) shown.getDrawable()).getDrawable(1)).getBitmap();
        assertEquals(Color.rgb(200, 40, 40), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    /** What Ravi's app writes for a picture (m_type 2) or video (m_type 3) sent to Asha. */
    private static void receive(int mType, JSONObject media) throws Exception {
        Thread.sleep(2);
        JSONObject data = new JSONObject().put("msg", media.toString()).put("m_type", mType).put("reply_to", "0");
        FirebaseDatabase.getInstance().getReference("user_messages/" + ME + "/" + System.currentTimeMillis() + "-" + RAVI)
                .setValue(new MessagePojo(data.toString(), RAVI, ME));
        TestApp.idle();
    }
}
