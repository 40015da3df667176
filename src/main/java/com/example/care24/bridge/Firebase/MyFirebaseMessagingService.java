/*
 * Receives Firebase Cloud Messaging data messages and turns them into local notifications or
 * incoming-call screens. onMessageReceived schedules a background job, then splits payloads into
 * two kinds: chat payloads from another sender ("fid" plus a JSON "data" string) and other
 * payloads keyed by "from_id". Chat payloads are checked against the local Room database for mute
 * state and routed by "m_type" to checkBuddyForNotification or checkBuddyForAudioVideoCall.
 * Senders missing locally are read once from the Realtime Database "user" node, saved locally,
 * then notified from the async callback. PreferenceProvider holds the shared state: the
 * notification stack, the open chat window ids and the on-another-call flag.
 */
package com.example.care24.bridge.Firebase;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.AudioVideoChat.VideoChatActivity;
import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.CallLogsDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.RecentGroups;
import com.example.care24.bridge.R;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.helpers.LocalStorageHelper;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.firebase.jobdispatcher.Driver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "MyFirebaseMsgService";
    /**
     * Separates entries in the NOTIFICATION_STACK preference string. String.split treats it as a
     * regex, but it has no regex metacharacters, so it matches literally; a message text that
     * itself contains this sequence is counted as several entries.
     */
    private static final String DELIMITER = "#:::#";


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Must run before anything else, because every branch below reads or writes
        // PreferenceProvider.
        PreferenceProvider.initialize(this);

        // Default tap target for chat notifications; only call offers with sub_type 1 replace it
        // with a VideoChatActivity intent.
        Intent intent = new Intent(this, MainActivity.class);

        // A message with an empty data map does nothing here, and scheduleJob runs for every data
        // message before any parsing.
        if (remoteMessage.getData().size() > 0) {
            scheduleJob();
            ArrayMap<String, String> map = (ArrayMap<String, String>) remoteMessage.getData();

            // Chat payloads from other users carry "fid" and "data"; other payloads carry "from_id"
            if (map.containsKey("fid") && !map.get("fid").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN"))
                    && map.containsKey("data")) {
                // A malformed "data" string or a missing "m_type" or "msg" key throws
                // JSONException, which ends handling of this message with only a stack trace.
                try {
                    String from_id = String.valueOf(map.get("fid"));
                    String to_id = String.valueOf(map.get("toid"));
                    String msg_id = String.valueOf(map.get("msgid"));
                    JSONObject dataMessage = new JSONObject(String.valueOf(map.get("data")));
                    // Copies the envelope fields into the JSON object so the downstream helpers
                    // and the MESSAGING_DATA extra can read everything from one object.
                    dataMessage.put("msgid", msg_id);
                    dataMessage.put("fid", from_id);
                    dataMessage.put("s_time", Long.parseLong(String.valueOf(map.get("s_time"))));
                    String contact_name = "";
                    boolean is_grp = false;
                    TelephonyManager telephone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // Presence of the "isGrp" key, not its value, marks a group message;
                    // contact_name then becomes the group name, and for direct messages it stays
                    // empty until the buddy name is used.
                    if (map.containsKey("isGrp")) {
                        is_grp = true;
                        if (map.containsKey("g_name"))
                            contact_name = String.valueOf(map.get("g_name"));
                        RecentGroups group = DatabaseInitializer.getGroupDetailsById(AppDatabase.getAppDatabase(this), to_id);
                        // A muted group drops the message entirely, with no notification and no
                        // call handling; a group not found locally continues.
                        if (group != null && group.getIs_mute() == 1) {
                            return;
                        }
                    } else {
                        Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(AppDatabase.getAppDatabase(this), from_id);
                        if (buddy != null) {
                            // A buddy who is muted or starred is dropped here; an unknown buddy
                            // (null) continues and is later looked up in Firebase.
                            if (buddy.getIs_mute() == 1 || buddy.getIs_starred() == 1) {
                                return;
                            }
                        }
                    }

                    int m_type = dataMessage.getInt("m_type");
                    if (m_type == 1 || m_type == 41) {
                        checkBuddyForNotification(from_id, to_id, dataMessage.getString("msg"), is_grp, intent, contact_name, dataMessage);
                    } else if (m_type == 16) {
                        // video call
                        CallLogsDatabase callLog = DatabaseInitializer.getCallLogByMsgId(AppDatabase.getAppDatabase(this), msg_id);
                        // An existing call log with this msg_id means the call message was already
                        // handled, so a repeated delivery is ignored.
                        if (callLog == null) {
                            // Only an idle phone can ring; during a cellular call the offer
                            // becomes a "Missed Video Call" notification plus an end message back
                            // to the caller.
                            if (telephone.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                                int sub_type = dataMessage.getInt("sub_type");
                                String channel_id = dataMessage.getString("msg");
                                // sub_type 1 builds the call screen intent; FLAG_ACTIVITY_NEW_TASK
                                // is needed because it is started from a Service context.
                                if (sub_type == 1) {
                                    Intent intent1 = new Intent(this, VideoChatActivity.class);
                                    intent1.putExtra("CALLING_CHANNEL_ID", channel_id);
                                    intent1.putExtra("FROM_BUDDY_ID", from_id);
                                    intent1.putExtra("MESSAGE_ID", msg_id);
                                    intent1.putExtra("TS", Long.parseLong(String.valueOf(map.get("s_time"))));
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    checkBuddyForAudioVideoCall(from_id, dataMessage, intent1, to_id);
                                } else if (sub_type == 2) {
                                    // For sub_types 2 and 4, being on another call sends a busy
                                    // update (true for video) to the running call screen;
                                    // otherwise the helper is called with the MainActivity intent,
                                    // which it only uses for a lock-screen notification, since it
                                    // starts activities only for sub_type 1.
                                    if (PreferenceProvider.contains("IS_ON_ANOTHER_CALL") && PreferenceProvider.get("IS_ON_ANOTHER_CALL").equals("1")) {
                                        VideoChatActivity.videoChatActivity.updateUserBusyMessage(true, channel_id);
                                    } else {
                                        checkBuddyForAudioVideoCall(from_id, dataMessage, intent, to_id);
                                    }
                                } else if (sub_type == 4) {
                                    if (PreferenceProvider.contains("IS_ON_ANOTHER_CALL") && PreferenceProvider.get("IS_ON_ANOTHER_CALL").equals("1")) {
                                        VideoChatActivity.videoChatActivity.updateUserBusyMessage(true, channel_id);
                                    } else {
                                        checkBuddyForAudioVideoCall(from_id, dataMessage, intent, to_id);
                                    }
                                }
                            } else {
                                checkBuddyForNotification(from_id, to_id, "Missed Video Call", is_grp, intent, contact_name, dataMessage);
                                // The end message id is built as current millis, "-", then this
                                // device's token, e.g. "1700000000000-<token>", with m_type 16 and
                                // value 3.
                                FirebaseUpdaterHelper.sendEndAudioVideocallMessage(from_id, dataMessage.getString("msg"), 16, 3, System.currentTimeMillis() + "-" + PreferenceProvider.get("FIREBASE_ID_TOKEN"), msg_id);
                            }
                        }
                    } else if (m_type == 17) {
                        // audio call
                        CallLogsDatabase callLog = DatabaseInitializer.getCallLogByMsgId(AppDatabase.getAppDatabase(this), msg_id);
                        if (callLog == null) {
                            if (telephone.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                                int sub_type = dataMessage.getInt("sub_type");
                                String channel_id = dataMessage.getString("msg");
                                if (sub_type == 1) {
                                    Intent intent2 = new Intent(this, VideoChatActivity.class);
                                    intent2.putExtra("CALLING_CHANNEL_ID", channel_id);
                                    intent2.putExtra("FROM_BUDDY_ID", from_id);
                                    // The only difference from the video call intent is this
                                    // IS_AUDIO_CALL extra.
                                    intent2.putExtra("IS_AUDIO_CALL", "1");
                                    intent2.putExtra("MESSAGE_ID", msg_id);
                                    intent2.putExtra("TS", Long.parseLong(String.valueOf(map.get("s_time"))));
                                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    checkBuddyForAudioVideoCall(from_id, dataMessage, intent2, to_id);
                                } else if (sub_type == 2) {
                                    if (PreferenceProvider.contains("IS_ON_ANOTHER_CALL") && PreferenceProvider.get("IS_ON_ANOTHER_CALL").equals("1")) {
                                        // false marks the busy update as an audio call, against
                                        // true in the video branch.
                                        VideoChatActivity.videoChatActivity.updateUserBusyMessage(false, channel_id);
                                    } else {
                                        checkBuddyForAudioVideoCall(from_id, dataMessage, intent, to_id);
                                    }
                                } else if (sub_type == 4) {
                                    if (PreferenceProvider.contains("IS_ON_ANOTHER_CALL") && PreferenceProvider.get("IS_ON_ANOTHER_CALL").equals("1")) {
                                        VideoChatActivity.videoChatActivity.updateUserBusyMessage(false, channel_id);
                                    } else {
                                        checkBuddyForAudioVideoCall(from_id, dataMessage, intent, to_id);
                                    }
                                }
                            } else {
                                checkBuddyForNotification(from_id, to_id, "Missed Audio Call", is_grp, intent, contact_name, dataMessage);
                                FirebaseUpdaterHelper.sendEndAudioVideocallMessage(from_id, dataMessage.getString("msg"), 17, 3, System.currentTimeMillis() + "-" + PreferenceProvider.get("FIREBASE_ID_TOKEN"), msg_id);
                            }
                        }
                    } else if (m_type == 10) {
                        // Stores s_time under a preference key taken from the message's "msg"
                        // field, then notifies with the "n_msg" text.
                        PreferenceProvider.save(dataMessage.getString("msg"), String.valueOf(map.get("s_time")));
                        checkBuddyForNotification(from_id, to_id, dataMessage.getString("n_msg"), is_grp, intent, contact_name, dataMessage);
                    } else {
                        // Any other m_type is shown only when it carries "n_msg"; otherwise it is
                        // silently ignored.
                        if (dataMessage.has("n_msg")) {
                            checkBuddyForNotification(from_id, to_id, dataMessage.getString("n_msg"), is_grp, intent, contact_name, dataMessage);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (map.containsKey("from_id")) {
                // Non-chat payloads go to the custom-layout overload; a payload whose "fid" equals
                // this device's token reaches here only if it also has "from_id".
                showNotification(MyFirebaseMessagingService.this, map);
            }
        }
        remoteMessage.getNotification();
    }

    /**
     * Decides whether a chat message is shown, and with which title and text. For a group, the
     * body is prefixed with the sender name, e.g. buddy "Ann" and msg "hi" give "Ann- hi" under
     * the group name. For a direct message, the body stays as is and the buddy name is the title.
     */
    private void checkBuddyForNotification(String from_id, String to_id, String msg, boolean is_grp, Intent intent, String contact_name, JSONObject dataMessage) {
        try {
            Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(AppDatabase.getAppDatabase(MyFirebaseMessagingService.this), from_id);
            if (buddy != null) {
                // A group message is shown unless its group window is the one currently open, and
                // only when the group exists locally and is not muted.
                if (is_grp && (!to_id.equals(PreferenceProvider.get("CURRENT_GROUP_WINDOW")) || !PreferenceProvider.contains("CURRENT_GROUP_WINDOW"))) {
                    RecentGroups group = DatabaseInitializer.getGroupDetailsById(AppDatabase.getAppDatabase(MyFirebaseMessagingService.this), to_id);
                    if (group != null && group.getIs_mute() == 0) {
                        showNotification(MyFirebaseMessagingService.this, buddy.getName() + "- " + msg, contact_name, intent, is_grp, to_id,dataMessage);
                    }
                } else if (!is_grp && (buddy.getIs_mute() == 0 || buddy.getIs_starred() == 0) && (!from_id.equals(PreferenceProvider.get("CURRENT_WINDOW")) || !PreferenceProvider.contains("CURRENT_WINDOW"))) {
                    showNotification(MyFirebaseMessagingService.this, msg, buddy.getName(), intent, is_grp, from_id,dataMessage);
                }
            } else {
                // Unknown sender: the notification is deferred to the async Firebase lookup.
                getBuddyDeatilsFromFirebase(MyFirebaseMessagingService.this, AppDatabase.getAppDatabase(MyFirebaseMessagingService.this), from_id, msg, intent, is_grp, to_id, contact_name, dataMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a call message from a sender. For a known caller, a locked screen on API 26+ shows a
     * notification instead of opening the call screen. When unlocked, only sub_type 1 records the
     * call with status 1 and starts the activity. Unknown callers go to the Firebase lookup.
     */
    private void checkBuddyForAudioVideoCall(String from_id, JSONObject dataMessage, Intent intent, String to_id) {
        try {
            Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(AppDatabase.getAppDatabase(MyFirebaseMessagingService.this), from_id);
            if (buddy != null) {
                KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // The tap target here is a fresh MainActivity intent flagged with
                // CALLING_NOTIFICATION, not the call screen intent passed in.
                if (myKM.inKeyguardRestrictedInputMode() && Build.VERSION.SDK_INT >= 26) {
                    Intent intent1 = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                    intent1.putExtra("CALLING_NOTIFICATION", 1);
                    String n_msg = buddy.getName() + "- Missed call";
                    // Only sub_type 1 reads as "Incoming call"; other sub_types keep "Missed call"
                    // and update the call history first.
                    if (dataMessage.getInt("sub_type") == 1) {
                        n_msg = buddy.getName() + "- Incoming call";
                    } else {
                        // The log is found by "end_msg_id"; if present its status becomes 3,
                        // otherwise a new call record is added with status 3.
                        CallLogsDatabase callLog = DatabaseInitializer.getCallLogByMsgId(AppDatabase.getAppDatabase(MyFirebaseMessagingService.this), dataMessage.getString("end_msg_id"));
                        if (callLog != null) {
                            Logger.error("update to misseddd call ");
                            callLog.setCall_status(3);
                            DatabaseInitializer.updateCallLog(FirebaseUpdaterHelper.getDb(), callLog);
                        } else {
                            FirebaseUpdaterHelper.addAVCallMessages(dataMessage.getString("msgid"), from_id, dataMessage.getInt("m_type"), 3);
                        }
                    }
                    showNotification(MyFirebaseMessagingService.this, n_msg, buddy.getName(), intent1, false, to_id,dataMessage);
                } else {
                    // sub_types other than 1 do nothing when the screen is unlocked.
                    if (dataMessage.has("sub_type") && dataMessage.getInt("sub_type") == 1) {
                        FirebaseUpdaterHelper.addAVCallMessages(dataMessage.getString("msgid"), from_id, dataMessage.getInt("m_type"), 1);
                        startActivity(intent);
                    }
                }
            } else {
                getBuddyDeatilsForVideoCall(MyFirebaseMessagingService.this, AppDatabase.getAppDatabase(MyFirebaseMessagingService.this), from_id, dataMessage, intent, to_id);
            }
        } catch (Exception e) {
            // Any failure, including a JSONException from a missing "sub_type", is only logged.
            Logger.error("Audio video notification exception " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);

    }

    private void handleNow() {
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // Each call schedules MyJobService through the Google Play driver with the same fixed tag
        // and no trigger or constraints set, so the builder's defaults apply.
        Driver driver = new GooglePlayDriver(this);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Appends msg to the persisted notification stack, counts its entries for a summary text, and
     * picks ringtone or notification sound by m_type. It adds tap extras to main_intent and posts
     * the result. Both branches below reuse the caller's Intent object, so the flags and extras
     * added here change it in place.
     */
    public static void showNotification(Context context, String msg, String contact_name, Intent main_intent, boolean is_grp, String id, JSONObject dataMessage) {
        Intent intent;
        // This class only ever appends to this stack, so the count grows across calls.
        String noti_stack = PreferenceProvider.get("NOTIFICATION_STACK");
        if (!TextUtils.isEmpty(noti_stack)) {
            noti_stack += DELIMITER + msg;
        } else {
            noti_stack = msg;
        }
        PreferenceProvider.save("NOTIFICATION_STACK", noti_stack);
        String sub_title;
        // E.g. a stored "a" plus new "b" gives "a#:::#b", which splits into 2 parts, so the
        // summary reads "2 new messages".
        String[] splited = noti_stack.split(DELIMITER);
        if (splited.length == 1)
            sub_title = splited.length + " new message";
        else
            sub_title = splited.length + " new messages";

        // The app label is used only in this InboxStyle, which the builder below does not receive.
        String title = context.getString(context.getApplicationInfo().labelRes);
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
                .setSummaryText(sub_title)
                .setBigContentTitle(title);

        // With no call screen instance, the tap starts a new task and clears the existing one;
        // otherwise the intent keeps its original flags.
        if (VideoChatActivity.videoChatActivity == null) {
            Logger.error("videochat activity nullllllllllllllllllllllllll");
            main_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            main_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            main_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent = main_intent;
        } else {
            intent = main_intent;
        }

        String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            // Extras are added only when sub_type is absent or 1; call types (16, 17) also switch
            // to the ringtone sound and attach the full JSON as MESSAGING_DATA.
            if (!dataMessage.has("sub_type") || dataMessage.getInt("sub_type") == 1) {
                if ( dataMessage.getInt("m_type") == 16 || dataMessage.getInt("m_type") == 17) {
                    defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    intent.putExtra("FIREBASE_INTENT", "1");
                    intent.putExtra("IS_GROUP", false);
                    intent.putExtra("NOTIFICATION_WINDOW_ID", id);
                    intent.putExtra("TITTLE", contact_name);
                    intent.putExtra("MESSAGING_DATA",dataMessage.toString());

                }else {
                    intent.putExtra("FIREBASE_INTENT", "1");
                    intent.putExtra("IS_GROUP", is_grp);
                    intent.putExtra("NOTIFICATION_WINDOW_ID", id);
                    intent.putExtra("TITTLE", contact_name);
                }
            }
            if(dataMessage!=null){
                // MESSAGE_TYPE is always set; a missing "m_type" throws JSONException, so nothing
                // is posted.
                intent.putExtra("MESSAGE_TYPE", dataMessage.getInt("m_type"));

            }

            // The same value serves as PendingIntent request code and notification id, so each
            // call gets its own entry. E.g. 1,700,000,000,000 ms % 2,147,483,647 = 1,340,435,223.
            int m = (int) (new Date().getTime() % Integer.MAX_VALUE);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, m,
                    intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher_small)
                    .setContentTitle(contact_name)
                    .setContentText(msg)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // On API 26+ the channel's sound takes effect rather than the builder's. Creating a
            // channel whose id already exists does not change its sound, so the sound from the
            // first creation (ringtone or notification) stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(defaultSoundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.enableVibration(true);
                channel.enableLights(true);
                notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }

            // sub_types 2 and 4 first remove every notification the app has posted, such as an
            // earlier incoming-call one, before posting this one.
            if (dataMessage.has("sub_type") && (dataMessage.getInt("sub_type") == 2 || dataMessage.getInt("sub_type") == 4)) {
                notificationManager.cancelAll();
            }
            notificationManager.notify(m, notificationBuilder.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a custom notification for "from_id" payloads: "title" and "event_heading" fill the
     * collapsed and expanded RemoteViews. Tapping opens MainActivity with no extras.
     */
    public void showNotification(Context context, ArrayMap<String, String> data) {
        String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.notification_collapsed);
        RemoteViews notificationLayoutExpanded = new RemoteViews(getPackageName(), R.layout.notification_expanded);
        notificationLayout.setTextViewText(R.id.text_view_collapsed_1, data.get("title"));
        notificationLayout.setTextViewText(R.id.text_view_collapsed_2, data.get("event_heading"));
        notificationLayoutExpanded.setTextViewText(R.id.text_view_full_msg, data.get("event_heading"));
        notificationLayoutExpanded.setTextViewText(R.id.text_view_expanded, data.get("title"));
        // With "banner_image", the expanded view swaps its text for an image section and downloads
        // the image synchronously on the calling thread.
        if (data.containsKey("banner_image")) {
            notificationLayoutExpanded.setViewVisibility(R.id.banner_image_relative, View.VISIBLE);
            notificationLayoutExpanded.setViewVisibility(R.id.text_view_full_msg, View.GONE);
            notificationLayoutExpanded.setTextViewText(R.id.text_view_expanded_2, data.get("event_heading"));
            try {
                URL url = new URL(String.valueOf(data.get("banner_image")));
                try (InputStream inputStream = url.openConnection().getInputStream()) {
                    Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                    notificationLayoutExpanded.setImageViewBitmap(R.id.image_view_expanded, bmp);
                }
            } catch (IOException e) {
                e.printStackTrace();
                notificationLayoutExpanded.setViewVisibility(R.id.banner_image_relative, View.GONE);
                notificationLayoutExpanded.setViewVisibility(R.id.text_view_full_msg, View.VISIBLE);
            }
        } else {
            notificationLayoutExpanded.setViewVisibility(R.id.banner_image_relative, View.GONE);
            notificationLayoutExpanded.setViewVisibility(R.id.text_view_full_msg, View.VISIBLE);
        }


        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(defaultSoundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(true);
            channel.enableLights(true);
            notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(this, MainActivity.class);
        // The int cast keeps only the low 32 bits of the millisecond time, so it may be negative;
        // it is both request code and notification id.
        int m = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, m,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setCustomContentView(notificationLayout)
                .setCustomBigContentView(notificationLayoutExpanded)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentIntent(pendingIntent)
                .build();

        notificationManager.notify(m, notification);
    }

    /**
     * Reads user/<from_id> once from the Realtime Database. The result arrives later in
     * onDataChange, after onMessageReceived has returned. Only when "c_code", "dp" and "p_no" are
     * all present is the buddy stored locally and notified, with "c_code p_no" as the name, e.g.
     * "44 12345". A cancelled read shows nothing.
     */
    public void getBuddyDeatilsFromFirebase(Context context, AppDatabase db, String from_id, String msg, Intent intent, boolean is_grp, String to_id, String contact_name, JSONObject dataMessage) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference();
        ref.child("user").child(from_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    Logger.error("lOcal storage " + dataSnapshot.getValue());
                    if (dataSnapshot.getValue() != null) {
                        // A non-map value throws ClassCastException, which the catch below
                        // swallows.
                        HashMap map = (HashMap) dataSnapshot.getValue();
                        if (map.containsKey("c_code") && map.containsKey("dp") && map.containsKey("p_no")) {
                            LocalStorageHelper.addNewUnregisterBuddy(db, from_id, map);
                            if (is_grp) {
                                showNotification(context, (String) map.get("c_code") + " " + (String) map.get("p_no") + "- " + msg, contact_name, intent, true, to_id, dataMessage);
                            } else {
                                showNotification(context, msg, (String) map.get("c_code") + " " + (String) map.get("p_no"), intent, false, from_id, dataMessage);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Call variant of the lookup: after storing the buddy, a secure keyguard leads to a
     * notification, and otherwise sub_type 1 opens the call screen. Unlike
     * checkBuddyForAudioVideoCall, it uses isKeyguardSecure with no API level check, and reads the
     * display name from "name".
     */
    public void getBuddyDeatilsForVideoCall(Context context, AppDatabase db, String from_id, JSONObject dataMessage, Intent intent, String to_id) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference();
        ref.child("user").child(from_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    Logger.error("lOcal storage " + dataSnapshot.getValue());
                    if (dataSnapshot.getValue() != null) {
                        HashMap map = (HashMap) dataSnapshot.getValue();
                        if (map.containsKey("c_code") && map.containsKey("dp") && map.containsKey("p_no")) {
                            LocalStorageHelper.addNewUnregisterBuddy(db, from_id, map);
                            KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                            if (myKM.isKeyguardSecure()) {
                                String n_msg = (String) map.get("name") + "- Missed call";
                                if (dataMessage.getInt("sub_type") == 1) {
                                    n_msg = (String) map.get("name") + "- Incoming call";
                                    // Here an incoming call is recorded with status 1 even when
                                    // only a notification is shown.
                                    FirebaseUpdaterHelper.addAVCallMessages(dataMessage.getString("msgid"),from_id,dataMessage.getInt("m_type"),1);
                                }
                                showNotification(context, n_msg, (String) map.get("name"), intent, false, to_id, dataMessage);
                            } else {
                                if (dataMessage.has("sub_type") && dataMessage.getInt("sub_type") == 1) {
                                    FirebaseUpdaterHelper.addAVCallMessages(dataMessage.getString("msgid"),from_id,dataMessage.getInt("m_type"),1);
                                    // Started from the service context; the sub_type 1 intent
                                    // already carries FLAG_ACTIVITY_NEW_TASK.
                                    context.startActivity(intent);

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


}
