/*
 * Runs one audio or video call screen. onCreate reads the intent extras to set the direction and
 * media type: FROM_BUDDY_ID means an incoming call, TO_BUDDY_ID an outgoing one, and IS_AUDIO_CALL
 * means audio only. It then starts ringing or vibrating and inflates the matching layout. Once all
 * permissions are held it calls startVideoCalling or startAudioCalling, which configure the App
 * instance through setupCall and join through startConference. The caller joins at once and the
 * callee joins on accept. App callbacks and a phone-state listener drive the UI and pause or
 * resume local media, while stop and onDestroy leave the channel and undo the audio, sensor and
 * receiver setup.
 */
package com.example.care24.bridge.AudioVideoChat;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.example.care24.bridge.Activity.SuperActivity;
import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.R;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.liveswitch.App;
import com.example.care24.bridge.services.HeadPhoneService;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.RoundedImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import fm.liveswitch.Channel;
import fm.liveswitch.Future;
import fm.liveswitch.IAction1;
import fm.liveswitch.IFunction1;
import fm.liveswitch.LocalMedia;
import fm.liveswitch.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements App.OnReceivedTextListener so the App instance can deliver peer text, join and leave
 * events here. The interface methods onTouch and onClick do nothing useful (onTouch returns
 * false). All button handling comes from the anonymous listeners that startVideoCalling and
 * startAudioCalling attach.
 */
public class VideoChatActivity extends SuperActivity implements View.OnTouchListener, App.OnReceivedTextListener,View.OnClickListener,AudioManager.OnAudioFocusChangeListener {
    /**
     * Set to this instance in onCreate and cleared in onDestroy, so it is non-null only while a
     * call screen exists.
     */
    public  static  VideoChatActivity videoChatActivity;
    private RelativeLayout video_call_acceptedMenu_controller,video_decline_call;
    private App app;
    private String channelID;
    private Buddy buddy;
    private RelativeLayout callMainConatiner;
    private RoundedImageView audio_pro_pic;
    private BroadcastReceiver customReceiver;
    private Handler handler,timerHandler;
    /**
     * timerRunnable is a one-element array built in updateCallTiming. Cleanup code reads index 0
     * only after checking timerHandler, which that same method assigns.
     */
    private Runnable incomingTimeOutRunnable,timerRunnable[];
    private Vibrator vibrator;
    private ImageView audio_received_image, audio_incomming_image,audio_mute_img;
    private TextView audio_user_name,audio_calling_user_name;
    private Ringtone defaultRingtone;
    /**
     * Wall-clock start of the elapsed-time display, set just before the first timer tick is
     * posted.
     */
    long startTime;
    /**
     * Static, so one AudioManager is shared across instances; the code fetches it only while it is
     * still null.
     */
    private static AudioManager audioManager;
    private RoundedImageView user_img;
    private BottomSheetBehavior bottomSheetBehavior;
    private GestureDetector gestureDetector;
    /**
     * Mode value compared inside stop(): passing it makes stop rejoin instead of finishing. Both
     * calls in this class pass 0, so the finishing branch runs.
     */
    private int CHANGECONFERENCE = 1;
    /**
     * Microphone, camera and phone-state access are requested as one set. Both call types wait
     * until all three are granted, so even an audio call needs the camera permission.
     */
    private String[] PERMISSIONS = {permission.RECORD_AUDIO, permission.CAMERA,permission.READ_PHONE_STATE};
    private static final int PERMISSION_CHECKED = 1;
    /**
     * isVideoCall starts true and is cleared only by the IS_AUDIO_CALL extra. acceptedCall turns
     * true on accept or when a peer joins, and it decides what the end buttons and onDestroy do.
     */
    private boolean isMuteMic = false, isPauseVideo = false, acceptedCall = false,isCallInitializer=false,isVideoCall=true;
    /**
     * Incremented in onPeerJoined and decremented in onPeerLeft; it is only logged.
     */
    private int peerCount = 0;
    /**
     * Static, so it outlives a single activity. startConference skips starting local media while
     * it is true, and only stopLocalMediaAndFinish clears it.
     */
    private static boolean localMediaStarted;
    /**
     * Set only by setupCall. onResume and onPause use app only when it is true, because app is
     * null until setupCall runs.
     */
    private boolean permissionOk = false;
    /**
     * onSpeaker mirrors the speakerphone state that the sound button toggles.
     */
    private boolean onSpeaker=false,isRinging=true;
    private RelativeLayout cut_call_msg;
    Sensor myProximitySensor;
    SensorManager mySensorManager;
    private SensorEventListener proximitySensorEventListener;
    /**
     * Held only while the proximity sensor reports near during audio calls, and set back to null
     * on release.
     */
    private PowerManager.WakeLock proximityWakeLock;
    /**
     * Headset-plug receiver, registered only for video calls; onDestroy unregisters it only when
     * it is non-null.
     */
    private HeadPhoneService receiver;
    private IntentFilter receiverFilter;

    /**
     * On an incoming call fromId is the caller and toId is this user's token. On an outgoing call
     * the two are swapped.
     */
    private String fromId,toId;
    /**
     * Id of the call message from the intent, passed along with every end-call message.
     */
    private String msgID;
    /**
     * Root container of the video layout. The media container is added to it in onResume and
     * removed in onPause.
     */
    private RelativeLayout layout;

    // VIDEO CALL VARIABLES
    ImageView video_close_down_arrow;
    RelativeLayout video_end_call;
    ImageView video_switch_camera_img;
    ImageView video_video_img;
    ImageView video_mute_img;
    RelativeLayout mute_audio_relative;
    RelativeLayout mute_video_relative;
    RelativeLayout video_accept_call;
    private RelativeLayout video_call_receiveMenu_controller;
    TextView video_calling_text;
    TextView video_user_name;


    // AUDIO CALL VARIABLES
    RelativeLayout receive_call;
    RelativeLayout cut_call;
    TextView calling_text;
    RelativeLayout diconnect_call;
    private ImageView sound_img;
    LinearLayout calling_layout, call_picked_layout;

    /**
     * Pauses local media while the device's phone is ringing or in a call, and resumes it on idle.
     * It also sends a text line through app; those two strings are exactly the ones onReceivedText
     * matches.
     */
    private class CallPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            // TelephonyManager uses 0 for idle and positive values for ringing and off-hook. Any
            // incoming or active phone call therefore takes this branch.
            if (state > 0) {
                callStateChanged = true;
                app.writeLine("User put your call on hold");
                CommonUtils.showCenterToast(VideoChatActivity.this,"Call paused.",Toast.LENGTH_LONG);
                if (isVideoCall) {
                    app.pauseLocalAudioVideo();
                } else {
                    app.pauseLocalAudio();
                }
            } else {
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // Resumes only what this listener paused. Android reports the current state as
                    // soon as listen() registers, so without this flag the first idle report would
                    // resume media that was never paused.
                    if (callStateChanged) {
                        callStateChanged = false;
                        app.writeLine("Call Resumed");
                        CommonUtils.showCenterToast(VideoChatActivity.this,"Call Resumed.",Toast.LENGTH_LONG);
                        if (isVideoCall) {
                            app.resumeLocalAudioVideo();
                        } else {
                            app.resumeLocalAudio();
                        }
                    }
                }
            }
        }
    }

    private TelephonyManager telephonyManager;
    private CallPhoneStateListener phoneStateListener = new CallPhoneStateListener();
    private boolean callStateChanged=false;




    /**
     * The order of steps matters. The busy flag and extras come first, then audio routing and
     * ringing, then the layout. The buddy loaded from the extras fills the name and picture views,
     * and the call start methods need those views already bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            PreferenceProvider.initialize(VideoChatActivity.this);
            // Clears any meeting flag, so this screen counts as a one-to-one call.
            PreferenceProvider.removeKey("IS_MEETING");
            // Marks the user as busy for the lifetime of this screen. Every exit path removes it
            // again, including end, decline, peer left, busy and onDestroy.
            PreferenceProvider.save("IS_ON_ANOTHER_CALL","1");

            videoChatActivity=this;

            // Only the presence of the extra is checked, not its value.
            if (getIntent().hasExtra("IS_AUDIO_CALL")) {
                isVideoCall = false;
            }

            // Incoming call: the remote party's details come from the local database, keyed by the
            // caller's id.
            if (getIntent().hasExtra("FROM_BUDDY_ID")) {
                fromId = getIntent().getStringExtra("FROM_BUDDY_ID");
                toId = PreferenceProvider.get("FIREBASE_ID_TOKEN");
                isCallInitializer = false;
                buddy = DatabaseInitializer.getBuddyDetailsFromID(AppDatabase.getAppDatabase(this), fromId);
                msgID = getIntent().getStringExtra("MESSAGE_ID");

            } else if (getIntent().hasExtra("TO_BUDDY_ID")) {
                fromId = PreferenceProvider.get("FIREBASE_ID_TOKEN");
                toId = getIntent().getStringExtra("TO_BUDDY_ID");
                isCallInitializer = true;
                buddy = DatabaseInitializer.getBuddyDetailsFromID(AppDatabase.getAppDatabase(this), toId);
                msgID = getIntent().getStringExtra("MESSAGE_ID");
                // Outgoing call: records the call in Firebase with code 16 for video or 17 for
                // audio. The end-call messages below use the same two codes.
                if (isVideoCall) {
                    FirebaseUpdaterHelper.addAVCallMessages(getIntent().getStringExtra("MESSAGE_ID"), toId, 16, 2);
                } else {
                    FirebaseUpdaterHelper.addAVCallMessages(getIntent().getStringExtra("MESSAGE_ID"), toId, 17, 2);
                }
            }
            // Only a positive timestamp updates the last-read marker. A missing extra defaults to
            // 0 and is skipped.
            if (getIntent().hasExtra("TS") && getIntent().getLongExtra("TS", 0) > 0) {
                FirebaseUpdaterHelper.updateLastReadMsgTS(getIntent().getLongExtra("TS", 0));
            }

            handler = new Handler();
            incomingTimeOutRunnable = new Runnable() {
                @Override
                public void run() {

                }
            };
            if (audioManager == null)
                audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
            // Starts in normal mode with the speaker off. The video and audio branches below then
            // set the speaker for their call type.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
            // Audio focus is requested with this activity as listener. onAudioFocusChange ignores
            // every change, and onDestroy abandons the focus.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            defaultRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE));
            // The callee is alerted according to the ringer mode: silent does nothing, vibrate
            // runs a repeating pattern, and normal plays the incoming tone. The caller always
            // hears the outgoing tone.
            if (!isCallInitializer) {
                int ringerMode = audioManager.getRingerMode();
                switch (ringerMode) {
                    case AudioManager.RINGER_MODE_SILENT:
                        Logger.error("VideoCall", "Silent mode");
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        CommonUtils.stopRingtone();
                        Logger.error("VideoCall", "Vibrate mode");
                        vibrator = CommonUtils.getVibratorInstance(this);
                        handler.postDelayed(incomingTimeOutRunnable, 50000);
                        // The pattern waits 0 ms, then alternates on and off: 800 on, 200 off, 500
                        // on, 200 off, 500 on, 200 off. Repeat index 1 loops back to the 800 ms
                        // pulse, giving a 2400 ms cycle that runs until stopVibrate.
                        vibrator.vibrate(new long[]{0, 800, 200, 500, 200, 500, 200}, 1);
                        isRinging = false;
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        Logger.error("VideoCall", "Normal mode");
                        CommonUtils.playRingtone(this, "incoming_call.mp3");
                        break;
                }
            } else {
                CommonUtils.playRingtone(this, "outgoing_call_sound.wav");
            }
            if (isVideoCall) {
                // Window features must be requested before setContentView, which is why the flags
                // and title settings come before the layout is inflated.
                videoChatActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                getSupportActionBar().hide();
                setContentView(R.layout.activity_video_chat);
                video_close_down_arrow = findViewById(R.id.video_close_down_arrow);
                video_user_name = findViewById(R.id.video_user_name);
                user_img = findViewById(R.id.user_img);
                video_calling_text = findViewById(R.id.video_calling_text);
                video_end_call = findViewById(R.id.video_cut_call);
                video_switch_camera_img = findViewById(R.id.video_switch_camera_img);
                video_video_img = findViewById(R.id.video_video_img);
                video_mute_img = findViewById(R.id.video_mute_img);

                mute_audio_relative = findViewById(R.id.mute_audio_relative);
                mute_video_relative = findViewById(R.id.mute_video_relative);

                video_accept_call = findViewById(R.id.video_accept_call);
                video_call_receiveMenu_controller = findViewById(R.id.video_call_receiveMenu_controller);
                callMainConatiner = findViewById(R.id.callMainConatiner);

                video_call_acceptedMenu_controller = findViewById(R.id.video_call_acceptedMenu_controller);
                // The bottom sheet holds the in-call controls. Expanding it shows them, and
                // collapsing it hides them behind the video.
                bottomSheetBehavior = BottomSheetBehavior.from(video_call_acceptedMenu_controller);

                video_decline_call = findViewById(R.id.video_decline_call);

                video_user_name.setText(buddy.getName());
                video_calling_text.setText("calling");
                CommonUtils.glideImageUsingURL(getApplicationContext(), buddy.getDp(), user_img, R.drawable.profile);
                layout = findViewById(R.id.container);
                layout.getRootView().setBackgroundColor(getResources().getColor(android.R.color.white));
                // When permissions are missing, the call does not start here.
                // onRequestPermissionsResult starts the call after the user grants them.
                if (!CommonUtils.checkPermission(this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_CHECKED);
                    permissionOk = false;
                } else {
                    // Video calls start on the loudspeaker.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    onSpeaker = true;
                    startVideoCalling();

                }
                // The caller skips the accept and decline menu and sees the in-call controls right
                // away.
                if (isCallInitializer) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    video_call_receiveMenu_controller.setVisibility(View.GONE);
                }
                receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
                receiver = new HeadPhoneService();
                registerReceiver(receiver, receiverFilter);
            } else {
                setContentView(R.layout.activity_audio_chat);
                getSupportActionBar().hide();
                // The code treats a reading of exactly 0 as near, and takes the screen-off wake
                // lock. Any other reading releases it, so the screen goes dark against the ear
                // during audio calls.
                proximitySensorEventListener = new SensorEventListener() {

                    @Override
                    public void onSensorChanged(SensorEvent event) {

                        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                            if (event.values[0] == 0) {
                                enableProximityWakeLock();
                            } else {
                                disableProximityWakeLock();
                            }
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {

                    }
                };
                mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                myProximitySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                // Devices without a proximity sensor return null here, and no listener is
                // registered.
                if (myProximitySensor != null) {
                    mySensorManager.registerListener(proximitySensorEventListener, myProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
                receive_call = findViewById(R.id.receive_call);
                cut_call = findViewById(R.id.cut_call);
                calling_layout = findViewById(R.id.calling_layout);
                call_picked_layout = findViewById(R.id.call_picked_layout);
                calling_text = findViewById(R.id.calling_text);
                diconnect_call = findViewById(R.id.diconnect_call);
                sound_img = findViewById(R.id.sound_img);
                audio_user_name = findViewById(R.id.user_name);
                audio_received_image = findViewById(R.id.received_image);
                audio_pro_pic = findViewById(R.id.pro_pic);
                audio_calling_user_name = findViewById(R.id.calling_user_name);
                audio_incomming_image = findViewById(R.id.incomming_image);
                audio_mute_img = findViewById(R.id.mute_img);
                cut_call_msg = findViewById(R.id.cut_call_msg);

                // The caller goes straight to the in-call layout. The callee sees the incoming
                // layout with the receive button.
                if (isCallInitializer) {
                    calling_layout.setVisibility(View.GONE);
                    call_picked_layout.setVisibility(View.VISIBLE);
                    audio_user_name.setText(buddy.getName());
                    CommonUtils.glideImageUsingURL(getApplicationContext(), buddy.getDp(), audio_received_image, R.drawable.profile);
                } else {
                    calling_layout.setVisibility(View.VISIBLE);
                    call_picked_layout.setVisibility(View.GONE);
                    CommonUtils.glideImageUsingURL(getApplicationContext(), buddy.getDp(), audio_incomming_image, R.drawable.profile);
                    CommonUtils.glideImageUsingURL(getApplicationContext(), buddy.getDp(), audio_pro_pic, R.drawable.profile);
                    audio_calling_user_name.setText(buddy.getName());
                }
                if (!CommonUtils.checkPermission(this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_CHECKED);
                    permissionOk = false;
                } else {
                    if (audioManager == null) {
                        Logger.error("Audio manger null ");
                        audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
                    }
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    onSpeaker = false;
                    // The speaker is turned off after setup, so audio calls begin on the earpiece.
                    startAudioCalling();
                    audioManager.setSpeakerphoneOn(false);
                }
            }
            // Registered for both call types; onDestroy stops it with LISTEN_NONE.
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }


    /**
     * Shared by both call types and by the permission callback. It marks permissions as handled,
     * takes the instance from App.getInstance, and sets it up with this user's name, SFU mode and
     * the channel id from the intent. If CALLING_CHANNEL_ID is absent, channelID keeps its current
     * value, which is null on a fresh screen. The media container is built once and reused.
     */
    private void setupCall() {
        permissionOk = true;
        app = App.getInstance(this);
        if (getIntent().hasExtra("CALLING_CHANNEL_ID")) {
            channelID = getIntent().getStringExtra("CALLING_CHANNEL_ID");
        }
        app.setUserName(PreferenceProvider.get("NAME"));
        app.setMode(App.Modes.Sfu);
        app.setChannelId(channelID);
        if (container == null) {
            container = new RelativeLayout(getApplicationContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(params);
        }
    }

    /**
     * Sets App to send and receive audio only, then wires the audio layout's buttons. The caller
     * joins at the end of this method; the callee joins only from the receive button.
     */
    private void startAudioCalling() {
        setupCall();
        app.setAudioOnly(true);
        app.setReceiveOnly(false);
        receive_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting stops ringing, swaps to the in-call layout, joins the conference if
                // this side is the callee, and starts the elapsed-time display.
                stopHandlerRingtone();
                calling_layout.setVisibility(View.GONE);
                call_picked_layout.setVisibility(View.VISIBLE);
                audio_user_name.setText(buddy.getName());
                CommonUtils.glideImageUsingURL(getApplicationContext(), buddy.getDp(), audio_received_image, R.drawable.profile);
                if (!isCallInitializer) {
                    startConference();
                }
                acceptedCall = true;
                updateCallTiming();
            }
        });
        sound_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!onSpeaker) {
                    audioManager.setSpeakerphoneOn(true);
                    sound_img.setBackground(getResources().getDrawable(R.drawable.circle_transparent_white));
                    onSpeaker = true;
                } else {
                    audioManager.setSpeakerphoneOn(false);
                    onSpeaker = false;
                    sound_img.setBackground(null);
                }
            }
        });
        // Ends an accepted audio call by sending end code 17, 2 to fromId and finishing. onDestroy
        // then leaves the channel because the call was accepted.
        diconnect_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The unique id is the current time in milliseconds, a dash, then this user's
                // token.
                String uniqueId = System.currentTimeMillis() + "-" + PreferenceProvider.get("FIREBASE_ID_TOKEN");
                FirebaseUpdaterHelper.sendEndAudioVideocallMessage(fromId, channelID, 17, 2, uniqueId, msgID);
                finish();
            }
        });
        // Like the disconnect button, but it sends 17 with 4 instead of 2.
        cut_call_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uniqueId = System.currentTimeMillis() + "-" + PreferenceProvider.get("FIREBASE_ID_TOKEN");
                FirebaseUpdaterHelper.sendEndAudioVideocallMessage(fromId, channelID, 17, 4, uniqueId, msgID);
                finish();
            }
        });
        // Stops the timer first. An accepted call simply finishes, and onDestroy leaves the
        // channel. An unanswered caller first sends end code 17, 4 to the callee in toId. For a
        // callee who has not accepted, the tap only stops the timer.
        cut_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timerHandler != null) {
                    timerHandler.removeCallbacks(timerRunnable[0]);
                }
                if (acceptedCall) {
                    finish();
                } else if (isCallInitializer) {
                    String uniqueId = System.currentTimeMillis() + "-" + PreferenceProvider.get("FIREBASE_ID_TOKEN");
                    FirebaseUpdaterHelper.sendEndAudioVideocallMessage(toId, channelID, 17, 4, uniqueId, msgID);
                    finish();

                }
            }
        });
        // Toggles the microphone through App. The highlighted background and isMuteMic stay in
        // step with the paused state.
        audio_mute_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMuteMic) {
                    CommonUtils.showCenterToast(getApplicationContext(), "Audio Resumed", Toast.LENGTH_SHORT);
                    audio_mute_img.setBackground(null);
                    app.resumeLocalAudio();
                    isMuteMic = false;
                } else {
                    CommonUtils.showCenterToast(getApplicationContext(), "Audio Muted", Toast.LENGTH_SHORT);
                    audio_mute_img.setBackground(getResources().getDrawable(R.drawable.circle_transparent_white));
                    app.pauseLocalAudio();
                    isMuteMic = true;
                }
            }
        });
        // The caller joins as soon as the buttons are wired.
        if (isCallInitializer) {
            startConference();
        }
    }


    /**
     * Restarts the elapsed-time display. It removes any earlier tick, creates a fresh handler and
     * runnable, and posts the first tick at once. Only audio paths call it, since calling_text is
     * bound only in the audio layout. Example: 125 s prints 02:05. For 3725 s, minute is 62, so
     * the hours branch prints 01:02:05.
     */
    private void updateCallTiming() {
        if (timerHandler != null)
            timerHandler.removeCallbacks(timerRunnable[0]);
        timerHandler = new Handler();
        timerRunnable = new Runnable[1];
        startTime = 0;
        timerRunnable[0] = new Runnable() {
            @Override
            public void run() {
                // Calculate our timer
                int secondsCount = (int) ((System.currentTimeMillis() - startTime) / 1000);

                int minute = secondsCount / 60;
                int second = secondsCount % 60;

                // Hours appear only once the minute count passes 59; the minutes are then shown
                // modulo 60.
                if (minute > 59) {
                    int hour = minute / 60;
                    calling_text.setText(String.format("%02d:%02d:%02d", hour, minute % 60, second));
                } else {
                    calling_text.setText(String.format("%02d:%02d", minute, second));
                }
                // The label is refreshed once a second.
                timerHandler.postDelayed(this, 1000);
            }
        };
        startTime = System.currentTimeMillis();
        timerHandler.postDelayed(timerRunnable[0], 0);
    }

    /**
     * Sets App to send and receive audio and video. The caller joins before the buttons are wired;
     * the callee joins from the accept button.
     */
    private void startVideoCalling() {
        setupCall();
        app.setAudioOnly(false);
        app.setReceiveOnly(false);
        if (isCallInitializer) {
            startConference();
        }
        video_accept_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting stops ringing, joins the conference if this side is the callee, hides
                // the incoming overlay and shows the in-call controls.
                stopHandlerRingtone();
                if (!isCallInitializer) {
                    startConference();
                }
                acceptedCall = true;
                callMainConatiner.setVisibility(View.GONE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Finishes without sending any message. onDestroy leaves the channel only if the call was
        // accepted or placed from here.
        video_close_down_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only a caller whose call was never answered sends the end message, 16 and 2, to the
        // callee in toId. In every other case finishing is enough, and onDestroy does the leaving.
        video_end_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceProvider.removeKey("IS_ON_ANOTHER_CALL");
                if (!acceptedCall && isCallInitializer) {
                    String uniqueId = System.currentTimeMillis() + "-" + PreferenceProvider.get("FIREBASE_ID_TOKEN");
                    FirebaseUpdaterHelper.sendEndAudioVideocallMessage(toId, channelID, 16, 2, uniqueId, msgID);
                }
                finish();
            }
        });
        video_switch_camera_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the next camera that App knows about.
                app.useNextVideoDevice();
            }
        });

        // Pauses or resumes only the outgoing video and leaves audio running. The highlight is
        // drawn on mute_video_relative.
        video_video_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPauseVideo) {
                    CommonUtils.showCenterToast(getApplicationContext(), "Video Resumed", Toast.LENGTH_SHORT);
                    mute_video_relative.setBackground(null);
                    app.resumeLocalVideoOnly();
                    isPauseVideo = false;
                } else {
                    CommonUtils.showCenterToast(getApplicationContext(), "Video Paused", Toast.LENGTH_SHORT);
                    mute_video_relative.setBackground(getResources().getDrawable(R.drawable.circle_transparent_white));
                    app.pauseLocalVideoOnly();
                    isPauseVideo = true;
                }
            }
        });
        // Same toggle as the audio layout's mute button, but without a toast.
        mute_audio_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMuteMic) {
                    mute_audio_relative.setBackground(null);
                    app.resumeLocalAudio();
                    isMuteMic = false;
                } else {
                    mute_audio_relative.setBackground(getResources().getDrawable(R.drawable.circle_transparent_white));
                    app.pauseLocalAudio();
                    isMuteMic = true;
                }
            }
        });
        // The callee declines by sending 16, 2 to the caller in fromId. The busy flag is cleared
        // before finishing.
        video_decline_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceProvider.removeKey("IS_ON_ANOTHER_CALL");
                String uniqueId = System.currentTimeMillis() + "-" + PreferenceProvider.get("FIREBASE_ID_TOKEN");
                FirebaseUpdaterHelper.sendEndAudioVideocallMessage(fromId, channelID, 16, 2, uniqueId, msgID);
                finish();
            }
        });

        // Tapping the video area shows or hides the in-call controls, but only after the call is
        // accepted. Before that, taps do nothing.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED && acceptedCall) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    });
                } else {
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && acceptedCall) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        });
                    }
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Stops any ringing or vibration when the screen leaves the foreground.
     */
    @Override
    protected void onStop() {
        Logger.error("on stoppppppppppppppppppp");
        super.onStop();
        stopHandlerRingtone();
    }

    /**
     * Called from both accept buttons, onPeerJoined and onStop. Passing null removes every pending
     * message on handler. The default ringtone is stopped when one was obtained. The shared
     * ringtone and the vibration are stopped every time.
     */
    private void stopHandlerRingtone() {
        if (handler != null && incomingTimeOutRunnable != null) {
            handler.removeCallbacks(incomingTimeOutRunnable);
            handler.removeCallbacksAndMessages(null);
        }
        if (defaultRingtone != null) {
            defaultRingtone.stop();
        } else {
            CommonUtils.stopRingtone();
        }
        CommonUtils.stopRingtone();
        CommonUtils.stopVibrate(getApplicationContext());
    }


    /**
     * The receiving side of CallPhoneStateListener. The two exact strings it sends pause or resume
     * this side's local media. Every text, matched or not, is shown as a toast.
     */
    @Override
    public void onReceivedText(String peerId, String text) {
        Logger.error("VideoChat on peer onReceivedText " + peerId + " " + text);
        if (text.equals("User put your call on hold")) {
            if (isVideoCall) {
                app.pauseLocalAudioVideo();
            } else {
                app.pauseLocalAudio();
            }
        } else {
            if (text.equals("Call Resumed")) {
                if (isVideoCall) {
                    app.resumeLocalAudioVideo();
                } else {
                    app.resumeLocalAudio();
                }
            }
        }
        CommonUtils.showCenterToast(getApplicationContext(), text, Toast.LENGTH_LONG);
    }

    /**
     * The first join marks the call as accepted and stops ringing on the caller's side. UI changes
     * go through runOnUiThread. Video hides the incoming overlay and shows the controls, and audio
     * starts the elapsed-time display.
     */
    @Override
    public void onPeerJoined(String peerId) {
        Logger.error("VideoChat on peer join " + peerId);
        stopHandlerRingtone();
        peerCount = peerCount + 1;
        acceptedCall = true;
        if (isVideoCall) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callMainConatiner.setVisibility(View.GONE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    acceptedCall = true;
                    updateCallTiming();
                }
            });
        }
    }

    /**
     * Any peer leaving ends the call for this side. It clears the busy flag, leaves the channel
     * through stop(0) and finishes.
     */
    @Override
    public void onPeerLeft(String peerId) {
        peerCount = peerCount - 1;
        Logger.error("VideoChat on peer left " + peerId + " " + peerCount);
        PreferenceProvider.removeKey("IS_ON_ANOTHER_CALL");
        stop(0);
        finish();
    }

    /**
     * Runs only after setupCall. For video it re-attaches the media container; then it resumes
     * local media and waits on the returned future before returning.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (permissionOk) {
            if (isVideoCall) {
                if (container != null) {
                    layout.addView(container);
                }
                app.resumeLocalAudioVideo().waitForResult();
            } else {
                app.resumeLocalAudio().waitForResult();
            }
        }
    }

    /**
     * Only video calls pause in the background. Audio calls keep sending while another screen is
     * in front.
     */
    @Override
    protected void onPause() {
        if (permissionOk && isVideoCall) {
            app.pauseLocalAudioVideo().waitForResult();
            if (container != null) {
                layout.removeView(container);
            }
        }
        super.onPause();
    }

    /**
     * Local media is started once and tracked by the static flag. Joining is chained onto it, and
     * when media is already running the join happens directly. A failure in either step is logged
     * and shown in a dialog.
     */
    private void startConference() {
        if (!localMediaStarted) {
            app.startLocalMedia(this).then(new IFunction1<LocalMedia, Future<Channel[]>>() {
                public Future<Channel[]> invoke(LocalMedia MediaConnection) {
                    localMediaStarted = true;
                    if (!isVideoCall) {
                        // Once media is running, audio calls are routed back to the earpiece.
                        audioManager.setSpeakerphoneOn(false);
                    }
                    return app.joinAsync(VideoChatActivity.this).fail(new IAction1<Exception>() {
                        public void invoke(Exception ex) {
                            Log.error("Could not join conference.", ex);
                            alert("%s", ex.getMessage());
                        }
                    });
                }
            }).fail(new IAction1<Exception>() {
                public void invoke(Exception ex) {
                    Log.error("Could not start local media", ex);
                    alert("%s", ex.getMessage());
                }
            });
        } else {
            app.joinAsync(this);
        }
    }

    /**
     * Formats the message and shows it in a dialog on the UI thread. Nothing is shown if the
     * activity is finishing. The OK button only dismisses the dialog.
     */
    public void alert(String message, Object... args) {
        final String text = String.format(message, args);

        if (!VideoChatActivity.this.isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder((Activity) VideoChatActivity.this);

                    alert.setMessage(text);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

                    alert.show();
                }
            });
        }
    }


    /**
     * Leaves the channel only when the call was accepted or placed from here, since an unanswered
     * callee never joined. After that it undoes each registration made in onCreate and restores
     * normal audio mode, unmuted mic and released focus.
     */
    @Override
    protected void onDestroy() {
        Logger.error("on destroyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyy");
        super.onDestroy();
        PreferenceProvider.removeKey("IS_ON_ANOTHER_CALL");
        videoChatActivity = null;
        if ((acceptedCall || isCallInitializer) && app != null) {
            stop(0);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (!isVideoCall) {
            if (mySensorManager != null) {
                Logger.error("unregister sensonrrrrrrr");
                mySensorManager.unregisterListener(proximitySensorEventListener);
            }
            disableProximityWakeLock();
        }
        // timerHandler is non-null only if updateCallTiming ran, so index 0 of the array exists
        // here.
        if(timerHandler!=null)
            timerHandler.removeCallbacks(timerRunnable[0]);
        if (telephonyManager == null) {
            Logger.error("manager null");
            // Fetched again if needed, so listen(LISTEN_NONE) can unregister the phone-state
            // listener.
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if(audioManager==null){
            audioManager=(AudioManager) getSystemService(AUDIO_SERVICE);
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
        audioManager.abandonAudioFocus(this);
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    /**
     * Leaves the channel first. With CHANGECONFERENCE it rejoins through startConference.
     * Otherwise it stops local media and finishes if media was started, or just finishes. A
     * failure to leave shows a dialog and does not finish.
     */
    private void stop(final int changeConferences) {
        app
                .leaveAsync()
                .then(new IAction1<Object>() {
                    public void invoke(Object result) {
                        if (changeConferences != CHANGECONFERENCE) {
                            if (localMediaStarted) {
                                stopLocalMediaAndFinish();
                            } else {
                                finish();
                            }
                        } else {
                            startConference();
                        }
                    }
                }).fail(new IAction1<Exception>() {
            public void invoke(Exception ex) {
                Logger.error("Could not leave conference" + ex);
                alert("%s", ex.getMessage());
            }
        });
    }

    private void stopLocalMediaAndFinish() {
        // Clears the static flag only after the stop succeeds, so the next startConference starts
        // media again.
        app.stopLocalMedia().then(new IAction1<LocalMedia>() {
            public void invoke(LocalMedia result) {
                localMediaStarted = false;
                finish();
            }
        }).fail(new IAction1<Exception>() {
            public void invoke(Exception ex) {
                Log.error("Could not stop local media", ex);
                alert("%s", ex.getMessage());
            }
        });
    }

    /**
     * The back key is consumed so the call cannot be left without the end-call handling. Every
     * other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtils.showCenterToast(this, "Please use End call to leave this screen.", Toast.LENGTH_LONG);

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Re-checks all three permissions instead of reading grantResults. If they are granted, it
     * starts the call type chosen in onCreate; otherwise it closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CHECKED:
                if (CommonUtils.checkPermission(this, PERMISSIONS)) {
                    Logger.error("Allowed All Permission");
                    if (isVideoCall) {
                        startVideoCalling();
                    } else {
                        startAudioCalling();
                    }
                } else {
                    Logger.error("Not allowing any permission");
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Acts only when the busy notice matches this screen's channel. It clears the busy flag, stops
     * the tone, shows the busy text, and finishes after 2 seconds. The timer cancels itself on its
     * first run, so the 2-second repeat never fires again.
     */
    public void updateUserBusyMessage(final boolean isVideoCall, String busyChannelId) {
        if (busyChannelId.equals(channelID)) {
            PreferenceProvider.removeKey("IS_ON_ANOTHER_CALL");
            CommonUtils.stopRingtone();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVideoCall) {
                        video_calling_text.setText("User is Busy");
                        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    } else {
                        calling_text.setText("User is busy on another call");
                    }
                }
            });
            Timer timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    timer.cancel();
                }
            }, 2 * 1000, 2 * 1000);
        }
    }

    /**
     * Returns early when the lock is already held, so repeated near readings do not create more
     * locks. The proximity screen-off lock turns the display off while something is near.
     */
    public void enableProximityWakeLock() {
        if (proximityWakeLock != null) {
            return;
        }

        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        proximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        proximityWakeLock.acquire();
    }

    /**
     * Releases the lock and clears the field, so the next near reading creates a new one. Calling
     * it with no lock held does nothing.
     */
    public void disableProximityWakeLock() {
        if (proximityWakeLock == null) {
            return;
        }
        proximityWakeLock.release();
        proximityWakeLock = null;
    }

}
