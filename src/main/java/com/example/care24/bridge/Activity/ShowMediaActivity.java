/*
 * Full-screen viewer that shows either an image or a video from the "LOCAL_MEDIA_PATH" extra,
 * choosing the mode by whether the intent carries "SHOW_IMAGE" or "SHOW_VIDEO", with the image
 * tested first. Video plays through a VideoView with a MediaController. A call-state listener
 * registered in onCreate pauses playback when a call rings or is answered, and onDestroy
 * unregisters it. With neither flag present, no media is loaded.
 */
package com.example.care24.bridge.Activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.care24.bridge.Custom.ResizingImageView;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;

public class ShowMediaActivity extends AppCompatActivity {
    private VideoView videoPlayerView;
    private ResizingImageView showImageView;
    private String mediaPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(0x00000080);
        // Full screen is requested both as a window flag and as a system UI visibility flag on the
        // decor view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getSupportActionBar().hide(); // hide the title bar
        setContentView(R.layout.activity_show_media);

        videoPlayerView = findViewById(R.id.videoPlayerView);
        showImageView = findViewById(R.id.showImageView);

        // Only the presence of each flag extra is tested, not its value.
        if (getIntent().hasExtra("SHOW_IMAGE")) {
            showImageView.setVisibility(View.VISIBLE);
            videoPlayerView.setVisibility(View.GONE);
            mediaPath = getIntent().getStringExtra("LOCAL_MEDIA_PATH");
            CommonUtils.glideImageUsingURL(getApplicationContext(), mediaPath, showImageView, R.drawable.circle_transparent_black);
        } else if (getIntent().hasExtra("SHOW_VIDEO")) {
            videoPlayerView.setVisibility(View.VISIBLE);
            showImageView.setVisibility(View.GONE);
            mediaPath = getIntent().getStringExtra("LOCAL_MEDIA_PATH");
            try {
                MediaController mediaController = new MediaController(ShowMediaActivity.this);
                mediaController.setAnchorView(videoPlayerView);
                Uri video = Uri.parse(mediaPath);
                videoPlayerView.setMediaController(mediaController);
                videoPlayerView.setVideoURI(video);
                videoPlayerView.setKeepScreenOn(true);
                videoPlayerView.start();

                // The listener is attached only on the video path and only after playback starts;
                // if an earlier step throws, the catch logs it and no listener is registered.
                TelephonyManager telephonyManager =
                        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            } catch (Exception e) {
                Logger.error("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Created at field initialization, so it exists before onCreate registers it. Only RINGING and
     * OFFHOOK pause a playing video; IDLE does nothing, so playback stays paused after the call
     * until the user resumes it.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if ((state == TelephonyManager.CALL_STATE_OFFHOOK) ||
                    (state == TelephonyManager.CALL_STATE_RINGING)) {
                if (videoPlayerView.isPlaying()) {
                    videoPlayerView.pause();
                }
            }
            super.onCallStateChanged(state, phoneNumber);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // LISTEN_NONE stops call-state callbacks, so the system no longer calls a listener
            // that touches this activity's video view.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }
}
