/*
 * Runs a one-to-one audio call screen on LiveSwitch. onCreate reads the intent extras to decide
 * whether this device placed or received the call and shows the matching layout. If the required
 * permissions are already held, it configures the shared App instance, starts local media and
 * joins a channel. Accepting an incoming call leaves that channel and rejoins on the caller's
 * channel. A peer joining, or the accept button, starts an on-screen elapsed-time counter. The
 * flags localMediaStarted and acceptedCall are shared by the click handlers, LiveSwitch callbacks
 * and lifecycle methods, and decide whether media is restarted and how hanging up behaves.
 */
package com.example.care24.bridge.AudioVideoChat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.example.care24.bridge.Activity.SuperActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.liveswitch.App;
import com.example.care24.bridge.services.HeadPhoneService;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;

import fm.liveswitch.Channel;
import fm.liveswitch.Future;
import fm.liveswitch.IAction1;
import fm.liveswitch.IFunction1;
import fm.liveswitch.LocalMedia;
import fm.liveswitch.Log;

import java.util.Timer;
import java.util.TimerTask;

public class AudioChatActivity extends SuperActivity implements View.OnTouchListener, App.OnReceivedTextListener, View.OnClickListener {

    private ImageView sound_img;
    /**
     * Mirrors the speakerphone state. It starts false to match the setSpeakerphoneOn(false) call
     * in onCreate, and the sound button flips both together.
     */
    private boolean onSpeaker = false;
    private AudioManager audioManager;
    private RelativeLayout layout;
    /**
     * True only when the intent carries TO_BUDDY_ID, meaning this device placed the call. It stays
     * false if neither buddy extra is present.
     */
    private boolean isCallInitializer = false;
    private  String fromId, toId, channelID;
    private static final int PERMISSION_CHECKED = 1;
    private boolean permissionOk =false;

    private String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };
    private App app;
    /**
     * Set by the accept button or by a peer joining. It decides whether cut_call simply finishes
     * or first sends a message.
     */
    private boolean acceptedCall =false;
    private Handler timerHandler;
    LinearLayout calling_layout, call_picked_layout;
    TextView calling_text;
    RelativeLayout diconnect_call;
    private Runnable [] timerRunnable;
    long startTime;
    private HeadPhoneService receiver;
    private IntentFilter receiverFilter;
    RelativeLayout receive_call, cut_call;
    private BroadcastReceiver customReceiver;
    /**
     * The argument to stop() that asks for media to be restarted on channelID after stopping. Any
     * other value, such as 0 from onDestroy, only stops.
     */
    private int ACCEPTED = 1;
    /**
     * Guards startAudio() against starting media twice and tells stop() whether there is anything
     * to leave.
     */
    private boolean localMediaStarted =false;
    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static AudioChatActivity audioChatActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_chat);

        PreferenceProvider.initialize(this);
        // Marks a call as in progress for the life of this screen. onDestroy removes the key.
        PreferenceProvider.save("IS_ON_ANOTHER_CALL", "1");
        audioChatActivity = this;

        // FROM_BUDDY_ID is checked first, so an intent carrying both extras is treated as an
        // incoming call. Either way, fromId is the caller and toId is the callee.
        if (getIntent().hasExtra("FROM_BUDDY_ID")) {
            fromId = getIntent().getStringExtra("FROM_BUDDY_ID");
            toId = PreferenceProvider.get("FIREBASE_ID_TOKEN");
            isCallInitializer = false;
        }else if (getIntent().hasExtra("TO_BUDDY_ID")) {
            fromId = PreferenceProvider.get("FIREBASE_ID_TOKEN");
            toId = getIntent().getStringExtra("TO_BUDDY_ID");
            isCallInitializer = true;
        }

        setContentView(R.layout.activity_audio_chat);

        receive_call = (RelativeLayout)findViewById(R.id.receive_call);
        cut_call = (RelativeLayout)findViewById(R.id.cut_call);
        calling_layout = (LinearLayout)findViewById(R.id.calling_layout);
        call_picked_layout = (LinearLayout)findViewById(R.id.call_picked_layout);
        calling_text = (TextView)findViewById(R.id.calling_text);

        diconnect_call = (RelativeLayout)findViewById(R.id.diconnect_call);
        sound_img = (ImageView)findViewById(R.id.sound_img);

        // The caller goes straight to the in-call layout. The callee sees the ringing layout with
        // its accept button.
        if (isCallInitializer){
            calling_layout.setVisibility(View.GONE);
            call_picked_layout.setVisibility(View.VISIBLE);
        }else{
            calling_layout.setVisibility(View.VISIBLE);
            call_picked_layout.setVisibility(View.GONE);
        }
        //Check whether required permission are given or not if not then if it required user to give permissions
        if(!CommonUtils.checkPermission(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_CHECKED);
            permissionOk = false;
        }else {
            // audioManager is null on a fresh creation, so this branch fetches the system service
            // before the mode is set.
            if (audioManager==null){
                Logger.error("Audio manger null ");
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            //If all permissions are given then start audio calling
            startAudioCalling();
        }

        // The headset-plug receiver registered here is unregistered in onDestroy, so the two stay
        // paired across the activity's life.
        receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        receiver = new HeadPhoneService();
        this.registerReceiver(receiver, receiverFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is skipped while customReceiver is null, and onStop applies the same null
        // check before unregistering.
        if (this.customReceiver != null) {
            this.registerReceiver(this.customReceiver, new IntentFilter("PHONE_STATE_CHANGE"));
        }
    }

    /**
     * Requires app-independent views to be bound already, because it attaches listeners to them
     * after starting media.
     */
    private void startAudioCalling() {
        permissionOk = true;
        app = App.getInstance(this);

        if (getIntent().hasExtra("CALLING_CHANNEL_ID")) {
            channelID  = getIntent().getStringExtra("CALLING_CHANNEL_ID");
        }
        app.setMode(App.Modes.values()[1]);
        app.setAudioOnly(true);
        app.setReceiveOnly(false);


        // The caller joins the channel ID passed in the intent. The callee first joins a channel
        // of its own, an md5 of its token plus the current time, and moves to channelID only when
        // it accepts, through stop(1).
        if (isCallInitializer){
            app.setChannelId(channelID);
        }else{
            // Use a fresh channel ID derived from the id token and the current time
            app.setChannelId(CommonUtils.md5(PreferenceProvider.get("FIREBASE_ID_TOKEN") + System.currentTimeMillis()));
        }
        app.setUserName("Alex Morgan");
        // container is not declared in this class, so it comes from SuperActivity. It is created
        // only once.
        if (container == null) {
            container = new RelativeLayout(getApplicationContext());
            container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        startAudio();

        receive_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calling_layout.setVisibility(View.GONE);
                call_picked_layout.setVisibility(View.VISIBLE);
                // stop(1) leaves the callee's own channel and stops local media. After local media
                // has stopped, it schedules a rejoin on channelID.
                stop(1);
                acceptedCall =true;
                updateCallTiming();
            }
        });

        sound_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the speaker on also shows a circular background. Turning it off clears
                // the background with resource 0.
                if (!onSpeaker) {
                    audioManager.setSpeakerphoneOn(true);
                    sound_img.setBackground(getResources().getDrawable(R.drawable.circle_transparent_white));
                    onSpeaker = true;
                } else {
                    audioManager.setSpeakerphoneOn(false);
                    onSpeaker = false;
                    sound_img.setBackgroundResource(0);
                }
            }
        });

        diconnect_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an ID from the current milliseconds and this device's token, for example
                // "12345-abc", so messages sent at different times get different IDs.
                String messageId = System.currentTimeMillis() + "-" + PreferenceProvider.get("FIREBASE_ID_TOKEN");
                FirebaseUpdaterHelper.sendAudioVideocallMessage(fromId, channelID, 17, 2, messageId);
                finish();
            }
        });

        cut_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is stopped first, so the counter halts on every path through this
                // handler, even one that does not finish the screen.
                if (timerHandler != null) {
                    timerHandler.removeCallbacks(timerRunnable[0]);
                }

                // Once the call was accepted, closing the screen is enough. onDestroy then stops
                // media. Before acceptance, only the caller sends a message to toId before
                // finishing, and a callee's tap only stops the timer.
                if (acceptedCall){
                    finish();
                }else{
                    if (isCallInitializer){
                        String messageId = System.currentTimeMillis() + "-" + PreferenceProvider.get("FIREBASE_ID_TOKEN");
                        FirebaseUpdaterHelper.sendAudioVideocallMessage(toId, channelID, 17, 4, messageId);
                        finish();
                    }
                }
            }
        });
    }


    private void updateCallTiming(){
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable[0]);
        }
        timerHandler = new Handler();
        // A one-element array lets the anonymous Runnable and the click and lifecycle handlers
        // share one mutable reference to the same runnable. Each call removes the runnable an
        // earlier call posted before replacing the handler and the runnable.
        timerRunnable = new Runnable[1];
        // The runnable reads startTime each time it runs, so the real start time assigned below is
        // the one it uses.
        startTime = 0;
        timerRunnable[0] = new Runnable() {

            @Override
            public void run() {
                // For example, 125000 ms gives 125 s, which is 2 min 5 s and shows "02:05".
                // 3725000 ms gives 62 minutes, over 59, so it shows "01:02:05".
                long millis = System.currentTimeMillis() - startTime;
                int seconds = (int) (millis / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                //Check if in hrs
                if (minutes>59){
                    int hrs = minutes/60;
                    calling_text.setText(String.format("%02d:%02d:%02d",hrs, minutes % 60,seconds));
                }else
                calling_text.setText(String.format("%02d:%02d", minutes, seconds));
                timerHandler.postDelayed(this, 0);
            }
        };

        startTime = System.currentTimeMillis();
        timerHandler.postDelayed(timerRunnable[0], 0);
    }


    /**
     * localMediaStarted is set true after the call whether or not media was started here, so a
     * second call does nothing until stop() clears it.
     */
    private void startAudio(){
        if (!localMediaStarted) {
            // The second argument to then() handles a failure to start local media. The fail()
            // after it handles a failure of the join chained from the started media.
            app.startLocalMedia(AudioChatActivity.this).then(new IFunction1<LocalMedia, Future<Channel[]>>() {
                @Override
                public Future<Channel[]> invoke(LocalMedia localMedia) {
                    return app.joinAsync(AudioChatActivity.this);
                }
            }, new IAction1<Exception>() {
                @Override
                public void invoke(Exception exception) {
                    Log.error("Could not start local media", exception);
                    alert(exception.getMessage());
                }
            }).fail(new IAction1<Exception>() {
                @Override
                public void invoke(Exception exception) {
                    Log.error("Could not join conference.", exception);
                    alert(exception.getMessage());
                }
            });
        }
        localMediaStarted = true;
    }

    private void stop(final int accepted) {
        if (localMediaStarted) {
            // Leaving and stopping media are both asynchronous and start together. Their failures
            // are shown to the user through alert().
            app.leaveAsync().fail(new IAction1<Exception>() {
                @Override
                public void invoke(Exception exception) {
                    Logger.error("Could not leave conference" + exception);
                    alert(exception.getMessage());
                }
            });

            app.stopLocalMedia().then(new IAction1<LocalMedia>() {
                @Override
                public void invoke(LocalMedia localMedia) {

                    // Only a stop requested with ACCEPTED rejoins, and it does so on channelID.
                    // That is how a callee moves from its own channel to the caller's channel.
                    if (accepted==ACCEPTED){
                        localMediaStarted = false;
                        app.setChannelId(channelID);

                        // The restart runs on a Timer thread 2000 ms after local media has
                        // stopped, and cancel() after the first run makes this a single delayed
                        // restart; a screen closed by then does not restart. localMediaStarted is
                        // cleared first so startAudio() does not skip it.
                        Timer timer = new Timer();
                        timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                if (!isFinishing() && !isDestroyed()) {
                                    startAudio();
                                }
                                timer.cancel();
                            }
                        }, 2000, 2000);
                    }

                    Logger.error("Could LocalMedia " + localMedia);
                }
            }).fail(new IAction1<Exception>() {
                @Override
                public void invoke(Exception exception) {
                    Log.error("Could not stop local media", exception);
                    alert(exception.getMessage());
                }
            });
        }
        // Cleared right away, before the asynchronous stop completes. A call to startAudio() in
        // between would therefore start media again.
        localMediaStarted = false;
    }


    @Override
    public void onPeerJoined(String peerId) {
        // Set before posting as well, so a cut_call tap handled before the posted runnable runs
        // already sees the call as accepted.
        acceptedCall = true;
        AudioChatActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                acceptedCall = true;
                // Runs on the UI thread because updateCallTiming creates its Handler on the
                // calling thread's looper and updates a TextView.
                updateCallTiming();
            }
        });
    }

    @Override
    public void onPeerLeft(String peerId) {
    }

    @Override
    public void onReceivedText(String fromId, String text) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


    /**
     * Restores normal audio mode, unmutes the microphone and turns off the speaker before stopping
     * media. stop(0) stops without scheduling a rejoin.
     */
    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        PreferenceProvider.removeKey("IS_ON_ANOTHER_CALL");
        if (audioManager==null){
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(false);
        stop(0);
        super.onDestroy();
    }


    public void alert(String format, Object... args) {
        // With no args, the text is used as-is through String.valueOf. A null exception message
        // then shows as "null", and any % signs in the message are not read as format codes.
        final String text = args.length == 0 ? String.valueOf(format) : String.format(format, args);
        final Activity activity = this;

        // The dialog is built on the UI thread because alert is called from LiveSwitch future
        // callbacks as well as from screen code.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(text);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
            }
        });
    }

    @Override
    protected void onStop() {
        if (customReceiver!=null){
            unregisterReceiver(customReceiver);
        }

        // The counter stops when the screen is no longer visible. Only a later updateCallTiming
        // call, from accepting or a peer joining, starts it again.
        if (timerHandler!=null){
            timerHandler.removeCallbacks(timerRunnable[0]);
        }
        super.onStop();
    }


}
