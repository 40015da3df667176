/*
 * Static helpers shared across the app: dialogs and toasts that move to the main thread,
 * connectivity and permission checks, the contact upload that syncs registered buddies, ringtone
 * and vibration control, the incoming-call freshness check, and the send and forward paths for
 * chat messages. Each send builds a unique "<timestamp>-<my id>" id, stores the local copy,
 * updates the recent chat or group row and its broadcast, then hands the message to
 * FirebaseUpdaterHelper. Live locations are expired by a timer that reschedules itself. The rest
 * covers storage folders, date text, the calendar and event sharing. State lives in static fields,
 * and most helpers take the application context from PreferenceProvider, which must be initialized
 * first.
 */
package com.example.care24.bridge.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.example.care24.bridge.Activity.ContactListActivity;
import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.BroadcastModule.ShowEventDetailsActivity;
import com.example.care24.bridge.BroadcastModule.WebViewActivity;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMessages;
import com.example.care24.bridge.Database.RecentGroups;
import com.example.care24.bridge.Database.Recentchat;
import com.example.care24.bridge.Database.Singlemessage;
import com.example.care24.bridge.Firebase.PushManager;
import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.Retro.ImageUploadObserval;
import com.example.care24.bridge.Retro.RetroCallBacks;
import com.example.care24.bridge.Retro.RetroHelper;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.model.MyEvents;
import com.example.care24.bridge.viewmodel.MyBroadcastViewModel;
import com.firebase.geofire.GeoLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MultipartBody;

/**
 * Static helpers shared by the screens, services and the chat engine.
 */
public class CommonUtils {

    /**
     * An incoming ring is answered only within this many ms of its send time; the call screen
     * itself rings for 50 s.
     */
    public static final long CALL_RING_WINDOW = 50000;

    /**
     * One shared listener that only dismisses the dialog; lowBalancePopup uses it for Cancel, and
     * it holds no state, so any dialog can share it.
     */
    public static DialogInterface.OnClickListener CancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * The single loading dialog across all screens; showLoadingGif replaces it when another
     * activity asks and clears it on hide.
     */
    private static Dialog loadingDialog;
    /**
     * At most one ringtone player; playRingtone stops and releases any earlier one first.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Set by getVibratorInstance, so stopVibrate cancels the same service the caller vibrated
     * with.
     */
    private static Vibrator vibrator;
    /**
     * The one pending live-location check; endTimer cancels it and checkLocationEndingTiming
     * replaces it.
     */
    private static Timer locationTimer;
    /**
     * Last timestamp handed out for a message id, guarded by the class lock of
     * newMessageTimestamp.
     */
    private static long lastMessageTimestamp;

    // Some callers run on a Timer or AsyncTask thread, so dialogs and toasts go to the main thread.
    private static void onUiThread(Runnable runnable) {
        // On the main thread the runnable runs inline. From any other thread it is posted, so the
        // caller returns before it runs, and checks inside it must allow for the screen having
        // closed meanwhile.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Only an Activity can count as finishing: an application or service context counts as usable,
     * and null counts as gone.
     */
    private static boolean isGone(Context context) {
        return context == null || (context instanceof Activity && ((Activity) context).isFinishing());
    }

    public static void showCenterToast(final Context context, final String message, final int duration) {
        // A null context is dropped before posting. The toast is centred rather than in its
        // default bottom position.
        if (context == null) return;
        onUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message, duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void alert(Context context, String message) {
        // Flag "0" matches neither special case, so the dialog is titled with the app name and
        // back or an outside tap can dismiss it.
        alert(context, message, "0");
    }

    /**
     * flag "1" closes the screen when OK is tapped, "3" shows a disclaimer that only OK dismisses.
     */
    public static void alert(final Context context, final String message, final String flag) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when alert is called, because a posted alert
                // may run after the activity began finishing.
                if (isGone(context)) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("3".equals(flag) ? "Disclaimer" : context.getString(R.string.app_name));
                builder.setMessage(message);
                // Flags "1" and "3" are not cancelable, so for "1" the only way out is OK, which
                // finishes the activity. Any other flag gives a cancelable dialog titled with the
                // app name.
                builder.setCancelable(!"3".equals(flag) && !"1".equals(flag));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With flag "1" and a non-Activity context, OK just closes the dialog.
                        if ("1".equals(flag) && context instanceof Activity)
                            ((Activity) context).finish();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * 1 shows the loading indicator over the activity, 0 hides it.
     */
    public static void showLoadingGif(final Activity activity, final int show) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // Any value other than 1 is treated as hide.
                if (show == 1) {
                    if (isGone(activity)) return;
                    // A second show from the same activity keeps the visible dialog. From another
                    // activity the old dialog is dismissed first, so loadingDialog holds one
                    // dialog at a time.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        if (loadingDialog.getOwnerActivity() == activity) return;
                        loadingDialog.dismiss();
                    }
                    loadingDialog = new Dialog(activity);
                    // The owner is recorded so the next show call can tell whether the visible
                    // dialog belongs to its caller.
                    loadingDialog.setOwnerActivity(activity);
                    // Not cancelable, so only a hide call removes it.
                    loadingDialog.setCancelable(false);
                    loadingDialog.setContentView(new ProgressBar(activity));
                    // The window background is made transparent so only the spinner shows;
                    // getWindow may return null, hence the check.
                    if (loadingDialog.getWindow() != null)
                        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loadingDialog.show();
                } else if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        // dismiss can throw IllegalArgumentException when the dialog's window is
                        // no longer attached. The error is logged and the field is cleared anyway.
                        try {
                            loadingDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            Logger.error("loading dismiss " + e.getMessage());
                        }
                    }
                    // Cleared even when the dialog was not showing, so the next show builds a
                    // fresh one; a hide with no dialog does nothing.
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Shows the caller's dialog with a spinner and the message; the caller dismisses it.
     */
    public static void loadingAlert(final String message, final Dialog dialog) {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                // The layout uses the dialog's own context, and its padding values are raw pixels,
                // not dp.
                Context context = dialog.getContext();
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setPadding(40, 40, 40, 40);
                layout.addView(new ProgressBar(context));
                TextView text = new TextView(context);
                text.setText(message);
                text.setPadding(30, 0, 0, 0);
                layout.addView(text);
                // Earlier content of the same dialog is replaced on each call, and because it is
                // not cancelable, back does not close it.
                dialog.setContentView(layout);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    public static void glideImageUsingURL(Context context, String url, ImageView imageView, int placeholder) {
        // A null or empty URL skips Glide and shows the placeholder directly; a failed load also
        // falls back to the placeholder.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static int getDeviceWidth() {
        // System resources give the full display width in pixels, whatever the size of any
        // activity or window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /* Connectivity */

    public static boolean isConnected() {
        // Uses the application context from PreferenceProvider. A missing service and having no
        // active network both count as offline.
        ConnectivityManager manager = (ConnectivityManager) PreferenceProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 1 on wifi, 2 on mobile data, 0 otherwise.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A connected network of another type, such as ethernet, also gives 0.
        if (info == null || !info.isConnected()) return 0;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return 2;
        return 0;
    }

    /* Permissions */

    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context or array gives false, but an empty array gives true because the loop
        // finds no denial. The first denied permission ends the check.
        if (context == null || permissions == null) return false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static boolean checkPermission(Activity activity, String[] permissions) {
        // Same check as hasPermissions, with the activity as the context.
        return hasPermissions(activity, permissions);
    }

    /**
     * Asks for the contacts permission with request code 1, which MainActivity's result handler
     * reads.
     */
    public static void checkForContactPermission(Activity activity) {
        // Once the permission is granted, further calls make no request, so the user is not
        // prompted again.
        if (!hasPermissions(activity, Manifest.permission.READ_CONTACTS))
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    /* Contacts */

    /**
     * The device contacts as a JSON array of {name, number}; "" when there are none.
     */
    public static String getAllContactList(Context context) {
        JSONArray contacts = new JSONArray();
        // Only the display name and number columns are queried; a null cursor leaves the array
        // empty.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(1);
                    // Rows without a number are skipped, and a null name becomes "", so every
                    // entry has both keys.
                    if (TextUtils.isEmpty(number)) continue;
                    JSONObject contact = new JSONObject();
                    contact.put("name", cursor.getString(0) == null ? "" : cursor.getString(0));
                    // Spaces, parentheses and hyphens are stripped, so "(01) 23-45" becomes
                    // "012345"; a leading + and other characters stay.
                    contact.put("number", number.replaceAll("[\\s()-]", ""));
                    contacts.put(contact);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // No contacts give "" rather than "[]", and backgroundWork hashes whichever string comes
        // back.
        return contacts.length() == 0 ? "" : contacts.toString();
    }

    /**
     * Sends the contacts; the reply's c_list ({k:{firebase_userid, name, dp, c_code, p_no, s_msg}})
     * holds the registered ones, which become the buddy list.
     */
    public static void uploadContact(final Context context, final String contactList, final ContactListActivity activity) {
        // The loading indicator and the list refresh happen only when a contact list screen is
        // passed; background calls pass null.
        if (activity != null) showLoadingGif(activity, 1);
        RetroHelper retroHelper = new RetroHelper(context, "api/native/crud/upload_contacts.php", new RetroCallBacks() {
            @Override
            public void onSuccess(String response) {
                Logger.error("upload contact " + response);
                if (activity != null) showLoadingGif(activity, 0);
                try {
                    JSONObject json = new JSONObject(response);
                    // Only status "1" is handled as success. Other replies show their message on
                    // the contact screen and change nothing stored.
                    if (json.has("status") && json.getString("status").equals("1")) {
                        String cList = json.getString("c_list");
                        // An empty c_list string is parsed as an empty object instead of failing.
                        JSONObject registered = new JSONObject(TextUtils.isEmpty(cList) ? "{}" : cList);
                        List<String> ids = new ArrayList<>();
                        java.util.Iterator<String> keys = registered.keys();
                        while (keys.hasNext()) {
                            JSONObject contact = registered.getJSONObject(keys.next());
                            // firebase_userid, name, c_code and p_no are required: a missing one
                            // throws and ends the whole pass before the stale check and the saves.
                            // dp and s_msg fall back to "" through optString.
                            String id = contact.getString("firebase_userid");
                            ids.add(id);
                            Buddy old = DatabaseInitializer.getBuddyDetailsFromID(FirebaseUpdaterHelper.getDb(), id);
                            // A known buddy keeps its stored country code and number; only the
                            // name, picture, status text and registered flag are refreshed.
                            if (old == null) {
                                DatabaseInitializer.addNewBudddy(FirebaseUpdaterHelper.getDb(), new Buddy(id, contact.getString("name"),
                                        contact.optString("dp"), contact.getString("c_code"), contact.getString("p_no"), contact.optString("s_msg"), 1));
                            } else {
                                old.setName(contact.getString("name"));
                                old.setDp(contact.optString("dp"));
                                old.setStatusMessage(contact.optString("s_msg"));
                                old.setIsRegister(1);
                                DatabaseInitializer.updateBudddy(FirebaseUpdaterHelper.getDb(), old);
                            }
                        }
                        // Registered buddies no longer in the phone book leave the contact list.
                        for (Buddy gone : DatabaseInitializer.getDeletedContactList(FirebaseUpdaterHelper.getDb(), ids)) {
                            gone.setIsRegister(0);
                            DatabaseInitializer.updateBudddy(FirebaseUpdaterHelper.getDb(), gone);
                        }
                        // The hash of the list actually sent is saved only here, after a
                        // successful reply. A failed or offline upload keeps the old hash, so
                        // backgroundWork sends the list again next time.
                        PreferenceProvider.save("CONTACT_LIST", registered.toString());
                        PreferenceProvider.save("CONTACT_LIST_HASH", md5(contactList));
                        if (activity != null) activity.updateContactList();
                    } else if (activity != null && json.has("message")) {
                        showCenterToast(activity, json.getString("message"), Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (activity != null) {
                    showLoadingGif(activity, 0);
                    showCenterToast(activity, errorMessage, Toast.LENGTH_LONG);
                }
            }
        });
        // The list goes as the c_list form field, which must be added before sendAjax.
        retroHelper.addParams("c_list", contactList);
        retroHelper.sendAjax();
    }

    /**
     * Reads the device contacts off the main thread and uploads them when forced or changed.
     */
    public static void backgroundWork(final Context context, final Activity activity, final int forceUpdate) {
        // Without the contacts permission nothing runs and nothing is scheduled.
        if (!hasPermissions(context, Manifest.permission.READ_CONTACTS)) return;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // The contacts query runs on the AsyncTask worker thread; onPostExecute then runs
                // on the main thread.
                return getAllContactList(context);
            }

            @Override
            protected void onPostExecute(String contactList) {
                // When offline the list just read is dropped, and the saved hash stays as it was.
                if (!isConnected()) return;
                ContactListActivity screen = activity instanceof ContactListActivity ? (ContactListActivity) activity : null;
                // forceUpdate 1 uploads even when the phone book is unchanged. Otherwise the
                // upload is skipped when the MD5 of the JSON string equals the saved hash.
                if (forceUpdate == 1 || !PreferenceProvider.get("CONTACT_LIST_HASH").equals(md5(contactList))) {
                    // The request gets the application context, and only a ContactListActivity is
                    // passed as the screen to update.
                    uploadContact(context.getApplicationContext(), contactList, screen);
                }
            }
        }.execute();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger with signum 1 keeps the digest positive, and %032x pads leading zeros: a
            // digest starting with byte 0x0a would otherwise print only 31 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Any failure, a null text included, yields an empty string.
            return "";
        }
    }

    /* Ringtone and vibration */

    public static void playRingtone(Context context, String assetName) {
        // Stopping first keeps a single player, so a second ring replaces the first instead of
        // playing over it.
        stopRingtone();
        try {
            // assetName is a path inside the app's assets, and openFd needs that asset stored
            // uncompressed.
            AssetFileDescriptor descriptor = context.getAssets().openFd(assetName);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor can be closed once setDataSource has taken it.
            descriptor.close();
            // Looping keeps the tone playing until stopRingtone runs. prepare is synchronous,
            // which is enough for a local asset.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Any failure is only logged: no tone plays and the caller is not told.
            Logger.error("ringtone " + e.getMessage());
        }
    }

    public static void stopRingtone() {
        if (mediaPlayer != null) {
            try {
                // stop can throw IllegalStateException in some player states; the error is logged
                // and the player is released anyway.
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.error("ringtone stop " + e.getMessage());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static Vibrator getVibratorInstance(Context context) {
        // Each call refreshes the cached vibrator that stopVibrate cancels.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator;
    }

    public static void stopVibrate(Context context) {
        // Without a cached vibrator the service is looked up here, so stopping works even if
        // nothing vibrated through getVibratorInstance.
        if (vibrator == null) vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.cancel();
    }

    /* Calls */

    /**
     * A ring is answered only when the user is not on another call and the ring is still fresh:
     * sent less than CALL_RING_WINDOW ms ago by the server clock. Older rings are calls that
     * already ended.
     */
    public static boolean callAcceptCondition(long sentTimestamp, String messageId, String fromId, boolean isVideoCall, String channelId) {
        // IS_ON_ANOTHER_CALL "1" refuses every ring, whatever its age.
        if (PreferenceProvider.get("IS_ON_ANOTHER_CALL").equals("1")) {
            Logger.error("call " + channelId + " from " + fromId + " not accepted: on another call");
            return false;
        }
        // Ages use the server clock. Sent at 1,000,000 with now at 1,050,000 gives age 50,000,
        // which reaches the window and is refused; now at 1,049,999 gives 49,999, which passes. A
        // ring stamped ahead of the clock has a negative age and passes.
        long age = FirebaseUpdaterHelper.getCurrentTimestamp() - sentTimestamp;
        if (age >= CALL_RING_WINDOW) {
            Logger.error("call " + channelId + " message " + messageId + " not accepted: ring is " + age + " ms old");
            return false;
        }
        return true;
    }

    /* Sending and forwarding */

    // Message ids are "<timestamp>-<my id>"; the timestamp never repeats so that a loop of
    // forwards gives each local row its own id.
    private static synchronized long newMessageTimestamp() {
        // Two calls in the same millisecond at 5000 get 5000 and 5001. A server clock that goes
        // back also gets last + 1, so ids only grow within the process.
        long ts = FirebaseUpdaterHelper.getCurrentTimestamp();
        if (ts <= lastMessageTimestamp) ts = lastMessageTimestamp + 1;
        lastMessageTimestamp = ts;
        return ts;
    }

    private static boolean isMedia(int messageType) {
        // These four types carry a media JSON in msg; recentText labels them image, video, audio
        // and document.
        return messageType == 2 || messageType == 3 || messageType == 4 || messageType == 11;
    }

    // The text the receivers store for a media message: size, size-duration, duration (audio) or
    // name-size (document).
    private static String mediaText(JSONObject media, int messageType) throws JSONException {
        // For example, a document with file_name "a.pdf" and media_size "2 MB" gives "a.pdf-2 MB",
        // a video with duration "0:30" gives "5 MB-0:30", and audio gives just "0:30". A missing
        // key throws, and the caller's send stops there.
        if (messageType == 11) return media.getString("file_name") + "-" + media.getString("media_size");
        if (media.has("duration"))
            return messageType == 4 ? media.getString("duration") : media.getString("media_size") + "-" + media.getString("duration");
        return media.getString("media_size");
    }

    private static String recentText(String message, int messageType) {
        // Labels for the recent list and for n_msg. Types 7 and 8 get labels although they are not
        // media here, and every other type shows the text itself.
        switch (messageType) {
            case 2: return "IMAGE";
            case 3: return "VIDEO";
            case 4: return "AUDIO";
            case 11: return "DOCUMENT";
            case 7: return "LOCATION";
            case 8: return "LIVE LOCATION";
            default: return message;
        }
    }

    /**
     * Sends a text (1), event (41, pathOrEventId = event id) or media (2/3/4/11, message = the
     * media JSON, pathOrEventId = local file) message to one contact and stores the sent copy.
     */
    public static void forwardSingleToSingelChat(String message, String replyMessage, String replyId, int messageType, String toId, String pathOrEventId, String thumbnail) {
        // The local row and the recent chat are written before the Firebase send, all under the
        // same message id.
        String myId = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        long timestamp = newMessageTimestamp();
        // Example: timestamp 1000 and user id u1 give "1000-u1", which keys the local row, the
        // recent chat's last message and the Firebase message.
        String messageId = timestamp + "-" + myId;
        try {
            JSONObject json = new JSONObject();
            json.put("msg", message);
            json.put("m_type", messageType);
            json.put("reply_to", replyId);
            Singlemessage local;
            if (isMedia(messageType)) {
                // Here message must be the media JSON. If parsing fails or its media key is
                // missing, the exception means nothing is stored or sent.
                JSONObject media = new JSONObject(message);
                // Media sends carry the label (IMAGE, VIDEO and so on) as n_msg; text sends carry
                // no n_msg at all.
                json.put("n_msg", recentText("", messageType));
                // The local row keeps mediaText's summary as its text, together with the
                // thumbnail, the media value and the local path; a null thumbnail or path is
                // stored as "".
                local = new Singlemessage(messageId, timestamp, 0, myId, toId, mediaText(media, messageType), messageType, replyId,
                        thumbnail == null ? "" : thumbnail, media.getString("media"), pathOrEventId == null ? "" : pathOrEventId, 0, 0);
            } else {
                String eventId = "";
                // Only type 41 adds event_id to the JSON and to the row; other text types store ""
                // there.
                if (messageType == 41) {
                    eventId = pathOrEventId == null ? "" : pathOrEventId;
                    json.put("event_id", eventId);
                }
                local = new Singlemessage(messageId, timestamp, 0, myId, toId, message, messageType, replyId, "", eventId, "", 0, 0);
            }
            DatabaseInitializer.addNewLocalMessage(FirebaseUpdaterHelper.getDb(), local);
            // The recent chat shows the label for media and location types and the text for all
            // others. A contact not yet in the buddy table gets no recent chat row.
            updateRecentChat(toId, recentText(message, messageType), timestamp, messageId);
            FirebaseUpdaterHelper.sendMessageToFirebase(messageId, new MessagePojo(json.toString(), myId, toId), myId, toId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * dataJson is a whole message data JSON (as read from a group message); its media goes to
     * one contact.
     */
    public static void forwardSingleMediaToSingelChat(String dataJson, String replyMessage, String replyId, int messageType, String toId, String path, String thumbnail) {
        try {
            // Only the msg field of the full data JSON is forwarded, which for media is the media
            // JSON again; a missing msg drops the forward.
            forwardSingleToSingelChat(new JSONObject(dataJson).getString("msg"), replyMessage, replyId, messageType, toId, path, thumbnail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a text or media message (the media JSON) to a group; the source message, single or
     * group, gives the local copy its thumbnail and file.
     */
    public static void forwardSingelToGroupMessage(String message, String replyMessage, String replyId, int messageType, String groupId, Singlemessage singleSource, GroupMessages groupSource) {
        String myId = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        long timestamp = newMessageTimestamp();
        String messageId = timestamp + "-" + myId;
        try {
            JSONObject json = new JSONObject();
            json.put("m_type", messageType);
            json.put("reply_to", replyId);
            json.put("user_name", PreferenceProvider.get("NAME"));
            GroupMessages local = new GroupMessages();
            if (isMedia(messageType)) {
                // The single source wins when both are given; with neither, the thumbnail and path
                // are "".
                String thumbnail = singleSource != null ? singleSource.getThumbnail() : groupSource != null ? groupSource.getThumbnail() : "";
                String path = singleSource != null ? singleSource.getDownloaded_path() : groupSource != null ? groupSource.getDownloaded_path() : "";
                JSONObject media = new JSONObject(message);
                // group receivers require a thumbnail in the media JSON
                if (!media.has("thumb")) media.put("thumb", thumbnail == null ? "" : thumbnail);
                // For groups, msg holds the media JSON with thumb included, while n_msg holds the
                // label.
                json.put("msg", media.toString());
                json.put("n_msg", recentText("", messageType));
                local.setMessage(mediaText(media, messageType));
                // The row's thumbnail is read back from the JSON's thumb, so a thumb already in
                // the forwarded media takes precedence over the source message's thumbnail.
                local.setThumbnail(media.getString("thumb"));
                local.setImage_url(media.getString("media"));
                local.setDownloaded_path(path == null ? "" : path);
            } else {
                json.put("msg", message);
                // Text messages send the same text as both msg and n_msg.
                json.put("n_msg", message);
                local.setMessage(message);
            }
            local.setSentTimestamp(timestamp);
            local.setRemoteMId(messageId);
            local.setFromId(myId);
            // The sender name from preferences goes into user_name in the JSON and into the local
            // row.
            local.setName(PreferenceProvider.get("NAME"));
            local.setMessage_type(messageType);
            local.setReply_to_id(replyId);
            local.setGroupID(groupId);
            DatabaseInitializer.addNewLocalGroupMessage(FirebaseUpdaterHelper.getDb(), local);
            // The group list shows "You : " before the label or text, for example "You : IMAGE".
            updateRecentGroup(groupId, "You : " + recentText(message, messageType), timestamp, messageId);
            // The receiver in the MessagePojo is the group id, and the message is sent even when
            // updateRecentGroup found no stored group.
            FirebaseUpdaterHelper.sendGroupMessageToFirebase(messageId, new MessagePojo(json.toString(), myId, groupId), myId, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * dataJson is a whole group message data JSON; its media goes to another group.
     */
    public static void forwardMediaToGroupMessage(String dataJson, String replyMessage, String replyId, int messageType, String groupId, Singlemessage singleSource, GroupMessages groupSource) {
        try {
            // Takes msg from a group message's data JSON and reuses the group forward unchanged.
            forwardSingelToGroupMessage(new JSONObject(dataJson).getString("msg"), replyMessage, replyId, messageType, groupId, singleSource, groupSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The in-app event invitation (m_type 41) to one user.
     */
    public static void sendBroadcastInvitation(String message, String replyMessage, String replyId, int messageType, String toId, String eventId) {
        // The event id travels in pathOrEventId and the thumbnail is empty; event_id is added only
        // when messageType is 41.
        forwardSingleToSingelChat(message, replyMessage, replyId, messageType, toId, eventId, "");
    }

    private static void updateRecentChat(String buddyId, String lastMessage, long timestamp, String messageId) {
        // An existing recent chat keeps its name, picture, pin and unread count; only the
        // last-message fields and is_self change.
        Recentchat recentchat = DatabaseInitializer.getRecentChatDetailsFromBuddyID(FirebaseUpdaterHelper.getDb(), buddyId);
        boolean isNew = recentchat == null;
        if (isNew) {
            Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(FirebaseUpdaterHelper.getDb(), buddyId);
            // A buddy missing from the buddy table gets no recent chat row and no broadcast.
            if (buddy == null) return;
            recentchat = new Recentchat();
            recentchat.setBuddyId(buddyId);
            recentchat.setName(buddy.getName());
            recentchat.setDp(buddy.getDp());
            recentchat.setIs_pinned(0);
            recentchat.setUnread_msg(0);
        }
        recentchat.setLastMsg(lastMessage);
        recentchat.setLastmsg_timestamp(timestamp);
        recentchat.setLastMsgID(messageId);
        // Every caller here is a send by this user, and each one sets is_self to 1.
        recentchat.setIs_self(1);
        if (isNew)
            DatabaseInitializer.addNewRecentChat(FirebaseUpdaterHelper.getDb(), recentchat);
        else
            DatabaseInitializer.updateRecentChat(FirebaseUpdaterHelper.getDb(), recentchat);
        // The broadcast goes out after the database write, so a receiver that reloads the list
        // sees the new row.
        FirebaseUpdaterHelper.sendRecentChatBroadCast();
    }

    private static void updateRecentGroup(String groupId, String lastMessage, long timestamp, String messageId) {
        RecentGroups group = DatabaseInitializer.getGroupDetailsById(FirebaseUpdaterHelper.getDb(), groupId);
        // An unknown group is skipped without a word or a broadcast.
        if (group == null) return;
        group.setLastMsg(lastMessage);
        group.setLastmsg_timestamp(timestamp);
        group.setLastGroupMsgID(messageId);
        group.setIs_self(1);
        DatabaseInitializer.updateGroupDetails(FirebaseUpdaterHelper.getDb(), group);
        FirebaseUpdaterHelper.sendRecentGroupBroadCast();
    }

    /* Chat broadcasts: only the open chat of that conversation is told */

    public static void sendBroadcastinSingleChat(String action, String key, String messageId, String fromId, String toId) {
        String window = SessionData.getInstance().getCurrentWindow();
        // The open window may hold either party's id, so the open chat is told whether the message
        // came in or went out. With no window open nothing is sent.
        if (!TextUtils.isEmpty(window) && (window.equals(fromId) || window.equals(toId))) {
            Intent intent = new Intent(action);
            intent.putExtra(key, messageId);
            PreferenceProvider.getContext().sendBroadcast(intent);
        }
    }

    public static void sendBroadcastinGroupChat(String action, String key, String messageId, String groupId) {
        // Compared with the stored group window, so a different group, or no open group, gets
        // nothing.
        if (PreferenceProvider.get("CURRENT_GROUP_WINDOW").equals(groupId)) {
            Intent intent = new Intent(action);
            intent.putExtra(key, messageId);
            PreferenceProvider.getContext().sendBroadcast(intent);
        }
    }

    /* Location */

    public static void updateLocationFirebase(String firebaseId, GeoLocation location) {
        // GeoFire stores the location under the user's id in the instance FirebaseUpdaterHelper
        // supplies, replacing the previous one.
        FirebaseUpdaterHelper.getGeoFireInstance().setLocation(firebaseId, location);
    }

    /**
     * Saves the map snapshot as a PNG in the image folder; returns its path, "" without a snapshot.
     */
    public static String saveMapScreenshots(Bitmap bitmap) {
        if (bitmap == null) return "";
        // The folder is created first, because the storage helpers only build path names. The file
        // name uses the current time, so each snapshot normally gets its own file.
        createDirectory(getImageStoragePath());
        String path = getImageStoragePath() + "map_" + System.currentTimeMillis() + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG ignores the quality argument. try-with-resources closes the stream, and a write
            // error is logged and returns "".
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return path;
        } catch (Exception e) {
            Logger.error("map screenshot " + e.getMessage());
            return "";
        }
    }

    /**
     * The picture as a round marker with a white ring.
     */
    public static Bitmap getMarkerBitmapFromView(Bitmap picture, Context context) {
        // 48 dp in pixels: at density 2 the marker is 96 px, the ring is 6 px (96 / 16) and the
        // picture is scaled to 84 x 84.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int border = size / 16;
        Bitmap marker = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(marker);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The white full-size circle is drawn first. The picture circle goes on top after the
        // canvas is shifted by the ring width, which leaves the ring showing at the edge.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        Bitmap scaled = Bitmap.createScaledBitmap(picture, size - 2 * border, size - 2 * border, true);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.translate(border, border);
        canvas.drawCircle(scaled.getWidth() / 2f, scaled.getHeight() / 2f, scaled.getWidth() / 2f, paint);
        return marker;
    }

    // A live location message holds "lat_lng_minutes"; its sharing ends minutes after sending.
    private static long liveLocationEnd(String message, long sentTimestamp) {
        try {
            // The last underscore part is the minutes, so "1.5_2.5_15" sent at T ends at T +
            // 900,000 ms; the lat and lng parts are not read.
            String[] parts = message.split("_");
            return sentTimestamp + Long.parseLong(parts[parts.length - 1]) * 60000L;
        } catch (Exception e) {
            // A message that cannot be parsed ends at its send time, so the next check expires it
            // at once.
            return sentTimestamp;
        }
    }

    /**
     * Ends the live locations whose time is up (own ones tell the other side with m_type 9),
     * re-checks at the next ending, and stops the location updates when none is left.
     */
    public static synchronized void checkLocationEndingTiming() {
        // Cancelling first leaves at most one timer. The method shares the class lock with
        // endTimer, so a timer run and a call from the UI do not interleave.
        endTimer();
        String myId = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        long now = FirebaseUpdaterHelper.getCurrentTimestamp();
        long nextEnd = Long.MAX_VALUE;
        for (Singlemessage message : DatabaseInitializer.getLiveMapMessages(FirebaseUpdaterHelper.getDb())) {
            // A row still running only lowers nextEnd; ended rows are handled below.
            long end = liveLocationEnd(message.getMessage(), message.getSentTimestamp());
            if (end > now) {
                nextEnd = Math.min(nextEnd, end);
                continue;
            }
            // The row is rewritten as type 9 and saved before any notice goes out.
            message.setMessage_type(9);
            DatabaseInitializer.updateSingleMessage(FirebaseUpdaterHelper.getDb(), message);
            // Only the user who shared the location sends the ended notice; the receiving side
            // just updates its own row.
            if (myId.equals(message.getFromId()))
                sendLocationEnded(message.getRemoteMId(), message.getToID(), false);
            // The open chat for this conversation gets the ended message's id under
            // LIVE_LOCATION_END_MESSAGE_ID.
            sendBroadcastinSingleChat("NEW_RECENT_CHAT", "LIVE_LOCATION_END_MESSAGE_ID", message.getRemoteMId(), message.getFromId(), message.getToID());
        }
        for (GroupMessages message : DatabaseInitializer.getLiveMapMessagesGroup(FirebaseUpdaterHelper.getDb())) {
            long end = liveLocationEnd(message.getMessage(), message.getSentTimestamp());
            if (end > now) {
                nextEnd = Math.min(nextEnd, end);
                continue;
            }
            message.setMessage_type(9);
            DatabaseInitializer.updateGroupMessage(FirebaseUpdaterHelper.getDb(), message);
            if (myId.equals(message.getFromId()))
                sendLocationEnded(message.getRemoteMId(), message.getGroupID(), true);
            sendBroadcastinGroupChat("NEW_MESSAGE_GROUP_CHAT", "LIVE_LOCATION_END_MESSAGE_ID", message.getRemoteMId(), message.getGroupID());
        }
        // When neither table has a live location left, sharing stops if the main screen exists,
        // and no timer is set.
        if (nextEnd == Long.MAX_VALUE) {
            if (MainActivity.getInstance() != null) MainActivity.getInstance().stopSharingLocation();
        } else {
            // Example: endings at now + 30,000 and now + 90,000 schedule a run in 30,000 ms, and
            // that run ends the first and schedules the second in about 60,000. The task runs on
            // the Timer's own thread.
            locationTimer = new Timer();
            locationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkLocationEndingTiming();
                }
            }, nextEnd - now);
        }
    }

    private static void sendLocationEnded(String endedMessageId, String toId, boolean isGroup) {
        String myId = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        // The notice gets a new id of its own, and its msg carries the id of the live location
        // that ended. It is only sent, not stored, because the caller already updated that row.
        String messageId = newMessageTimestamp() + "-" + myId;
        try {
            JSONObject json = new JSONObject();
            json.put("msg", endedMessageId);
            json.put("m_type", 9);
            json.put("reply_to", "0");
            if (isGroup) {
                json.put("user_name", PreferenceProvider.get("NAME"));
                FirebaseUpdaterHelper.sendGroupMessageToFirebase(messageId, new MessagePojo(json.toString(), myId, toId), myId, toId);
            } else {
                FirebaseUpdaterHelper.sendMessageToFirebase(messageId, new MessagePojo(json.toString(), myId, toId), myId, toId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void endTimer() {
        // Cancelling drops any pending check, and clearing the field makes
        // checkLocationEndingTiming start a fresh Timer.
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }
    }

    /* Start-up */

    /**
     * On every launch after the first: listen for messages, flags and groups since the last read
     * message, and subscribe to the user's push topic.
     */
    public static void initateFirebaseSubscription() {
        // The stored value is a decimal string. Without one, listening starts from the current
        // server time, so earlier messages are not fetched.
        long lastRead = PreferenceProvider.contains("LAST_READ_TIMESTAMP")
                ? Long.parseLong(PreferenceProvider.get("LAST_READ_TIMESTAMP"))
                : FirebaseUpdaterHelper.getCurrentTimestamp();
        FirebaseUpdaterHelper.fetchNewMessages(lastRead);
        FirebaseUpdaterHelper.subscribeFlagsTable(lastRead);
        FirebaseUpdaterHelper.newlyAddedGroupListener();
        // The user's own id is the push topic.
        PushManager.subscribe(PreferenceProvider.get("FIREBASE_ID_TOKEN"));
    }

    /* Storage folders, each path ending in a separator */

    private static String storageRoot() {
        Context context = PreferenceProvider.getContext();
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is used instead.
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        // The trailing separator lets callers append a file name directly, as saveMapScreenshots
        // does.
        return root.getAbsolutePath() + File.separator;
    }

    public static String getImageStoragePath() {
        return storageRoot() + "Images" + File.separator;
    }

    public static String getVideoStoragePath() {
        return storageRoot() + "Videos" + File.separator;
    }

    public static String getAudioStoragePath() {
        return storageRoot() + "Audios" + File.separator;
    }

    public static String getDocumentStoragePath() {
        return storageRoot() + "Documents" + File.separator;
    }

    public static void createDirectory(String path) {
        File directory = new File(path);
        // mkdirs also creates missing parent folders; an existing folder is left as it is.
        if (!directory.exists()) directory.mkdirs();
    }

    /* Dates */

    public static String showRecentChatDate(long timestamp) {
        // A zero or negative timestamp means no message yet and gives "".
        if (timestamp <= 0) return "";
        if (DateUtils.isToday(timestamp))
            return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(timestamp));
        // Adding one day and asking isToday detects yesterday. Today shows the time as hh:mm a,
        // yesterday shows the word, and anything older shows dd/MM/yyyy.
        if (DateUtils.isToday(timestamp + DateUtils.DAY_IN_MILLIS))
            return "Yesterday";
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String convertTimestampToDateForCallLog(long timestamp) {
        // Day, short month name and 12-hour time, formatted in the device locale.
        return new SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()).format(new Date(timestamp));
    }

    /* Events */

    /**
     * Opens the calendar's new-event editor; date is yyyy-MM-dd and time "h:mm AM/PM".
     */
    public static void addToCalendar(Activity activity, String date, String time, String title, String duration, String description) {
        try {
            String[] setDate = date.split("-");
            String[] hourMinute = time.trim().split(":");
            // 12-hour parsing: "2:30 PM" gives hour 14, "12:15 AM" gives hour 0 and "12:05 PM"
            // stays 12. A time without AM or PM is taken as 24-hour.
            int hour = Integer.parseInt(hourMinute[0].trim());
            String[] minute = hourMinute[1].trim().split(" ");
            if (minute.length > 1 && minute[1].equalsIgnoreCase("PM") && hour != 12) hour += 12;
            else if (minute.length > 1 && minute[1].equalsIgnoreCase("AM") && hour == 12) hour = 0;
            Calendar cal = Calendar.getInstance();
            // Calendar months start at 0, hence month - 1; the year, day and minute are used as
            // written.
            cal.set(Integer.parseInt(setDate[0]), Integer.parseInt(setDate[1]) - 1, Integer.parseInt(setDate[2]), hour, Integer.parseInt(minute[0]));
            // The editor opens prefilled: the title carries the duration in brackets, and the
            // location is the app name plus " App".
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis())
                    .putExtra(CalendarContract.Events.TITLE, title + " (" + duration + ")")
                    .putExtra(CalendarContract.Events.DESCRIPTION, description)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, activity.getString(R.string.app_name) + " App")
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any parse error, or a device with no calendar app to open, shows the exception's
            // message as a toast.
            showCenterToast(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * After an event is created: its message, with an offer to add it to the calendar; either
     * button closes the screen.
     */
    public static void alertAddCalendar(final Activity activity, String message, final String title, final String description, final String date, final String time, final String duration) {
        // Built without onUiThread, so it must be called on the main thread with a live activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage(message);
        // Not cancelable, so the screen closes only through one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("Add to Calendar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A duration of "2" becomes the title suffix "(2 Hr/s Event)"; the screen finishes
                // right after starting the calendar editor.
                addToCalendar(activity, date, time, title, duration + " Hr/s Event", description);
                activity.finish();
            }
        });
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.show();
    }

    public static void lowBalancePopup(final Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Add Credits", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // When offline the wallet page is not opened, and a toast says so.
                if (isConnected()) {
                    // The wallet page opens in the in-app web view, with its URL, title and view
                    // status passed as extras.
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", URLHelper.WALLETE_URL);
                    intent.putExtra("title", "My Wallet");
                    intent.putExtra("viewStatus", "1");
                    activity.startActivity(intent);
                } else {
                    showCenterToast(activity, activity.getString(R.string.no_internet), Toast.LENGTH_LONG);
                }
            }
        });
        builder.setNegativeButton("Cancel", CancelClickListener);
        builder.show();
    }

    /**
     * Shares the event with the link MainActivity opens: <base>/broadcast/<event id>?fid=<me>.
     */
    public static void shareInvitationVia(Activity activity, MyBroadcastViewModel event) {
        // appendPath and appendQueryParameter percent-encode the event id and the user id, so
        // unusual characters in them stay inside their part of the link.
        Uri link = Uri.parse(activity.getString(R.string.base_url)).buildUpon()
                .appendPath("broadcast").appendPath(event.getEvent_id())
                .appendQueryParameter("fid", PreferenceProvider.get("FIREBASE_ID_TOKEN")).build();
        String text = "You are invited to the broadcast \"" + event.getTxtTitle() + "\" by " + event.getTxtHostname()
                + " on " + event.getTxtEventdate() + " at " + event.getTxtEventtime() + ".\n" + link;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        // The chooser lists every app that accepts plain text.
        activity.startActivity(Intent.createChooser(intent, "Share invitation via"));
    }

    /**
     * Uploads a new event banner; on success the banner view shows it.
     */
    public static void updateBannerImageAjax(final Activity activity, File file, final Bitmap bitmap, ImageUploadObserval.UploadCallbacks callbacks, String eventId) {
        showLoadingGif(activity, 1);
        // The file goes as the "image" form part through ImageUploadObserval with the caller's
        // callbacks; the event id is also encoded into the query string.
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", file.getName(), new ImageUploadObserval(file, callbacks, ""));
        RetroHelper retroHelper = new RetroHelper(activity, "api/native/crud/update_banner.php?event_id=" + Uri.encode(eventId), image, new RetroCallBacks() {
            @Override
            public void onSuccess(String response) {
                showLoadingGif(activity, 0);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status") && json.getString("status").equals("1")) {
                        ImageView banner = activity.findViewById(R.id.bannerImg);
                        // On success the banner view shows the bitmap already in memory, and
                        // UPDATE_LIST is saved as "1".
                        if (banner != null) banner.setImageBitmap(bitmap);
                        PreferenceProvider.save("UPDATE_LIST", "1");
                    }
                    // The server's message is shown whether or not the status was "1".
                    if (json.has("message")) showCenterToast(activity, json.getString("message"), Toast.LENGTH_LONG);
                } catch (JSONException e) {
                    // A reply that cannot be parsed shows the generic error alert instead.
                    alert(activity, activity.getString(R.string.error_message));
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                showLoadingGif(activity, 0);
                alert(activity, errorMessage);
            }
        });
        retroHelper.sendImage(eventId, "banner");
    }

    /**
     * Opens a deep-linked event: eventType 1 own, 2 invited and subscribed, 3 invited, 4 public,
     * which are the event screen's page types; fid is the user who shared the link.
     */
    public static void processResponse(Activity activity, JSONObject details, int eventType, String fid) throws JSONException {
        MyEvents myEvents = new MyEvents();
        // The fourteen keys read with getString are required: a missing one throws JSONException
        // to the caller before any screen opens.
        myEvents.setEvent_id(details.getString("event_id"));
        myEvents.setTxtHostname(details.getString("event_host"));
        myEvents.setTxtTitle(details.getString("event_title"));
        myEvents.setTxtDescription(details.getString("event_description"));
        myEvents.setTxtEventtime(details.getString("event_time"));
        myEvents.setEventType(details.getString("event_type"));
        myEvents.setTxtEventdate(details.getString("event_date"));
        myEvents.setEventPrice(details.getString("event_price"));
        // The duration gets " Hrs" appended, so "2" is shown as "2 Hrs".
        myEvents.setEvent_duration(details.getString("event_duration") + " Hrs");
        myEvents.setRemainingTime(details.getString("remaining_time"));
        myEvents.setSpeakerCount(details.getString("speaker_count"));
        myEvents.setSubscriptionCount(details.getString("subscription_count"));
        myEvents.setBannerImage(details.getString("banner_image"));
        myEvents.setPaymentType(details.getString("payment_type"));
        // The optional fields are set only when present, and is_recorded is read as an int.
        if (details.has("isStreaming")) myEvents.setStreaming(details.getString("isStreaming"));
        if (details.has("is_speaker")) myEvents.setSpeaker(details.getString("is_speaker"));
        if (details.has("event_date_display")) myEvents.setDatabaseDate(details.getString("event_date_display"));
        if (details.has("channel")) myEvents.setChannel(details.getString("channel"));
        if (details.has("is_recorded")) myEvents.set_recorded(details.getInt("is_recorded"));
        Intent intent = new Intent(activity, ShowEventDetailsActivity.class);
        // The wrapped event goes in under its class name as the extra key, with pageType and
        // invite_fid alongside it.
        intent.putExtra("com.example.care24.bridge.viewmodel.MyBroadcastViewModel", new MyBroadcastViewModel(myEvents));
        intent.putExtra("pageType", eventType);
        intent.putExtra("invite_fid", fid);
        activity.startActivity(intent);
    }
}
