/*
 * Plays one video from the "video_url" extra in a full-screen, secure window. Playback resumes
 * from the "watched_duration" extra, given in seconds, or else from a millisecond position saved
 * in PreferenceProvider under event_id + v_id. When the controller's seek bar first reports
 * progress, startTracking starts two timers. One polls the position into currentDuration every
 * second and closes the screen at the end of the video. The other saves that position every 20
 * seconds and moves the name overlay. Phone calls and onPause both pause playback and record
 * currentDuration, and the matching resume seeks back to it.
 */
package com.example.care24.bridge.BroadcastModule;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.PreferenceProvider;

import java.util.Timer;
import java.util.TimerTask;

public class ShowMediaActivity extends AppCompatActivity {

    private VideoView videoPlayerView;
    private String mediaPath;

    private Timer timer;
    private String watched_duration;
    private SeekBar seekBarVideo;
    private String v_id;
    private String event_id;

    private TextView nameText;
    /**
     * Index of the next overlay position. Starting at 2 means the first 20-second tick moves the
     * name to the right edge, not to the top.
     */
    private int textPos = 2;
    /**
     * Stays null until tracking starts; startTracking checks for null so that both timers are
     * scheduled only once.
     */
    private Timer progressTimer = null;
    private boolean completedVideo = false;
    private boolean ispaused = false;
    /**
     * Millisecond position to seek back to after a call or a pause. It is copied from
     * currentDuration, so it can trail the real position by up to the one-second polling interval,
     * and it is 0 if tracking has not begun.
     */
    private int pausedDuration;
    private int currentDuration;
    /**
     * Kept separate from ispaused, so the call listener resumes only playback it paused itself,
     * and onResume resumes only playback paused by onPause.
     */
    private boolean callPaused=false;
    private ProgressBar start_loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // FLAG_SECURE keeps the window's content out of screenshots, screen recordings and
        // non-secure displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_show_media_broadcast);
        videoPlayerView = (VideoView) findViewById(R.id.videoPlayerView);
        start_loader = findViewById(R.id.start_loader);
        start_loader.setVisibility(View.VISIBLE);
        nameText = (TextView) findViewById(com.bridge.viztarInfotech.R.id.nameText);
        nameText.setGravity(Gravity.CENTER);
        // The stored NAME is drawn over the video; the 20-second timer later cycles its gravity.
        nameText.setText(PreferenceProvider.get("NAME"));

        videoPlayerView.setVisibility(View.VISIBLE);
        mediaPath = getIntent().getStringExtra("video_url");
        v_id = getIntent().getStringExtra("v_id");
        event_id = getIntent().getStringExtra("event_id");
        watched_duration = getIntent().getStringExtra("watched_duration");
        String disclaimer = getIntent().getStringExtra("disclaimer");
        CommonUtils.alert(ShowMediaActivity.this, disclaimer);

        // Drives the loading spinner from player info events. The spinner is hidden when the first
        // frame renders or buffering ends, and shown while buffering. Returning true marks those
        // three codes as handled; every other code returns false.
        final MediaPlayer.OnInfoListener mediaPlayerOnInfoListener = new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                start_loader.setVisibility(View.GONE);
                            }
                        });
                        return true;


                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                start_loader.setVisibility(View.VISIBLE);
                            }
                        });

                        return true;

                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                start_loader.setVisibility(View.GONE);
                            }
                        });
                        return true;
                }

                return false;
            }
        };

        // Created here but scheduled only inside startTracking; onDestroy cancels it even if it
        // was never scheduled.
        timer = new Timer();


        try {
            final MediaController mediacontroller = new MediaController(this, false);
            mediacontroller.setAnchorView(videoPlayerView);
            Uri uri = Uri.parse(mediaPath);
            videoPlayerView.setMediaController(mediacontroller);
            videoPlayerView.setVideoURI(uri);
            videoPlayerView.setOnInfoListener(mediaPlayerOnInfoListener);


            videoPlayerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    // MediaController has no getter for its seek bar, so the framework's
                    // "mediacontroller_progress" id is resolved by name and used to find the view.
                    int nContollerId = getResources().getIdentifier("mediacontroller_progress", "id", "android");
                    seekBarVideo = (SeekBar) mediacontroller.findViewById(nContollerId);
                    seekBarVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Every progress change calls startTracking, but after the first call
                            // progressTimer is non-null and later calls do nothing.
                            startTracking(mp);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            seekBar.setActivated(false);
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            seekBar.setActivated(false);
                        }
                    });
                }
            });


            // A non-zero watched_duration takes priority over the locally saved position. For
            // example, "90" seeks to 90 * 1000 = 90000 ms, while "0" falls back to the saved
            // millisecond value if one exists. If the extra is missing, equals throws and the
            // catch below skips the rest of setup.
            if (!watched_duration.equals("0")) {
                int lastDuration = Integer.parseInt(watched_duration) * 1000;
                videoPlayerView.seekTo(lastDuration);

            } else if (PreferenceProvider.contains(event_id + v_id)) {
                videoPlayerView.seekTo(Integer.parseInt(PreferenceProvider.get(event_id + v_id)));
            }
            videoPlayerView.setKeepScreenOn(true);
            videoPlayerView.start();

            // Registers phoneStateListener so calls can pause playback; onDestroy unregisters it
            // with LISTEN_NONE.
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            if(telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            // A tap toggles the controller between VISIBLE and GONE; any other visibility, such as
            // INVISIBLE, is left as it is.
            videoPlayerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediacontroller != null) {
                        if (mediacontroller.getVisibility() == View.VISIBLE) {
                            mediacontroller.setVisibility(View.GONE);
                        } else if (mediacontroller.getVisibility() == View.GONE) {
                            mediacontroller.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing or off-hook pauses only a video that is playing, so a call that starts while
            // paused leaves callPaused false. Any other state, such as idle, resumes only if this
            // listener set callPaused.
            if (state==TelephonyManager.CALL_STATE_RINGING || state==TelephonyManager.CALL_STATE_OFFHOOK) {
                // Phone is ringing or a call is active
                if(videoPlayerView.isPlaying()) {
                    videoPlayerView.pause();
                    pausedDuration = currentDuration;
                    callPaused = true;
                }
            }
            else if(videoPlayerView!=null && callPaused) {
                videoPlayerView.seekTo(pausedDuration);
                videoPlayerView.start();
                callPaused = false;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };


    /**
     * A null progressTimer is the guard for both timers, so each is scheduled once per activity
     * instance.
     */
    private void startTracking(MediaPlayer mp) {

        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // getCurrentPosition can throw IllegalStateException when the player is
                        // not in a valid state. That tick is skipped and the next one retries a
                        // second later.
                        currentDuration = videoPlayerView.getCurrentPosition();
                    } catch (IllegalStateException e) {
                        return;
                    }

                    // Completion needs an exact millisecond match between position and duration.
                    // On a match, the saved resume key is removed so the next opening starts from
                    // the beginning, and the screen closes.
                    if (videoPlayerView.getDuration() == currentDuration) {
                        if (PreferenceProvider.contains(event_id + v_id)) {
                            PreferenceProvider.removeKey(event_id + v_id);
                        }
                        completedVideo = true;
                        finish();
                    }
                }
            }, 1000, 1000);

            // First runs after 20 s and then every 20 s. The body runs on the UI thread because it
            // changes nameText.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    ShowMediaActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Overwrites the resume position under event_id + v_id with the last
                            // polled value. For example, 65432 saved here is what onCreate later
                            // passes to seekTo.
                            PreferenceProvider.save(event_id + v_id, currentDuration);

                            // Steps through six positions: right, left, bottom-left,
                            // bottom-centre, bottom-right, top-centre, then back to right. A full
                            // cycle therefore takes 6 × 20 = 120 s.
                            if (textPos == 1) {
                                nameText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                textPos = 2;
                            } else if (textPos == 2) {
                                nameText.setGravity(Gravity.RIGHT);
                                textPos = 3;
                            } else if (textPos == 3) {
                                nameText.setGravity(Gravity.LEFT);
                                textPos = 4;
                            }  else if (textPos == 4) {
                                nameText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                                textPos = 5;
                            } else if (textPos == 5) {
                                nameText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                                textPos = 6;
                            }else if (textPos == 6) {
                                nameText.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                                textPos = 1;
                            }
                        }
                    });

                }
            }, 20000, 20000);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the call listener and cancelling both timers stops later position saves,
        // completion checks and call handling after the activity is gone.
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (timer != null) {
            timer.cancel();
        }

        if (progressTimer != null) {
            progressTimer.cancel();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when onPause paused a playing video, seeking to the position recorded
        // there.
        if (videoPlayerView != null && ispaused) {
            videoPlayerView.seekTo(pausedDuration);
            videoPlayerView.start();
            ispaused = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A video that was not playing leaves ispaused false, so onResume will not start it.
        if (videoPlayerView.isPlaying()) {
            videoPlayerView.pause();
            ispaused = true;
            pausedDuration = currentDuration;
        }
    }
}
