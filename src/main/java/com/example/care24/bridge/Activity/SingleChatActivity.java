package com.example.care24.bridge.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Adapter.SingleMessageAdapter;
import com.example.care24.bridge.AudioVideoChat.VideoChatActivity;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.Recentchat;
import com.example.care24.bridge.Database.Singlemessage;
import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.BroadcastModule.WebViewActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.RecyclerItemClickListener;
import com.example.care24.bridge.utils.SessionData;
import com.example.care24.bridge.utils.URLHelper;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-to-one chat with the buddy given by TO_BUDDY_ID: the stored conversation, sending text,
 * location and shared-page messages, ticks and typing from the Firebase listeners, and the
 * screens a chat opens (contact details, location, calls, forward, media).
 */
public class SingleChatActivity extends SuperActivity {
    public static SingleChatActivity singleChatActivity;
    private String buddyId, myId, title;
    private RecyclerView chatRecycler;
    private EditText messageInput;
    private Button sendButton;
    private SingleMessageAdapter adapter;
    private List<Singlemessage> messageList;
    private BroadcastReceiver chatReceiver;
    private Handler handler = new Handler();
    private long lastTypingSent = 0;
    private Runnable clearTyping = new Runnable() {
        @Override
        public void run() {
            getSupportActionBar().setSubtitle(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_chat);
        singleChatActivity = this;
        buddyId = getIntent().getStringExtra("TO_BUDDY_ID");
        title = getIntent().getStringExtra("title");
        myId = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chatRecycler = findViewById(R.id.chat_recycler);
        messageInput = findViewById(R.id.chat_message_input);
        sendButton = findViewById(R.id.chat_send);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        chatRecycler.setLayoutManager(layoutManager);
        messageList = DatabaseInitializer.getBuddyMessages(db, myId, buddyId);
        adapter = new SingleMessageAdapter(this, messageList);
        chatRecycler.setAdapter(adapter);

        chatRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, chatRecycler,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        openMessage(messageList.get(position));
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        Intent intent = new Intent(SingleChatActivity.this, ForwardMessageActivity.class);
                        intent.putExtra("forwardWindow", 1);
                        intent.putExtra("FORWARED_MESSAGE", messageList.get(position));
                        startActivity(intent);
                    }
                }));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageInput.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // Blocked statuses 1 and 3 (blocked by the user) refuse sending until unblocked.
                Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(db, buddyId);
                if (buddy != null && (buddy.getBlocked_status() == 1 || buddy.getBlocked_status() == 3)) {
                    CommonUtils.showCenterToast(SingleChatActivity.this, getString(R.string.chat_blocked), Toast.LENGTH_LONG);
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("msg", text);
                    json.put("m_type", 1);
                    json.put("reply_to", "0");
                    json.put("n_msg", text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToBuddy(json, text, 1, "0", "");
                messageInput.setText("");
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At most one typing notice every three seconds.
                if (s.length() > 0 && System.currentTimeMillis() - lastTypingSent > 3000) {
                    lastTypingSent = System.currentTimeMillis();
                    FirebaseUpdaterHelper.sendTypingmessageTo(buddyId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        chatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("IS_TYPING")) {
                    getSupportActionBar().setSubtitle(R.string.chat_typing);
                    handler.removeCallbacks(clearTyping);
                    handler.postDelayed(clearTyping, 3000);
                    return;
                }
                // New messages, ticks, deletions and ended live locations are all in the store by
                // now, so the list is read again.
                loadMessages();
                if (intent.hasExtra("ADD_MESSAGE")) {
                    Singlemessage message = intent.getParcelableExtra("ADD_MESSAGE");
                    if (buddyId.equals(message.getFromId()) && !isListed(message.getRemoteMId())) {
                        messageList.add(message);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receive path marks messages from the open window as read and broadcasts them here.
        SessionData.getInstance().setCurrentWindow(buddyId);
        PreferenceProvider.save("CURRENT_WINDOW", buddyId);
        IntentFilter filter = new IntentFilter("NEW_RECENT_CHAT");
        filter.addAction("NEW_FLAG_MESSAGE");
        filter.addAction("TYPING_SINGLECHAT_WINDOW");
        registerReceiver(chatReceiver, filter);
        DatabaseInitializer.getBuddyUnreadMessages(db, buddyId);
        Recentchat recentchat = DatabaseInitializer.getRecentChatDetailsFromBuddyID(db, buddyId);
        if (recentchat != null && recentchat.getUnread_msg() > 0) {
            recentchat.setUnread_msg(0);
            DatabaseInitializer.updateRecentChat(db, recentchat);
        }
        loadMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(chatReceiver);
        SessionData.getInstance().setCurrentWindow("");
        PreferenceProvider.removeKey("CURRENT_WINDOW");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(clearTyping);
        if (singleChatActivity == this) {
            singleChatActivity = null;
        }
    }

    private void loadMessages() {
        messageList.clear();
        messageList.addAll(DatabaseInitializer.getBuddyMessages(db, myId, buddyId));
        adapter.notifyDataSetChanged();
        if (messageList.size() > 0) {
            chatRecycler.scrollToPosition(messageList.size() - 1);
        }
    }

    private boolean isListed(String remoteId) {
        for (Singlemessage message : messageList) {
            if (message.getRemoteMId().equals(remoteId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the message locally, puts it at the top of the recent chats and writes it to the
     * buddy's node under the key "timestamp-myId"; the sent tick follows the write.
     */
    private String sendToBuddy(JSONObject json, String localMessage, int mType, String replyId, String localPath) {
        long timeStamp = FirebaseUpdaterHelper.getCurrentTimestamp();
        String remoteId = timeStamp + "-" + myId;
        Singlemessage message = new Singlemessage(remoteId, timeStamp, 0, myId, buddyId, localMessage, mType, replyId, "", "", localPath, 0, 0);
        DatabaseInitializer.addNewLocalMessage(db, message);

        Recentchat recentchat = DatabaseInitializer.getRecentChatDetailsFromBuddyID(db, buddyId);
        boolean isNew = recentchat == null;
        if (isNew) {
            recentchat = new Recentchat();
            recentchat.setBuddyId(buddyId);
            Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(db, buddyId);
            recentchat.setName(buddy != null ? buddy.getName() : title);
            recentchat.setDp(buddy != null ? buddy.getDp() : "");
            recentchat.setIs_pinned(0);
        }
        recentchat.setLastMsg(SingleMessageAdapter.displayText(this, mType, localMessage));
        recentchat.setLastMsgID(remoteId);
        recentchat.setLastmsg_timestamp(timeStamp);
        recentchat.setUnread_msg(0);
        recentchat.setIs_self(1);
        if (isNew) {
            DatabaseInitializer.addNewRecentChat(db, recentchat);
        } else {
            DatabaseInitializer.updateRecentChat(db, recentchat);
        }

        MessagePojo messagePojo = new MessagePojo(json.toString(), myId, buddyId);
        FirebaseUpdaterHelper.sendMessageToFirebase(remoteId, messagePojo, myId, buddyId);
        loadMessages();
        return remoteId;
    }

    /**
     * Called by MapsActivity: m_type 7 carries "lat_lng", m_type 8 "lat_lng_minutes"; the map
     * picture stays on this device as the message's local path.
     */
    public void sendMapMessage(String payload, String replyMsg, String replyMsgId, int mType, String screenShot) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", payload);
            json.put("m_type", mType);
            json.put("reply_to", replyMsgId);
            json.put("n_msg", SingleMessageAdapter.displayText(this, mType, payload));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToBuddy(json, payload, mType, replyMsgId, screenShot);
    }

    /**
     * Called by WebViewActivity when a shared document (m_type 5) or whiteboard (m_type 6) session
     * ends (sub_type 2) or is left (sub_type 3); the stored message holds the sub_type, and the
     * session's start message (msg) is marked "4", as on the receiving side.
     */
    public String sendWriteWhiteboardMessage(String msg, String replyMsg, String replyId, int mType, String subType) {
        Singlemessage start = "1".equals(subType) ? null : DatabaseInitializer.getMessageFromMessageid(db, msg);
        if (start != null) {
            start.setMessage("4");
            DatabaseInitializer.updateSingleMessage(db, start);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
            json.put("m_type", mType);
            json.put("reply_to", replyId);
            json.put("sub_type", subType);
            json.put("n_msg", SingleMessageAdapter.displayText(this, mType, msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendToBuddy(json, subType, mType, replyId, "");
    }

    /**
     * Starts a shared document (m_type 5, page "6") or whiteboard (m_type 6, page "7") with the
     * buddy: the start message goes out, and WebViewActivity sends the end when the user leaves.
     */
    private void startSharedPage(int mType, String viewStatus) {
        String msgId = sendWriteWhiteboardMessage("", "", "0", mType, "1");
        startActivity(sharedPageIntent(this, msgId, viewStatus, true, title, false));
    }

    /**
     * WebViewActivity on the shared page of the start message msgId, as its initiator (End) or,
     * with LEAVE, as an invitee; GroupChatActivity starts it too, on a new id, with isGroup true.
     */
    public static Intent sharedPageIntent(Context context, String msgId, String viewStatus, boolean isInitiater, String name, boolean isGroup) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", URLHelper.SHARED_PAGE_URL + msgId);
        intent.putExtra("viewStatus", viewStatus);
        intent.putExtra("isInitiater", isInitiater);
        intent.putExtra("msgID", msgId);
        intent.putExtra("buddyName", name);
        intent.putExtra("isGroup", isGroup);
        return intent;
    }

    /**
     * Images and videos open full screen; a buddy's location shows on the map, live (m_type 8)
     * or at its last point (m_type 7 and ended live locations); a buddy's document or whiteboard
     * start (stored as sub_type "1" until it ends) opens the shared page as an invitee.
     */
    private void openMessage(Singlemessage message) {
        int mType = message.getMessage_type();
        if (mType == 2 || mType == 3) {
            Intent intent = new Intent(this, ShowMediaActivity.class);
            intent.putExtra(mType == 2 ? "SHOW_IMAGE" : "SHOW_VIDEO", "1");
            intent.putExtra("LOCAL_MEDIA_PATH", TextUtils.isEmpty(message.getDownloaded_path())
                    ? message.getImage_url() : message.getDownloaded_path());
            startActivity(intent);
        } else if ((mType == 7 || mType == 8 || mType == 9) && buddyId.equals(message.getFromId())) {
            String[] point = message.getMessage().split("_");
            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra("buddyId", buddyId);
            intent.putExtra("isGroup", false);
            if (mType == 8) {
                intent.putExtra("showMap", 2);
                intent.putExtra("msgID", message.getRemoteMId());
                intent.putExtra("endMin", Long.parseLong(point[2]));
                intent.putExtra("msgTS", message.getSentTimestamp());
            } else {
                intent.putExtra("showMap", 3);
                intent.putExtra("latitude", Double.parseDouble(point[0]));
                intent.putExtra("longitude", Double.parseDouble(point[1]));
            }
            startActivity(intent);
        } else if ((mType == 5 || mType == 6) && buddyId.equals(message.getFromId()) && "1".equals(message.getMessage())) {
            startActivity(sharedPageIntent(this, message.getRemoteMId(), mType == 5 ? "6" : "7", false, title, false));
        }
    }

    /**
     * MapsActivity in send mode (showMap 1) at the device's last known position; the chat's own
     * static instance then sends the result.
     */
    public static Intent locationIntent(Context context, String id, boolean isGroup) {
        double latitude = 0.0, longitude = 0.0;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra("buddyId", id);
        intent.putExtra("showMap", 1);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("replyMsg", "");
        intent.putExtra("replyMsgID", "0");
        return intent;
    }

    /**
     * Sends the call invitation (sub_type 1) on a new channel, then opens the call screen as the
     * caller with the invitation's message id.
     */
    private void startCall(boolean isAudioCall) {
        String messageId = FirebaseUpdaterHelper.getCurrentTimestamp() + "-" + myId;
        String channelId = UUID.randomUUID().toString();
        FirebaseUpdaterHelper.sendAudioVideocallMessage(buddyId, channelId, isAudioCall ? 17 : 16, 1, messageId);
        Intent intent = new Intent(this, VideoChatActivity.class);
        intent.putExtra("TO_BUDDY_ID", buddyId);
        intent.putExtra("CALLING_CHANNEL_ID", channelId);
        intent.putExtra("MESSAGE_ID", messageId);
        if (isAudioCall) {
            intent.putExtra("IS_AUDIO_CALL", "1");
        }
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_chat_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.chat_menu_details:
                Intent intent = new Intent(this, ChatDetailsActivity.class);
                intent.putExtra("BUDDY_ID", buddyId);
                startActivity(intent);
                return true;
            case R.id.chat_menu_location:
                startActivity(locationIntent(this, buddyId, false));
                return true;
            case R.id.chat_menu_audio_call:
                startCall(true);
                return true;
            case R.id.chat_menu_video_call:
                startCall(false);
                return true;
            case R.id.chat_menu_whiteboard:
                startSharedPage(6, "7");
                return true;
            case R.id.chat_menu_document:
                startSharedPage(5, "6");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
