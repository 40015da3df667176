/*
 * Runs one video meeting screen on top of the shared LiveSwitch App wrapper. onCreate reads the
 * meeting extras, marks the call in preferences, starts a countdown, switches audio to
 * speakerphone communication mode, starts local media and then joins the channel, and registers
 * headset and phone-call listeners. Participants exchange JSON text messages. onReceivedText sends
 * admin commands addressed to this user to handleAdminMessages and everything else to
 * handleControlMessages. The speaker-list and alive-broadcaster checks send a query, let replies
 * fill liveSpeakerList or set liveBroadcasterList, and read that state after a fixed delay. Every
 * exit path goes through stop(), which leaves the channel, stops local media if it was started,
 * and then finishes.
 */
package com.example.care24.bridge.Activity;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.R;
import com.example.care24.bridge.BroadcastModule.ActiveSpeakerAdapter;
import com.example.care24.bridge.BroadcastModule.ActiveSpeakers;
import com.example.care24.bridge.BroadcastModule.HeadPhoneReceiver;
import com.example.care24.bridge.BroadcastModule.MessageTypeKeys;
import com.example.care24.bridge.Interfaces.LiveswitchMedia;
import com.example.care24.bridge.Retro.RetroCallBacks;
import com.example.care24.bridge.Retro.RetroHelper;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.liveswitch.App;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.URLHelper;

import fm.liveswitch.Channel;
import fm.liveswitch.Future;
import fm.liveswitch.IAction1;
import fm.liveswitch.IFunction1;
import fm.liveswitch.LocalMedia;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingActivity extends LiveswitchMedia implements View.OnTouchListener, App.OnReceivedTextListener, View.OnClickListener {

	/**
	 * Ticks once a second over the remaining meeting time and is cancelled in onDestroy.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Zero-padded hours:minutes:seconds, filled by onTick from the remaining milliseconds.
	 */
	private static final String FORMAT = "%02d:%02d:%02d";
	private TextView txttimer;
	private RelativeLayout layout;
	private ImageView iv1, iv2;
	private Timer timer;
	/**
	 * remaingTime must hold a whole number of minutes as text, because onCreate and updateTimer
	 * parse it with Integer.parseInt.
	 */
	private String conferenceId = "", rowID = "", remaingTime = "0", channelID;
	private RelativeLayout relativeAudio, relativeVideo, relativeSpeaker, relativeEnd, relativeLeave, relativeInvite, relativeSwitchCamera;
	/**
	 * Set only after startLocalMedia resolves. It decides whether startConference starts media
	 * again and whether stop() must stop local media before finishing.
	 */
	private boolean localMediaStarted = false;
	private App app;
	/**
	 * Set only in onFinish, just before endConferenceAjax, so that the server request carries
	 * timeup=1 when the clock ran out.
	 */
	private boolean timeup = false;
	/**
	 * Keeps the under-five-minutes toast from repeating on every tick during the last minutes.
	 */
	boolean showedAlert = false;
	private LinearLayoutManager mLayoutManager;
	private RecyclerView speakerrecyclerView;
	private Dialog maindialog;
	private ActiveSpeakerAdapter activeSpeakerAdapter;
	private ArrayList<ActiveSpeakers> liveSpeakerList; // mutable array which will contain the speaker who joined the conference
	/**
	 * Local mute state. It drives the toggle buttons, what onResume and the phone listener resume,
	 * and the audio_status and video_status sent in alive replies.
	 */
	private boolean isAudio = true, isVideo = true;
	private boolean I_AM_HOST = false; // to check if the current user is host
	private String name, isSpeaker;
	/**
	 * current_mode values put into alive replies: SPEAKER for participants and HOST for hosts.
	 */
	private static String SPEAKER = "1", HOST = "2";
	private TextView txtMeetingID;
	private static AudioManager audioManager;
	/**
	 * Cleared before each check and set true when an ALIVE_BROADCASTER reply addressed to this
	 * user arrives. checkAliveBroadcaster reads it 3 seconds later.
	 */
	private boolean liveBroadcasterList = false;
	/**
	 * True after a check found no other broadcaster. The END dialog then labels its second button
	 * CANCEL, and that button does not start a new check.
	 */
	private boolean endBroadcastingForce = false;
	private IntentFilter receiverFilter;
	private HeadPhoneReceiver receiver;

	private TelephonyManager telephonyManager;
	private MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();

	/**
	 * Remembers that a phone call paused the media, so that the idle state resumes media only
	 * after such a pause.
	 */
	private boolean callStateChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_meeting);

		PreferenceProvider.initialize(this);
		PreferenceProvider.save("IS_ON_ANOTHER_CALL", "1"); // marks that the user is on a call while this page is visible
		PreferenceProvider.save("IS_MEETING", "1"); // marks that the user is in a meeting

		// meeting details passed by the caller; a non-host joins as speaker
		if (getIntent().hasExtra("conference_id")) {
			conferenceId = getIntent().getStringExtra("conference_id");
			rowID = getIntent().getStringExtra("meeting_row_id");
			remaingTime = getIntent().getStringExtra("remaining_duration");
			I_AM_HOST = getIntent().getBooleanExtra("isHost", false);
			if (!I_AM_HOST) {
				isSpeaker = "1";
			}
		}

		if (getIntent().hasExtra("channelID")) {
			channelID = getIntent().getStringExtra("channelID");
		}

		// Runs after the extras are read because it shows conferenceId and picks the End or Leave
		// button from I_AM_HOST.
		setupUI();
		// name is embedded in every outgoing message; hosts get a suffix so peers can tell them
		// apart.
		name = PreferenceProvider.get("NAME");
		if (I_AM_HOST)
			name += " (HOST)";

		// The remaining duration arrives in minutes, e.g. "30" becomes 1,800,000 ms for the
		// countdown.
		setupTimer(TimeUnit.MINUTES.toMillis(Integer.parseInt(remaingTime)));

		maindialog = new Dialog(this);

		// audioManager is static, so one instance is reused across activity instances; it is
		// looked up only when still null.
		if (audioManager == null)
			audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setSpeakerphoneOn(true);

		layout = (RelativeLayout) findViewById(R.id.container);
		layout.getRootView().setBackgroundColor(getResources().getColor(android.R.color.white));
		// Starts media and joins before the headset and call listeners are registered below.
		startVideoCalling();

		receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		receiver = new HeadPhoneReceiver(this);
		// Unregistered in onDestroy.
		registerReceiver(receiver, receiverFilter);

		telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// Call-state callbacks pause and resume the meeting media; onDestroy detaches them with
		// LISTEN_NONE.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Binds views, wires the buttons and shows End for hosts or Leave for others.
	 * handleAdminMessages calls it again after a role change, and each call replaces
	 * liveSpeakerList with a new empty list.
	 */
	private void setupUI() {

		txtMeetingID = (TextView) findViewById(R.id.txtMeetingID);
		txttimer = (TextView) findViewById(R.id.txtTimer);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);

		relativeAudio = (RelativeLayout) findViewById(R.id.relativeAudio);
		relativeVideo = (RelativeLayout) findViewById(R.id.relativeVideo);
		relativeSpeaker = (RelativeLayout) findViewById(R.id.relativeSpeaker);
		relativeEnd = (RelativeLayout) findViewById(R.id.relativeEnd);
		relativeLeave = (RelativeLayout) findViewById(R.id.relativeLeave);
		relativeSwitchCamera = (RelativeLayout) findViewById(R.id.relativeSwitchCamera);
		relativeInvite = (RelativeLayout) findViewById(R.id.relativeInvite);

		liveSpeakerList = new ArrayList<>();

		txtMeetingID.setText(conferenceId);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/digitalseven.ttf");
		txttimer.setTypeface(typeface);

		relativeAudio.setOnClickListener(this);
		relativeVideo.setOnClickListener(this);
		relativeSpeaker.setOnClickListener(this);
		relativeEnd.setOnClickListener(this);
		relativeLeave.setOnClickListener(this);
		relativeSwitchCamera.setOnClickListener(this);
		relativeInvite.setOnClickListener(this);

		if (!I_AM_HOST) {
			relativeEnd.setVisibility(View.GONE);
			relativeLeave.setVisibility(View.VISIBLE);
		} else if (I_AM_HOST) {
			relativeEnd.setVisibility(View.VISIBLE);
			relativeLeave.setVisibility(View.GONE);
		}
	}

	/**
	 * Points the shared App instance at this meeting: user name, MCU mode and the conference id as
	 * channel.
	 */
	private void setupCall() {
		app = App.getInstance(this);
		app.setUserName(PreferenceProvider.get("NAME"));
		app.setMode(App.Modes.Mcu);

		Logger.error("conferenceId " + conferenceId);
		app.setChannelId(conferenceId);

		// The container is created only once; onResume adds it to the layout and onPause removes
		// it again.
		if (container == null) {
			container = new RelativeLayout(getApplicationContext());
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			container.setLayoutParams(containerParams);
		}
	}

	/**
	 * Sends and receives both audio and video, then starts the conference.
	 */
	private void startVideoCalling() {
		setupCall();

		//Setup Call options
		app.setAudioOnly(false);
		app.setReceiveOnly(false);
		startConference();

	}

	/**
	 * First run: local media starts, then the join is chained onto it, and a failure at either
	 * step is logged and shown in a dialog. Once media is already running, it only joins again.
	 */
	private void startConference() {
		if (!localMediaStarted) {
			app.startLocalMedia(this).then(new IFunction1<LocalMedia, Future<Channel[]>>() {
				@Override
				public Future<Channel[]> invoke(LocalMedia local) {
					localMediaStarted = true;
					return app.joinAsync(MeetingActivity.this).fail(new IAction1<Exception>() {
						@Override
						public void invoke(Exception ex) {
							fm.liveswitch.Log.error("Could not join conference.", ex);
							alert(ex.getMessage());
						}
					});
				}
			}).fail(new IAction1<Exception>() {
				@Override
				public void invoke(Exception ex) {
					fm.liveswitch.Log.error("Could not start local media", ex);
					alert(ex.getMessage());
				}
			});
		} else {
			app.joinAsync(this);
		}
	}

	/*
	Counts down the remaining meeting time; when it runs out, everyone is told the session ended
	and the meeting is closed.
	 */
	private void setupTimer(long duration) {
		countDownTimer = new CountDownTimer(duration, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				// Whole minutes left, truncated: 299,999 ms gives "4".
				String min = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));

				// publish every min
				if ((TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) == 0) {
					FirebaseUpdaterHelper.updateMeetingTimer(channelID, min);
				}

				// "4" covers 240,000–299,999 ms, i.e. the last stretch before four minutes remain;
				// showedAlert limits it to one toast.
				if (min.equals("4")) {
					if (!showedAlert) {
						showedAlert = true;
						CommonUtils.showCenterToast(getApplicationContext(), "Less than 5 minutes remaining for your Conference to end.", Toast.LENGTH_LONG);
					}
				}

				// For 3,725,000 ms this gives 1 hour, 62 − 60 = 2 minutes and 3,725 − 3,720 = 5
				// seconds, shown as "01:02:05".
				txttimer.setText("" + String.format(FORMAT,
						TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
						TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
						TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
			}

			@Override
			public void onFinish() {
				txttimer.setText("Time Out!");
				CommonUtils.showCenterToast(getApplicationContext(), "Time over... Ending Conference... please wait..", Toast.LENGTH_LONG);

				// Tells peers the session ended and flags timeup before the server call so it is
				// included, then leaves.
				app.sendMessage(MessageTypeKeys.END_CALL, name + " has ended the Conference session.", I_AM_HOST);
				timeup = true;
				endConferenceAjax();
				stop();
			}
		}.start();
	}

	private void endConferenceAjax() {
		// call ajax (set_meeting_streaming) with meeting ID, meeting row ID, is_streaming = 0 (send timeup flag if time is over else do not send)
		RetroHelper retroHelper = new RetroHelper(getApplicationContext(), URLHelper.SET_MEETING_STREAMING, new RetroCallBacks() {
			@Override
			public void onSuccess(String response) {
				Logger.error("end streaming response " + response);

				try {
					JSONObject mResponse = new JSONObject(response);
					// Status "1" needs no action; any other status shows the server's message, and
					// a parse error is only printed.
					if (mResponse.has("status") && mResponse.getString("status").equals("1")) {

					} else
						CommonUtils.alert(MeetingActivity.this, mResponse.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				CommonUtils.showCenterToast(getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
			}
		});
		retroHelper.addParams("action", "set_is_streaming");
		retroHelper.addParams("event_id", conferenceId);
		retroHelper.addParams("meeting_row_id", rowID);
		retroHelper.addParams("is_streaming", "0");
		// timeup is sent only when the countdown reached zero, not when a host ended the meeting
		// by hand.
		if (timeup)
			retroHelper.addParams("timeup", "1");

		retroHelper.sendAjax();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onPeerJoined(String id) {

	}

	@Override
	public void onReceivedText(String from, final String text) {
		Logger.error("onReceivedText " + from + " " + text);

		try {
			final JSONObject receivedMessage = new JSONObject(text);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// admin messages / action messages
						if (receivedMessage.has("toid") && receivedMessage.getString("toid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN")) &&
								receivedMessage.has("messageType") &&
								(receivedMessage.getString("messageType").equals(MessageTypeKeys.SPEAKERS_MUTE_UNMUTE) ||
										receivedMessage.getString("messageType").equals(MessageTypeKeys.SPEAKERS_VIDEO_PAUSE_RESUME) ||
										receivedMessage.getString("messageType").equals(MessageTypeKeys.SPEAKERS_SWITCH_MODE) ||
										receivedMessage.getString("messageType").equals("19"))) {
							handleAdminMessages(receivedMessage);
						}
						// all control messages
						else {
							handleControlMessages(receivedMessage);
						}
					} catch (JSONException e) {

					}
				}
			});

		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceProvider.save("IS_ON_ANOTHER_CALL", "1");
		if (container != null) {
			layout.addView(container);
		}
		if (isAudio) {
			app.resumeLocalAudio();
		}
		if (isVideo) {
			app.resumeLocalVideoOnlyBroadcast().waitForResult();
		} else {
			CommonUtils.alert(this, "You have paused your video");
		}
	}

	/**
	 * Formats only when args are given, so a plain message containing '%' is shown unchanged. No
	 * dialog is built once the activity is finishing, and the dialog is posted to the UI thread
	 * because the LiveSwitch failure callbacks call this method.
	 */
	public void alert(String message, Object... args) {
		final String text = args.length == 0 ? String.valueOf(message) : String.format(message, args);
		if (!this.isFinishing()) {
			final Activity activity = this;
			this.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(text);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceProvider.removeKey("IS_ON_ANOTHER_CALL");
		app.pauseLocalAudioVideo().waitForResult();

		if (container != null) {
			layout.removeView(container);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		countDownTimer.cancel();
		unregisterReceiver(receiver);

		PreferenceProvider.removeKey("IS_MEETING");
		if (telephonyManager == null) {
			Logger.error("manager null");
			telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		}
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		if (audioManager == null)
			audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
		audioManager.setSpeakerphoneOn(false);
		stop();

	}

	/**
	 * Common exit path, reached from the countdown end, End or Leave confirmation, an END_CALL
	 * broadcast, back press and onDestroy. Only after the leave succeeds does it clear IS_MEETING
	 * and finish, stopping local media first when it was started; a failed leave shows an alert
	 * and the activity stays open.
	 */
	private void stop() {
		app.leaveAsync().then(new IAction1<Object>() {
			@Override
			public void invoke(Object result) {

				PreferenceProvider.removeKey("IS_MEETING");
				if (localMediaStarted) {
					stopLocalMediaAndFinish();
				} else {
					finish();
				}
			}
		}).fail(new IAction1<Exception>() {
			@Override
			public void invoke(Exception ex) {
				Logger.error("Could not leave conference" + ex);
				alert(ex.getMessage());
			}
		});
	}

	/**
	 * Clears localMediaStarted only once media has actually stopped, then finishes.
	 */
	private void stopLocalMediaAndFinish() {
		app.stopLocalMedia().then(new IAction1<LocalMedia>() {
			@Override
			public void invoke(LocalMedia local) {
				localMediaStarted = false;
				finish();
			}
		}).fail(new IAction1<Exception>() {
			@Override
			public void invoke(Exception ex) {
				fm.liveswitch.Log.error("Could not stop local media", ex);
				alert(ex.getMessage());
			}
		});
	}

	/**
	 * Reports to the server, for this event and meeting row, a fixed elapsed-time value of "3".
	 */
	private void updateTimeServer() {

		RetroHelper retroHelper = new RetroHelper(getApplicationContext(), URLHelper.UPDATE_MEETING_ELASPED_API, new RetroCallBacks() {
			@Override
			public void onSuccess(String response) {
				Logger.error("update time server response " + response);
			}

			@Override
			public void onFailure(String errorMessage) {
				CommonUtils.showCenterToast(getApplicationContext(), errorMessage, Toast.LENGTH_LONG);

			}
		});
		retroHelper.addParams("action", "update_host_time_elapsed");
		retroHelper.addParams("event_id", conferenceId);
		retroHelper.addParams("meeting_row_id", rowID);
		retroHelper.addParams("time_elapsed", "3");
		retroHelper.sendAjax();

	}

	/**
	 * Every 60 seconds, starting 60 seconds after the call, it lowers remaingTime by one minute
	 * and publishes it to Firebase. The task runs on the Timer's own thread, and without a
	 * connection it only shows a toast.
	 */
	private void updateTimer() {
		// change the firebase timer value every 1min
		Logger.error("Timer started");
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (CommonUtils.isConnected()) {
					remaingTime = String.valueOf(Integer.parseInt(remaingTime) - 1);
					Logger.error("Timer started " + remaingTime);
					FirebaseUpdaterHelper.updateMeetingTimer(channelID, remaingTime);
				} else {
					CommonUtils.showCenterToast(MeetingActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
				}
			}
		}, 1000 * 60, 1000 * 60);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relativeAudio:
				// Each button toggles based on the current flag, so one tap mutes or unmutes.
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

				// The list is cleared before asking, so that only replies to this query are shown.
				liveSpeakerList.clear();

				CommonUtils.loadingAlert("fetching speaker data.. this may take while..", maindialog);
				// Peers answer CHECK_ONLINE_SPEAKER with direct replies, and handleControlMessages
				// adds each one to liveSpeakerList. After 6 seconds the collected list is shown,
				// or a toast says none were found.
				app.sendMessage(MessageTypeKeys.CHECK_ONLINE_SPEAKER, "check online message.", I_AM_HOST);

				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						maindialog.dismiss();
						if (liveSpeakerList != null && liveSpeakerList.size() > 0) {

							Dialog alert = new Dialog(MeetingActivity.this);
							alert.setContentView(R.layout.alert_active_users);
							alert.setCancelable(false);
							alert.setCanceledOnTouchOutside(true);
							alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							alert.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

							speakerrecyclerView = (RecyclerView) alert.findViewById(R.id.activeUserRecyler);
							TextView tvcount = (TextView) alert.findViewById(R.id.tvcount);
							tvcount.setText(String.valueOf(liveSpeakerList.size()));
							mLayoutManager = new LinearLayoutManager(MeetingActivity.this);
							speakerrecyclerView.setLayoutManager(mLayoutManager);
							// The adapter gets this activity, which provides sendAdminMessages to
							// act on a listed speaker.
							activeSpeakerAdapter = new ActiveSpeakerAdapter(getApplicationContext(), liveSpeakerList, MeetingActivity.this, SPEAKER, I_AM_HOST, true);
							speakerrecyclerView.setAdapter(activeSpeakerAdapter);
							activeSpeakerAdapter.notifyDataSetChanged();
							alert.show();

						} else {
							CommonUtils.showCenterToast(MeetingActivity.this, "No active speakers found", Toast.LENGTH_LONG);
						}
						handler.removeCallbacksAndMessages(null);
					}
				}, 6000);
				break;


			case R.id.relativeEnd:
				// Only hosts see this button; the dialog itself sends END_CALL and updates the
				// server.
				confirmationAlert(MessageTypeKeys.END_CALL, name + " has ended this Meeting.", "0", "Do you want to End this Meeting?");
				break;

			case R.id.relativeLeave:
				// A host may leave only once another broadcaster answers, so the host first runs
				// the alive-broadcaster check; others confirm directly.
				if (I_AM_HOST) {
					liveBroadcasterList = false;
					checkAliveBroadcaster(MessageTypeKeys.LEAVE_BROADCAST);
				} else
					confirmationAlert(MessageTypeKeys.LEAVE_BROADCAST, name + " has left.", "0", "Do you really want to leave Meeting?");
				break;

			case R.id.relativeSwitchCamera:
				// camera swap code between front and back camera
				app.useNextVideoDevice();
				break;

			case R.id.relativeInvite:
				// Shares the invitation text with the conference id through any app that accepts
				// plain text.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invite_meeting_msg) + " " + conferenceId + "\n" + getString(R.string.download_link));
				intent.setType("text/plain");
				startActivity(intent);
				break;
		}
	}

	/**
	 * Pauses the mic, tints its icon red and tells peers. Muting and unmuting both use the
	 * AUDIO_MUTE type, and peers just show the message text.
	 */
	private void muteAudio() {
		app.pauseLocalAudio();
		iv1.setColorFilter(getResources().getColor(R.color.red_text), PorterDuff.Mode.SRC_IN);
		isAudio = false;
		app.sendMessage(MessageTypeKeys.AUDIO_MUTE, name + " has muted audio.", I_AM_HOST);
		CommonUtils.showCenterToast(getApplicationContext(), "Audio Muted.", Toast.LENGTH_SHORT);
	}

	private void unMuteAudio() {
		app.resumeLocalAudio();
		iv1.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		isAudio = true;
		app.sendMessage(MessageTypeKeys.AUDIO_MUTE, name + " has resume audio.", I_AM_HOST);
		CommonUtils.showCenterToast(getApplicationContext(), "Audio Resumed.", Toast.LENGTH_SHORT);
	}

	/**
	 * Builds a custom confirm dialog. Proceed acts on messageType and then always calls stop().
	 * Cancel only closes, except for END_CALL, where the LEAVE label runs the broadcaster check.
	 */
	private void confirmationAlert(final String messageType, final String message, final String joinStatus, String title) {
		final Dialog confirmationAlert = new Dialog(MeetingActivity.this);
		confirmationAlert.setContentView(R.layout.alert_broadcast_action);
		confirmationAlert.setCancelable(false);
		confirmationAlert.setCanceledOnTouchOutside(false);
		confirmationAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		confirmationAlert.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

		TextView confiramtionMessage = (TextView) confirmationAlert.findViewById(R.id.confiramtionMessage);
		Button proceedBtn = (Button) confirmationAlert.findViewById(R.id.proceedBtn);
		Button cancleBtn = (Button) confirmationAlert.findViewById(R.id.cancleBtn);
		ImageView closeImg = (ImageView) confirmationAlert.findViewById(R.id.closeImg);

		// The END dialog offers END or LEAVE; after a failed broadcaster check, LEAVE becomes
		// CANCEL.
		if (messageType.equals(MessageTypeKeys.END_CALL)) {
			proceedBtn.setText("END");
			cancleBtn.setText("LEAVE");
			if (endBroadcastingForce)
				cancleBtn.setText("CANCEL");
		}

		confiramtionMessage.setText(title);

		proceedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					confirmationAlert.dismiss();

					// function for handling leaving the broadcasting
					if (messageType.equals(MessageTypeKeys.LEAVE_BROADCAST)) {
						if (I_AM_HOST || "1".equals(isSpeaker))
							app.sendMessage(MessageTypeKeys.LEAVE_BROADCAST, name + " left Meeting.", I_AM_HOST);
					}
					// function for handling end Call
					else if (messageType.equals(MessageTypeKeys.END_CALL)) {
						CommonUtils.loadingAlert("Ending Meeting... please wait..", maindialog);
						app.sendMessage(MessageTypeKeys.END_CALL, name + " has ended the Meeting session.", I_AM_HOST);
						endConferenceAjax();
						maindialog.dismiss();
					}
					stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second button of the END dialog means leave. Unless a check already failed,
				// it runs the broadcaster check; the force flag is then reset either way.
				if (messageType.equals(MessageTypeKeys.END_CALL)) {
					if (!endBroadcastingForce) {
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
			public void onClick(View v) {
				confirmationAlert.dismiss();
			}
		});

		confirmationAlert.show();
	}

	private void resumeLocalVideo() {
		app.resumeLocalVideoOnly();
		iv2.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		isVideo = true;
		app.sendMessage(MessageTypeKeys.VIDEO_MUTE, name + " has resume video", I_AM_HOST);
		CommonUtils.showCenterToast(getApplicationContext(), "Video Resumed.", Toast.LENGTH_SHORT);
	}

	private void pauseLocalVideo() {
		app.pauseLocalVideoOnly();
		iv2.setColorFilter(getResources().getColor(R.color.red_text), PorterDuff.Mode.SRC_IN);
		isVideo = false;
		app.sendMessage(MessageTypeKeys.VIDEO_MUTE, name + " has paused video", I_AM_HOST);
		CommonUtils.showCenterToast(getApplicationContext(), "Video Paused.", Toast.LENGTH_SHORT);
	}

	/**
	 * Broadcasts CHECK_ALIVE_BROADCASTER, and each other client answers with ALIVE_BROADCASTER,
	 * setting liveBroadcasterList. After 3 seconds a host leaves at once and a speaker gets a
	 * confirmation, or, if nobody answered, a forced END dialog explains why leaving is blocked.
	 */
	private void checkAliveBroadcaster(final String state) {
		liveBroadcasterList = false;
		app.sendMessage(MessageTypeKeys.CHECK_ALIVE_BROADCASTER, name + " left Meeting.", I_AM_HOST);
		CommonUtils.loadingAlert("please wait..", maindialog);

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (liveBroadcasterList) {

					if (state.equals(MessageTypeKeys.START_VIEWER)) {
						confirmationAlert(MessageTypeKeys.START_VIEWER, name + " has left.", "0", "Do you want to start as viewer for this Meeting?");
					} else if (state.equals(MessageTypeKeys.LEAVE_BROADCAST)) {
						if (I_AM_HOST) {
							app.sendMessage(MessageTypeKeys.LEAVE_BROADCAST, name + " left meeting.", I_AM_HOST);
							stop();
						} else
							confirmationAlert(MessageTypeKeys.LEAVE_BROADCAST, name + " has left.", "0", "Do you really want to leave Meeting?");
					}

				} else {
					endBroadcastingForce = true;
					// Any state other than START_VIEWER or LEAVE_BROADCAST leaves the dialog text
					// empty.
					String string = "";
					if (state.equals(MessageTypeKeys.START_VIEWER))
						string = "You cannot start the Viewer Mode for this Conference as there is no other broadcaster for this event right now. If you wish to end the Conference, please click on 'End', or you can also wait for another broadcaster to join and then switch to 'Viewer Mode'.";
					else if (state.equals(MessageTypeKeys.LEAVE_BROADCAST))
						string = "You cannot Leave the Conference as there is no other broadcaster for this event right now. If you wish to end the Conference, please click on 'End', or you can also wait for another broadcaster to join and then you can 'Leave'.";

					confirmationAlert(MessageTypeKeys.END_CALL, name + " has ended this Meeting.", "0", string);
				}
				maindialog.dismiss();
				handler.removeCallbacksAndMessages(null);

			}
		}, 3000);
	}

	private void handleAdminMessages(JSONObject message) {
		// action "2" pauses and "1" resumes, and each acts only when the current state differs, so
		// a repeated command does not toggle back. For example, "2" for audio while already muted
		// does nothing, and no message is shown.
		try {
			if (message.getString("messageType").equals(MessageTypeKeys.SPEAKERS_MUTE_UNMUTE)) {

				if (message.getString("action").equals("2")) {
					if (isAudio)
						confirmationAdminMessages("2", message.getString("message"), "1");
				} else if (message.getString("action").equals("1")) {
					if (!isAudio)
						confirmationAdminMessages("1", message.getString("message"), "1");
				}

			} else if (message.getString("messageType").equals(MessageTypeKeys.SPEAKERS_VIDEO_PAUSE_RESUME)) {

				if (message.getString("action").equals("2")) {
					if (isVideo)
						confirmationAdminMessages("2", message.getString("message"), "2");
				} else if (message.getString("action").equals("1")) {
					if (!isVideo)
						confirmationAdminMessages("1", message.getString("message"), "2");
				}

			} else if (message.getString("messageType").equals("19")) {

				if (message.getString("action").equals("1") && I_AM_HOST) {
					I_AM_HOST = false;
					name = PreferenceProvider.get("NAME");
					CommonUtils.alert(this, message.getString("message"));
					setupUI();
				} else if (message.getString("action").equals("2") && !I_AM_HOST) {
					I_AM_HOST = true;
					name += " (Co-Host)";
					CommonUtils.alert(this, message.getString("message"));
					setupUI();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Own messages are skipped by comparing fromid with this user's token. Messages whose toid
	 * equals the token are replies to this user's queries; a toid of "0" marks a broadcast,
	 * handled by type. A missing field raises a JSONException, and the message is dropped.
	 */
	private void handleControlMessages(JSONObject receivedMessage) {
		try {
			if (receivedMessage.has("fromid")) {

				if (!receivedMessage.getString("fromid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN"))) {
					// JINDA_HU and ALIVE_VIEWER replies are turned into the same ActiveSpeakers
					// entry; audio and video status and ishost are optional.
					if (receivedMessage.getString("toid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN")) && receivedMessage.getString("messageType").equals(MessageTypeKeys.JINDA_HU)) {
						ActiveSpeakers activeSpeakers = new ActiveSpeakers();
						activeSpeakers.setName(receivedMessage.getString("name"));
						activeSpeakers.setNumber(receivedMessage.getString("contact_number"));
						activeSpeakers.setAvatar(receivedMessage.getString("avatar"));
						activeSpeakers.setId(receivedMessage.getString("fromid"));
						activeSpeakers.setSpeakerState(receivedMessage.getString("current_mode"));
						if (receivedMessage.has("audio_status")) {
							activeSpeakers.setAudioStatus(receivedMessage.getString("audio_status"));
							activeSpeakers.setVideoStatus(receivedMessage.getString("video_status"));
						}
						if (receivedMessage.has("ishost")) {
							activeSpeakers.setIsHost(receivedMessage.getString("ishost"));
						}

						liveSpeakerList.add(activeSpeakers);
					} else if (receivedMessage.getString("toid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN")) && receivedMessage.getString("messageType").equals(MessageTypeKeys.ALIVE_VIEWER)) {
						ActiveSpeakers activeSpeakers = new ActiveSpeakers();
						activeSpeakers.setName(receivedMessage.getString("name"));
						activeSpeakers.setNumber(receivedMessage.getString("contact_number"));
						activeSpeakers.setAvatar(receivedMessage.getString("avatar"));
						activeSpeakers.setId(receivedMessage.getString("fromid"));
						activeSpeakers.setSpeakerState(receivedMessage.getString("current_mode"));
						if (receivedMessage.has("audio_status")) {
							activeSpeakers.setAudioStatus(receivedMessage.getString("audio_status"));
							activeSpeakers.setVideoStatus(receivedMessage.getString("video_status"));
						}
						if (receivedMessage.has("ishost")) {
							activeSpeakers.setIsHost(receivedMessage.getString("ishost"));
						}
						liveSpeakerList.add(activeSpeakers);
					} else if (receivedMessage.getString("toid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN")) && receivedMessage.getString("messageType").equals(MessageTypeKeys.ALIVE_BROADCASTER)) {
						liveBroadcasterList = true;
					} else if (receivedMessage.getString("toid").equals("0")) {
						if (receivedMessage.getString("messageType").equals(MessageTypeKeys.CHECK_ALIVE_BROADCASTER)) {
							// Answers the checker directly through the sendMessage overload that
							// takes the requester id, which is what sets liveBroadcasterList on
							// that side.
							app.sendMessage(MessageTypeKeys.ALIVE_BROADCASTER, receivedMessage.getString("fromid"), "Alive broadcaster.");
						} else if (receivedMessage.getString("messageType").equals(MessageTypeKeys.END_CALL)) {
							CommonUtils.showCenterToast(getApplicationContext(), receivedMessage.getString("message"), Toast.LENGTH_SHORT);
							// Any participant's END_CALL broadcast makes this client leave too.
							stop();
						} else if (receivedMessage.getString("messageType").equals(MessageTypeKeys.START_BROADCASTER)) {
							CommonUtils.showCenterToast(getApplicationContext(), receivedMessage.getString("message"), Toast.LENGTH_SHORT);
						} else if (receivedMessage.getString("messageType").equals(MessageTypeKeys.AUDIO_MUTE)) {
							CommonUtils.showCenterToast(getApplicationContext(), receivedMessage.getString("message"), Toast.LENGTH_SHORT);
						} else if (receivedMessage.getString("messageType").equals(MessageTypeKeys.VIDEO_MUTE)) {
							CommonUtils.showCenterToast(getApplicationContext(), receivedMessage.getString("message"), Toast.LENGTH_SHORT);
						} else if (receivedMessage.getString("messageType").equals(MessageTypeKeys.CHECK_ONLINE_SPEAKER)) {
							// Replies to the requester only, carrying this user's profile and
							// media status.
							sendAliveMessage(MessageTypeKeys.JINDA_HU, receivedMessage.getString("fromid"), "I am alive");
						} else if (receivedMessage.getString("messageType").equals(MessageTypeKeys.ASK_BROADCASTING)) {
							if (I_AM_HOST)
								CommonUtils.showCenterToast(getApplicationContext(), receivedMessage.getString("message"), Toast.LENGTH_LONG);
						}
					}
				}
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Builds a direct reply whose fields are exactly the ones handleControlMessages reads on the
	 * receiving side. current_mode and ishost follow I_AM_HOST, and audio and video status are "1"
	 * for on and "0" for off.
	 */
	private void sendAliveMessage(String messageType, String userid, String message) {
		try {
			JSONObject conferenceMessage = new JSONObject();
			conferenceMessage.put("fromid", PreferenceProvider.get("FIREBASE_ID_TOKEN")); // host/viewer id
			conferenceMessage.put("messageType", messageType);
			conferenceMessage.put("toid", userid); // viewer/host id
			conferenceMessage.put("timestamp", String.valueOf(System.currentTimeMillis()));
			conferenceMessage.put("channel", conferenceId);
			conferenceMessage.put("name", name);
			conferenceMessage.put("message", message);
			conferenceMessage.put("avatar", PreferenceProvider.get("DP"));
			conferenceMessage.put("contact_number", PreferenceProvider.get("PHONE_NUMBER"));
			if (I_AM_HOST) {
				conferenceMessage.put("current_mode", HOST);
				conferenceMessage.put("ishost", "1");
			} else {
				conferenceMessage.put("current_mode", SPEAKER);
				conferenceMessage.put("ishost", "0");
			}

			if (isAudio) {
				conferenceMessage.put("audio_status", "1");
			} else if (!isAudio) {
				conferenceMessage.put("audio_status", "0");
			}
			if (isVideo) {
				conferenceMessage.put("video_status", "1");
			} else if (!isVideo) {
				conferenceMessage.put("video_status", "0");
			}
			// An empty message text is never written to the channel.
			if (message.length() > 0) {
				app.writeLine(conferenceMessage.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * action "1" resumes and "2" pauses; type "1" means audio and any other type means video.
	 * Going through the normal toggles also tints the icon and tells peers, and the admin's text
	 * is then shown for any action.
	 */
	private void confirmationAdminMessages(String action, String message, String type) {
		switch (action) {
			case "1": // resume actions
				if (type.equals("1"))
					unMuteAudio();
				else
					resumeLocalVideo();
				break;

			case "2": // pause actions
				if (type.equals("1"))
					muteAudio();
				else
					pauseLocalVideo();
				break;
		}

		CommonUtils.alert(this, message);
	}

	// sends an admin control message to a participant
	public void sendAdminMessages(final String callType, String message, String action, String userid) {

		try {
			JSONObject conferenceMessage = new JSONObject();
			conferenceMessage.put("fromid", PreferenceProvider.get("FIREBASE_ID_TOKEN")); // sender id
			conferenceMessage.put("messageType", callType);
			conferenceMessage.put("toid", userid); // target user id
			conferenceMessage.put("timestamp", String.valueOf(System.currentTimeMillis()));
			conferenceMessage.put("channel", conferenceId);
			conferenceMessage.put("name", name);
			conferenceMessage.put("message", message);
			conferenceMessage.put("action", action);

			Logger.error("Message while sending " + conferenceMessage.toString());
			if (message.length() > 0) {
				app.writeLine(conferenceMessage.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPeerLeft(String id) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key-down so the meeting is ended or left only through the End and
		// Leave buttons.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			CommonUtils.showCenterToast(getApplicationContext(), "Please use End or Leave Button to end the session.", Toast.LENGTH_LONG);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pauses local media while a phone call rings or is active, and resumes it when the phone
	 * returns to idle.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			if (state > 0) { // 0 = Idle, no activity; 1 = Ringing, a new call arrived and is ringing or waiting; 2 = Off-hook

				// Records that this listener paused the media, so the idle branch knows to resume.
				callStateChanged = true;
				CommonUtils.showCenterToast(MeetingActivity.this, "Conference Paused.", Toast.LENGTH_LONG);

				app.pauseLocalAudioVideo();
			} else if (state == 0) {
				// Resumes only what was on before the call: both, video only or audio only; with
				// both muted nothing resumes.
				if (callStateChanged) {
					callStateChanged = false;

					CommonUtils.showCenterToast(MeetingActivity.this, "Conference Resume.", Toast.LENGTH_LONG);

					//case to resume both audio and video
					if (isAudio && isVideo)
						app.resumeLocalAudioVideo();
					else if (!isAudio && isVideo)
						app.resumeLocalVideoOnly();
					else if (!isVideo && isAudio)
						app.resumeLocalAudio();

				}
			}
		}
	}
}
