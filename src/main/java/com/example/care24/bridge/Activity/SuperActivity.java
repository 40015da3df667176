/*
 * Keeps the signed-in user's chat session in step between the Firebase Realtime Database and the
 * local AppDatabase, as a base for other activities. onCreate reads the user's key from
 * preferences and builds per-user and shared references, and the other methods assume those
 * references exist. serverMessageReceiveTimestamp reads the stored last-read time and starts
 * fetchNewMessages, which passes each later one-to-one message to FirebaseUpdaterHelper. The
 * groups list drives addNewGroupInDatabase and groupMessagesListener, which save group messages
 * locally and update the recent-group row. Results reach open screens as broadcasts, and onResume
 * and onPause write the user's online state.
 */
package com.example.care24.bridge.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.care24.bridge.AudioVideoChat.VideoChatActivity;
import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMessages;
import com.example.care24.bridge.Database.RecentGroups;
import com.example.care24.bridge.Interfaces.LiveswitchMedia;
import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.Pojo.MessagesFlagsPojo;
import com.example.care24.bridge.Pojo.TypingPojo;
import com.example.care24.bridge.Pojo.UserPersonalPojo;
import com.example.care24.bridge.Retro.APIInterface;
import com.example.care24.bridge.Retro.FireCallBacks;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.helpers.LocalStorageHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.SessionData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call signalling reads and writes message nodes shaped like chat messages, with a JSON "data"
 * payload whose m_type and sub_type choose how it is handled.
 */
public class SuperActivity extends LiveswitchMedia implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * These three are set by each group message that passes the filter in groupMessagesListener;
     * handleNormalRecivedGroupMessage reads SENT_TIMESTAMP right after, so they hold the latest
     * group message taken.
     */
    private String FROM_ID;
    private long SENT_TIMESTAMP;
    private String TO_ID;
    /**
     * Each name is the first path segment under the database root; the per-user ones get the
     * user's key appended in onCreate.
     */
    public String MESSAGES_TABLE = "user_messages";
    public String USER_TABLE = "user";
    public String USER_MESSAGES_FLAGS_TABLE = "user_messages_flags";
    public String USER_PERSONAL_TABLE = "user_personal";
    public String TYPING_STATUS_TABLE = "typing_status";
    public String GROUP_TABLE = "groups";
    public String GROUP_MEMBERS_TABLE = "group_members";
    public String MY_GROUPS_LIST_TABLE = "groups_list";
    public String ADD_GROUP_LIST = "new_added_group";
    public String GROUP_MESSAGES = "group_messages";
    /**
     * Root reference that every path in this class is built from.
     */
    public DatabaseReference mFirebaseDatabaseReference;
    public AppDatabase db;
    public APIInterface apiInterface;
    public static String TAG = "SuperActivity";
    /**
     * Assigned in onCreate, so it points at whichever subclass instance was created last.
     */
    public static SuperActivity superActivity;
    /**
     * The value stored under the FIREBASE_ID_TOKEN preference, used as this user's child key in
     * the per-user nodes.
     */
    public String myChildNode;
    public DatabaseReference messagesRef;
    public DatabaseReference userRef;
    public DatabaseReference userPersonaltableRef;
    public DatabaseReference flagsMessagestableRef;
    public DatabaseReference grouptableRef;
    public DatabaseReference groupMemberstableRef;
    public DatabaseReference mygroupListtableRef;
    public DatabaseReference newlyAddedGroupListRef;
    public DatabaseReference groupMessagesRef;
    /**
     * Kept as fields so listeners can be detached later; a new subscription call replaces the
     * earlier query and listener in the field.
     */
    public Query query, flagquery, typingQuery, grouMessagesQuery;
    /**
     * Cleared by fetchNewMessages; no other shown method changes it.
     */
    public boolean firstSubscribe = true;
    public ChildEventListener messagingListener, flagsUpdateListener, typingListener, groupMessageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.error(TAG, " started");
        // Must run before PreferenceProvider.get is used below.
        PreferenceProvider.initialize(this);
        superActivity = this;
        db = AppDatabase.getAppDatabase(this);
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
        myChildNode = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        messagesRef = mFirebaseDatabaseReference.child(MESSAGES_TABLE).child(myChildNode);
        userRef = mFirebaseDatabaseReference.child(USER_TABLE).child(myChildNode);
        userPersonaltableRef = mFirebaseDatabaseReference.child(USER_PERSONAL_TABLE).child(myChildNode);
        // These shared tables are not scoped to this user; callers add the group or user key when
        // they use them.
        flagsMessagestableRef = mFirebaseDatabaseReference.child(USER_MESSAGES_FLAGS_TABLE);
        grouptableRef = mFirebaseDatabaseReference.child(GROUP_TABLE);
        groupMemberstableRef = mFirebaseDatabaseReference.child(GROUP_MEMBERS_TABLE);
        mygroupListtableRef = mFirebaseDatabaseReference.child(MY_GROUPS_LIST_TABLE);
        // newlyAddedGroupListRef is per user, unlike the shared group tables above it.
        newlyAddedGroupListRef = mFirebaseDatabaseReference.child(ADD_GROUP_LIST).child(myChildNode);
        groupMessagesRef = mFirebaseDatabaseReference.child(GROUP_MESSAGES);
    }

    /**
     * Connection failures from Google API clients are accepted and ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /*
    This method is used to put the online flag and the last seen timestamp (ls)
    of table user against its key(Each user's Unique child node)
     */
    public void updateLastSeen(boolean isOnline, long lastSeenTimestamp) {
        // Online flag and last-seen time go out as two separate setValue writes, so each field
        // changes on its own.
        userRef.child("online").setValue(isOnline);
        userRef.child("ls").setValue(lastSeenTimestamp);
    }

    /*
    This Method is used to maintain the last read message timestamp in
    user_personal table.
     */
    public void updateLastReadMsgTS(long ts) {
        // The local copy is saved before the remote write, so this device has the value even if
        // the write to Firebase is delayed.
        PreferenceProvider.save("LAST_READ_TIMESTAMP", ts);
        userPersonaltableRef.child("lr_mts").setValue(ts);
    }

    /*
    This Method is used to fetch all the new incoming messages from firebase
    after user last read message timestamp.
     */
    public void fetchNewMessages(long INCOMING_MESSAGE_TIMESTAMP) {
        // Marks that a subscription has been made; only this method writes the flag.
        firstSubscribe = false;
        Logger.error("SuperActivity lastMessageTimestamp " + INCOMING_MESSAGE_TIMESTAMP + " " + firstSubscribe);
        // startAt is inclusive, so the message whose s_time equals the start value is returned
        // too; the check in onChildAdded drops it. With a start of 1000, a message at 1000 is
        // skipped and one at 1001 is passed on.
        query = mFirebaseDatabaseReference.child(MESSAGES_TABLE).child(PreferenceProvider.get("FIREBASE_ID_TOKEN")).orderByChild("s_time").startAt(INCOMING_MESSAGE_TIMESTAMP);
        // On attach, onChildAdded fires once for each child already matching the query, then once
        // for each new one; the returned listener is kept for destroyListeners.
        messagingListener = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                Logger.error("Inside onChildAdded " + dataSnapshot + " " + dataSnapshot.getKey() + " " + dataSnapshot.getValue());
                if (dataSnapshot.getValue() != null) {
                    // Values come back as raw objects (s_time as a number), so s_time is turned
                    // into a String before parsing instead of being used as a String.
                    HashMap<String, String> messageMap = (HashMap<String, String>) dataSnapshot.getValue();
                    if (messageMap.containsKey("s_time") && messageMap.containsKey("data")) {
                        // This skips the message that set the last-read point, since it was
                        // already handled before.
                        if (Long.parseLong(String.valueOf(messageMap.get("s_time"))) != INCOMING_MESSAGE_TIMESTAMP) {
                            // The node key serves as the message's remote ID for the helper.
                            FirebaseUpdaterHelper.handlesMessages(dataSnapshot.getKey(), messageMap);
                        }
                    }
                }


            }

            // Changes, removals and moves are only logged; nothing locally is updated for them.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Logger.error("Inside onChildChanged " + dataSnapshot);

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                Logger.error("Inside onChildRemoved " + dataSnapshot);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Logger.error("Inside onChildMoved " + dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Logger.error("Inside onCancelled " + databaseError);
            }
        });
    }

    /*
    This Method handles an incoming audio/video call message: it replies busy when
    already on a call, opens the call screen, or shows the busy/rejected status.
     */
    private void handleAudioVideoCallMessage(String from_id, long sent_timestamp, String remote_id, HashMap<String, String> messageMap, JSONObject jsonObject, boolean isVideoCall) {
        // Saving the call's timestamp as last read means a later fetchNewMessages, which skips an
        // equal s_time, will not replay this call.
        try {
            updateLastReadMsgTS(sent_timestamp);
            // For call messages the msg field carries the call channel ID, used both to open the
            // screen and to reply.
            String CALL_CHANNEL_ID = jsonObject.getString("msg");
            // sub_type 1 is an incoming call request, 3 a busy reply and 2 a rejection; any other
            // value is ignored.
            if (jsonObject.getInt("sub_type") == 1) {
                // Only the presence of the IS_ON_ANOTHER_CALL key is tested, not its value.
                if (PreferenceProvider.contains("IS_ON_ANOTHER_CALL")) {
                    if (isVideoCall) {
                        // The reply is sent with m_type 16 for video or 17 for audio and sub_type
                        // 3, so the caller's copy of this method takes the busy branch below.
                        sendAudioVideocallMessage(from_id, CALL_CHANNEL_ID, 16
                                , 3);
                    } else {
                        sendAudioVideocallMessage(from_id, CALL_CHANNEL_ID, 17
                                , 3);
                    }
                } else {
                    // The call screen opens only when CommonUtils.callAcceptCondition approves
                    // this request.
                    if (CommonUtils.callAcceptCondition(sent_timestamp, remote_id, remote_id, isVideoCall, from_id)) {
                        if (isVideoCall) {
                            Intent intent = new Intent(SuperActivity.this, VideoChatActivity.class);
                            intent.putExtra("CALLING_CHANNEL_ID", CALL_CHANNEL_ID);
                            intent.putExtra("FROM_BUDDY_ID", from_id);
                            startActivity(intent);
                        } else {
                            // Audio calls use the same VideoChatActivity, told apart only by the
                            // IS_AUDIO_CALL extra set to "1".
                            Intent intent = new Intent(SuperActivity.this, VideoChatActivity.class);
                            intent.putExtra("CALLING_CHANNEL_ID", CALL_CHANNEL_ID);
                            intent.putExtra("FROM_BUDDY_ID", from_id);
                            intent.putExtra("IS_AUDIO_CALL", "1");
                            startActivity(intent);
                        }
                    }

                }
            } else if (jsonObject.getInt("sub_type") == 3) {
                if (PreferenceProvider.contains("IS_ON_ANOTHER_CALL")) {
                    if (isVideoCall) {
                        // The open call screen is reached through its static instance and updated
                        // for video calls only; the toast shows for both kinds.
                        VideoChatActivity.videoChatActivity.updateUserBusyMessage(isVideoCall, CALL_CHANNEL_ID);
                    }

                    CommonUtils.showCenterToast(getApplicationContext(), "User is busy on another call", Toast.LENGTH_LONG);
                }
            } else if (jsonObject.getInt("sub_type") == 2) {
                if (PreferenceProvider.contains("IS_ON_ANOTHER_CALL")) {
                    if (isVideoCall) {
                        VideoChatActivity.videoChatActivity.updateUserBusyMessage(isVideoCall, CALL_CHANNEL_ID);
                    }
                    CommonUtils.showCenterToast(getApplicationContext(), "User is Rejected call.", Toast.LENGTH_LONG);
                }
            }
        } catch (JSONException e) {
            // A malformed payload or a missing msg or sub_type field ends handling here, and the
            // call is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Fires only when no one-to-one chat window is open; TextUtils.isEmpty treats a null window ID
     * as empty.
     */
    private void sendRecentChatBroadCast() {
        if (TextUtils.isEmpty(SessionData.getInstance().getCurrentWindow())) {
            Intent broadCastIntent = new Intent("NEW_RECENT_CHAT");
            broadCastIntent.putExtra("RECENT_CHAT_RECEIVED", "1");
            sendBroadcast(broadCastIntent);
        }
    }

    /*
    This method is used to send message from
    sender id to fid node in firebase
    */
    public void sendMessageToFirebase(String remoteID, MessagePojo messagePojo, String fid, String fuid1) {
        // The message is written under the recipient's node (fuid1), keyed by remoteID, so it
        // lands where the recipient's fetchNewMessages query listens. Both listeners are tied to
        // this activity, so they are removed if it stops before the write completes.
        mFirebaseDatabaseReference.child(MESSAGES_TABLE).child(fuid1).child(remoteID).setValue(messagePojo).addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.error("send message success ");
                // The broadcast tells the chat screen to show the sent tick for this message key.
                sendUpdateSentTickBroadCast(remoteID);

            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.error("send message failure ");
            }
        });
    }

    /**
     * Exposes this user's own message node to subclasses.
     */
    public DatabaseReference getMessagesRef() {
        return messagesRef;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.error("SuperActivity onResume");
        // Each subclass writes online on resume and offline on pause, so moving between two of
        // them writes false and then true.
        updateLastSeen(true, FirebaseUpdaterHelper.getCurrentTimestamp());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.error("SuperActivity onPause");
        updateLastSeen(false, FirebaseUpdaterHelper.getCurrentTimestamp());
    }

    /*
   This Method is used to get the database instance for the child activities
    */
    public AppDatabase getDb() {
        // Subclasses get the instance opened in onCreate instead of opening their own.
        return db;
    }

    /*
    This Method will be called on app launching to fetch the last_read_timestamp
    from firebase table named user_personal against children node.
    在user_personal检查lr_mts，即上次获取的用户消息，时间戳
     */
    public void serverMessageReceiveTimestamp() {
        // A single read: later changes to user_personal are not watched here.
        userPersonaltableRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Logger.error("userpersonal info data " + dataSnapshot);

                // A missing node means this user has no personal record yet, so one is created and
                // fetching starts from now.
                if(dataSnapshot.getValue()!=null){
                    HashMap<String, String> personalInfo = (HashMap<String, String>) dataSnapshot.getValue();

                    // If the node exists but has no lr_mts, no message subscription is started.
                    if (personalInfo != null && personalInfo.containsKey("lr_mts")) {
                        // lr_mts arrives as a number, so it is turned into a String and parsed
                        // before use as the start of the message query.
                        fetchNewMessages(Long.parseLong(String.valueOf(personalInfo.get("lr_mts"))));

                        if (personalInfo.containsKey("imei")) {
                            // When the stored IMEI differs from this device's, the record is
                            // rewritten with the local IMEI.
                            if (!personalInfo.get("imei").equals(PreferenceProvider.get("IMEI"))) {
                                UserPersonalPojo userPersonalPojo = new UserPersonalPojo();
                                userPersonalPojo.setImei(PreferenceProvider.get("IMEI"));
                                updateUserPersonalInfo(userPersonalPojo);
                            }
                        }
                    }
                }else{
                    createUserPersonalTable();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Logger.error("SuperActivity servertimestamp error " + databaseError);

            }
        });
    }

    //上传给firebase自己的信息
    private void createUserPersonalTable() {
        // The same timestamp is stored and used as the fetch start, so only messages sent after
        // this record was created are loaded.
        long currenttimestamp = FirebaseUpdaterHelper.getCurrentTimestamp();
        UserPersonalPojo userPersonalPojo = new UserPersonalPojo(System.currentTimeMillis(), PreferenceProvider.get("IMEI"), currenttimestamp, "a");
        userPersonaltableRef.setValue(userPersonalPojo);
        fetchNewMessages(currenttimestamp);

    }

    /**
     * setValue replaces the whole user_personal node with the given object.
     */
    private void updateUserPersonalInfo(UserPersonalPojo userPersonalPojo) {
        userPersonaltableRef.setValue(userPersonalPojo);
    }

    /*
    When user open the chat and after that exit/back/foreground in the chat remote
    user see the read ticks against a pushed node under the fuid1 node of flags table in firebase.
     */
    public void updateMessageReadFlags(String fuid1, int status, String remote_id) {
        // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own clock when
        // it stores the write. push() makes a new unique, time-ordered key, so each flag update is
        // a new child instead of an overwrite.
        MessagesFlagsPojo messagesFlagsPojo = new MessagesFlagsPojo(status, remote_id, ServerValue.TIMESTAMP);
        DatabaseReference messageRef = flagsMessagestableRef.child(fuid1).push();
        messageRef.setValue(messagesFlagsPojo);
    }

    /**
     * Removes only the one-to-one message and flag listeners; typing and group listeners stay
     * attached.
     */
    public void destroyListeners() {
        query.removeEventListener(messagingListener);
        flagquery.removeEventListener(flagsUpdateListener);
    }

    /**
     * Screens tell this apart from the sent-tick broadcast by which extra is present, since both
     * use the NEW_FLAG_MESSAGE action.
     */
    private void sendReadFlagsBroadCast(String remote_id, int read_flag) {
        Intent intent = new Intent("NEW_FLAG_MESSAGE");
        intent.putExtra("RECENT_FLAG_MESSAGE", remote_id);
        intent.putExtra("READ_FLAG", read_flag);
        sendBroadcast(intent);
    }

    /**
     * Carries the message key under UPDATE_OWN_SENT_TICK so a receiver can mark that message as
     * sent.
     */
    private void sendUpdateSentTickBroadCast(String remote_id) {
        Intent intent = new Intent("NEW_FLAG_MESSAGE");
        intent.putExtra("UPDATE_OWN_SENT_TICK", remote_id);
        sendBroadcast(intent);

    }

    /**
     * The subtype argument is stored as "m_type" and m_type as "sub_type": a call with (id, ch,
     * 16, 3) sends {"msg":ch,"m_type":16,"sub_type":3}.
     */
    public void sendAudioVideocallMessage(String fuid, String channelId, int subtype, int m_type) {
        long currentTimestamp = FirebaseUpdaterHelper.getCurrentTimestamp();
        String fid = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", channelId);
            jsonObject.put("m_type", subtype);
            jsonObject.put("sub_type", m_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessagePojo messagePojo = new MessagePojo(jsonObject.toString(), fid, fuid);
        // The key joins the current timestamp and the sender's ID, e.g. 1000 and "abc" give
        // "1000-abc", so keys from one sender differ unless sent in the same millisecond.
        sendMessageToFirebase(currentTimestamp + "-" + fid, messagePojo, fid, fuid);
    }

    /**
     * The caller's user record is read once; only when it has c_code, dp and p_no is the caller
     * stored locally and the call handled, otherwise the call is ignored.
     */
    private void addUnregisterBuddyForVideoCall(String from_id, long sent_timestamp, String remote_id,
                                                HashMap<String, String> messageMap, JSONObject jsonObject, boolean isVideoCall) {
        mFirebaseDatabaseReference.child(USER_TABLE).child(from_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    Logger.error("Super Activity Fetch Buddy details " + dataSnapshot.getValue());
                    if (dataSnapshot.getValue() != null) {
                        HashMap<String, String> userMap = (HashMap<String, String>) dataSnapshot.getValue();

                        if (userMap != null) {
                            if (userMap.containsKey("c_code") &&
                                    userMap.containsKey("dp") &&
                                    userMap.containsKey("p_no")) {
                                //存入新手机号联系人
                                LocalStorageHelper.addNewUnregisterBuddy(db, from_id, userMap);
                                handleAudioVideoCallMessage(from_id, sent_timestamp, remote_id, messageMap, jsonObject, isVideoCall);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A cancelled read is ignored, so the call is not handled.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * onSuccess("1") fires only when the record has all three keys; a missing record or missing
     * keys calls neither callback, while an exception or a cancelled read reports onFailure("0").
     */
    private void addUnregisterBuddy(String from_id, FireCallBacks fireCallBacks) {
        mFirebaseDatabaseReference.child(USER_TABLE).child(from_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    Logger.error("Super Activity Fetch Buddy details " + dataSnapshot.getValue());
                    if (dataSnapshot.getValue() != null) {
                        HashMap<String, String> userMap = (HashMap<String, String>) dataSnapshot.getValue();

                        if (userMap != null) {
                            if (userMap.containsKey("c_code") &&
                                    userMap.containsKey("dp") &&
                                    userMap.containsKey("p_no")) {

                                LocalStorageHelper.addNewUnregisterBuddy(db, from_id, userMap);
                                fireCallBacks.onSuccess("1");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fireCallBacks.onFailure("0");
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                fireCallBacks.onFailure("0");
            }
        });
    }

    public void subscribeTypingTable() {
        // Starting at the device's current time means typing entries older than this subscription
        // are never delivered.
        typingQuery = mFirebaseDatabaseReference.child(TYPING_STATUS_TABLE)
                .child(PreferenceProvider.get("FIREBASE_ID_TOKEN"))
                .orderByChild("ts")
                .startAt(System.currentTimeMillis());

        typingListener = typingQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                HashMap<String, Object> typingMap = (HashMap<String, Object>) dataSnapshot.getValue();
                if (typingMap.containsKey("fid")) {
                    // The typing broadcast goes out only when the open one-to-one window belongs
                    // to the user who is typing.
                    if (SessionData.getInstance() != null && !TextUtils.isEmpty(SessionData.getInstance().getCurrentWindow())) {
                        if (String.valueOf(typingMap.get("fid")).equals(SessionData.getInstance().getCurrentWindow())) {
                            sendTypingBroadCast();
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Open chat screens listen for this action to show the typing indicator.
     */
    private void sendTypingBroadCast() {
        Intent broadCastIntent = new Intent("TYPING_SINGLECHAT_WINDOW");
        broadCastIntent.putExtra("IS_TYPING", "1");
        sendBroadcast(broadCastIntent);
    }

    /**
     * Each call pushes a new child under the recipient's typing node, where that user's
     * subscribeTypingTable query picks it up.
     */
    public void sendTypingmessageTo(String fuid) {
        TypingPojo typingPojo = new TypingPojo();
        DatabaseReference messageRef = mFirebaseDatabaseReference.child(TYPING_STATUS_TABLE)
                .child(fuid).push();
        messageRef.setValue(typingPojo);

    }

    /**
     * Reads this user's groups_list entry once; it maps each group ID to a role value, which must
     * be a whole number or parseInt throws.
     */
    public void newlyAddedGroupListener() {
        mygroupListtableRef.child(myChildNode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                HashMap<String, Object> newGroupKey = (HashMap<String, Object>) dataSnapshot.getValue();
                if (newGroupKey != null) {
                    for (Map.Entry<String, Object> map : newGroupKey.entrySet()) {
                        String groupID = map.getKey();
                        String userRole = String.valueOf(map.getValue());
                        Logger.error("new group data " + groupID + " " + userRole);
                        int role = Integer.parseInt(userRole);
                        addNewGroupInDatabase(groupID, role);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * The split argument is the user's role in the group, taken from groups_list.
     */
    private void addNewGroupInDatabase(String groupID, int split) {
        grouptableRef.child(groupID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                HashMap<String, String> groupDetailsMap = (HashMap<String, String>) dataSnapshot.getValue();
                Logger.error("add group details " + dataSnapshot.getKey() + " " + dataSnapshot.getValue());
                // A group record without c_time is treated as not existing, and nothing is stored
                // or subscribed for it.
                if (groupDetailsMap != null && groupDetailsMap.containsKey("c_time")) {
                    RecentGroups currentAddedGroup = new RecentGroups();
                    currentAddedGroup.setGroupId(groupID);
                    currentAddedGroup.setIs_pinned(0);
                    currentAddedGroup.setDp(String.valueOf(groupDetailsMap.get("dp")));
                    currentAddedGroup.setName(String.valueOf(groupDetailsMap.get("name")));
                    currentAddedGroup.setLastMsg("");
                    currentAddedGroup.setCurrent_role(split);
                    currentAddedGroup.setIs_self(0);
                    currentAddedGroup.setLastmsg_timestamp(0L);
                    currentAddedGroup.setM_type(0);
                    // The last-read time is set to now, and the group's message listener below
                    // also starts from now.
                    currentAddedGroup.setLast_readmsg_timestamp(System.currentTimeMillis());
                    RecentGroups recentgroupDetails = DatabaseInitializer.getGroupDetailsById(db, groupID);
                    // An existing local row gets only its role updated; a new row is inserted with
                    // the defaults above and marked as not left.
                    if (recentgroupDetails != null) {
                        recentgroupDetails.setCurrent_role(split);
                        DatabaseInitializer.updateGroupDetails(db, recentgroupDetails);
                    } else if (recentgroupDetails == null) {
                        currentAddedGroup.setIs_left(0);
                        DatabaseInitializer.addNewGroup(db, currentAddedGroup);
                    }
                    // Each call replaces the shared query and listener fields, so only the last
                    // group's listener is held there while the others keep running.
                    groupMessagesListener(groupID, System.currentTimeMillis());

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    public void groupMessagesListener(String groupID, long lastReadTS) {
        // As with one-to-one messages, startAt is inclusive, and the message at exactly lastReadTS
        // is filtered out below.
        grouMessagesQuery = groupMessagesRef.child(groupID).orderByChild("s_time").startAt(lastReadTS);
        groupMessageListener = grouMessagesQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Logger.error("group message listner " + dataSnapshot.getKey() + " " + dataSnapshot.getValue());
                try {
                    // raw map: values such as s_time arrive as numbers, not strings
                    HashMap messageMap = (HashMap) dataSnapshot.getValue();
                    if (messageMap != null && messageMap.containsKey("s_time") && messageMap.containsKey("data")) {
                        // Skips the message at the start time, e.g. with lastReadTS 500 one at 500
                        // is dropped and one at 501 is handled.
                        if (Long.parseLong(String.valueOf(messageMap.get("s_time"))) != lastReadTS) {
                            FROM_ID = (String) messageMap.get("fid");
                            Logger.error("Group Message receive ts " + messageMap.get("s_time"));
                            SENT_TIMESTAMP = Long.parseLong(String.valueOf(messageMap.get("s_time")));
                            TO_ID = (String) messageMap.get("toid");
                            String remoteID = dataSnapshot.getKey();
                            JSONObject jsonObject = new JSONObject((String) messageMap.get("data"));
                            // Only m_type 1 is stored; other group message types are ignored.
                            if (jsonObject.getInt("m_type") == 1) {
                                handleNormalRecivedGroupMessage(remoteID, messageMap, jsonObject);
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes under group_messages/<groupId>, the node every member's groupMessagesListener
     * queries; the activity-scoped listeners only log the result.
     */
    public void sendGroupMessageToFirebase(String remoteMessageID, MessagePojo messagePojo, String fid, String groupId) {
        mFirebaseDatabaseReference.child(GROUP_MESSAGES).child(groupId).child(remoteMessageID).setValue(messagePojo).addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.error("send group message success ");
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.error("send group message failure ");
            }
        });
    }


    /**
     * The remote message ID is the duplicate check, so a message seen again when a listener
     * reattaches is not stored twice.
     */
    private void handleNormalRecivedGroupMessage(String remoteID, HashMap<String, String> messageMap, JSONObject jsonObject) {

        try {
            String keyID = remoteID;
            String groupID = String.valueOf(messageMap.get("toid"));

            if (DatabaseInitializer.getGroupMessagesbyRemoteId(db, keyID) != null) {
                Logger.error("old message");
            } else {
                Logger.error("remote id " + remoteID + " reply id " + jsonObject.optString("reply_to", "0"));
                GroupMessages localMessage = new GroupMessages();
                localMessage.setMessage(jsonObject.getString("msg"));
                localMessage.setSentTimestamp(Long.parseLong(String.valueOf(messageMap.get("s_time"))));
                localMessage.setRemoteMId(remoteID);
                // msg and user_name are required; if either is missing a JSONException skips the
                // message, whereas reply_to falls back to "0".
                localMessage.setName(jsonObject.getString("user_name"));
                localMessage.setFromId(String.valueOf(messageMap.get("fid")));
                localMessage.setMessage_type(1);
                localMessage.setReply_to_id(jsonObject.optString("reply_to", "0"));
                localMessage.setGroupID(groupID);
                Logger.error("New message");

                // only the open window of this group gets the message directly
                if (PreferenceProvider.contains("CURRENT_GROUP_WINDOW") &&
                        PreferenceProvider.get("CURRENT_GROUP_WINDOW").equals(groupID)) {
                    // The message object itself travels in the intent so the open group screen can
                    // add it without reading the database.
                    Intent intent = new Intent("NEW_MESSAGE_GROUP_CHAT");
                    intent.putExtra("RECENT_CHAT_RECEIVED", "1");
                    intent.putExtra("ADD_MESSAGE", localMessage);
                    sendBroadcast(intent);
                }

                // The message is stored whether or not its window is open.
                DatabaseInitializer.addNewLocalGroupMessage(db, localMessage);
                RecentGroups recentGroups = DatabaseInitializer.getGroupDetailsById(db, groupID);
                // If the group has no local row, the message is saved but no recent-group row is
                // created or updated.
                if (recentGroups != null) {
                    Logger.error("Old recent chat " + recentGroups.getGroupId());
                    // SENT_TIMESTAMP was set by the listener just before this call; the row
                    // changes only if the text or time differs from what it holds.
                    if (!recentGroups.getLastMsg().equals(jsonObject.getString("msg")) ||
                            recentGroups.getLastmsg_timestamp() != SENT_TIMESTAMP) {
                        recentGroups.setLastMsg(jsonObject.getString("msg"));
                        recentGroups.setLastmsg_timestamp(SENT_TIMESTAMP);
                        if (PreferenceProvider.contains("CURRENT_GROUP_WINDOW") &&
                                PreferenceProvider.get("CURRENT_GROUP_WINDOW").equals(groupID)) {
                            // With the group open the unread count is reset to 0; otherwise it
                            // grows by one, e.g. from 2 to 3.
                            recentGroups.setUnread_msg(0);
                        } else {
                            int new_msg_count = recentGroups.getUnread_msg() + 1;
                            recentGroups.setUnread_msg(new_msg_count);
                        }
                        recentGroups.setIs_self(0);
                        DatabaseInitializer.updateGroupDetails(db, recentGroups);
                        sendRecentGroupBroadCast();
                    } else {
                        Logger.error("same Old recent chat ");
                    }


                }


            }

        } catch (JSONException e) {
        }
    }

    /**
     * The group list refresh is sent only when no group window is open, since an open window got
     * the message directly.
     */
    private void sendRecentGroupBroadCast() {
        if (!PreferenceProvider.contains("CURRENT_GROUP_WINDOW")) {
            Intent broadCastIntent = new Intent("NEW_GROUP_CHAT");
            broadCastIntent.putExtra("GROUP_CHAT_RECEIVED", "1");
            sendBroadcast(broadCastIntent);
        }
    }

}
