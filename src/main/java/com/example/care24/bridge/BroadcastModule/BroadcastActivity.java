/*
 * Runs a live broadcast screen on top of a LiveSwitch conference held by the App singleton:
 * onCreate reads the channel, names, event and role extras, configures App, starts local media and
 * joins through startVideo, and starts a session countdown. Control and chat travel as JSON lines
 * written with app.writeLine and come back through onReceivedText, which routes host commands
 * addressed to this user to handleAdminMessages and everything else to handleControlMessages. Role
 * changes go through stop(mode), which leaves the conference, stops local media, and then either
 * finishes or restarts media in the other role and rebuilds the menus with setupAllMenus. Flags
 * such as AM_I_BROADSTER, I_AM_HOST, isSpeaker, isAudio and isVideo, plus the static
 * localMediaStarted, decide which menus show and how each incoming message is answered. Presence
 * checks send a probe, collect the replies into fields, and read the result after a fixed delay.
 */
package com.example.care24.bridge.BroadcastModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Interfaces.LiveswitchMedia;
import com.example.care24.bridge.Pojo.BroadcastMessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.Retro.RetroCallBacks;
import com.example.care24.bridge.Retro.RetroHelper;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.liveswitch.App;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.URLHelper;
import com.github.clans.fab.FloatingActionButton;

import fm.liveswitch.Channel;
import fm.liveswitch.Future;
import fm.liveswitch.IAction1;
import fm.liveswitch.IFunction1;
import fm.liveswitch.LocalMedia;
import fm.liveswitch.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own touch, click and App text listener: setupAllMenus registers this
 * instance on each menu row, and onClick tells them apart by view id.
 */
public class BroadcastActivity extends LiveswitchMedia implements View.OnTouchListener, App.OnReceivedTextListener,View.OnClickListener {

    /**
     * Assigned to the instance being created at the start of onCreate; being static, it is shared
     * by all instances and holds the most recent one.
     */
    public static BroadcastActivity broadcastActivity;
    /**
     * Guards startVideo so local media is started once per session; stop clears it. Being static,
     * its value outlives a single activity instance.
     */
    private static boolean localMediaStarted;
    /**
     * Cached lazily in setupAllMenus and onDestroy; setupAllMenus switches it to communication
     * mode with the speakerphone on, and onDestroy switches it back.
     */
    private static AudioManager audioManager;
    /**
     * App singleton that owns the conference connection, local media and the text channel; every
     * media and messaging call in this class goes through it.
     */
    private App app;
    private RelativeLayout layout, bottomMenus;
    private RelativeLayout relativeEnd, relativeLeave, relativeViwer, relativeAudio, relativeVideo, relativeSpeaker, relativeSwitchMode, relativeBroadcaster,relativeTimer;
    private ImageView iv1, iv2, showHideBtn, viewerCountImg;
    private FloatingActionButton fabStartBroadcasting, fabAudioControl, fabVideoControl, fabLeaveBroadcast, fabEndBroadcast, fabStartViewer, fabRemoveSpeaker;
    private GestureDetector gestureDetector;
    private Dialog maindialog;
    /**
     * Filled by handleControlMessages from JINDA_HU and ALIVE_VIEWER replies; onClick clears it
     * before each speaker or viewer probe and reads it after the wait.
     */
    private ArrayList<ActiveSpeakers> liveSpeakerList;
    private RecyclerView speakerrecyclerView;
    private ActiveSpeakerAdapter activeSpeakerAdapter;
    private String name, hostname;
    private String channel, event_id;
    /**
     * Taken from the intent; zero blocks switching to viewer mode, skips the speaker probe, and
     * makes the END_CALL dialog offer CANCEL instead of LEAVE.
     */
    private int speaker_count;
    private LinearLayoutManager mLayoutManager, speakerLayoutManager;
    /**
     * Contact numbers already added to liveSpeakerList, so a second reply from the same number
     * within one probe is dropped.
     */
    private ArrayList<String> addedSpeaker;
    private MessageListAdapter adpater;
    private RecyclerView messageRecycler;
    private RelativeLayout messagingContainer, messagingContainerRecyler,editMessageRealative;

    private ImageView buttonMute;
    private ImageButton buttonSendMessage;
    private Dialog acceptMicdialog;
    private EditText editTextChatMessage;
    /**
     * 1 while this device publishes media, 0 while it only receives; set from the isBroadcaster
     * extra and switched by the delayed restarts in stop(1) and stop(2).
     */
    private int AM_I_BROADSTER;
    private CountDownTimer countDownTimer;
    /**
     * Session length in minutes: it sizes the countdown and is decremented once a minute by
     * updateTimer, which writes the new value through FirebaseUpdaterHelper.
     */
    private int remaining_time;
    private TextView txttimer;
    private IntentFilter receiverFilter;
    private TelephonyManager telephonyManager;
    /**
     * Created with the field so the same object is handed to listen with LISTEN_CALL_STATE in
     * onCreate and with LISTEN_NONE in onDestroy; unregistering works on that object.
     */
    private MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();
    /**
     * Set when a call starts, so a later idle state resumes media only if this listener paused it.
     */
    private boolean callStateChanged;
    private HeadPhoneReceiver receiver;


    private Handler handler;
    private JSONObject sendMessageJson;
    private ArrayList<BroadcastMessagePojo> messagePojoArrayList;
    /**
     * Values written as current_mode in sendAliveMessage and passed to ActiveSpeakerAdapter to
     * tell which list it shows: VIEWER "0", SPEAKER "1", HOST "2".
     */
    private static String VIEWER = "0";
    private static String SPEAKER = "1";
    private static String HOST = "2";
    /**
     * Reset to false before a CHECK_ALIVE_BROADCASTER probe, set to true when an ALIVE_BROADCASTER
     * reply addressed to this user arrives, and read three seconds later by checkAliveBroadcaster.
     */
    private boolean liveBroadcasterList = false;
    private boolean I_AM_HOST = false;
    /**
     * Set when no other broadcaster answered the probe; the END_CALL dialog then shows CANCEL, and
     * its cancel button does not probe again. Cleared by that cancel button.
     */
    private boolean endBroadcastingForce = false;
    private boolean isAllowBroadcasting = false;
    /**
     * Set in the countdown's onFinish so endBroadcastAjax also sends timeup=1.
     */
    private boolean timeup = false;
    /**
     * Whether the chat list is expanded; showHideBtn flips it together with the list visibility
     * and arrow icon.
     */
    private boolean showMessage = true;
    private boolean audioSpeaker = true;
    /**
     * "1" marks a speaker and "0" a plain viewer; it changes which menus show and which probes
     * this device answers while in receive-only mode.
     */
    private String isSpeaker = "0";

    /**
     * Two-digit hours, minutes and seconds, for example 01:02:05.
     */
    private static final String FORMAT = "%02d:%02d:%02d";
    private boolean isAudio, isVideo;
    private Timer timer;
    /**
     * Keeps the under-five-minutes toast to one showing per countdown.
     */
    boolean showedAlert = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceProvider.initialize(this);
        // requestWindowFeature has to run before setContentView, which comes further down, or the
        // platform rejects it.
        broadcastActivity = this;
        broadcastActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // FLAG_SECURE stops the window from appearing in screenshots or on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            PreferenceProvider.removeKey("IS_MEETING");

        // Local audio and video start switched on; the mute and pause actions clear these flags
        // and tint iv1 and iv2 red.
        isAudio = true;
        isVideo = true;
        // The identity extras are read only when "channel" is present. The host role is decided by
        // comparing display names: hostname equal to name sets I_AM_HOST, which makes
        // setupAllMenus show End instead of Leave.
        if (getIntent().hasExtra("channel")) {
            channel = getIntent().getStringExtra("channel");
            name = getIntent().getStringExtra("name");
            hostname = getIntent().getStringExtra("hostname");
            event_id = getIntent().getStringExtra("event_id");
            if (hostname.equals(name)) {
                I_AM_HOST = true;
            }
        }
        // Minutes, turned into milliseconds for the countdown; for example 30 gives 1,800,000 ms.
        if(getIntent().hasExtra("remaining_time")){
            remaining_time = getIntent().getIntExtra("remaining_time",0);
        }
        if(getIntent().hasExtra("speaker_count")){
            speaker_count = getIntent().getIntExtra("speaker_count",0);
        }
        getSupportActionBar().hide();
        setContentView(R.layout.activity_broadcast_chat);
        // Channel and mode are set on App before startVideo further down, which joins using these
        // settings.
        app = App.getInstance(this);
        app.setChannelId(channel);
        app.setMode(App.Modes.values()[1]);

        liveSpeakerList = new ArrayList<>();
        addedSpeaker = new ArrayList<>();
        acceptMicdialog = new Dialog(this);

        // Created before the role check so that updateTimer, which first cancels the current
        // timer, has an object to cancel.
        timer = new Timer();

        messagePojoArrayList = new ArrayList<>();
        app.setAudioOnly(false);
        // A broadcaster publishes (receive-only off) and starts the per-minute server timer; a
        // viewer joins receive-only. Without the extra, neither branch runs and AM_I_BROADSTER
        // keeps its default 0.
        if (getIntent().hasExtra("isBroadcaster")) {
            if (getIntent().getBooleanExtra("isBroadcaster", false)) {
                app.setReceiveOnly(false);
                app.setUserName(name);
                AM_I_BROADSTER = 1;
                updateTimer();
            } else {
                app.setReceiveOnly(true);
                app.setUserName(name);
                AM_I_BROADSTER = 0;
            }
        }

        // Replaced only by a non-null extra, so the default "0" (plain viewer) stays otherwise.
        if (getIntent().hasExtra("isSpeaker")) {
            if (getIntent().getStringExtra("isSpeaker")!=null) {
                isSpeaker = getIntent().getStringExtra("isSpeaker");
            }
        }


        layout = (RelativeLayout) findViewById(R.id.container);
        layout.getRootView().setBackgroundColor(getResources().getColor(android.R.color.white));
        txttimer = (TextView)findViewById(R.id.txtTimer);
        // onDown returns true so the detector keeps receiving the rest of the gesture; a double
        // tap moves App to the next video device.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                app.useNextVideoDevice();
                return true;
            }
        });

        // Shared loading dialog filled by CommonUtils.loadingAlert during the probes and the
        // end-call step.
        maindialog = new Dialog(this);

        // Must run after the role flags above are set, because it reads I_AM_HOST, AM_I_BROADSTER
        // and isSpeaker to choose what is visible.
        setupAllMenus();

        // When the inherited container view is null, a full-size RelativeLayout is made; onResume
        // adds it to layout and onPause removes it again.
        if (container == null) {
            container = new RelativeLayout(getApplicationContext());
            container.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
        }

        // Starts local media and then joins the conference; the call returns before either step
        // completes.
        startVideo();
        Typeface counter_font = Typeface.createFromAsset(getAssets(), "fonts/digitalseven.ttf");
        txttimer.setTypeface(counter_font);
        // The countdown runs for every role; when it ends, onFinish sends END_CALL and closes the
        // screen.
        setupTimer(TimeUnit.MINUTES.toMillis(remaining_time));
        viewerCountImg = (ImageView)findViewById(R.id.viewerCountImg);

        // The headset receiver is unregistered in onDestroy; HeadPhoneReceiver gets this activity
        // as its context.
        receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        receiver = new HeadPhoneReceiver(this);
        registerReceiver(receiver, receiverFilter);

        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // Phone calls pause and resume local media through MyPhoneStateListener until onDestroy
        // stops listening.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * Called from onCreate and again after each role switch in stop. Each call looks the views up
     * again, resets audio routing, re-registers listeners (replacing earlier ones) and sets
     * visibility from the role flags. A view that a branch does not touch keeps the visibility set
     * by an earlier call.
     */
    private void setupAllMenus() {

        relativeEnd = (RelativeLayout) findViewById(R.id.relativeEnd);
        relativeLeave = (RelativeLayout) findViewById(R.id.relativeLeave);
        relativeViwer = (RelativeLayout) findViewById(R.id.relativeViwer);
        relativeTimer = (RelativeLayout) findViewById(R.id.relativeTimer);
        bottomMenus = (RelativeLayout) findViewById(R.id.bottomMenus);
        relativeAudio = (RelativeLayout) findViewById(R.id.relativeAudio);
        relativeVideo = (RelativeLayout) findViewById(R.id.relativeVideo);
        relativeSpeaker = (RelativeLayout) findViewById(R.id.relativeSpeaker);
        relativeSwitchMode = (RelativeLayout) findViewById(R.id.relativeSwitchMode);
        relativeBroadcaster = (RelativeLayout) findViewById(R.id.relativeBroadcaster);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);

        fabStartBroadcasting = (FloatingActionButton) findViewById(R.id.fabStartBroadcasting);

        messagingContainer = (RelativeLayout) findViewById(R.id.messagingContainer);
        // The chat panel starts hidden and is shown further down for plain viewers; showHideBtn
        // stays hidden until updateMessage has at least one message.
        messagingContainer.setVisibility(View.GONE);
        buttonSendMessage = (ImageButton) findViewById(R.id.buttonSendMessage);
        editTextChatMessage = (EditText) findViewById(R.id.editTextChatMessage);
        editMessageRealative = (RelativeLayout) findViewById(R.id.editMessageRealative);
        showHideBtn = (ImageView) findViewById(R.id.showHideBtn);
        showHideBtn.setVisibility(View.GONE);
        messageRecycler = (RecyclerView) findViewById(R.id.messageRecycler);


        // Communication mode with the speakerphone on routes call audio to the loudspeaker;
        // onDestroy restores normal mode and turns the speakerphone off. Volume keys adjust
        // STREAM_MUSIC.
        if (audioManager == null) {
            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        relativeAudio.setOnClickListener(this);
        relativeVideo.setOnClickListener(this);
        relativeSpeaker.setOnClickListener(this);
        relativeSwitchMode.setOnClickListener(this);
        relativeViwer.setOnClickListener(this);
        relativeEnd.setOnClickListener(this);
        relativeLeave.setOnClickListener(this);
        relativeBroadcaster.setOnClickListener(this);

        // First pass by host role: a non-host gets Leave only; the host gets End, the viewer list,
        // the timer and the bottom menus. The two branches together cover both values.
        if (!I_AM_HOST) {
            relativeEnd.setVisibility(View.GONE);
            relativeLeave.setVisibility(View.VISIBLE);
            relativeViwer.setVisibility(View.GONE);
            bottomMenus.setVisibility(View.GONE);
        } else if (I_AM_HOST) {
            relativeEnd.setVisibility(View.VISIBLE);
            relativeLeave.setVisibility(View.GONE);
            relativeViwer.setVisibility(View.VISIBLE);
            relativeTimer.setVisibility(View.VISIBLE);
            bottomMenus.setVisibility(View.VISIBLE);
        }

        // Second pass by media role overrides the first. Example, a host joining receive-only as a
        // plain viewer: End is hidden and Leave shown, then the I_AM_HOST block restores End,
        // hides the bottom menus and shows the Broadcaster toggle, and isSpeaker "0" reveals the
        // chat panel.
        if (AM_I_BROADSTER == 1) {
            // A broadcaster whose isSpeaker is anything but "0" has the Broadcaster toggle hidden.
            if (!isSpeaker.equals("0")) {
                relativeBroadcaster.setVisibility(View.GONE);
            }
            bottomMenus.setVisibility(View.VISIBLE);
        } else if (AM_I_BROADSTER == 0) {
            relativeEnd.setVisibility(View.GONE);
            relativeLeave.setVisibility(View.VISIBLE);
            if (isSpeaker.equals("1")){
                relativeBroadcaster.setVisibility(View.VISIBLE);
            }
            if (I_AM_HOST) {
                relativeEnd.setVisibility(View.VISIBLE);
                relativeLeave.setVisibility(View.GONE);
                bottomMenus.setVisibility(View.GONE);
                relativeBroadcaster.setVisibility(View.VISIBLE);
                relativeViwer.setVisibility(View.INVISIBLE);
                relativeTimer.setVisibility(View.VISIBLE);
            }
            if (isSpeaker.equals("0")){
                messagingContainer.setVisibility(View.VISIBLE);
            }
        }

        // Starting to broadcast goes through the confirmation dialog; its proceed button calls
        // startasBroadcaster.
        fabStartBroadcasting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationAlert(MessageTypeKeys.START_BROADCASTER, name + " has join.", "0", "Do you want to start as Speaker for this broacasting?");
            }
        });


        // Blank or whitespace-only input shows a field error. Otherwise the trimmed text is added
        // locally as "Me", sent to peers as TEXT_MESSAGE and posted to the server; the field is
        // cleared last because the three steps before it read its text.
        buttonSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (TextUtils.isEmpty(editTextChatMessage.getText().toString().trim())) {
                    editTextChatMessage.setError("Message cannot be blank.");
                } else {
                    if (messageRecycler.getVisibility() == View.GONE){
                        messageRecycler.setVisibility(View.VISIBLE);
                    }
                    updateOwnMessageList("Me", editTextChatMessage.getText().toString().trim());
                    sendMessage(MessageTypeKeys.TEXT_MESSAGE, editTextChatMessage.getText().toString().trim());
                    sendMessageAjax(editTextChatMessage.getText().toString().trim());
                    editTextChatMessage.setText("");
                }
            }
        });

        // Each tap flips showMessage and toggles the chat list between gone and visible, swapping
        // the arrow icon.
        showHideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showMessage){
                    showMessage = false;
                    messageRecycler.setVisibility(View.GONE);
                    showHideBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_arrow));
                }else if (!showMessage){
                    showMessage = true;
                    messageRecycler.setVisibility(View.VISIBLE);
                    showHideBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow));
                }
            }
        });


    }

    /**
     * Posts the chat text to SEND_COMMENT_API with the event id and the NAME preference as display
     * name. It runs apart from the channel send, so one can succeed while the other fails; success
     * is ignored and failure shows a toast.
     */
    private void sendMessageAjax(String msg){
        RetroHelper retroHelper = new RetroHelper(getApplicationContext(), URLHelper.SEND_COMMENT_API, new RetroCallBacks() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(String errorMsg) {
                CommonUtils.showCenterToast(getApplicationContext(),errorMsg, Toast.LENGTH_LONG);
            }
        });

        retroHelper.addParams("action","send_comment");
        retroHelper.addParams("msg",msg);
        retroHelper.addParams("event_id", event_id);
        retroHelper.addParams("displayname", PreferenceProvider.get("NAME"));

        retroHelper.sendAjax();



    }

    /**
     * Builds a non-cancelable dialog from alert_broadcast_action showing title; proceed dismisses
     * it and sends (messageTpye, message) to everyone, while cancel and close only dismiss.
     */
    private void requestForBroadcasting(String messageTpye, String message, String title) {
        final Dialog requestAlert = new Dialog(this);
        requestAlert.setContentView(R.layout.alert_broadcast_action);
        requestAlert.setCancelable(false);
        requestAlert.setCanceledOnTouchOutside(false);
        requestAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestAlert.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        TextView confiramtionMessage = (TextView) requestAlert.findViewById(R.id.confiramtionMessage);
        Button proceedBtn = (Button) requestAlert.findViewById(R.id.proceedBtn);
        Button cancleBtn = (Button) requestAlert.findViewById(R.id.cancleBtn);
        ImageView closeImg = (ImageView) requestAlert.findViewById(R.id.closeImg);

        confiramtionMessage.setText(title);

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAlert.dismiss();
                sendMessage(messageTpye, message);
            }
        });
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAlert.dismiss();
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAlert.dismiss();
            }
        });

        requestAlert.show();

    }

    /**
     * Replaces any running java.util.Timer with one that first fires after 60 s and then every 60
     * s on a background thread. When connected it lowers remaining_time by one and writes it to
     * Firebase, for example 30 becomes 29 after the first minute; when offline it shows the
     * no-internet alert. The on-screen countdown was built from the starting value and is not
     * changed by these decrements.
     */
    private void updateTimer() {
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                if (CommonUtils.isConnected()){
                    remaining_time = remaining_time - 1;
                    FirebaseUpdaterHelper.updateEventTimer(event_id,String.valueOf(remaining_time));
                }else {
                    CommonUtils.alert(BroadcastActivity.this,getResources().getString(R.string.no_internet));
                }
            }
        }, 60000, 60000);
    }

    /**
     * Tears down in reverse of onCreate: both timers, the headset receiver, call-state listening
     * with the same listener object, then audio routing. countDownTimer is set by setupTimer
     * during onCreate.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        countDownTimer.cancel();
        unregisterReceiver(receiver);

        if (telephonyManager == null) {
            Logger.error("manager null");
            telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (audioManager == null) {
            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(false);
        super.onDestroy();
    }

    /**
     * Tells the server the event stopped streaming. A reply without status "1" shows its message;
     * a reply that is not JSON or has no message ends in a printed JSONException.
     */
    private void endBroadcastAjax() {
        RetroHelper retroHelper = new RetroHelper(getApplicationContext(), URLHelper.SET_IS_STREAMING_API, new RetroCallBacks() {
            @Override
            public void onSuccess(String response) {
                Logger.error("end streaming response "+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.has("status") || !jsonObject.getString("status").equals("1")){
                        CommonUtils.alert(BroadcastActivity.this,jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                CommonUtils.showCenterToast(getApplicationContext(), errorMsg, Toast.LENGTH_LONG);
            }
        });

        retroHelper.addParams("action", "set_is_streaming");
        retroHelper.addParams("event_id", event_id);
        retroHelper.addParams("is_streaming", "0");
        // timeup is set only by the countdown's onFinish, so an End pressed by the user sends no
        // timeup field.
        if (timeup){
            retroHelper.addParams("timeup","1");
        }
        retroHelper.sendAjax();



    }

    /**
     * One dialog for START_VIEWER, LEAVE_BROADCAST, END_CALL and START_BROADCASTER; messageTpye
     * picks the button labels and what proceed and cancel do. It is non-cancelable, so only its
     * buttons close it.
     */
    private void confirmationAlert(String messageTpye, String message, String title, String confirmationmessage) {
        final Dialog confirmationAlert = new Dialog(this);
        confirmationAlert.setContentView(R.layout.alert_broadcast_action);
        confirmationAlert.setCancelable(false);
        confirmationAlert.setCanceledOnTouchOutside(false);
        confirmationAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmationAlert.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        TextView confiramtionMessage = (TextView) confirmationAlert.findViewById(R.id.confiramtionMessage);
        Button proceedBtn = (Button) confirmationAlert.findViewById(R.id.proceedBtn);
        Button cancleBtn = (Button) confirmationAlert.findViewById(R.id.cancleBtn);
        ImageView closeImg = (ImageView) confirmationAlert.findViewById(R.id.closeImg);

        // For END_CALL, cancel normally reads LEAVE and re-checks for another broadcaster; when
        // the end was forced or there are no other speakers, it reads CANCEL and only closes.
        if (messageTpye.equals(MessageTypeKeys.END_CALL)) {
            proceedBtn.setText("END");
            cancleBtn.setText("LEAVE");
            if (endBroadcastingForce || speaker_count == 0){
                cancleBtn.setText("CANCEL");
            }
        }
        confiramtionMessage.setText(confirmationmessage);

        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before acting; any exception from the chosen action is
                // caught and printed.
                try {
                    confirmationAlert.dismiss();
                    if (messageTpye.equals(MessageTypeKeys.START_VIEWER)) {
                        startasViewer();
                    } else if (messageTpye.equals(MessageTypeKeys.LEAVE_BROADCAST)) {
                        // The host and speakers announce their departure; a plain viewer leaves
                        // without a message. stop(0) finishes once local media has stopped.
                        if (I_AM_HOST || isSpeaker.equals("1")) {
                            sendMessage(MessageTypeKeys.LEAVE_BROADCAST, name + " left broadcasting.");
                        }
                        stop(0);
                    } else if (messageTpye.equals(MessageTypeKeys.END_CALL)) {
                        // Everyone is told first, then the server, and only then does stop(0)
                        // leave the conference and finish.
                        CommonUtils.loadingAlert("Ending broadcast... please wait..",maindialog);
                        sendMessage(MessageTypeKeys.END_CALL, name + " has ended the broadcasting session.");
                        endBroadcastAjax();
                        maindialog.dismiss();
                        stop(0);
                    } else if (messageTpye.equals(MessageTypeKeys.START_BROADCASTER)) {
                        startasBroadcaster();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For END_CALL, the LEAVE label means leave instead of end, so the
                // alive-broadcaster check runs for LEAVE_BROADCAST. endBroadcastingForce is
                // cleared in both cases so the next END_CALL dialog shows LEAVE again.
                if (messageTpye.equals(MessageTypeKeys.END_CALL)) {
                    if (!endBroadcastingForce && speaker_count > 0) {
                        liveBroadcasterList = false;
                        checkAliveBroadcaster(MessageTypeKeys.LEAVE_BROADCAST);

                    }
                    endBroadcastingForce = false;
                }
                confirmationAlert.dismiss();
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationAlert.dismiss();
            }
        });

        confirmationAlert.show();

    }

    /**
     * Announces the switch, then stop(2) leaves, stops local media and restarts as publisher two
     * seconds later.
     */
    private void startasBroadcaster() {
        sendMessage(MessageTypeKeys.START_BROADCASTER, name + " start broadcasting.");
        stop(2);
    }

    /**
     * Puts the audio and video flags and icons back to on, so a later broadcaster session starts
     * with white icons; stop(1) then restarts in receive-only mode, called on the UI thread.
     */
    private void startasViewer() {
        if (!isAudio) {
            iv1.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            isAudio = true;
        }
        if (!isVideo) {
            iv2.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            isVideo = true;
        }
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stop(1);
            }
        });
        
    }

    /**
     * Sends CHECK_ALIVE_BROADCASTER to everyone and waits 3000 ms. Broadcasters answer in
     * handleControlMessages with ALIVE_BROADCASTER addressed to this user, which sets
     * liveBroadcasterList. If someone answered, the requested switch or leave goes ahead (a host
     * leaving does so without confirmation); if nobody did, the user gets an END_CALL dialog
     * explaining that they cannot leave or switch.
     */
    private void checkAliveBroadcaster(final String requestedaction) {
        liveBroadcasterList = false;
        // The text only has to be non-empty, because sendMessage skips empty messages; receivers
        // of the probe do not read it.
        sendMessage(MessageTypeKeys.CHECK_ALIVE_BROADCASTER, name + " left broadcasting.");
        CommonUtils.loadingAlert("please wait..", maindialog);
        // The Handler belongs to the calling thread, the UI thread for these callers, so the check
        // runs there and can show dialogs.
        final Handler myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {

            public void run() {
                if (liveBroadcasterList) {
                    if (requestedaction.equals(MessageTypeKeys.START_VIEWER)) {
                        confirmationAlert(MessageTypeKeys.START_VIEWER, name + " has left.", "0", "Do you want to start as viewer for this broacasting?");
                    } else if (requestedaction.equals(MessageTypeKeys.LEAVE_BROADCAST)) {
                        if (I_AM_HOST) {
                            sendMessage(MessageTypeKeys.LEAVE_BROADCAST, name + " left broadcasting.");
                            stop(0);
                        } else {
                            confirmationAlert(MessageTypeKeys.LEAVE_BROADCAST, name + " has left.", "0", "Do you really want to leave Broadcasting?");
                        }
                    }
                } else {
                    endBroadcastingForce = true;
                    String confirmationMessage = "";
                    if (requestedaction.equals(MessageTypeKeys.START_VIEWER)) {
                        confirmationMessage = "You cannot start the Viewer Mode for this broadcast as there is no other broadcaster for this event right now. If you wish to end the broadcast, please click on 'End', or you can also wait for another broadcaster to join and then switch to 'Viewer Mode'.";
                    } else if (requestedaction.equals(MessageTypeKeys.LEAVE_BROADCAST)) {
                        confirmationMessage = "You cannot Leave the Broadcasting as there is no other broadcaster for this event right now. If you wish to end the broadcast, please click on 'End', or you can also wait for another broadcaster to join and then you can 'Leave'.";
                    }
                    confirmationAlert(MessageTypeKeys.END_CALL, name + " has ended this broadcast.", "0", confirmationMessage);
                }
                maindialog.dismiss();
                myHandler.removeCallbacksAndMessages(null);
            }
        }, 3000);
    }

    /**
     * Directed form: toid carries the recipient's fromid and the channel is included. An empty
     * message sends nothing. Used to answer CHECK_ALIVE_BROADCASTER.
     */
    private void sendMessage(String messageTpye, String toid, String message) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fromid", PreferenceProvider.get("FIREBASE_ID_TOKEN"));
            jsonObject.put("messageType", messageTpye);
            jsonObject.put("toid", toid);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("channel", channel);
            jsonObject.put("name", name);
            jsonObject.put("message", message);


            if (message.length() > 0) {
                app.writeLine(jsonObject.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Presence reply with profile data: avatar, contact number (the receiver drops duplicate
     * numbers) and current_mode. Examples: the host sends "2" with no status fields; a non-host
     * broadcaster with audio muted sends "1" with audio_status "0" and video_status "1"; a
     * receive-only speaker sends "0" with both statuses "0"; a plain viewer sends only "0".
     */
    private void sendAliveMessage(String messageTpye, String toid, String message) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fromid", PreferenceProvider.get("FIREBASE_ID_TOKEN"));
            jsonObject.put("messageType", messageTpye);
            jsonObject.put("toid", toid);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("channel", channel);
            jsonObject.put("name", name);
            jsonObject.put("message", message);

            jsonObject.put("avatar",PreferenceProvider.get("DP"));
            jsonObject.put("contact_number", PreferenceProvider.get("PHONE_NUMBER"));
            if (I_AM_HOST) {
                jsonObject.put("current_mode", HOST);
            } else {
                // audio_status and video_status are written together, which handleControlMessages
                // relies on when it reads video_status only after checking for audio_status.
                if (AM_I_BROADSTER == 1) {
                    jsonObject.put("current_mode", SPEAKER);
                    if (isAudio){
                        jsonObject.put("audio_status","1");
                    }else if (!isAudio){
                        jsonObject.put("audio_status","0");
                    }
                    if (isVideo){
                        jsonObject.put("video_status","1");
                    }else if (!isVideo){
                        jsonObject.put("video_status","0");
                    }
                }else {
                    if (isSpeaker.equals("1")){
                        jsonObject.put("current_mode", VIEWER);
                        jsonObject.put("audio_status","0");
                        jsonObject.put("video_status","0");
                    }else {
                        jsonObject.put("current_mode", VIEWER);
                    }

                }
            }


            if (message.length() > 0) {
                app.writeLine(jsonObject.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the countdown only if none exists, so later calls are ignored. It ticks every 1000
     * ms and updates txttimer on each tick.
     */
    private void setupTimer(long startTime) {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(startTime, 1000) {

                public void onTick(long millisUntilFinished) {

                    // Whole minutes are truncated, so "4" covers 4:00 to 4:59 left and the toast
                    // appears on the first tick under five minutes.
                    String time_remaining = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                    Logger.error("remaing time minutes "+time_remaining);
                    if (time_remaining.equals("4")){
                        if (!showedAlert){
                            showedAlert = true;
                            CommonUtils.showCenterToast(getApplicationContext(),"Less than 5 minutes remaining for your Broadcast to end.", Toast.LENGTH_LONG);
                        }
                    }
                    // Example for 3,725,000 ms: hours 1, minutes 62 - 60 = 2, seconds 3725 - 3720
                    // = 5, shown as 01:02:05.
                    txttimer.setText("" + String.format(FORMAT,
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)-TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                // timeup is set before endBroadcastAjax so the server request carries timeup=1;
                // then END_CALL is sent and stop(0) closes the screen.
                public void onFinish() {
                    txttimer.setText("Time Out!");
                    CommonUtils.showCenterToast(getApplicationContext(),"Time over... Ending broadcast... please wait..", Toast.LENGTH_LONG);
                    sendMessage(MessageTypeKeys.END_CALL, name + " has ended the broadcasting session.");
                    timeup = true;
                    endBroadcastAjax();
                    stop(0);
                }
            }.start();
        }

    }



    /**
     * Directed command that adds an action field; the receiver's onReceivedText sends SPEAKERS_*
     * types addressed to it to handleAdminMessages, which acts on action "1" or "2". The JSON is
     * logged before sending, and an empty message sends nothing.
     */
    public void sendAdminMessages(String messageTpye, String message,String action,String toid) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fromid", PreferenceProvider.get("FIREBASE_ID_TOKEN"));
            jsonObject.put("messageType", messageTpye);
            jsonObject.put("toid", toid);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("channel", channel);
            jsonObject.put("name", name);
            jsonObject.put("message", message);
            jsonObject.put("action", action);


            Logger.error("Message while sending " + jsonObject.toString());
            if (message.length() > 0) {
                app.writeLine(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcast form with toid "0" and no channel field; receivers handle toid "0" messages by
     * type in handleControlMessages. An empty message sends nothing.
     */
    private void sendMessage(String messageTpye, String message) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fromid", PreferenceProvider.get("FIREBASE_ID_TOKEN"));
            jsonObject.put("messageType", messageTpye);
            jsonObject.put("toid", "0");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("name", name);

            jsonObject.put("message", message);

            if (message.length() > 0) {
                app.writeLine(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a fixed time_elapsed of "3" for the event and logs the reply; failures show a toast.
     */
    private void updateTimeServer(){
        RetroHelper retroHelper = new RetroHelper(getApplicationContext(), URLHelper.UPDATE_TIME_ELASPED_API, new RetroCallBacks() {
            @Override
            public void onSuccess(String response) {
                Logger.error("update time server response "+response);
            }

            @Override
            public void onFailure(String errorMsg) {
                CommonUtils.showCenterToast(getApplicationContext(),errorMsg, Toast.LENGTH_LONG);
            }
        });
        retroHelper.addParams("action","update_host_time_elapsed");
        retroHelper.addParams("event_id",event_id);
        retroHelper.addParams("time_elapsed","3");
        retroHelper.sendAjax();
    }

    /**
     * Runs on the UI thread because it is reached from the channel callback. The layout manager
     * and adapter are rebuilt over the same list on each call, and stackFromEnd keeps the newest
     * message at the bottom. The scroll target is the item count, one past the last index, for
     * example 3 for three messages.
     */
    private void updateMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messagePojoArrayList != null && messagePojoArrayList.size() > 0) {
                    showHideBtn.setVisibility(View.VISIBLE);
                    mLayoutManager = new LinearLayoutManager(BroadcastActivity.this);
                    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    mLayoutManager.setReverseLayout(false);
                    mLayoutManager.setStackFromEnd(true);
                    messageRecycler.setLayoutManager(mLayoutManager);
                    adpater = new MessageListAdapter(getApplicationContext(), messagePojoArrayList, BroadcastActivity.this);
                    messageRecycler.setAdapter(adpater);
                    adpater.notifyDataSetChanged();
                    if (adpater != null && adpater.getItemCount() > 0)
                        messageRecycler.smoothScrollToPosition(adpater.getItemCount());
                }
            }
        });
    }

    /**
     * Back is consumed with a toast, so the session ends only through End or Leave, which send
     * their announcements and stop media. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    CommonUtils.showCenterToast(getApplicationContext(),"Please use End Call or Leave Broadcast Button to end the session.", Toast.LENGTH_LONG);
                    return true;

                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the soft keyboard using the window token of the view that has focus in the given
     * activity.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Chains the start: once local media is up, joinAsync joins the conference. The second
     * function of then reports a start failure, and fail reports a failure in either step. The
     * flag is set as soon as the chain is registered, before it completes, so further calls do
     * nothing until stop clears it.
     */
    private void startVideo() {
        if (!localMediaStarted) {
            app.startLocalMedia(this).then(new IFunction1<LocalMedia, Future<Channel[]>>() {
                @Override
                public Future<Channel[]> invoke(LocalMedia localMedia) {
                    // when the local media has been started, join the conference.
                    return app.joinAsync(BroadcastActivity.this);
                }
            }, new IAction1<Exception>() {
                @Override
                public void invoke(Exception ex) {
                    Log.error("Could not start local media", ex);
                    alert(ex.getMessage());
                }
            }).fail(new IAction1<Exception>() {
                @Override
                public void invoke(Exception ex) {
                    // when there is a failure in either starting local media or joining the conference,
                    // display an error
                    Log.error("Could not join conference.", ex);
                    alert(ex.getMessage());
                }
            });
        }
        localMediaStarted = true;
    }

    /**
     * Thread.dumpStack prints the current call stack to standard error. Mode 0 finishes, 1
     * restarts as viewer and 2 restarts as broadcaster, each only after local media has stopped.
     * When local media is not marked as started, no mode is acted on.
     */
    private void stop(final int mode) {
        Thread.dumpStack();
        if (localMediaStarted) {
            app.leaveAsync().fail(new IAction1<Exception>() {
                @Override
                public void invoke(Exception ex) {
                    Log.error("Could not leave conference", ex);
                    alert(ex.getMessage());
                }
            });

            // mode 0 finishes, 1 restarts as viewer, 2 restarts as broadcaster
            app.stopLocalMedia().then(new IAction1<LocalMedia>() {
                @Override
                public void invoke(LocalMedia argument) {
                    if (mode == 0) {
                        // Finishing after media has stopped leads on to onDestroy, which restores
                        // audio and removes the listeners.
                        finish();
                    }else if(mode==1){
                        localMediaStarted = false;
                        app.setReceiveOnly(true);

                        // Receive-only restart: first try after 2000 ms, then every 2000 ms. While
                        // offline each tick shows the no-internet alert; on the first connected
                        // tick it sets the viewer role, restarts media, rebuilds the menus on the
                        // UI thread and cancels the timer.
                        final Timer timer = new Timer();
                        timer.scheduleAtFixedRate(new TimerTask() {
                            public void run() {
                                if (CommonUtils.isConnected()){
                                    AM_I_BROADSTER = 0;
                                    startVideo();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            timer.cancel();
                                            setupAllMenus();
                                        }
                                    });
                                    timer.cancel();
                                }else {
                                    CommonUtils.alert(BroadcastActivity.this,getResources().getString(R.string.no_internet));
                                }

                            }
                        }, 2000, 2000);
                    }else if(mode == 2){
                        localMediaStarted = false;
                        app.setReceiveOnly(false);
                        final Timer timer2 = new Timer();
                        // Publisher restart runs once after 2000 ms: the role is set on the timer
                        // thread, then media, the per-minute server timer and the menus are
                        // restarted on the UI thread.
                        timer2.scheduleAtFixedRate(new TimerTask() {
                            public void run() {
                                AM_I_BROADSTER = 1;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startVideo();
                                        updateTimer();
                                        setupAllMenus();
                                    }
                                });
                                timer2.cancel();
                            }
                        }, 2000, 2000);
                    }
                }
            }).fail(new IAction1<Exception>() {
                @Override
                public void invoke(Exception ex) {
                    Log.error("Could not stop local media", ex);
                    alert(ex.getMessage());
                }
            });
        }

        // Cleared right away without waiting for the asynchronous leave and stop; the restart
        // paths clear it again before calling startVideo.
        localMediaStarted = false;
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // pass the events to the gesture detector
        // a return value of true means the detector is handling it
        // a return value of false means the detector didn't
        // recognize the event
        boolean result = false;
        if (gestureDetector != null) {
            result = gestureDetector.onTouchEvent(event);
        }

        if (!result) {
            result = v.onTouchEvent(event);
        }

        return result;
    }

    /**
     * The text is formatted only when arguments are given, so a single string that contains '%',
     * such as an exception message, is shown as it is; String.valueOf turns a null text into
     * "null". The dialog is built on the UI thread so LiveSwitch callbacks can call this.
     */
    public void alert(final String format, final Object... args) {
        final Activity activity = this;
        final String text = args.length == 0 ? String.valueOf(format) : String.format(format, args);

        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(activity);

                builder.setMessage(text);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Re-attaches the container removed in onPause, then resumes the local video broadcast and
     * blocks until it completes; if the user paused video, it stays paused and an alert says so.
     */
    @Override
    protected void onResume() {
        if (container != null) {
            layout.addView(container);
        }

        if (isVideo) {
            app.resumeLocalVideoOnlyBroadcast().waitForResult();
        }else {
            CommonUtils.alert(this,"You have paused your video");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Blocks until local video is paused, then detaches the container so onResume can add it
        // again without it already having a parent.
        app.pauseLocalVideo().waitForResult();
        if (container != null) {
            layout.removeView(container);
        }

        super.onPause();
    }


    /**
     * Touches not taken by a child view go to the gesture detector first, so a double tap on empty
     * screen space switches the camera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(event))
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Parsing happens on the callback thread and handling on the UI thread. A message goes to
     * handleAdminMessages only when it is addressed to this user's token and is one of the three
     * SPEAKERS_* types; everything else goes to handleControlMessages. Unparsable data is logged,
     * and JSON errors during handling are ignored.
     */
    @Override
    public void onReceivedText(String peerId, String data) {
        Logger.error("onReceivedText " + peerId + " " + data);
        try {
            final JSONObject jsonObject1 = new JSONObject(data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (jsonObject1.has("toid") && jsonObject1.getString("toid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN")) && jsonObject1.has("messageType") && (jsonObject1.getString("messageType").equals(MessageTypeKeys.SPEAKERS_MUTE_UNMUTE) || jsonObject1.getString("messageType").equals(MessageTypeKeys.SPEAKERS_VIDEO_PAUSE_RESUME) || jsonObject1.getString("messageType").equals(MessageTypeKeys.SPEAKERS_SWITCH_MODE))) {
                            handleAdminMessages(jsonObject1);
                        } else {
                            handleControlMessages(jsonObject1);
                        }
                    } catch (JSONException e) {
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for both sent and received chat: the sender's name is stored with this channel, the
     * current time and this user's token, and the list is redrawn.
     */
    private void updateOwnMessageList(String name, String message) {
        BroadcastMessagePojo broadcastMessagePojo = new BroadcastMessagePojo();
        broadcastMessagePojo.setName(name);
        broadcastMessagePojo.setChannel(channel);
        broadcastMessagePojo.setMsg_type(MessageTypeKeys.TEXT_MESSAGE);
        broadcastMessagePojo.setTime(System.currentTimeMillis());
        broadcastMessagePojo.setUserid(PreferenceProvider.get("FIREBASE_ID_TOKEN"));
        broadcastMessagePojo.setMessage(message);
        messagePojoArrayList.add(broadcastMessagePojo);
        updateMessage();
    }

    /**
     * action "2" turns audio or video off and "1" turns it on, and only when the current state
     * differs, so a repeated command does nothing. Example: SPEAKERS_MUTE_UNMUTE with action "2"
     * while isAudio is true calls confirmationAdminMessages("2", message, "1"), which mutes.
     */
    private void handleAdminMessages(JSONObject jsonObject) {
        try {
            if (jsonObject.getString("messageType").equals(MessageTypeKeys.SPEAKERS_MUTE_UNMUTE)) {
                if (jsonObject.getString("action").equals("2")) {
                    if (isAudio) {
                        confirmationAdminMessages("2", jsonObject.getString("message"), "1");
                    }

                } else if (jsonObject.getString("action").equals("1")) {
                    if (!isAudio) {
                        confirmationAdminMessages("1", jsonObject.getString("message"), "1");
                    }
                }

            } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.SPEAKERS_VIDEO_PAUSE_RESUME)) {
                if (jsonObject.getString("action").equals("2")) {
                    if (isVideo) {
                        confirmationAdminMessages("2", jsonObject.getString("message"), "2");
                    }

                } else if (jsonObject.getString("action").equals("1")) {
                    if (!isVideo) {
                        confirmationAdminMessages("1", jsonObject.getString("message"), "2");
                    }
                }
            } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.SPEAKERS_SWITCH_MODE)) {
                // Mode switches follow the same rule: "1" moves a receive-only user to broadcaster
                // and "2" moves a broadcaster to viewer, and a command for the role already held
                // does nothing.
                if (jsonObject.getString("action").equals("1") && AM_I_BROADSTER == 0) {
                    isAllowBroadcasting = true;
                    CommonUtils.alert(this,jsonObject.getString("message"));
                    startasBroadcaster();
                }else if (jsonObject.getString("action").equals("2") && AM_I_BROADSTER == 1) {
                    isAllowBroadcasting = false;
                    CommonUtils.alert(this,jsonObject.getString("message"));
                    startasViewer();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * action "1" resumes and "2" stops; Adminaction "1" picks audio and anything else video. Each
     * change also sends its own AUDIO_MUTE or VIDEO_MUTE notice, and the admin's text is shown
     * even when action matches neither case.
     */
    private void confirmationAdminMessages(String action, String message, String Adminaction) {
        switch (action) {
            case "1":
                if (Adminaction.equals("1")) {
                    unMuteAudio();
                } else {
                    resumeLocalVideo();
                }
                break;
            case "2":
                if (Adminaction.equals("1")) {
                    muteAudio();
                } else {
                    pauseLocalVideo();
                }

                break;
        }
        CommonUtils.alert(this,message);

    }

    /**
     * Messages without fromid or from this user's own token are ignored. A broadcaster records
     * presence replies addressed to it and reacts to toid "0" messages by type; a receive-only
     * user reacts to toid "0" messages by type. A missing field ends handling silently through the
     * caught JSONException.
     */
    private void handleControlMessages(JSONObject jsonObject) {
        try {
            if (AM_I_BROADSTER == 1) {
                if (jsonObject.has("fromid") && !jsonObject.getString("fromid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN"))) {
                    // JINDA_HU and ALIVE_VIEWER replies build the same ActiveSpeakers entry;
                    // statuses are copied only when the sender included them.
                    if (jsonObject.getString("toid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN")) && jsonObject.getString("messageType").equals(MessageTypeKeys.JINDA_HU)) {
                        ActiveSpeakers activeSpeakers = new ActiveSpeakers();
                        activeSpeakers.setName(jsonObject.getString("name"));
                        activeSpeakers.setNumber((jsonObject.getString("contact_number")));
                        activeSpeakers.setAvatar(jsonObject.getString("avatar"));
                        activeSpeakers.setId((jsonObject.getString("fromid")));
                        activeSpeakers.setSpeakerState((jsonObject.getString("current_mode")));
                        if (jsonObject.has("audio_status")){
                            activeSpeakers.setAudioStatus(jsonObject.getString("audio_status"));
                            activeSpeakers.setVideoStatus(jsonObject.getString("video_status"));
                        }

                        // The first reply from a contact number wins; later ones within the same
                        // probe are dropped.
                        if (!addedSpeaker.contains(jsonObject.getString("contact_number"))) {
                            addedSpeaker.add(jsonObject.getString("contact_number"));
                            liveSpeakerList.add(activeSpeakers);
                        }
                    }else if (jsonObject.getString("toid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN")) && jsonObject.getString("messageType").equals(MessageTypeKeys.ALIVE_VIEWER)) {
                        ActiveSpeakers activeSpeakers = new ActiveSpeakers();
                        activeSpeakers.setName(jsonObject.getString("name"));
                        activeSpeakers.setNumber((jsonObject.getString("contact_number")));
                        activeSpeakers.setAvatar(jsonObject.getString("avatar"));
                        activeSpeakers.setId((jsonObject.getString("fromid")));
                        activeSpeakers.setSpeakerState((jsonObject.getString("current_mode")));
                        if (jsonObject.has("audio_status")){
                            activeSpeakers.setAudioStatus(jsonObject.getString("audio_status"));
                            activeSpeakers.setVideoStatus(jsonObject.getString("video_status"));
                        }
                        if (!addedSpeaker.contains(jsonObject.getString("contact_number"))) {
                            addedSpeaker.add(jsonObject.getString("contact_number"));
                            liveSpeakerList.add(activeSpeakers);
                        }

                    } else if (jsonObject.getString("toid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN")) && jsonObject.getString("messageType").equals(MessageTypeKeys.ALIVE_BROADCASTER)) {

                        liveBroadcasterList = true;
                    } else if (jsonObject.getString("toid").equals("0")) {

                        if (jsonObject.getString("messageType").equals(MessageTypeKeys.CHECK_ALIVE_BROADCASTER)) {
                            // The answer goes straight back to the prober's fromid, which is how
                            // checkAliveBroadcaster knows another broadcaster is online.
                            sendMessage(MessageTypeKeys.ALIVE_BROADCASTER, jsonObject.getString("fromid"), "Alive broadcaster.");
                        } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.END_CALL)) {
                            CommonUtils.showCenterToast(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_SHORT);
                            // END_CALL from any peer closes this screen after a short toast.
                            stop(0);
                        } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.START_BROADCASTER)) {
                            CommonUtils.showCenterToast(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_SHORT);
                        } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.AUDIO_MUTE)) {
                            CommonUtils.showCenterToast(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_SHORT);
                        } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.VIDEO_MUTE)) {
                            CommonUtils.showCenterToast(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_SHORT);
                        } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.CHECK_ONLINE_SPEAKER)) {
                            // Broadcasters answer every speaker probe; a receive-only user answers
                            // only when isSpeaker is "1".
                            sendAliveMessage(MessageTypeKeys.JINDA_HU, jsonObject.getString("fromid"), "I am alive");
                        } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.ASK_BROADCASTING) && I_AM_HOST) {
                            CommonUtils.showCenterToast(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_LONG);
                        } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.TEXT_MESSAGE)) {
                            Logger.error("Got message from viewer message");
                            updateOwnMessageList(jsonObject.getString("name"), jsonObject.getString("message"));
                        }
                    }
                }

            } else if (AM_I_BROADSTER == 0) {
                if (jsonObject.has("fromid") && !jsonObject.getString("fromid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN"))) {
                    // Any directed message that onReceivedText did not treat as an admin command
                    // shows its text and ends this user's session.
                    if (jsonObject.getString("toid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN"))) {
                        CommonUtils.showCenterToast(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_LONG);
                        stop(0);
                    } else if (jsonObject.getString("toid").equals("0")) {

                        if (jsonObject.getString("messageType").equals(MessageTypeKeys.END_CALL)) {
                            CommonUtils.showCenterToast(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_LONG);
                            stop(0);
                        } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.START_BROADCASTER)) {
                            CommonUtils.showCenterToast(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_LONG);
                        } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.AUDIO_MUTE)) {
                            CommonUtils.showCenterToast(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_LONG);
                        } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.VIDEO_MUTE)) {
                            CommonUtils.showCenterToast(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_LONG);
                        } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.CHECK_ONLINE_SPEAKER) && isSpeaker.equals("1")) {
                            sendAliveMessage(MessageTypeKeys.JINDA_HU, jsonObject.getString("fromid"), "I am alive");
                        }else if (jsonObject.getString("messageType").equals(MessageTypeKeys.CHECK_ONLINE_VIEWER) && isSpeaker.equals("0")) {
                            sendAliveMessage(MessageTypeKeys.ALIVE_VIEWER, jsonObject.getString("fromid"), "I am alive viewer");
                        } else if (jsonObject.getString("messageType").equals(MessageTypeKeys.ASK_BROADCASTING) && I_AM_HOST) {
                            CommonUtils.showCenterToast(getApplicationContext(),jsonObject.getString("message"), Toast.LENGTH_LONG);
                        }else if (jsonObject.getString("messageType").equals(MessageTypeKeys.TEXT_MESSAGE) && (isSpeaker.equals("1") || I_AM_HOST)) {
                            Logger.error("Got message from viewer message");
                            updateOwnMessageList(jsonObject.getString("name"), jsonObject.getString("message"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Shows the mic-request layout in the reusable acceptMicdialog; back and outside touches do
     * not close it.
     */
    private void alertForAcceptMic(String name) {
        acceptMicdialog.setContentView(R.layout.alert_mic_request);
        acceptMicdialog.setCancelable(false);
        acceptMicdialog.setCanceledOnTouchOutside(false);
        Button acceptBtn = (Button) acceptMicdialog.findViewById(R.id.acceptBtn);
        Button rejectBtn = (Button) acceptMicdialog.findViewById(R.id.rejectBtn);

        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        acceptMicdialog.show();
    }



    /**
     * Counts conference peers: each join adds one and each leave subtracts one, never going below
     * zero; for example two joins followed by three leaves give 0.
     */
    @Override
    public void onPeerJoined(String clientId) {
        Logger.error("onPeerJoined " + clientId);
        viewerCount++;

    }

    private int viewerCount = 0;

    @Override
    public void onPeerLeft(String clientId) {
        Logger.error("onPeerLeft " + clientId);
        if (viewerCount > 0){
            viewerCount = viewerCount - 1;
        }

    }

    @Override
    public void onClick(View view) {

        // Handles the menu rows registered in setupAllMenus; views with other ids fall through the
        // switch.
        switch (view.getId()){
            case R.id.relativeAudio:
                if (isAudio) {
                    muteAudio();
                } else {
                    unMuteAudio();
                }
                break;
            case R.id.relativeVideo:
                if (isVideo) {
                    pauseLocalVideo();
                } else {
                    resumeLocalVideo();
                }
                break;
            case R.id.relativeSpeaker:
                // Host only, and only when there are other speakers: the lists are cleared,
                // CHECK_ONLINE_SPEAKER goes to everyone, and after 6000 ms the JINDA_HU replies
                // gathered by handleControlMessages fill the dialog. Replies are recorded only
                // while this device is in broadcaster mode.
                if (I_AM_HOST){
                    if (speaker_count > 0) {
                        liveSpeakerList.clear();
                        addedSpeaker.clear();
                        CommonUtils.loadingAlert("fetching speaker data.. this may take while..",maindialog);
                        sendMessage(MessageTypeKeys.CHECK_ONLINE_SPEAKER, "check online message.");
                        final Handler myHandler = new Handler();
                        myHandler.postDelayed(new Runnable() {

                            public void run() {

                                maindialog.dismiss();
                                if (liveSpeakerList != null && liveSpeakerList.size() > 0) {
                                    final Dialog dialog = new Dialog(BroadcastActivity.this);
                                    dialog.setContentView(R.layout.alert_active_users);
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                    speakerrecyclerView = (RecyclerView) dialog.findViewById(R.id.activeUserRecyler);
                                    TextView tvcount = (TextView) dialog.findViewById(R.id.tvcount);
                                    tvcount.setText(String.valueOf(liveSpeakerList.size()));
                                    mLayoutManager = new LinearLayoutManager(BroadcastActivity.this);
                                    speakerrecyclerView.setLayoutManager(mLayoutManager);
                                    activeSpeakerAdapter = new ActiveSpeakerAdapter(getApplicationContext(), liveSpeakerList, BroadcastActivity.this, SPEAKER,I_AM_HOST,false);
                                    speakerrecyclerView.setAdapter(activeSpeakerAdapter);
                                    activeSpeakerAdapter.notifyDataSetChanged();

                                    dialog.show();

                                } else {
                                    CommonUtils.showCenterToast(BroadcastActivity.this,"No active speakers found", Toast.LENGTH_LONG);
                                }
                                myHandler.removeCallbacksAndMessages(null);
                            }
                        }, 6000);
                    }else {
                        CommonUtils.alert(this,"You are the only speaker for this event");
                    }
                }else {
                    CommonUtils.alert(this,"Only Host have access of this feature.");
                }
                break;
            case R.id.relativeSwitchMode:
                // A broadcaster must first see another broadcaster online before becoming a
                // viewer; a receive-only user only confirms. With no other speakers, the switch is
                // refused.
                if (speaker_count > 0) {
                    if (AM_I_BROADSTER == 1) {
                        checkAliveBroadcaster(MessageTypeKeys.START_VIEWER);
                    } else if (AM_I_BROADSTER == 0) {
                        confirmationAlert(MessageTypeKeys.START_BROADCASTER, name + " has join.", "0", "Do you want to start as Broadcaster for this broacasting?");
                    }
                }else {
                    CommonUtils.alert(this,"You cannot start a Viewer Mode as you are the only speaker for this event");
                }
                break;
            // Same probe-and-wait pattern as the speaker list: CHECK_ONLINE_VIEWER goes out,
            // ALIVE_VIEWER replies fill the shared liveSpeakerList, and after 6000 ms the dialog
            // is shown with the "Live Viewers" heading.
            case R.id.relativeViwer:
                liveSpeakerList.clear();
                addedSpeaker.clear();
                CommonUtils.loadingAlert("fetching Viewer data.. this may take while..",maindialog);
                sendMessage(MessageTypeKeys.CHECK_ONLINE_VIEWER, "check online message.");
                final Handler myHandler = new Handler();
                myHandler.postDelayed(new Runnable() {

                    public void run() {

                        maindialog.dismiss();
                        if (liveSpeakerList != null && liveSpeakerList.size() > 0) {
                            final Dialog dialog = new Dialog(BroadcastActivity.this);
                            dialog.setContentView(R.layout.alert_active_users);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                            speakerrecyclerView = (RecyclerView) dialog.findViewById(R.id.activeUserRecyler);
                            TextView heading = (TextView) dialog.findViewById(R.id.headingAlert);
                            TextView tvcount = (TextView) dialog.findViewById(R.id.tvcount);
                            tvcount.setText(String.valueOf(liveSpeakerList.size()));
                            heading.setText("Live Viewers");

                            mLayoutManager = new LinearLayoutManager(BroadcastActivity.this);
                            speakerrecyclerView.setLayoutManager(mLayoutManager);
                            activeSpeakerAdapter = new ActiveSpeakerAdapter(getApplicationContext(), liveSpeakerList, BroadcastActivity.this, VIEWER,I_AM_HOST,false);
                            speakerrecyclerView.setAdapter(activeSpeakerAdapter);
                            activeSpeakerAdapter.notifyDataSetChanged();

                            dialog.show();

                        } else {
                            CommonUtils.showCenterToast(BroadcastActivity.this,"No viewers found", Toast.LENGTH_LONG);
                        }
                        myHandler.removeCallbacksAndMessages(null);
                    }
                }, 6000);
                break;
            case R.id.relativeBroadcaster:
                if (AM_I_BROADSTER == 1) {
                    confirmationAlert(MessageTypeKeys.START_VIEWER, name + " has left.", "0", "Do you want to start as viewer for this broacasting?");
                } else if (AM_I_BROADSTER == 0) {
                    confirmationAlert(MessageTypeKeys.START_BROADCASTER, name + " has join.", "0", "Do you want to start as Broadcaster for this broacasting?");
                }
                break;
            case R.id.relativeEnd:
                confirmationAlert(MessageTypeKeys.END_CALL, name + " has ended this broadcast.", "0", "Do you want to End this Broadcasting?");
                break;
            // A broadcaster may leave only after another broadcaster answers the alive check; a
            // receive-only user just confirms.
            case R.id.relativeLeave:
                if (AM_I_BROADSTER == 1) {
                    liveBroadcasterList = false;
                    checkAliveBroadcaster(MessageTypeKeys.LEAVE_BROADCAST);
                } else {
                    confirmationAlert(MessageTypeKeys.LEAVE_BROADCAST, name + " has left.", "0", "Do you really want to leave Broadcasting?");
                }
                break;

        }
    }

    /**
     * Pausing and resuming audio or video share one pattern: change the App media state, tint the
     * icon (red_text for off, white for on), update the flag that sendAliveMessage reports, tell
     * everyone and show a toast.
     */
    private void muteAudio() {
        app.pauseLocalAudio();
        iv1.setColorFilter(getResources().getColor(R.color.red_text), PorterDuff.Mode.SRC_IN);
        isAudio = false;

        sendMessage(MessageTypeKeys.AUDIO_MUTE, name + " has muted audio.");
        CommonUtils.showCenterToast(getApplicationContext(),"Audio Muted.", Toast.LENGTH_SHORT);
    }

    private void unMuteAudio() {
        app.resumeLocalAudio();
        iv1.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        isAudio = true;
        sendMessage(MessageTypeKeys.AUDIO_MUTE, name + " has resume audio.");
        CommonUtils.showCenterToast(getApplicationContext(),"Audio Resumed.", Toast.LENGTH_SHORT);
    }

    private void resumeLocalVideo() {
        app.resumeLocalVideoOnly();
        iv2.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        isVideo = true;
        sendMessage(MessageTypeKeys.VIDEO_MUTE, name + " has resume video");
        CommonUtils.showCenterToast(getApplicationContext(),"Video Resumed.", Toast.LENGTH_SHORT);
    }

    private void pauseLocalVideo() {
        app.pauseLocalVideoOnly();
        iv2.setColorFilter(getResources().getColor(R.color.red_text), PorterDuff.Mode.SRC_IN);
        isVideo = false;
        sendMessage(MessageTypeKeys.VIDEO_MUTE, name + " has paused video");
        CommonUtils.showCenterToast(getApplicationContext(),"Video Paused.", Toast.LENGTH_SHORT);
    }

    /**
     * state > 0 covers TelephonyManager's ringing (1) and off-hook (2) states, which pause local
     * audio and video. Idle (0) resumes them only if this listener paused them for a call.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        public void onCallStateChanged (int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (state > 0) {
                // Device call state: Off-hook. At least one call exists that is dialing, active, or on hold, and no calls are ringing or waiting.
                // Device call state: Ringing. A new call arrived and is ringing or waiting. In the latter case, another call is already active.
                callStateChanged = true;
                CommonUtils.showCenterToast(BroadcastActivity.this,"Please check your internet connection.", Toast.LENGTH_LONG);
                app.pauseLocalAudioVideo();
            } else if ( state == 0 && callStateChanged == true ) {
                callStateChanged = false;
                CommonUtils.showCenterToast(BroadcastActivity.this,"Broadcast Resume.", Toast.LENGTH_LONG);
                app.resumeLocalAudioVideo();
            }


        }
    }
}
