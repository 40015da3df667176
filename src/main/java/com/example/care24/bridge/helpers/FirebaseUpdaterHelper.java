/*
 * Connects the app's local database with the Firebase Realtime Database for one-to-one chat,
 * groups, calls, typing status, block status and shared timers. Incoming one-to-one messages reach
 * a child listener on the user's own message node. Each one is routed by the m_type field of its
 * JSON "data" string to a handler. The handler stores the message, writes a delivery or read flag
 * back for the sender, refreshes the recent-chat row and sends app broadcasts. Group messages take
 * a similar path with one listener per group. Handlers share static state: the database, node
 * references built from the stored Firebase ID, and the sender, recipient and timestamp of the
 * message being handled.
 */
package com.example.care24.bridge.helpers;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.AudioVideoChat.VideoChatActivity;
import com.example.care24.bridge.BroadcastModule.WebViewActivity;
import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.CallLogsDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMembersTable;
import com.example.care24.bridge.Database.GroupMessages;
import com.example.care24.bridge.Database.RecentGroups;
import com.example.care24.bridge.Database.Recentchat;
import com.example.care24.bridge.Database.Singlemessage;
import com.example.care24.bridge.Firebase.PushManager;
import com.example.care24.bridge.Interfaces.MyLiveLocationInterface;
import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.Pojo.MessagesFlagsPojo;
import com.example.care24.bridge.Pojo.TypingPojo;
import com.example.care24.bridge.Pojo.UserPersonalPojo;
import com.example.care24.bridge.Retro.FireCallBacks;
import com.example.care24.bridge.Retro.RetroCallBacks;
import com.example.care24.bridge.Retro.RetroHelper;
import com.example.care24.bridge.services.DownloadService;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.SessionData;
import com.example.care24.bridge.utils.URLHelper;
import com.firebase.geofire.GeoFire;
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
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUpdaterHelper {
    /**
     * The one database handle the handlers here read and write through. It is created when the
     * class loads, from the context PreferenceProvider holds, so that context must exist before
     * this class is first touched.
     */
    public static AppDatabase db = AppDatabase.getAppDatabase(PreferenceProvider.getContext());
    /**
     * Root of the Realtime Database. Every reference and ad-hoc path in this class is built from
     * it with child() calls.
     */
    public static DatabaseReference mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();

    /**
     * Top-level node names. The senders and listeners in this class only find each other's data if
     * they use the same names, so renaming one changes the wire format for other installs too.
     */
    public static String MESSAGES_TABLE = "user_messages";
    public static String USER_TABLE = "user";
    public static String MY_GROUPS_LIST_TABLE = "groups_list";
    public static String GROUP_TABLE = "groups";
    public static String GROUP_MEMBERS_TABLE = "group_members";
    public static String ADD_GROUP_LIST = "new_added_group";
    public static String USER_PERSONAL_TABLE = "user_personal";
    public static String USER_MESSAGES_FLAGS_TABLE = "user_messages_flags";
    public static String TYPING_STATUS_TABLE = "typing_status";
    public static String GROUP_MESSAGES = "group_messages";
    public static String EVENT_TIME_TABLE = "broadcast_timer";
    public static String MEETING_TIMER = "meeting_timer";

    /**
     * The user's Firebase ID, read once when the class loads. The per-user references below are
     * built from it, so they point at whatever node this value named at that moment until
     * reinitializeVariable rebuilds them.
     */
    public static String myChildNode = PreferenceProvider.get("FIREBASE_ID_TOKEN");

    /**
     * messagesRef, userRef, userPersonaltableRef and newlyAddedGroupListRef are scoped to the
     * user's own node. The other references are table roots that callers extend with a group,
     * event or user ID.
     */
    public static DatabaseReference messagesRef = mFirebaseDatabaseReference.child(MESSAGES_TABLE).child(myChildNode);
    public static DatabaseReference userRef = mFirebaseDatabaseReference.child(USER_TABLE).child(myChildNode);
    public static DatabaseReference userPersonaltableRef = mFirebaseDatabaseReference.child(USER_PERSONAL_TABLE).child(myChildNode);
    public static DatabaseReference flagsMessagestableRef = mFirebaseDatabaseReference.child(USER_MESSAGES_FLAGS_TABLE);
    public static DatabaseReference grouptableRef = mFirebaseDatabaseReference.child(GROUP_TABLE);
    public static DatabaseReference groupMemberstableRef = mFirebaseDatabaseReference.child(GROUP_MEMBERS_TABLE);
    public static DatabaseReference mygroupListtableRef = mFirebaseDatabaseReference.child(MY_GROUPS_LIST_TABLE);
    public static DatabaseReference newlyAddedGroupListRef = mFirebaseDatabaseReference.child(ADD_GROUP_LIST).child(myChildNode);
    public static DatabaseReference groupMessagesRef = mFirebaseDatabaseReference.child(GROUP_MESSAGES);
    public static DatabaseReference app_config = mFirebaseDatabaseReference.child("app_config");
    public static DatabaseReference eventTimeRef = mFirebaseDatabaseReference.child(EVENT_TIME_TABLE);
    public static DatabaseReference meetingTimeRef = mFirebaseDatabaseReference.child(MEETING_TIMER);

    /**
     * Handles of attached listeners, kept so destroyListeners and the removal methods can detach
     * them. Each new registration overwrites the field, so only the most recent listener of a kind
     * is reachable through it.
     */
    public static ChildEventListener messagingListener;
    public static ChildEventListener flagsUpdateListener;
    public static ChildEventListener groupMessageListener;
    private static ChildEventListener liveLoctionListener;
    public static ChildEventListener typingListener;
    private static DatabaseReference ownUserRef;
    private static ValueEventListener blockedByMeListener;
    private static ValueEventListener blockedByOtherListener;

    /**
     * Queries paired with the listener fields above. Firebase detaches a listener through the
     * query it was attached to, which is why both are kept.
     */
    public static Query typingQuery;
    public static Query query;
    public static Query flagquery;
    public static Query grouMessagesQuery;
    public static GeoFire geoFire;

    /**
     * Per-message state that handlesMessages and groupMessagesListener set before dispatching.
     * handleNormalRecivedMessage, handleWriteWhiteboardMessage and the group handlers read these
     * fields instead of taking parameters. They must therefore run right after the fields are set,
     * before another incoming message overwrites them.
     */
    public static String FROM_ID;
    public static String TO_ID;
    public static String GROUP_ID;

    public static long SENT_TIMESTAMP;
    public static String TAG = "SuperActivity";
    public static boolean firstSubscribe = true;


    /**
     * Re-reads the Firebase ID and rebuilds the references that depend on it, so that listeners
     * and writes after a change of ID go to the new user's nodes. app_config and the two timer
     * references are left as they are because they do not include the ID.
     */
    public static void reinitializeVariable() {
        myChildNode = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        messagesRef = mFirebaseDatabaseReference.child(MESSAGES_TABLE).child(myChildNode);
        userRef = mFirebaseDatabaseReference.child(USER_TABLE).child(myChildNode);
        userPersonaltableRef = mFirebaseDatabaseReference.child(USER_PERSONAL_TABLE).child(myChildNode);
        flagsMessagestableRef = mFirebaseDatabaseReference.child(USER_MESSAGES_FLAGS_TABLE);
        grouptableRef = mFirebaseDatabaseReference.child(GROUP_TABLE);
        groupMemberstableRef = mFirebaseDatabaseReference.child(GROUP_MEMBERS_TABLE);
        mygroupListtableRef = mFirebaseDatabaseReference.child(MY_GROUPS_LIST_TABLE);
        newlyAddedGroupListRef = mFirebaseDatabaseReference.child(ADD_GROUP_LIST).child(myChildNode);
        groupMessagesRef = mFirebaseDatabaseReference.child(GROUP_MESSAGES);

    }

    /**
     * Reads app_config once and reports through the callback. onSuccess carries android_message
     * when android_version is above 30. A lower or equal version, a missing key, a missing node or
     * a cancelled read all give onFailure("1"). For example, "31" leads to onSuccess and "30"
     * leads to onFailure.
     */
    public static void checkVersion(FireCallBacks fireCallBacks) {
        app_config.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    // The config values are cast to String before parsing, so they must be stored
                    // as strings in the database. A numeric value comes back as a Long and the
                    // cast fails inside the callback.
                    HashMap<String, Object> getdetails = (HashMap<String, Object>) snapshot.getValue();
                    if (getdetails.containsKey("android_version")) {
                        int fireVersion = Integer.parseInt((String) getdetails.get("android_version"));
                        if (fireVersion > 30) {
                            fireCallBacks.onSuccess((String) getdetails.get("android_message"));
                        } else {
                            fireCallBacks.onFailure("1");
                        }
                    } else {
                        fireCallBacks.onFailure("1");
                    }

                    // This check runs independently of the version result above. A force_corporate
                    // of "1" triggers MainActivity's corporate-ID reload in addition to whichever
                    // version callback already fired. The reload's own callbacks ignore its
                    // outcome.
                    if (getdetails.containsKey("force_corporate")) {
                        int forcelogout = Integer.parseInt((String) getdetails.get("force_corporate"));
                        if (forcelogout == 1) {
                            MainActivity.mainActivity.getCorporateIdList(new RetroCallBacks() {
                                @Override
                                public void onSuccess(String response) {

                                }

                                @Override
                                public void onFailure(String error) {

                                }
                            });
                        }

                    }
                } else {
                    fireCallBacks.onFailure("1");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                fireCallBacks.onFailure("1");
            }
        });
    }

    /**
     * Creates the GeoFire instance lazily on the "geolocs" node and reuses it afterwards.
     * fetchLiveGeoLocation listens under the same node, so writes made through this instance are
     * what it observes.
     */
    public static GeoFire getGeoFireInstance() {
        if (geoFire == null) {
            geoFire = new GeoFire(FirebaseDatabase.getInstance().getReference().child("geolocs"));
        }
        return geoFire;
    }

    /**
     * The two fields are written with separate setValue calls, so a reader may briefly see the new
     * online flag with the old last-seen time.
     */
    public static void updateLastSeen(boolean onlineStatus, long lastSeenStamp) {
        userRef.child("online").setValue(onlineStatus);
        userRef.child("ls").setValue(lastSeenStamp);
    }

    /**
     * The own blocked_by_me value is written without waiting for it. The callback only reflects
     * the write of blocked_by_other on the other user's node: onSuccess("1") when it is stored,
     * onFailure with the exception message when it fails.
     */
    public static void updateMyBlockedList(String otherBuddyID, String blocked_by_me, String blocked_by_other, RetroCallBacks retroCallBacks) {
        userRef.child("blocked_by_me").setValue(blocked_by_me);
        mFirebaseDatabaseReference.child(USER_TABLE).child(otherBuddyID).child("blocked_by_other").setValue(blocked_by_other).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                retroCallBacks.onSuccess("1");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                retroCallBacks.onFailure(e.getMessage());
            }
        });
    }

    /**
     * Stores the remaining time and the ID of the writer under the event's node. Readers must use
     * the same "event_remaing_time" key string exactly as written here.
     */
    public static void updateEventTimer(String eventID, String remaining_time) {
        eventTimeRef.child(eventID).child("event_remaing_time").setValue(remaining_time);
        eventTimeRef.child(eventID).child("updated_by").setValue(myChildNode);
    }


    /**
     * Same layout as updateEventTimer but under the meeting_timer node, keyed by the given ID.
     */
    public static void updateMeetingTimer(String eventID, String remaining_time) {
        meetingTimeRef.child(eventID).child("event_remaing_time").setValue(remaining_time);
        meetingTimeRef.child(eventID).child("updated_by").setValue(myChildNode);
    }

    /**
     * Writes the role number straight under group_members/<group>/<buddy>. fetchMembersList reads
     * these values back as the role of each member.
     */
    public static void updateGroupRolesonFirebase(String groupID, String buddyID, int role) {
        groupMemberstableRef.child(groupID).child(buddyID).setValue(role);
    }

    /**
     * Saves the timestamp locally and as lr_mts on the server. serverMessageReceiveTimestamp later
     * passes lr_mts to fetchNewMessages as the start point, so this call moves the point from
     * which messages are replayed after a restart.
     */
    public static void updateLastReadMsgTS(long msg_timestamp) {
        PreferenceProvider.save("LAST_READ_TIMESTAMP", msg_timestamp);
        userPersonaltableRef.child("lr_mts").setValue(msg_timestamp);
    }

    public static void updateGroupName(String groupID, String newName) {
        grouptableRef.child(groupID).child("name").setValue(newName);
    }

    /**
     * Copies the profile picture, name and status message from preferences to the own user node,
     * so they must be saved in preferences before this call.
     */
    public static void updateOwnDp() {
        userRef.child("dp").setValue(PreferenceProvider.get("DP"));
        userRef.child("name").setValue(PreferenceProvider.get("NAME"));
        userRef.child("s_msg").setValue(PreferenceProvider.get("STATUS_MESSAGE"));
    }

    /**
     * Listens to geolocs/<firebaseID>. GeoFire keeps a location as an "l" child holding [latitude,
     * longitude], so only a change of "l" reaches the callback. The first value arriving through
     * onChildAdded only shows a toast. The listener handle is kept in a single static field, so
     * watching a second user replaces the handle for the first.
     */
    public static void fetchLiveGeoLocation(String firebaseID, MyLiveLocationInterface livelocationCallback) {

        liveLoctionListener = FirebaseDatabase.getInstance().getReference().child("geolocs").child(firebaseID).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Toast.makeText(PreferenceProvider.getContext(), "onChildAdded" + snapshot, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                if (snapshot.getKey().equals("l")) {
                    if (snapshot.getValue() != null) {
                        try {
                            // getValue() on the "l" child returns a list whose toString reads like
                            // "[12.5, 77.25]". JSONArray parses that text, so index 0 is the
                            // latitude and index 1 the longitude. Input that fails to parse is
                            // printed and skipped.
                            JSONArray jsonArray = new JSONArray(snapshot.getValue().toString());
                            livelocationCallback.buddyupdatedlocation(jsonArray.getDouble(0), jsonArray.getDouble(1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Toast.makeText(PreferenceProvider.getContext(), "onChildChanged" + snapshot, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                Toast.makeText(PreferenceProvider.getContext(), "onChildRemoved" + snapshot, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Toast.makeText(PreferenceProvider.getContext(), "onChildMoved" + snapshot, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(PreferenceProvider.getContext(), "onCancelled" + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Detaches the listener held in the static field from the given user's node. The ID must be
     * the one passed to fetchLiveGeoLocation, or the handle is not registered there.
     */
    public static void removeLiveLocationListener(String firebaseID) {
        FirebaseDatabase.getInstance().getReference().child("geolocs").child(firebaseID).removeEventListener(liveLoctionListener);
    }

    /**
     * Subscribes to the own message node ordered by s_time, starting at lastMessageTimestamp.
     * Firebase startAt is inclusive, so the message stamped exactly at that time arrives again and
     * is skipped in onChildAdded. Each call adds another listener and overwrites the stored
     * handle.
     */
    public static void fetchNewMessages(long lastMessageTimestamp) {

        firstSubscribe = false;
        Logger.error(TAG + " lastMessageTimestamp " + lastMessageTimestamp + " " + firstSubscribe);


        // The path is built from the preference value at call time rather than from messagesRef,
        // so it follows the current ID even if reinitializeVariable has not run.
        query = mFirebaseDatabaseReference.child(MESSAGES_TABLE).child(PreferenceProvider.get("FIREBASE_ID_TOKEN")).orderByChild("s_time").startAt(lastMessageTimestamp);

        messagingListener = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Logger.error("Inside onChildAdded " + snapshot + " " + snapshot.getKey() + " " + snapshot.getValue() + " " + lastMessageTimestamp);
                if (snapshot.getValue() != null) {
                    // s_time may come back as a Long despite the String map type, so the code
                    // reads it through String.valueOf before parsing.
                    HashMap<String, String> dataMap = (HashMap<String, String>) snapshot.getValue();
                    // Entries without both s_time and data are ignored. The strict inequality
                    // excludes the boundary message: with lastMessageTimestamp 1000, a message at
                    // 1000 is skipped and one at 1001 is handled.
                    if (dataMap.containsKey("s_time") && dataMap.containsKey("data")) {
                        long s_time = Long.parseLong(String.valueOf(dataMap.get("s_time")));
                        if (s_time != lastMessageTimestamp) {
                            handlesMessages(snapshot.getKey(), dataMap);
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Logger.error("Inside onChildChanged " + snapshot);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                Logger.error("Inside onChildRemoved " + snapshot);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Logger.error("Inside onChildMoved " + snapshot);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Logger.error("Inside onCancelled " + error);

            }
        });
    }

    /**
     * Entry point for one incoming one-to-one message. It fills the shared static fields and
     * parses the "data" JSON string. It then branches on m_type to the handler for that kind of
     * message. It is called from the message listener and can be called with an empty key, in
     * which case the message ID comes from the map's "msgid" entry.
     */
    public static void handlesMessages(String firebaseResponseKey, HashMap<String, String> dataMap) {

        try {
            FROM_ID = dataMap.get("fid");
            Logger.error("Message receive ts " + String.valueOf(dataMap.get("s_time")));

            SENT_TIMESTAMP = Long.parseLong(String.valueOf(dataMap.get("s_time")));
            TO_ID = dataMap.get("toid");
            // Final copies of the static fields. The callbacks below run after an asynchronous
            // user lookup, by which time a newer message may have overwritten FROM_ID, TO_ID and
            // SENT_TIMESTAMP.
            final String fromId = FROM_ID;
            final String toId = TO_ID;
            final long sentTimestamp = SENT_TIMESTAMP;

            String messageId;
            if (TextUtils.isEmpty(firebaseResponseKey)) {
                messageId = dataMap.get("msgid");
            } else {
                messageId = firebaseResponseKey;
            }
            // The payload is a JSON string inside the map. A parse error or a missing m_type lands
            // in the catch at the end, which logs it and drops the message.
            JSONObject dataJson = new JSONObject(dataMap.get("data"));

            // m_type 1 and 41 share the plain-message path. For 41, handleNormalRecivedMessage
            // also copies an event_id into the stored row.
            if (dataJson.getInt("m_type") == 1 || dataJson.getInt("m_type") == 41) {
                handleNormalRecivedMessage(messageId, dataMap, dataJson);
            } else if (dataJson.getInt("m_type") == 2) {
                // Media types need the sender in the local buddy table first. If the sender is
                // unknown, addUnregisterBuddy fetches and stores the sender, and handling
                // continues in its success callback. If the lookup fails, the message is only
                // logged and not stored.
                if (DatabaseInitializer.getBuddyDetailsFromID(db, FROM_ID) != null) {
                    handleReceivedMedia(FROM_ID, SENT_TIMESTAMP, messageId, dataMap, dataJson);
                } else {
                    addUnregisterBuddy(FROM_ID, new FireCallBacks() {
                        @Override
                        public void onSuccess(String response) {
                            Logger.error("successs " + response);
                            // handleReceivedMedia reads the static TO_ID, so it is restored from
                            // the captured copy before the delayed call.
                            TO_ID = toId;
                            handleReceivedMedia(fromId, sentTimestamp, messageId, dataMap, dataJson);

                        }

                        @Override
                        public void onFailure(String error) {
                            Logger.error("Add new Buddy failed ");
                        }
                    });

                }
            } else if (dataJson.getInt("m_type") == 3) {
                if (DatabaseInitializer.getBuddyDetailsFromID(db, FROM_ID) != null) {
                    handleReceivedMedia(FROM_ID, SENT_TIMESTAMP, messageId, dataMap, dataJson);
                } else {
                    addUnregisterBuddy(FROM_ID, new FireCallBacks() {
                        @Override
                        public void onSuccess(String response) {
                            Logger.error("successs " + response);
                            TO_ID = toId;
                            handleReceivedMedia(fromId, sentTimestamp, messageId, dataMap, dataJson);
                        }

                        @Override
                        public void onFailure(String error) {
                            Logger.error("Add new Buddy failed ");
                        }
                    });
                }

            } else if (dataJson.getInt("m_type") == 4 || dataJson.getInt("m_type") == 11) {
                if (DatabaseInitializer.getBuddyDetailsFromID(db, FROM_ID) != null) {
                    handleReceivedMedia(FROM_ID, SENT_TIMESTAMP, messageId, dataMap, dataJson);
                } else {
                    addUnregisterBuddy(FROM_ID, new FireCallBacks() {
                        @Override
                        public void onSuccess(String response) {
                            Logger.error("successs " + response);
                            TO_ID = toId;
                            handleReceivedMedia(fromId, sentTimestamp, messageId, dataMap, dataJson);

                        }

                        @Override
                        public void onFailure(String error) {
                            Logger.error("Add new Buddy failed ");
                        }
                    });

                }

            } else if (dataJson.getInt("m_type") == 16) {
                // 16 and 17 share one call handler and differ only in the isVideoCall flag passed
                // on. An unknown caller is fetched and stored first by
                // addUnregisterBuddyForVideoCall, which then calls the same handler.
                if (DatabaseInitializer.getBuddyDetailsFromID(db, FROM_ID) != null) {
                    handleAudioVideoCallMessage(FROM_ID, SENT_TIMESTAMP, messageId, dataJson, true);
                } else {
                    addUnregisterBuddyForVideoCall(FROM_ID, SENT_TIMESTAMP, messageId, dataMap, dataJson, true);
                }

            } else if (dataJson.getInt("m_type") == 17) {
                if (DatabaseInitializer.getBuddyDetailsFromID(db, FROM_ID) != null) {
                    handleAudioVideoCallMessage(FROM_ID, SENT_TIMESTAMP, messageId, dataJson, false);
                } else {
                    addUnregisterBuddyForVideoCall(FROM_ID, SENT_TIMESTAMP, messageId, dataMap, dataJson, false);
                }

            } else if (dataJson.getInt("m_type") == 10 || dataJson.getInt("m_type") == 18) {

                // For m_type 10 and 18 the "msg" field holds a group ID. An existing local group
                // gets a notice as its last message, one unread message and its role from the
                // message. A group not yet stored is created through addNewGroupInDatabase.
                updateLastReadMsgTS(SENT_TIMESTAMP);
                String from_name;
                int role;
                Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(db, FROM_ID);
                RecentGroups oldgroup = DatabaseInitializer.getGroupDetailsById(db, dataJson.getString("msg"));

                if (buddy != null) {
                    from_name = buddy.getName();
                } else {
                    from_name = dataJson.getString("user_name");
                }

                if (oldgroup != null) {
                    // Notice text: 10 gives "<name> Added you.". For 18, a role of 31 or no role
                    // at all gives the "Assign you as Admin" text, and any other role gives
                    // "removed you as Admin".
                    if (dataJson.getInt("m_type") == 10) {
                        oldgroup.setLastMsg(from_name + " Added you.");
                    } else {

                        if (dataJson.has("role")) {
                            if (dataJson.getInt("role") == 31) {
                                oldgroup.setLastMsg(from_name + " Assign you as Admin");
                            } else {
                                oldgroup.setLastMsg(from_name + " removed you as Admin");
                            }
                        } else {
                            oldgroup.setLastMsg(from_name + " Assign you as Admin");
                        }
                    }
                    oldgroup.setUnread_msg(1);
                    // Without a role in the message the role defaults to 3, matching the default
                    // in the new-group branch below. is_left is cleared so groupMessagesListener
                    // will process this group's messages again.
                    if (dataJson.has("role")) {
                        oldgroup.setCurrent_role(dataJson.getInt("role"));
                    } else {
                        oldgroup.setCurrent_role(3);
                    }
                    oldgroup.setIs_left(0);
                    DatabaseInitializer.updateGroupDetails(db, oldgroup);
                    // Restarts listening to the group from the current local time, so older group
                    // messages are not replayed into the chat.
                    groupMessagesListener(dataJson.getString("msg"), System.currentTimeMillis());
                    sendRecentGroupBroadCast();

                } else {

                    if (dataJson.has("role")) {
                        role = dataJson.getInt("role");
                    } else {
                        role = 3;
                    }
                    // The m_type, 10 or 18, is passed as send_notification. Being above zero, it
                    // makes addNewGroupInDatabase set the "Added you." preview and one unread
                    // message.
                    addNewGroupInDatabase(dataJson.getString("msg"), role, dataJson.getInt("m_type"), from_name);
                }
            } else if (dataJson.getInt("m_type") == 20 || dataJson.getInt("m_type") == 21) {

                // m_type 20 and 21 change this buddy's blocked status through
                // updateBlockedStatusByOther. The open chat with that buddy is told through a
                // BLOCK_UNBLOCK_MESSAGE broadcast. A buddy not yet stored is fetched first, and in
                // that path no broadcast is sent.
                String buddyId = FROM_ID;
                int blockType = dataJson.getInt("m_type");
                Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(db, buddyId);
                if (buddy != null) {

                    updateBlockedStatusByOther(buddy, blockType);

                    if (SessionData.getInstance() != null) {
                        if (SessionData.getInstance().getCurrentWindow() != null) {
                            if (SessionData.getInstance().getCurrentWindow()
                                    .equals(buddyId)) {
                                Intent intent = new Intent("BLOCK_UNBLOCK_MESSAGE");
                                intent.putExtra("BLOCKED_RECEIVED", "1");
                                PreferenceProvider.getContext().sendBroadcast(intent);

                            }
                        }
                    }
                } else {
                    addUnregisterBuddy(buddyId, new FireCallBacks() {
                        @Override
                        public void onSuccess(String response) {
                            Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(db, buddyId);
                            if (buddy != null) {
                                updateBlockedStatusByOther(buddy, blockType);

                            }

                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    });
                }

            } else if (dataJson.getInt("m_type") == 40) {

                // m_type 40 marks an earlier message as deleted; "msg" holds that message's ID.
                // The stored text becomes the deleted notice and the reply link is cleared. The
                // recent-chat preview changes only if the deleted message was the last one shown
                // there. Nothing happens if the message is not stored locally.
                Singlemessage myMessage = DatabaseInitializer.getMessageFromMessageid(db, dataJson.getString("msg"));
                if (myMessage != null) {
                    myMessage.setMessage("This message was deleted.");
                    myMessage.setMessage_type(40);
                    myMessage.setReply_to_id("0");
                    DatabaseInitializer.updateSingleMessage(db, myMessage);

                    if (SessionData.getInstance() != null) {
                        if (!TextUtils.isEmpty(SessionData.getInstance().getCurrentWindow())) {
                            if (FROM_ID.equals(SessionData.getInstance().getCurrentWindow())) {
                                sendDeleteMessageBroadCast(dataJson.getString("msg"));
                            }
                        }
                    }


                    // his last message is deleted ,update the recent chat
                    Recentchat recentChat = DatabaseInitializer.getRecentChatDetailsFromBuddyID(db, FROM_ID);
                    if (recentChat != null) {
                        if (recentChat.getLastMsgID().equals(myMessage.getRemoteMId())) {
                            recentChat.setLastMsg("This message was deleted.");
                            DatabaseInitializer.updateRecentChat(db, recentChat);
                            sendRecentChatBroadCast();
                        }
                    }
                }

            } else if (dataJson.getInt("m_type") == 5 || dataJson.getInt("m_type") == 6) {
                // 5 and 6 are session messages handled by handleWriteWhiteboardMessage. 7 and 8
                // reuse the plain-message path, which sets LOCATION or LIVE LOCATION as the
                // preview.
                handleWriteWhiteboardMessage(messageId, dataMap, dataJson);
            } else if (dataJson.getInt("m_type") == 7 || dataJson.getInt("m_type") == 8) {
                handleNormalRecivedMessage(messageId, dataMap, dataJson);

            } else if (dataJson.getInt("m_type") == 9) {

                // m_type 9 points via "msg" at an earlier message and changes its stored type to
                // 9. The check on the current type makes a repeated notice a no-op, so the
                // broadcast is sent once per message.
                Singlemessage oldmessage = DatabaseInitializer.getMessageFromMessageid(db, dataJson.getString("msg"));
                if (oldmessage != null) {
                    if (oldmessage.getMessage_type() != 9) {
                        oldmessage.setMessage_type(9);
                        DatabaseInitializer.updateSingleMessage(db, oldmessage);

                        CommonUtils.sendBroadcastinSingleChat("NEW_RECENT_CHAT", "LIVE_LOCATION_END_MESSAGE_ID", oldmessage.getRemoteMId(), oldmessage.getFromId(), oldmessage.getToID());
                    }

                }

            }


        } catch (JSONException e) {
            // Any JSON field missing in the branches above ends here. The message is logged and
            // not retried.
            Logger.error("exception is " + e.getLocalizedMessage());
        }

    }

    /**
     * Applies a block (20) or unblock (21) made by the other user. A block adds 2 to the status: 0
     * becomes 2 and 1 becomes 3. An unblock subtracts 2: 2 becomes 0 and 3 becomes 1. Other
     * starting values stay unchanged, but the buddy row is saved in every case.
     */
    private static void updateBlockedStatusByOther(Buddy buddy, int type) {
        int blockedStatus = buddy.getBlocked_status();
        if (type == 20) {
            if (blockedStatus == 0) {
                buddy.setBlocked_status(2);
            } else if (blockedStatus == 1) {
                buddy.setBlocked_status(3);
            }
        } else if (type == 21) {
            if (blockedStatus == 2) {
                buddy.setBlocked_status(0);
            } else if (blockedStatus == 3) {
                buddy.setBlocked_status(1);
            }

        }

        DatabaseInitializer.updateBudddy(db, buddy);
    }

    /**
     * Only saves the buddy. The caller must already have set the new blocked status on it.
     */
    public static void updateBlockedStatusByMe(Buddy buddy) {

        DatabaseInitializer.updateBudddy(db, buddy);

    }

    /**
     * Reads Firebase's .info/serverTimeOffset, its estimate in milliseconds of server time minus
     * local time, and stores it with the estimated server time. For example, an offset of -1500
     * and a local time of 100000 save SERVER_DIFF -1500 and SERVER_TS 98500. A cancelled read
     * leaves the stored values unchanged.
     */
    public static void getServertimeDiff() {

        DatabaseReference offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
        offsetRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                long offset = snapshot.getValue(Long.class);
                long reversenow = System.currentTimeMillis() + offset;
                Logger.error("getServertimeDiff " + offset + "   " + reversenow);
                PreferenceProvider.save("SERVER_DIFF", offset);
                PreferenceProvider.save("SERVER_TS", reversenow);
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Server-adjusted time used for new records. It adds the stored SERVER_DIFF to the local
     * clock: 100000 plus -1500 gives 98500. Before any offset has been saved it returns the local
     * clock unchanged.
     */
    public static long getCurrentTimestamp() {
        if (PreferenceProvider.contains("SERVER_DIFF")) {
            return System.currentTimeMillis() + Long.valueOf(PreferenceProvider.get("SERVER_DIFF"));
        } else {
            return System.currentTimeMillis();
        }
    }


    /**
     * Refreshes the stored offset the same way as getServertimeDiff. It then calls onSuccess only
     * if the given timestamp lies before the estimated server time. A timestamp still in the
     * future, or a cancelled read, produces no callback at all, so callers must not wait for one.
     */
    public static void checkTimeStamp(long timeStamp, RetroCallBacks retroCallBacks) {

        DatabaseReference offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
        offsetRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                long offset = snapshot.getValue(Long.class);
                long reversenow = System.currentTimeMillis() + offset;
                Logger.error("checkTimeStamp " + offset + "   " + reversenow + " " + timeStamp);
                PreferenceProvider.save("SERVER_DIFF", offset);
                PreferenceProvider.save("SERVER_TS", reversenow);
                if (timeStamp < reversenow) {
                    // sharing session Ended.
                    retroCallBacks.onSuccess("sharing Ended");
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });


    }

    /**
     * Handles call signals by sub_type. 1 is an incoming call. 3, 2 and 4 answer a call this
     * device placed, shown with the busy, rejected and ended toasts. The call is first recorded as
     * the last read message time, so it is not replayed after a restart. A JSON error is printed
     * and the signal dropped.
     */
    public static void handleAudioVideoCallMessage(String from_id, long sent_timestamp, String messageId, JSONObject dataJSON, boolean isVideoCall) {
        try {
            updateLastReadMsgTS(sent_timestamp);
            String channelId = dataJSON.getString("msg");
            if (dataJSON.getInt("sub_type") == 1) {

                // An existing call log with this message ID means the signal was already handled,
                // so both branches below require it to be absent.
                CallLogsDatabase callLogsDatabase = DatabaseInitializer.getCallLogByMsgId(db, messageId);

                // While IS_ON_ANOTHER_CALL is "1", the new call is logged with status 3 and a
                // sub_type 3 reply is sent to the caller. The reply's end_msg_id carries this
                // call's message ID, which lets the caller mark its own log entry.
                if (PreferenceProvider.contains("IS_ON_ANOTHER_CALL") && PreferenceProvider.get("IS_ON_ANOTHER_CALL").equals("1") && callLogsDatabase == null) {

                    // Becomes the Firebase key of the busy reply, in the form <millis>-<own ID>,
                    // matching the IDs other senders here build.
                    String notificationId = System.currentTimeMillis() + "-" + PreferenceProvider.get("FIREBASE_ID_TOKEN");
                    if (isVideoCall) {
                        // busy on another call: video missed call
                        addAVCallMessages(messageId, from_id, 16, 3);
                        sendEndAudioVideocallMessage(from_id, channelId, 16, 3, notificationId, messageId);
                    } else {
                        // busy on another call: audio missed call
                        addAVCallMessages(messageId, from_id, 17, 3);
                        sendEndAudioVideocallMessage(from_id, channelId, 17, 3, notificationId, messageId);
                    }

                } else if (callLogsDatabase == null && CommonUtils.callAcceptCondition(sent_timestamp, messageId, from_id, isVideoCall, channelId)) {

                    if (isVideoCall) {
                        // incoming video call
                        addAVCallMessages(messageId, from_id, 16, 1);
                        Intent intent = new Intent(PreferenceProvider.getContext(), VideoChatActivity.class);
                        // NEW_TASK is needed because the start comes from a non-activity context.
                        // SINGLE_TOP and CLEAR_TOP bring an existing call screen to the front
                        // instead of stacking a second one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("CALLING_CHANNEL_ID", channelId);
                        intent.putExtra("FROM_BUDDY_ID", from_id);
                        intent.putExtra("MESSAGE_ID", messageId);
                        PreferenceProvider.getContext().startActivity(intent);

                    } else {
                        // incoming audio call
                        addAVCallMessages(messageId, from_id, 17, 1);
                        Intent intent = new Intent(PreferenceProvider.getContext(), VideoChatActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("CALLING_CHANNEL_ID", channelId);
                        intent.putExtra("FROM_BUDDY_ID", from_id);
                        // The IS_AUDIO_CALL extra is the only difference from the video branch
                        // above.
                        intent.putExtra("IS_AUDIO_CALL", "1");
                        intent.putExtra("MESSAGE_ID", messageId);
                        PreferenceProvider.getContext().startActivity(intent);

                    }
                }
            } else if (dataJSON.getInt("sub_type") == 3) {
                // The call screen is updated only when an IS_ON_ANOTHER_CALL key exists, whatever
                // its value. The log entry named by end_msg_id, the call this device placed, is
                // set to status 3 whether or not the screen was updated.
                if (PreferenceProvider.contains("IS_ON_ANOTHER_CALL")) {
                    VideoChatActivity.videoChatActivity.updateUserBusyMessage(isVideoCall, channelId);
                    CommonUtils.showCenterToast(PreferenceProvider.getContext(), "User is busy on another call", Toast.LENGTH_LONG);
                }

                CallLogsDatabase callLog = DatabaseInitializer.getCallLogByMsgId(db, dataJSON.getString("end_msg_id"));
                if (callLog != null) {
                    callLog.setCall_status(3);
                    DatabaseInitializer.updateCallLog(db, callLog);
                }

            } else if (dataJSON.getInt("sub_type") == 2) {
                if (PreferenceProvider.contains("IS_ON_ANOTHER_CALL")) {
                    VideoChatActivity.videoChatActivity.updateUserBusyMessage(isVideoCall, channelId);
                    CommonUtils.showCenterToast(PreferenceProvider.getContext(), "User is Rejected call.", Toast.LENGTH_LONG);
                }
            } else if (dataJSON.getInt("sub_type") == 4) {
                if (PreferenceProvider.contains("IS_ON_ANOTHER_CALL")) {
                    VideoChatActivity.videoChatActivity.updateUserBusyMessage(isVideoCall, channelId);
                    CommonUtils.showCenterToast(PreferenceProvider.getContext(), "User Ended call.", Toast.LENGTH_LONG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores an incoming media message. The "msg" field is itself JSON with media, media_size and
     * optional duration, thumb and file_name. The stored text depends on the type. With size 2MB
     * and duration 00:12, a video gives "2MB-00:12" and audio (4) gives "00:12". A document (11)
     * named a.pdf gives "a.pdf-2MB".
     */
    public static void handleReceivedMedia(String from_id, long sent_timestamp, String messageId, HashMap<String, String> dataMap, JSONObject dataJSON) {
        try {
            JSONObject media_data = new JSONObject(dataJSON.getString("msg"));
            String duration = media_data.getString("media_size");
            if (media_data.has("duration")) {
                duration = media_data.getString("media_size") + "-" + media_data.getString("duration");
                if (dataJSON.getInt("m_type") == 4) {
                    duration = media_data.getString("duration");
                }
            }
            if (dataJSON.getInt("m_type") == 11) {
                duration = media_data.getString("file_name") + "-" + media_data.getString("media_size");
            }
            String thumbnail = "";
            if (media_data.has("thumb")) {
                thumbnail = media_data.getString("thumb");
            }
            // Built before the duplicate check because the same object is both stored and
            // broadcast to an open chat. The recipient comes from the static TO_ID, so callers
            // must have set it.
            Singlemessage oldmessage = new Singlemessage(messageId, sent_timestamp, 0, from_id, TO_ID, duration, dataJSON.getInt("m_type"), dataJSON.optString("reply_to", "0"), thumbnail, media_data.getString("media"), "", 0, 0);
            List<Singlemessage> allmessages = DatabaseInitializer.getMessageFromRemoteId(db, messageId);
            if (allmessages != null && allmessages.size() > 0) {
                Logger.error("old message");
            } else {
                Logger.error("New message");
                // add this message to database
                updateLastReadMsgTS(sent_timestamp);
                // Chooses the flag sent back to the sender. When the sender's chat is the open
                // window, the message is broadcast into it, stamped as read and answered with flag
                // 4. In every other case, including no open window, flag 2 goes back.
                if (SessionData.getInstance() != null) {
                    if (SessionData.getInstance().getCurrentWindow() != null) {
                        if (!SessionData.getInstance().getCurrentWindow().equals(from_id)) {
                            updateMessageReadFlags(from_id, 2, messageId);
                        } else if (SessionData.getInstance().getCurrentWindow().equals(from_id)) {

                            Intent intent = new Intent("NEW_RECENT_CHAT");
                            intent.putExtra("RECENT_CHAT_RECEIVED", "1");
                            intent.putExtra("ADD_MESSAGE", oldmessage);
                            PreferenceProvider.getContext().sendBroadcast(intent);
                            oldmessage.setReadTimestamp(System.currentTimeMillis());
                            updateMessageReadFlags(from_id, 4, messageId);

                        } else {
                            updateMessageReadFlags(from_id, 2, messageId);

                        }
                    } else {
                        updateMessageReadFlags(from_id, 2, messageId);

                    }
                } else {
                    updateMessageReadFlags(from_id, 2, messageId);

                }

                DatabaseInitializer.addNewLocalMessage(db, oldmessage);
                // Network type 1 is paired with the Wi-Fi auto-download setting and 2 with the
                // mobile-data one. The setting is a string tested with contains() for the m_type
                // text. A setting of "2,3" downloads images and videos at once through
                // DownloadService. Other network types start no download.
                if (CommonUtils.getNetworkType(PreferenceProvider.getContext()) == 1) {
                    if (PreferenceProvider.contains("AUTO_DOWNLOAD_SETTING_OVER_WIFI")) {
                        if (PreferenceProvider.get("AUTO_DOWNLOAD_SETTING_OVER_WIFI").contains(dataJSON.getString("m_type"))) {
                            Intent intent = new Intent(PreferenceProvider.getContext(), DownloadService.class);
                            intent.putExtra("url", media_data.getString("media"));
                            intent.putExtra("remoteId", messageId);
                            intent.putExtra("msg_type", dataJSON.getInt("m_type"));
                            intent.putExtra("is_group", false);
                            PreferenceProvider.getContext().startService(intent);
                        }
                    }

                } else if (CommonUtils.getNetworkType(PreferenceProvider.getContext()) == 2) {
                    if (PreferenceProvider.contains("AUTO_DOWNLOAD_SETTING_OVER_MOBILE_DATA")) {
                        if (PreferenceProvider.get("AUTO_DOWNLOAD_SETTING_OVER_MOBILE_DATA").contains(dataJSON.getString("m_type"))) {
                            Intent intent = new Intent(PreferenceProvider.getContext(), DownloadService.class);
                            intent.putExtra("url", media_data.getString("media"));
                            intent.putExtra("remoteId", messageId);
                            intent.putExtra("msg_type", dataJSON.getInt("m_type"));
                            intent.putExtra("is_group", false);
                            PreferenceProvider.getContext().startService(intent);
                        }
                    }
                }
            }
            // A stored recent-chat row with the same last message and the same timestamp counts as
            // a repeat and is left alone. Otherwise the preview label, timestamp, message ID and
            // unread count change and the list is told to refresh.
            Recentchat oldrecentChat = DatabaseInitializer.getRecentChatDetailsFromBuddyID(db, from_id);
            if (oldrecentChat != null) {
                Logger.error("Old recent chat " + oldrecentChat.getBuddyId());
                if (oldrecentChat.getLastMsg().equals(dataJSON.getString("msg")) && oldrecentChat.getLastmsg_timestamp() == sent_timestamp) {
                    Logger.error("same Old recent chat ");
                } else {

                    if (dataJSON.getInt("m_type") == 2) {
                        oldrecentChat.setLastMsg("IMAGE");
                    } else if (dataJSON.getInt("m_type") == 3) {
                        oldrecentChat.setLastMsg("VIDEO");
                    } else if (dataJSON.getInt("m_type") == 4) {
                        oldrecentChat.setLastMsg("AUDIO");
                    } else if (dataJSON.getInt("m_type") == 11) {
                        oldrecentChat.setLastMsg("DOCUMENT");
                    }                    // add count
                    oldrecentChat.setLastmsg_timestamp(sent_timestamp);

                    // The unread count resets to 0 while this sender's chat is open; otherwise it
                    // grows by one. From 2 unread with another chat open, it becomes 3.
                    if (SessionData.getInstance() != null) {
                        if (SessionData.getInstance().getCurrentWindow() != null) {
                            if (SessionData.getInstance().getCurrentWindow()
                                    .equals(from_id)) {
                                oldrecentChat.setUnread_msg(0);
                            } else {
                                oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                            }
                        } else {
                            oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                        }
                    } else {
                        oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                    }
                    oldrecentChat.setIs_self(0);
                    oldrecentChat.setLastMsgID(messageId);

                    DatabaseInitializer.updateRecentChat(db, oldrecentChat);
                    sendRecentChatBroadCast();
                }
            }

            // First message from this sender. If the buddy is stored locally, the row takes its
            // name and picture at once. Otherwise the user node is fetched and the row uses
            // "<c_code> <p_no>" as its name. The sender is also saved as an unregistered buddy.
            // Nothing is stored if any of c_code, dp or p_no is missing.
            if (oldrecentChat == null) {
                Logger.error("New recent chat " + from_id);
                // add recent chat
                Recentchat recentchat = new Recentchat();
                if (dataJSON.getInt("m_type") == 2) {
                    recentchat.setLastMsg("IMAGE");
                } else if (dataJSON.getInt("m_type") == 3) {
                    recentchat.setLastMsg("VIDEO");
                } else if (dataJSON.getInt("m_type") == 4) {
                    recentchat.setLastMsg("AUDIO");
                } else if (dataJSON.getInt("m_type") == 11) {
                    recentchat.setLastMsg("DOCUMENT");
                }
                recentchat.setLastMsgID(messageId);
                recentchat.setLastmsg_timestamp(sent_timestamp);
                recentchat.setUnread_msg(1);
                recentchat.setIs_self(0);
                recentchat.setIs_pinned(0);
                recentchat.setBuddyId(from_id);

                Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(db, from_id);
                if (buddy != null) {
                    recentchat.setName(buddy.getName());
                    recentchat.setDp(buddy.getDp());
                    DatabaseInitializer.addNewRecentChat(db, recentchat);
                    sendRecentChatBroadCast();

                } else {
                    mFirebaseDatabaseReference.child(USER_TABLE).child(from_id).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            try {
                                Logger.error("Super Activity Fetch Buddy details " + snapshot.getValue());
                                if (snapshot.getValue() != null) {
                                    HashMap<String, Object> getdetails = (HashMap<String, Object>) snapshot.getValue();

                                    if (getdetails != null) {
                                        if (getdetails.containsKey("c_code") && getdetails.containsKey("dp") && getdetails.containsKey("p_no")) {
                                            recentchat.setName((String) getdetails.get("c_code") + " " + (String) getdetails.get("p_no"));
                                            recentchat.setDp((String) getdetails.get("dp"));
                                            // The lookup is asynchronous, so another message may
                                            // have created the row in the meantime. Re-checking
                                            // prevents a second recent-chat row for the same
                                            // buddy.
                                            Recentchat checkbuddyEsixts = DatabaseInitializer.getRecentChatDetailsFromBuddyID(db, from_id);
                                            if (checkbuddyEsixts == null) {
                                                DatabaseInitializer.addNewRecentChat(db, recentchat);
                                            }
                                            LocalStorageHelper.addNewUnregisterBuddy(db, from_id, (HashMap) getdetails);
                                            sendRecentChatBroadCast();

                                        }
                                    }

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores text (1), event (41) and location (7, 8) messages and updates the recent-chat row.
     * Sender, recipient and timestamp come from the static fields set by handlesMessages. The flow
     * matches handleReceivedMedia without the media fields and downloads. A missing JSON field
     * ends the method silently.
     */
    public static void handleNormalRecivedMessage(String firebaseResponseKey, HashMap<String, String> dataMap, JSONObject dataJSON) {

        try {

            Logger.error("remote id " + firebaseResponseKey + " reply id " + dataJSON.optString("reply_to", "0"));
            // add new message
            String event_in_app_id = "";
            // Only m_type 41 carries an event_id. It goes into its own slot of the stored row, and
            // other types leave that slot empty.
            if (dataJSON.getInt("m_type") == 41) {
                if (dataJSON.has("event_id")) {
                    event_in_app_id = dataJSON.getString("event_id");
                }
            }

            Singlemessage oldmessage = new Singlemessage(firebaseResponseKey, SENT_TIMESTAMP, 0, FROM_ID, TO_ID, dataJSON.getString("msg"), dataJSON.getInt("m_type"), dataJSON.optString("reply_to", "0"), "", event_in_app_id, "", 0, 0);
            // Messages are unique by their Firebase key. A key already stored skips the insert and
            // the flag reply, but the recent-chat update below still runs.
            List<Singlemessage> allmessages = DatabaseInitializer.getMessageFromRemoteId(db, firebaseResponseKey);
            if (allmessages != null && allmessages.size() > 0) {
                Logger.error("old message");
            } else {
                Logger.error("New message");
                // add this message to database
                updateLastReadMsgTS(SENT_TIMESTAMP);
                // Flag 4 goes back when the sender's chat is open and the message is pushed into
                // it. Otherwise flag 2 goes back. updateMessageReadFlags turns 4 into 2 when read
                // receipts are off.
                if (SessionData.getInstance() != null) {
                    if (SessionData.getInstance().getCurrentWindow() != null) {
                        if (!SessionData.getInstance().getCurrentWindow().equals(FROM_ID)) {
                            updateMessageReadFlags(FROM_ID, 2, firebaseResponseKey);
                        } else if (SessionData.getInstance().getCurrentWindow().equals(FROM_ID)) {

                            Intent intent = new Intent("NEW_RECENT_CHAT");
                            intent.putExtra("RECENT_CHAT_RECEIVED", "1");
                            intent.putExtra("ADD_MESSAGE", oldmessage);
                            PreferenceProvider.getContext().sendBroadcast(intent);
                            oldmessage.setReadTimestamp(System.currentTimeMillis());
                            updateMessageReadFlags(FROM_ID, 4, firebaseResponseKey);

                        } else {
                            updateMessageReadFlags(FROM_ID, 2, firebaseResponseKey);
                        }
                    } else {
                        updateMessageReadFlags(FROM_ID, 2, firebaseResponseKey);
                    }
                } else {
                    updateMessageReadFlags(FROM_ID, 2, firebaseResponseKey);

                }

                DatabaseInitializer.addNewLocalMessage(db, oldmessage);
            }
            Recentchat oldrecentChat = DatabaseInitializer.getRecentChatDetailsFromBuddyID(db, FROM_ID);
            if (oldrecentChat != null) {
                Logger.error("Old recent chat " + oldrecentChat.getBuddyId());
                if (oldrecentChat.getLastMsg().equals(dataJSON.getString("msg")) && oldrecentChat.getLastmsg_timestamp() == SENT_TIMESTAMP) {
                    Logger.error("same Old recent chat ");
                } else {
                    oldrecentChat.setLastMsgID(firebaseResponseKey);
                    // Preview text: the message itself for 1 and 41, and fixed labels for 7 and 8.
                    // Other types keep the previous preview text while timestamp and unread count
                    // still change.
                    if (dataJSON.getInt("m_type") == 1 || dataJSON.getInt("m_type") == 41) {
                        oldrecentChat.setLastMsg(dataJSON.getString("msg"));
                    } else if (dataJSON.getInt("m_type") == 7) {
                        oldrecentChat.setLastMsg("LOCATION");
                    } else if (dataJSON.getInt("m_type") == 8) {
                        oldrecentChat.setLastMsg("LIVE LOCATION");
                    }
                    // add count
                    oldrecentChat.setLastmsg_timestamp(SENT_TIMESTAMP);

                    if (SessionData.getInstance() != null) {
                        if (SessionData.getInstance().getCurrentWindow() != null) {
                            if (SessionData.getInstance().getCurrentWindow()
                                    .equals(FROM_ID)) {
                                oldrecentChat.setUnread_msg(0);
                            } else {
                                oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                            }
                        } else {
                            oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                        }
                    } else {
                        oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                    }
                    oldrecentChat.setIs_self(0);

                    DatabaseInitializer.updateRecentChat(db, oldrecentChat);
                    sendRecentChatBroadCast();
                }
            }

            // New recent-chat row. The fallback lookup when the buddy is unknown matches
            // handleReceivedMedia: it re-checks for a row created meanwhile and stores the sender
            // as an unregistered buddy.
            if (oldrecentChat == null) {
                Logger.error("New recent chat " + FROM_ID);
                // add recent chat
                Recentchat recentchat = new Recentchat();
                if (dataJSON.getInt("m_type") == 1 || dataJSON.getInt("m_type") == 41) {
                    recentchat.setLastMsg(dataJSON.getString("msg"));
                } else if (dataJSON.getInt("m_type") == 7) {
                    recentchat.setLastMsg("LOCATION");
                } else if (dataJSON.getInt("m_type") == 8) {
                    recentchat.setLastMsg("LIVE LOCATION");
                }
                recentchat.setLastmsg_timestamp(SENT_TIMESTAMP);
                recentchat.setUnread_msg(1);
                recentchat.setIs_self(0);
                recentchat.setBuddyId(FROM_ID);
                recentchat.setIs_pinned(0);
                recentchat.setLastMsgID(firebaseResponseKey);

                Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(db, FROM_ID);
                if (buddy != null) {
                    recentchat.setName(buddy.getName());
                    recentchat.setDp(buddy.getDp());
                    DatabaseInitializer.addNewRecentChat(db, recentchat);
                    sendRecentChatBroadCast();
                } else {
                    mFirebaseDatabaseReference.child(USER_TABLE).child(FROM_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            try {
                                Logger.error("Super Activity Fetch Buddy details " + snapshot.getValue());
                                if (snapshot.getValue() != null) {
                                    HashMap<String, Object> getdetails = (HashMap<String, Object>) snapshot.getValue();

                                    if (getdetails != null) {
                                        if (getdetails.containsKey("c_code") && getdetails.containsKey("dp") && getdetails.containsKey("p_no")) {
                                            recentchat.setName((String) getdetails.get("c_code") + " " + (String) getdetails.get("p_no"));
                                            recentchat.setDp((String) getdetails.get("dp"));
                                            Recentchat checkbuddyEsixts = DatabaseInitializer.getRecentChatDetailsFromBuddyID(db, recentchat.getBuddyId());
                                            if (checkbuddyEsixts == null) {
                                                DatabaseInitializer.addNewRecentChat(db, recentchat);
                                            }
                                            LocalStorageHelper.addNewUnregisterBuddy(db, recentchat.getBuddyId(), (HashMap) getdetails);
                                            sendRecentChatBroadCast();

                                        }
                                    }

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }

            }


        } catch (JSONException e) {

        }

    }

    /**
     * Handles collaborative-session messages, m_type 5 and 6. The stored text is the sub_type as a
     * string. Sub_type 2 or 3 refers through "msg" to the earlier start message: a stored "1"
     * there is changed to "4". If it is already "4", the method returns without storing or
     * previewing anything.
     */
    public static void handleWriteWhiteboardMessage(String firebaseResponseKey, HashMap<String, String> dataMap, JSONObject dataJSON) {

        try {

            // Example: an ended-session message whose referenced start message holds "1" sets that
            // message to "4" and continues. A second end message for the same session finds "4"
            // and returns at once.
            if (String.valueOf(dataJSON.getInt("sub_type")).equals("2") || String.valueOf(dataJSON.getInt("sub_type")).equals("3")) {
                Singlemessage eventmessage = DatabaseInitializer.getMessageFromMessageid(db, dataJSON.getString("msg"));
                if (eventmessage != null) {
                    // this message is exists
                    if (eventmessage.getMessage().equals("1")) {
                        eventmessage.setMessage("4");
                        DatabaseInitializer.updateSingleMessage(db, eventmessage);
                    } else if (eventmessage.getMessage().equals("4")) {
                        // ignore this message already updated
                        return;
                    }
                }
            }

            Logger.error("remote id " + firebaseResponseKey + " reply id " + dataJSON.optString("reply_to", "0"));
            // add new message
            Singlemessage oldmessage = new Singlemessage(firebaseResponseKey, SENT_TIMESTAMP, 0, FROM_ID, TO_ID, String.valueOf(dataJSON.getInt("sub_type")), dataJSON.getInt("m_type"), dataJSON.optString("reply_to", "0"), "", "", "", 0, 0);
            List<Singlemessage> allmessages = DatabaseInitializer.getMessageFromRemoteId(db, firebaseResponseKey);
            if (allmessages != null && allmessages.size() > 0) {
                Logger.error("old message");
            } else {
                Logger.error("New message");
                // add this message to database
                updateLastReadMsgTS(SENT_TIMESTAMP);
                if (SessionData.getInstance() != null) {
                    if (SessionData.getInstance().getCurrentWindow() != null) {
                        if (!SessionData.getInstance().getCurrentWindow().equals(FROM_ID)) {
                            updateMessageReadFlags(FROM_ID, 2, firebaseResponseKey);
                        } else if (SessionData.getInstance().getCurrentWindow().equals(FROM_ID)) {
                            Intent intent = new Intent("NEW_RECENT_CHAT");
                            intent.putExtra("RECENT_CHAT_RECEIVED", "1");
                            intent.putExtra("ADD_MESSAGE", oldmessage);
                            PreferenceProvider.getContext().sendBroadcast(intent);
                            oldmessage.setReadTimestamp(System.currentTimeMillis());
                            updateMessageReadFlags(FROM_ID, 4, firebaseResponseKey);

                        } else {
                            updateMessageReadFlags(FROM_ID, 2, firebaseResponseKey);
                        }
                    } else {
                        updateMessageReadFlags(FROM_ID, 2, firebaseResponseKey);
                    }
                } else {
                    updateMessageReadFlags(FROM_ID, 2, firebaseResponseKey);

                }

                DatabaseInitializer.addNewLocalMessage(db, oldmessage);
            }
            Recentchat oldrecentChat = DatabaseInitializer.getRecentChatDetailsFromBuddyID(db, FROM_ID);

            // The phrase comes from the sub_type. An ended (2) or left (3) session also closes the
            // open WebViewActivity. m_type 6 adds "Whiteboard." and 5 adds "Collaborative
            // Document.", so 6 with sub_type 2 previews as " has ended Whiteboard.".
            String string_sub_type = "";
            if (String.valueOf(dataJSON.getInt("sub_type")).equals("1")) {
                string_sub_type = " has initiated ";
            } else if (String.valueOf(dataJSON.getInt("sub_type")).equals("2")) {
                string_sub_type = " has ended ";
                if (WebViewActivity.webViewActivity != null) {
                    WebViewActivity.webViewActivity.endWebView(string_sub_type + "session.");
                }
            } else if (String.valueOf(dataJSON.getInt("sub_type")).equals("3")) {
                string_sub_type = " has left ";
                if (WebViewActivity.webViewActivity != null) {
                    WebViewActivity.webViewActivity.endWebView(string_sub_type + "session.");
                }
            }

            String small_message = "";
            if (dataJSON.getInt("m_type") == 6) {
                small_message = string_sub_type + "Whiteboard.";
            } else {
                small_message = string_sub_type + "Collaborative Document.";
            }

            // Same recent-chat update as the other handlers, but the preview is the session phrase
            // built above rather than the raw message.
            if (oldrecentChat != null) {
                Logger.error("Old recent chat " + oldrecentChat.getBuddyId());
                if (oldrecentChat.getLastMsg().equals(dataJSON.getString("msg")) && oldrecentChat.getLastmsg_timestamp() == SENT_TIMESTAMP) {
                    Logger.error("same Old recent chat ");
                } else {
                    oldrecentChat.setLastMsgID(firebaseResponseKey);
                    oldrecentChat.setLastMsg(small_message);
                    // add count
                    oldrecentChat.setLastmsg_timestamp(SENT_TIMESTAMP);

                    if (SessionData.getInstance() != null) {
                        if (SessionData.getInstance().getCurrentWindow() != null) {
                            if (SessionData.getInstance().getCurrentWindow()
                                    .equals(FROM_ID)) {
                                oldrecentChat.setUnread_msg(0);
                            } else {
                                oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                            }
                        } else {
                            oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                        }
                    } else {
                        oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                    }

                    oldrecentChat.setIs_self(0);

                    DatabaseInitializer.updateRecentChat(db, oldrecentChat);
                    sendRecentChatBroadCast();

                }
            } else if (oldrecentChat == null) {
                Logger.error("New recent chat " + FROM_ID);
                // add recent chat
                Recentchat recentchat = new Recentchat();

                recentchat.setLastMsg(small_message);
                recentchat.setLastmsg_timestamp(SENT_TIMESTAMP);
                recentchat.setUnread_msg(1);
                recentchat.setIs_self(0);
                recentchat.setBuddyId(FROM_ID);
                recentchat.setIs_pinned(0);
                recentchat.setLastMsgID(firebaseResponseKey);

                Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(db, FROM_ID);
                if (buddy != null) {
                    recentchat.setName(buddy.getName());
                    recentchat.setDp(buddy.getDp());
                    DatabaseInitializer.addNewRecentChat(db, recentchat);
                    sendRecentChatBroadCast();
                } else {
                    mFirebaseDatabaseReference.child(USER_TABLE).child(FROM_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            try {
                                Logger.error("Super Activity Fetch Buddy details " + snapshot.getValue());
                                if (snapshot.getValue() != null) {
                                    HashMap<String, Object> getdetails = (HashMap<String, Object>) snapshot.getValue();

                                    if (getdetails != null) {
                                        if (getdetails.containsKey("c_code") && getdetails.containsKey("dp") && getdetails.containsKey("p_no")) {
                                            recentchat.setName((String) getdetails.get("c_code") + " " + (String) getdetails.get("p_no"));
                                            recentchat.setDp((String) getdetails.get("dp"));
                                            Recentchat checkbuddyEsixts = DatabaseInitializer.getRecentChatDetailsFromBuddyID(db, recentchat.getBuddyId());
                                            if (checkbuddyEsixts == null) {
                                                DatabaseInitializer.addNewRecentChat(db, recentchat);
                                            }
                                            LocalStorageHelper.addNewUnregisterBuddy(db, recentchat.getBuddyId(), (HashMap) getdetails);
                                            sendRecentChatBroadCast();

                                        }
                                    }

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
                }
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Refreshes the chat list only when no one-to-one window is open. An open chat receives its
     * messages through the handlers' own broadcasts.
     */
    public static void sendRecentChatBroadCast() {
        if (TextUtils.isEmpty(SessionData.getInstance().getCurrentWindow())) {
            Intent intent = new Intent("NEW_RECENT_CHAT");
            intent.putExtra("RECENT_CHAT_RECEIVED", "1");
            PreferenceProvider.getContext().sendBroadcast(intent);
        }
    }

    /**
     * Both branches send the same END_ONGOING_CALL broadcast, so the current window does not
     * change the result.
     */
    public static void sendEndCallBroadCast() {
        String currentWindow = SessionData.getInstance().getCurrentWindow();
        if (TextUtils.isEmpty(currentWindow)) {
            Intent intent = new Intent("NEW_RECENT_CHAT");
            intent.putExtra("END_ONGOING_CALL", "1");
            PreferenceProvider.getContext().sendBroadcast(intent);
        } else {
            Intent intent = new Intent("NEW_RECENT_CHAT");
            intent.putExtra("END_ONGOING_CALL", "1");
            PreferenceProvider.getContext().sendBroadcast(intent);
        }
    }

    /**
     * Writes the message to user_messages/<toID>/<remoteId>, the node the recipient's
     * fetchNewMessages listener watches. Once the server confirms, the local copy gets sent status
     * 3 and the chat is told to update its tick. A failure is only logged and leaves the local
     * status as it was.
     */
    public static void sendMessageToFirebase(String remoteId, MessagePojo message, String fromID, String toID) {
        mFirebaseDatabaseReference.child(MESSAGES_TABLE).child(toID).child(remoteId).setValue(message).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Logger.error("send message success ");
                // mark the local copy of the message as sent

                Singlemessage sentMessage = DatabaseInitializer.getMessageFromMessageid(db, remoteId);
                if (sentMessage != null) {
                    sentMessage.setSent_status(3);
                    DatabaseInitializer.updateSingleMessage(db, sentMessage);
                    sendUpdateSentTickBroadCast(remoteId);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.error("send message failure ");

            }
        });

    }

    public static AppDatabase getDb() {
        return db;

    }

    /**
     * Picks the start point for the message listener. An existing user_personal node with lr_mts
     * starts fetchNewMessages from that time. A missing node is created by
     * createUserPersonalTable, which starts from now. A node without lr_mts starts no listener. A
     * stored imei different from this device's only shows a toast here.
     */
    public static void serverMessageReceiveTimestamp() {


        userPersonaltableRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Logger.error("userpersonal info data " + snapshot + "");
                if (snapshot.getValue() != null) {
                    HashMap<String, Object> userpersonal = (HashMap<String, Object>) snapshot.getValue();
                    if (userpersonal != null) {
                        if (userpersonal.containsKey("lr_mts")) {
                            fetchNewMessages(Long.parseLong(String.valueOf(userpersonal.get("lr_mts"))));
                            // check logged in from another device.
                            if (userpersonal.containsKey("imei")) {
                                if (!((String) userpersonal.get("imei")).equals(PreferenceProvider.get("IMEI"))) {
                                    Toast.makeText(PreferenceProvider.getContext(), "Log out scenario", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                } else {
                    createUserPersonalTable();
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Logger.error(TAG + " servertimestamp error " + error);
            }
        });
    }

    /**
     * Reports onFailure only when the stored imei differs from this device's. A missing node, a
     * node without imei or a cancelled read all report "Ok".
     */
    public static void checkAuthLogin(FireCallBacks fireCallBacks) {


        userPersonaltableRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Logger.error("userpersonal info data " + snapshot + "");
                if (snapshot.getValue() != null) {
                    HashMap<String, Object> userpersonal = (HashMap<String, Object>) snapshot.getValue();
                    // check logged in from another device.
                    if (userpersonal.containsKey("imei")) {
                        if (!((String) userpersonal.get("imei")).equals(PreferenceProvider.get("IMEI"))) {
                            fireCallBacks.onFailure("Logged in in another device");
                        } else {
                            fireCallBacks.onSuccess("Ok");
                        }
                    } else {
                        fireCallBacks.onSuccess("Ok");
                    }

                } else {
                    fireCallBacks.onSuccess("Ok");
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Logger.error(TAG + " servertimestamp error " + error);
                fireCallBacks.onSuccess("Ok");
            }
        });
    }

    /**
     * Creates the personal node with this device's IMEI and the server-adjusted current time as
     * the resume point. It then listens from that time, so a fresh install does not replay older
     * messages.
     */
    public static void createUserPersonalTable() {
        long lastTimeStamp = getCurrentTimestamp();
        UserPersonalPojo userPersonalPojo = new UserPersonalPojo(System.currentTimeMillis(), PreferenceProvider.get("IMEI"), lastTimeStamp, "a");
        userPersonaltableRef.setValue(userPersonalPojo);
        fetchNewMessages(lastTimeStamp);
    }

    public static void updateUserPersonalInfo() {
        userPersonaltableRef.child("device").setValue("a");
        userPersonaltableRef.child("imei").setValue(PreferenceProvider.get("IMEI"));
    }

    /**
     * Sends a message flag to the sender's flag node. With READ_RECEIPT_SETTING "0", a read flag 3
     * is dropped and flag 4 is reduced to 2, so the sender learns of delivery but not of reading.
     * ServerValue.TIMESTAMP makes the server fill in "ts", and push() gives each flag its own key.
     */
    public static void updateMessageReadFlags(String to_id, int read_flags, String messageid) {
        if (PreferenceProvider.get("READ_RECEIPT_SETTING").equals("0") && read_flags == 3) {
            // read receipts are turned off, so no read flag is sent
            return;
        } else if (PreferenceProvider.get("READ_RECEIPT_SETTING").equals("0") && read_flags == 4) {
            read_flags = 2;
        }
        MessagesFlagsPojo messagesFlagsPojo = new MessagesFlagsPojo(read_flags, messageid, ServerValue.TIMESTAMP);
        flagsMessagestableRef.child(to_id).push().setValue(messagesFlagsPojo);
    }

    /**
     * Listens to the user's own flag node from lastReadTimeStamp onward, ordered by ts. Each flag
     * is applied to the local message with the given ID. Flags for messages not stored locally are
     * skipped, though FLAG_LAST_TIMESTAMP still advances.
     */
    public static void subscribeFlagsTable(long lastReadTimeStamp) {
        flagquery = flagsMessagestableRef.child(PreferenceProvider.get("FIREBASE_ID_TOKEN")).orderByChild("ts").startAt(lastReadTimeStamp);
        flagsUpdateListener = flagquery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Logger.error("update flags listner " + snapshot.getValue());
                HashMap<String, Object> getdetails = (HashMap<String, Object>) snapshot.getValue();
                long last_timestamp;
                int flags;
                String exact_messageId;
                if (getdetails.containsKey("ts")) {
                    last_timestamp = Long.parseLong(String.valueOf(getdetails.get("ts")));
                    flags = Integer.parseInt(String.valueOf(getdetails.get("flag")));
                    exact_messageId = String.valueOf(getdetails.get("msgid"));
                    // update local timestamp
                    PreferenceProvider.save("FLAG_LAST_TIMESTAMP", last_timestamp);

                    Singlemessage oldmessage = DatabaseInitializer.getMessageFromMessageid(db, exact_messageId);
                    if (oldmessage != null) {
                        int flagText = 2;
                        // Flag 2 sets the delivery time. With read receipts on ("1"), flag 3 sets
                        // the read time and flag 4 sets both. With them off ("0"), 4 sets only
                        // delivery and 3 is ignored. Any other flag saves the message unchanged
                        // and broadcasts 0.
                        if (flags == 3 && PreferenceProvider.get("READ_RECEIPT_SETTING").equals("1")) {
                            oldmessage.setReadTimestamp(last_timestamp);
                            flagText = 3;
                        } else if (flags == 2) {
                            oldmessage.setDeliveryTimestamp(last_timestamp);

                        } else if (flags == 4 && PreferenceProvider.get("READ_RECEIPT_SETTING").equals("1")) {
                            oldmessage.setReadTimestamp(last_timestamp);
                            oldmessage.setDeliveryTimestamp(last_timestamp);
                            flagText = 4;
                        } else if (flags == 4 && PreferenceProvider.get("READ_RECEIPT_SETTING").equals("0")) {
                            oldmessage.setDeliveryTimestamp(last_timestamp);
                        } else if (flags == 3 && PreferenceProvider.get("READ_RECEIPT_SETTING").equals("0")) {
                            // ignore this case.
                            return;
                        } else {
                            flagText = 0;
                        }
                        DatabaseInitializer.updateSingleMessage(db, oldmessage);

                        // The tick broadcast goes out only while a one-to-one window is open and
                        // this message was sent to that buddy.
                        if (SessionData.getInstance() != null) {
                            if (!TextUtils.isEmpty(SessionData.getInstance().getCurrentWindow())) {
                                String[] splitId = exact_messageId.split("-");
                                if (splitId[1] != null) {
                                    if (oldmessage.getToID().equals(SessionData.getInstance().getCurrentWindow())) {

                                        sendReadFlagsBroadCast(exact_messageId, flagText);
                                    }

                                }
                            }
                        }

                    }
                }

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    /**
     * Detaches the one-to-one message, flag, typing and own-user listeners. Group message and
     * live-location listeners are detached elsewhere.
     */
    public static void destroyListeners() {
        if (query != null && messagingListener != null) {
            query.removeEventListener(messagingListener);
        }
        if (flagquery != null && flagsUpdateListener != null) {
            flagquery.removeEventListener(flagsUpdateListener);
        }
        if (typingQuery != null && typingListener != null) {
            typingQuery.removeEventListener(typingListener);
        }
        destroyOwnUserTableListeners();
    }

    /**
     * Both listeners hang off children of ownUserRef, so each is removed from the same child it
     * was added to.
     */
    private static void destroyOwnUserTableListeners() {
        if (ownUserRef != null) {
            if (blockedByMeListener != null) {
                ownUserRef.child("blocked_by_me").removeEventListener(blockedByMeListener);
            }
            if (blockedByOtherListener != null) {
                ownUserRef.child("blocked_by_other").removeEventListener(blockedByOtherListener);
            }
        }
    }

    /**
     * The three broadcasts below share the NEW_FLAG_MESSAGE action and are told apart by their
     * extra keys.
     */
    public static void sendReadFlagsBroadCast(String exact_message_id, int flagText) {
        Intent intent = new Intent("NEW_FLAG_MESSAGE");
        intent.putExtra("RECENT_FLAG_MESSAGE", exact_message_id);
        intent.putExtra("READ_FLAG", flagText);
        PreferenceProvider.getContext().sendBroadcast(intent);
    }

    public static void sendDeleteMessageBroadCast(String deleted_message_id) {
        Intent intent = new Intent("NEW_FLAG_MESSAGE");
        intent.putExtra("DELETE_MESSAGE_ID", deleted_message_id);
        PreferenceProvider.getContext().sendBroadcast(intent);
    }

    public static void sendUpdateSentTickBroadCast(String msgID) {
        Intent intent = new Intent("NEW_FLAG_MESSAGE");
        intent.putExtra("UPDATE_OWN_SENT_TICK", msgID);
        PreferenceProvider.getContext().sendBroadcast(intent);
    }


    /**
     * Sends a call signal as an ordinary one-to-one message. The receiver's handlesMessages routes
     * it to handleAudioVideoCallMessage. For example, m_type 16 with sub_type 1 rings a video call
     * on the other side.
     */
    public static void sendAudioVideocallMessage(String toId, String channelId, int msgType, int subtype, String messageId) {
        String from_id = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("msg", channelId);
            jsonData.put("m_type", msgType);
            jsonData.put("sub_type", subtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessagePojo message = new MessagePojo(jsonData.toString(), from_id, toId);
        sendMessageToFirebase(messageId, message, from_id, toId);
    }

    /**
     * Like sendAudioVideocallMessage, but adds end_msg_id. The receiver uses it to find and update
     * the call log of the call this reply answers.
     */
    public static void sendEndAudioVideocallMessage(String toId, String channelId, int msgType, int subtype, String messageId, String end_message_id) {
        String from_id = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("msg", channelId);
            jsonData.put("m_type", msgType);
            jsonData.put("sub_type", subtype);
            jsonData.put("end_msg_id", end_message_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessagePojo message = new MessagePojo(jsonData.toString(), from_id, toId);
        sendMessageToFirebase(messageId, message, from_id, toId);
    }

    /**
     * Fetches an unknown caller, stores them as an unregistered buddy and then handles the call.
     * If the node or any of c_code, dp or p_no is missing, the call signal is dropped without a
     * callback.
     */
    public static void addUnregisterBuddyForVideoCall(String from_id, long sent_timestamp, String messageId, HashMap<String, String> dataMap, JSONObject dataJSON, boolean isVideoCall) {
        mFirebaseDatabaseReference.child(USER_TABLE).child(from_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    Logger.error("Super Activity Fetch Buddy details " + snapshot.getValue());
                    if (snapshot.getValue() != null) {
                        HashMap<String, Object> getdetails = (HashMap<String, Object>) snapshot.getValue();

                        if (getdetails != null) {
                            if (getdetails.containsKey("c_code") && getdetails.containsKey("dp") && getdetails.containsKey("p_no")) {
                                LocalStorageHelper.addNewUnregisterBuddy(db, from_id, (HashMap) getdetails);
                                handleAudioVideoCallMessage(from_id, sent_timestamp, messageId, dataJSON, isVideoCall);
                            }
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Fetches a user node and stores it as an unregistered buddy. onSuccess("1") means the buddy
     * can now be read locally; missing fields, an exception or a cancelled read give
     * onFailure("0"). A node that does not exist gives neither callback.
     */
    public static void addUnregisterBuddy(String from_id, FireCallBacks callBacks) {
        mFirebaseDatabaseReference.child(USER_TABLE).child(from_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    Logger.error("Super Activity Fetch Buddy details " + snapshot.getValue());
                    if (snapshot.getValue() != null) {
                        HashMap<String, Object> getdetails = (HashMap<String, Object>) snapshot.getValue();

                        if (getdetails != null) {
                            if (getdetails.containsKey("c_code") && getdetails.containsKey("dp") && getdetails.containsKey("p_no")) {
                                LocalStorageHelper.addNewUnregisterBuddy(db, from_id, (HashMap) getdetails);
                                callBacks.onSuccess("1");
                            } else {
                                callBacks.onFailure("0");
                            }
                        } else {
                            callBacks.onFailure("0");
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    callBacks.onFailure("0");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                callBacks.onFailure("0");
            }
        });
    }

    /**
     * Mirrors the own blocked_by_me and blocked_by_other values into preferences as strings, and
     * keeps them current. Earlier listeners are removed first, so repeated calls do not stack. A
     * null value leaves the saved preference unchanged.
     */
    public static void addOwnUserTableListner() {
        destroyOwnUserTableListeners();
        ownUserRef = mFirebaseDatabaseReference.child(USER_TABLE).child(PreferenceProvider.get("FIREBASE_ID_TOKEN"));
        blockedByMeListener = ownUserRef.child("blocked_by_me").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Logger.error("owner block data " + snapshot + "");
                if (snapshot.getValue() != null) {
                    String block_me = String.valueOf(snapshot.getValue());
                    Logger.error("owner block valur " + block_me);
                    PreferenceProvider.save("BLOCKED_BY_ME", block_me);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        blockedByOtherListener = ownUserRef.child("blocked_by_other").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Logger.error("owner block data " + snapshot + "");
                if (snapshot.getValue() != null) {
                    String block_me = String.valueOf(snapshot.getValue());
                    Logger.error("owner block other valur " + block_me);
                    PreferenceProvider.save("MY_BLOCKED_BY_OTHERS", block_me);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    public static void addUnregisterGroupMember(String from_id, FireCallBacks callBacks, String groupId) {
        mFirebaseDatabaseReference.child(USER_TABLE).child(from_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    Logger.error("Super Activity Fetch Buddy details " + snapshot.getValue());
                    if (snapshot.getValue() != null) {
                        HashMap<String, Object> getdetails = (HashMap<String, Object>) snapshot.getValue();

                        if (getdetails != null) {
                            if (getdetails.containsKey("c_code") && getdetails.containsKey("dp") && getdetails.containsKey("p_no")) {
                                GroupMembersTable member = new GroupMembersTable();
                                member.setBuddyId(from_id);
                                member.setContactNumber((String) getdetails.get("p_no"));
                                member.setCountryCode((String) getdetails.get("c_code"));
                                member.setDp((String) getdetails.get("dp"));
                                member.setGroupID(groupId);
                                member.setName((String) getdetails.get("name"));
                                member.setRole(3);
                                if (getdetails.containsKey("s_msg")) {
                                    member.setStatus((String) getdetails.get("s_msg"));
                                } else {
                                    member.setStatus("I am available");
                                }
                                DatabaseInitializer.addGroupMember(db, member);
                                callBacks.onSuccess((String) getdetails.get("name"));
                            } else {
                                callBacks.onFailure("0");
                            }
                        } else {
                            callBacks.onFailure("0");
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    callBacks.onFailure("0");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                callBacks.onFailure("0");
            }
        });
    }

    /**
     * Listens for typing entries written for this user after the current local time, so older
     * entries are not replayed. An entry whose fid matches the open one-to-one window triggers a
     * TYPING_SINGLECHAT_WINDOW broadcast.
     */
    public static void subscribeTypingTable() {
        typingQuery = mFirebaseDatabaseReference.child(TYPING_STATUS_TABLE).child(PreferenceProvider.get("FIREBASE_ID_TOKEN")).orderByChild("ts").startAt(System.currentTimeMillis());
        typingListener = typingQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                HashMap<String, Object> getdetails = (HashMap<String, Object>) snapshot.getValue();
                if (getdetails.containsKey("fid")) {
                    if (SessionData.getInstance() != null) {
                        if (!TextUtils.isEmpty(SessionData.getInstance().getCurrentWindow())) {
                            if (String.valueOf(getdetails.get("fid")).equals(SessionData.getInstance().getCurrentWindow())) {
                                // send typing status to single chat window.
                                sendTypingBroadCast();
                            }
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    public static void sendTypingBroadCast() {
        Intent intent = new Intent("TYPING_SINGLECHAT_WINDOW");
        intent.putExtra("IS_TYPING", "1");
        PreferenceProvider.getContext().sendBroadcast(intent);
    }

    /**
     * Adds a typing entry under the recipient's node with a push() key. subscribeTypingTable on
     * the other device orders these entries by their ts field.
     */
    public static void sendTypingmessageTo(String to_id) {
        TypingPojo typingPojo = new TypingPojo();
        mFirebaseDatabaseReference.child(TYPING_STATUS_TABLE).child(to_id).push().setValue(typingPojo);
    }

    /**
     * Reads the user's group list once as a map of group ID to role. Each group is passed to
     * addNewGroupInDatabase with send_notification 0, so none of them gets a preview text or
     * unread count.
     */
    public static void newlyAddedGroupListener() {
        mygroupListtableRef.child(myChildNode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String role = String.valueOf(entry.getValue());
                        Logger.error("new group data " + key + " " + role);
                        addNewGroupInDatabase(key, Integer.parseInt(role), 0, "");
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Registers a group locally. It subscribes to the group's push topic "<groupId>_a" and reads
     * the group node. The group is stored only if the node has c_time. An existing row gets only
     * its role and is_left updated, while a missing one is inserted whole.
     */
    public static void addNewGroupInDatabase(String group_id, int current_role, int send_notification, String from_name) {

        // subscribe pushnotification
        PushManager.subscribe(group_id + "_a");
        grouptableRef.child(group_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                HashMap<String, String> dataMap = (HashMap<String, String>) snapshot.getValue();
                Logger.error("add group details " + snapshot.getKey() + " " + snapshot.getValue());
                if (dataMap != null) {
                    if (dataMap.containsKey("c_time")) {
                        RecentGroups groups = new RecentGroups();
                        groups.setGroupId(group_id);
                        groups.setIs_pinned(0);
                        groups.setDp(String.valueOf(dataMap.get("dp")));
                        groups.setName(String.valueOf(dataMap.get("name")));
                        if (send_notification > 0) {
                            groups.setLastMsg(from_name + " Added you.");
                            groups.setUnread_msg(1);
                        } else {
                            groups.setLastMsg("");
                            groups.setUnread_msg(0);

                        }
                        groups.setCurrent_role(current_role);
                        groups.setIs_self(0);
                        groups.setLastmsg_timestamp(System.currentTimeMillis());
                        groups.setM_type(0);
                        groups.setLast_readmsg_timestamp(System.currentTimeMillis());

                        RecentGroups oldgroup = DatabaseInitializer.getGroupDetailsById(db, group_id);
                        if (oldgroup != null) {
                            oldgroup.setCurrent_role(current_role);
                            oldgroup.setIs_left(0);
                            DatabaseInitializer.updateGroupDetails(db, oldgroup);
                        } else if (oldgroup == null) {
                            groups.setIs_left(0);
                            DatabaseInitializer.addNewGroup(db, groups);
                        }

                        if (send_notification > 0) {
                            sendRecentGroupBroadCast();
                        }


                        // fetchMembersList only attaches a single-value listener. The Firebase
                        // callback itself runs on the main thread, so the background task covers
                        // only the registration call.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                fetchMembersList(group_id);
                                return null;
                            }
                        }.execute();

                        // A preference keyed by the group ID can hold a saved start time for this
                        // group. It is used once and removed; otherwise listening starts from the
                        // current server-adjusted time.
                        long lastTimestamp = getCurrentTimestamp();
                        if (PreferenceProvider.contains(group_id)) {
                            lastTimestamp = Long.parseLong(PreferenceProvider.get(group_id));
                            PreferenceProvider.removeKey(group_id);
                        }

                        // start group listners
                        groupMessagesListener(group_id, lastTimestamp);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Listens to one group's messages from the given time. Messages are processed only while the
     * local row exists and is_left is 0. They also need s_time strictly after the start time, and
     * the sender must not be this user, so the boundary message and own echoes are skipped.
     */
    public static void groupMessagesListener(String group_id, long lastreadTimesStamp) {
        grouMessagesQuery = groupMessagesRef.child(group_id).orderByChild("s_time").startAt(lastreadTimesStamp);
        groupMessageListener = grouMessagesQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Logger.error("group message listner " + snapshot.getKey() + " " + snapshot.getValue());
                RecentGroups oldgroup = DatabaseInitializer.getGroupDetailsById(db, group_id);
                // The group row is re-read for every message, so leaving the group takes effect on
                // the next message without restarting the listener.
                if (oldgroup != null && oldgroup.getIs_left() == 0) {

                    try {
                        HashMap<String, String> dataMap = (HashMap<String, String>) snapshot.getValue();
                        if (dataMap != null) {
                            if (dataMap.containsKey("s_time") && dataMap.containsKey("data")) {
                                long s_time = Long.parseLong(String.valueOf(dataMap.get("s_time")));
                                if (s_time > lastreadTimesStamp) {
                                    // Fills the shared static fields before dispatch. For group
                                    // messages toid is the group ID, so GROUP_ID and TO_ID hold
                                    // the same value here.
                                    FROM_ID = dataMap.get("fid");
                                    TO_ID = dataMap.get("toid");


                                    Logger.error("Group Message receive ts " + String.valueOf(dataMap.get("s_time")));

                                    SENT_TIMESTAMP = Long.parseLong(String.valueOf(dataMap.get("s_time")));
                                    GROUP_ID = dataMap.get("toid");

                                    String messageId = snapshot.getKey();
                                    JSONObject dataJSON = new JSONObject(dataMap.get("data"));
                                    int msgType = dataJSON.getInt("m_type");

                                    if (!FROM_ID.equals(PreferenceProvider.get("FIREBASE_ID_TOKEN"))) {
                                        if (msgType == 1) {
                                            handleNormalRecivedGroupMessage(messageId, dataMap, dataJSON);

                                        } else if (msgType == 2 || msgType == 3 || msgType == 4) {
                                            RecentGroups grouRecentChat = DatabaseInitializer.getGroupDetailsById(db, GROUP_ID);
                                            if (grouRecentChat != null) {
                                                handleMediaRecivedGroupMessage(messageId, dataMap, dataJSON);

                                            }

                                        } else if (msgType == 19) {
                                            // m_type 19 is stored only when its sreply_to field
                                            // names this user.
                                            if (dataJSON.has("sreply_to")) {
                                                if (dataJSON.getString("sreply_to").equals(myChildNode)) {
                                                    handleNormalRecivedGroupMessage(messageId, dataMap, dataJSON);
                                                }
                                            }
                                        } else if (msgType == 6 || msgType == 5 || msgType == 33 || msgType == 34) {
                                            handleAddRemoveGroupMessage(FROM_ID, messageId, dataMap, dataJSON);

                                        } else if (msgType == 7 || msgType == 8) {
                                            handleNormalRecivedGroupMessage(messageId, dataMap, dataJSON);
                                        } else if (msgType == 9) {
                                            // m_type 9 changes the referenced group message to
                                            // type 9 once. The open group window is told which
                                            // message changed.
                                            GroupMessages groupMessages = DatabaseInitializer.getGroupMessagesbyRemoteId(db, dataJSON.getString("msg"));
                                            if (groupMessages != null) {
                                                if (groupMessages.getMessage_type() != 9) {
                                                    // update it now
                                                    groupMessages.setMessage_type(9);
                                                    DatabaseInitializer.updateGroupMessage(db, groupMessages);

                                                    if (PreferenceProvider.contains("CURRENT_GROUP_WINDOW")) {
                                                        if (PreferenceProvider.get("CURRENT_GROUP_WINDOW").equals(TO_ID)) {
                                                            Intent intent = new Intent("NEW_MESSAGE_GROUP_CHAT");
                                                            intent.putExtra("LIVE_LOCATION_END_MESSAGE_ID", dataJSON.getString("msg"));
                                                            PreferenceProvider.getContext().sendBroadcast(intent);
                                                        }
                                                    }

                                                }
                                            }

                                        } else if (msgType == 13 || msgType == 14 || msgType == 23) {
                                            // For 13, 14 and 23, "msg" names the affected member.
                                            // If it is another member, the notice is stored
                                            // through handleAddRemoveGroupMessage. If it is this
                                            // user and the type is 14, the group is marked as left
                                            // with role 0 and its push topic dropped; 13 or 23
                                            // about this user are ignored.
                                            if (!dataJSON.getString("msg").equals(PreferenceProvider.get("FIREBASE_ID_TOKEN"))) {
                                                handleAddRemoveGroupMessage(FROM_ID, messageId, dataMap, dataJSON);
                                            } else if (msgType == 14) {
                                                // this user was removed from the group
                                                Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(db, FROM_ID);
                                                RecentGroups removedGroup = DatabaseInitializer.getGroupDetailsById(db, TO_ID);
                                                String from_name;
                                                if (buddy != null) {
                                                    from_name = buddy.getName();
                                                } else {
                                                    from_name = dataJSON.getString("user_name");
                                                }
                                                if (removedGroup != null) {
                                                    PushManager.unSubscribe(removedGroup.getGroupId() + "_a");
                                                    removedGroup.setLastMsg(from_name + " Removed you.");
                                                    removedGroup.setUnread_msg(1);
                                                    removedGroup.setCurrent_role(0);
                                                    // Setting is_left to 1 makes the next message for
                                                    // this group take the branch below that detaches the
                                                    // listener.
                                                    removedGroup.setIs_left(1);
                                                    DatabaseInitializer.updateGroupDetails(db, removedGroup);
                                                    if (PreferenceProvider.contains("CURRENT_GROUP_WINDOW")) {
                                                        if (PreferenceProvider.get("CURRENT_GROUP_WINDOW").equals(TO_ID)) {
                                                            Intent intent = new Intent("NEW_MESSAGE_GROUP_CHAT");
                                                            intent.putExtra("RECENT_CHAT_RECEIVED", "1");
                                                            intent.putExtra("REMOVED_YOU", dataJSON.getString("msg"));
                                                            intent.putExtra("REMOVED_MSG", from_name + " Removed you.");
                                                            PreferenceProvider.getContext().sendBroadcast(intent);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }


                                }
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error("exception is " + e.getLocalizedMessage());
                    }
                } else if (oldgroup != null && oldgroup.getIs_left() == 1 && groupMessageListener != null) {
                    // Reached when a message arrives for a group the user has left. The callback
                    // removes itself so the group stops delivering messages.
                    groupMessagesRef.child(oldgroup.getGroupId()).removeEventListener(this);
                    groupMessagesRef.child(oldgroup.getGroupId()).removeEventListener(groupMessageListener);
                } else {
                    Logger.error("Group nulllllll " + groupMessageListener);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    /**
     * Writes a message to group_messages/<group>/<remoteId>, the node each member's
     * groupMessagesListener watches. On success the local copy gets sent status 3 if it exists.
     * The tick broadcast is sent in either case.
     */
    public static void sendGroupMessageToFirebase(String remoteId, MessagePojo message, String fromID, String toID) {
        mFirebaseDatabaseReference.child(GROUP_MESSAGES).child(toID).child(remoteId).setValue(message).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {

                GroupMessages oldmessage = DatabaseInitializer.getGroupMessagesbyRemoteId(getDb(), remoteId);
                if (oldmessage != null) {
                    oldmessage.setSent_status(3);
                    DatabaseInitializer.updateGroupMessage(getDb(), oldmessage);
                }
                sendUpdateSentTickBroadCast(remoteId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });

    }

    /**
     * Returns the raw "data" JSON string of one group message. A missing node or missing data
     * field reports "Something went wrong.". A cancelled read reports a connection message.
     */
    public static void getGroupMessageDetailsFromFB(String groupID, String messageID, RetroCallBacks retroCallBacks) {
        mFirebaseDatabaseReference.child(GROUP_MESSAGES).child(groupID).child(messageID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Logger.error("get details " + snapshot);
                try {
                    HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();
                    if (map.containsKey("data")) {
                        retroCallBacks.onSuccess((String) map.get("data"));
                    } else {
                        retroCallBacks.onFailure("Something went wrong.");
                    }
                } catch (Exception e) {
                    retroCallBacks.onFailure("Something went wrong.");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                retroCallBacks.onFailure("Please check your internet connection.");
            }
        });
    }


    /**
     * Like getGroupMessageDetailsFromFB, but parses the data string and returns only its "msg"
     * field. A parse error also ends in the generic failure message.
     */
    public static void getSingleMessageDetailsFromFB(String firebaseID, String messageID, RetroCallBacks retroCallBacks) {
        mFirebaseDatabaseReference.child(MESSAGES_TABLE).child(firebaseID).child(messageID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Logger.error("get details " + snapshot);
                try {
                    HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();
                    if (map.containsKey("data")) {
                        JSONObject dataitem = new JSONObject((String) map.get("data"));
                        retroCallBacks.onSuccess(dataitem.getString("msg"));
                    } else {
                        retroCallBacks.onFailure("Something went wrong.");
                    }
                } catch (Exception e) {
                    retroCallBacks.onFailure("Something went wrong.");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Logger.error("get details error" + error.getMessage());
                retroCallBacks.onFailure("Please check your internet connection.");
            }
        });
    }

    /**
     * Stores a text-style group message (1, 7, 8, 19 and 41 reach here) and updates the group's
     * row. The preview is prefixed with the sender's name, taken from the local buddy table or
     * else from the message's user_name. For example, a text "hi" from a stored buddy becomes
     * "<name> : hi".
     */
    public static void handleNormalRecivedGroupMessage(String firebaseResponseKey, HashMap<String, String> dataMap, JSONObject dataJSON) {
        try {
            String group_id = String.valueOf(dataMap.get("toid"));
            GroupMessages oldmessage = DatabaseInitializer.getGroupMessagesbyRemoteId(db, firebaseResponseKey);
            String last_message = dataJSON.getString("msg");


            Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(db, String.valueOf(dataMap.get("fid")));
            if (buddy != null) {

                // Types not listed here, such as 19, keep the bare message text as the preview
                // with no name prefix.
                if (dataJSON.getInt("m_type") == 1 || dataJSON.getInt("m_type") == 41) {
                    last_message = buddy.getName() + " : " + last_message;

                } else if (dataJSON.getInt("m_type") == 7) {
                    last_message = buddy.getName() + " : LOCATION";

                } else if (dataJSON.getInt("m_type") == 8) {
                    last_message = buddy.getName() + " : LIVE LOCATION";
                }
            } else {

                if (dataJSON.getInt("m_type") == 1 || dataJSON.getInt("m_type") == 41) {
                    last_message = dataJSON.getString("user_name") + " : " + last_message;

                } else if (dataJSON.getInt("m_type") == 7) {
                    last_message = dataJSON.getString("user_name") + " : LOCATION";

                } else if (dataJSON.getInt("m_type") == 8) {
                    last_message = dataJSON.getString("user_name") + " : LIVE LOCATION";

                }

            }


            // A group message already stored under this key is skipped entirely: no broadcast, no
            // insert and no change to the group's preview.
            if (oldmessage != null) {
                Logger.error("old message");
            } else {

                Logger.error("remote id " + firebaseResponseKey + " reply id " + dataJSON.optString("reply_to", "0"));
                // add new message
                GroupMessages message = new GroupMessages();
                message.setMessage(dataJSON.getString("msg"));
                message.setSentTimestamp(Long.parseLong(String.valueOf(dataMap.get("s_time"))));
                message.setRemoteMId(firebaseResponseKey);
                message.setName(dataJSON.getString("user_name"));
                message.setFromId(String.valueOf(dataMap.get("fid")));
                message.setMessage_type(dataJSON.getInt("m_type"));
                message.setReply_to_id(dataJSON.optString("reply_to", "0"));
                message.setGroupID(group_id);
                message.setSent_status(0);

                Logger.error("New message");
                // add this message to database
                if (PreferenceProvider.contains("CURRENT_GROUP_WINDOW")) {
                    if (PreferenceProvider.get("CURRENT_GROUP_WINDOW").equals(group_id)) {

                        Intent intent = new Intent("NEW_MESSAGE_GROUP_CHAT");
                        intent.putExtra("RECENT_CHAT_RECEIVED", "1");
                        intent.putExtra("ADD_MESSAGE", message);
                        PreferenceProvider.getContext().sendBroadcast(intent);

                    }
                }

                DatabaseInitializer.addNewLocalGroupMessage(db, message);

                RecentGroups oldrecentChat = DatabaseInitializer.getGroupDetailsById(db, group_id);
                if (oldrecentChat != null) {
                    Logger.error("Old recent chat " + oldrecentChat.getGroupId());
                    if (oldrecentChat.getLastMsg().equals(dataJSON.getString("msg")) && oldrecentChat.getLastmsg_timestamp() == SENT_TIMESTAMP) {
                        Logger.error("same Old recent chat ");
                    } else {
                        oldrecentChat.setLastMsg(last_message);
                        // add count
                        oldrecentChat.setLastmsg_timestamp(SENT_TIMESTAMP);

                        if (PreferenceProvider.contains("CURRENT_GROUP_WINDOW")) {
                            if (PreferenceProvider.get("CURRENT_GROUP_WINDOW").equals(group_id)) {
                                oldrecentChat.setUnread_msg(0);
                            } else {
                                oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                            }
                        } else {
                            oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                        }

                        oldrecentChat.setIs_self(0);

                        DatabaseInitializer.updateGroupDetails(db, oldrecentChat);
                        sendRecentGroupBroadCast();
                    }
                }

            }


        } catch (JSONException e) {
        }
    }

    /**
     * Builds notice text for membership and settings changes and stores it through
     * updateGroupMessages. 13 and 14 give "<actor> Added/Removed <member>", and 23 gives "<actor>
     * Left.". 33 saves the new group icon and 34 the new name. 5 and 6 give "<actor> <msg>".
     */
    public static void handleAddRemoveGroupMessage(String from_id, String firebaseResponseKey, HashMap<String, String> dataMap, JSONObject dataJSON) {

        try {

            String group_id = String.valueOf(dataMap.get("toid"));
            GroupMessages oldmessage = DatabaseInitializer.getGroupMessagesbyRemoteId(db, firebaseResponseKey);
            String last_message = "";
            String from_name;
            boolean showname = true;

            Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(db, from_id);
            Buddy addeduser = DatabaseInitializer.getBuddyDetailsFromID(db, dataJSON.getString("msg"));

            if (buddy != null) {
                from_name = buddy.getName();
            } else {
                from_name = dataJSON.getString("user_name");
            }

            // This chain only sets the notice prefix. The chain below decides how the message is
            // stored and what else changes.
            if (dataJSON.getInt("m_type") == 13) {
                last_message = from_name + " Added ";
            } else if (dataJSON.getInt("m_type") == 14) {
                last_message = from_name + " Removed ";
            } else if (dataJSON.getInt("m_type") == 23) {
                last_message = from_name + " Left.";
                showname = false;
            }

            if (dataJSON.getInt("m_type") == 33) {
                last_message = from_name + " changed this Group's icon";
                RecentGroups oldgroup = DatabaseInitializer.getGroupDetailsById(db, group_id);
                if (oldgroup != null) {
                    oldgroup.setDp(dataJSON.getString("group_dp_link"));
                    DatabaseInitializer.updateGroupDetails(db, oldgroup);
                }
                updateGroupMessages(oldmessage, dataJSON, dataMap, group_id, last_message, firebaseResponseKey);

            } else if (dataJSON.getInt("m_type") == 34) {
                last_message = from_name + " changed Group name to '" + dataJSON.getString("msg") + "'";

                RecentGroups oldgroup = DatabaseInitializer.getGroupDetailsById(db, group_id);
                if (oldgroup != null) {
                    oldgroup.setName(dataJSON.getString("msg"));
                    DatabaseInitializer.updateGroupDetails(db, oldgroup);
                }
                updateGroupMessages(oldmessage, dataJSON, dataMap, group_id, last_message, firebaseResponseKey);
            } else if (dataJSON.getInt("m_type") == 5 || dataJSON.getInt("m_type") == 6) {
                last_message = from_name + " " + dataJSON.getString("msg");
                updateGroupMessages(oldmessage, dataJSON, dataMap, group_id, last_message, firebaseResponseKey);
            } else {
                // The affected member's name comes from the buddy table, then the group member
                // table. For 14 and 23 that member's row for this group is deleted. If neither
                // table knows the member, only type 13 is handled: the member is fetched and
                // added, and the notice is stored from the callback.
                if (addeduser != null) {

                    if (showname) {
                        last_message = last_message + " " + addeduser.getName();
                    }

                    if (dataJSON.getInt("m_type") == 14 || dataJSON.getInt("m_type") == 23) {
                        // the member is no longer in the group
                        GroupMembersTable oldmember = DatabaseInitializer.getMembersDetailsById(db, dataJSON.getString("msg"), group_id);
                        if (oldmember != null) {
                            DatabaseInitializer.deleteGroupMemberDetails(db, oldmember);
                        }
                    }

                    updateGroupMessages(oldmessage, dataJSON, dataMap, group_id, last_message, firebaseResponseKey);

                } else {
                    GroupMembersTable member = DatabaseInitializer.getMemberDetails(db, dataJSON.getString("msg"));
                    if (member != null) {
                        if (showname) {
                            last_message = last_message + " " + member.getName();
                        }

                        if (dataJSON.getInt("m_type") == 14 || dataJSON.getInt("m_type") == 23) {
                            // the member is no longer in the group
                            GroupMembersTable oldmember = DatabaseInitializer.getMembersDetailsById(db, dataJSON.getString("msg"), group_id);
                            if (oldmember != null)
                                DatabaseInitializer.deleteGroupMemberDetails(db, oldmember);
                        }


                        updateGroupMessages(oldmessage, dataJSON, dataMap, group_id, last_message, firebaseResponseKey);
                    } else if (dataJSON.getInt("m_type") == 13) {
                        // fetch details from firebase
                        String finalFrom_name = from_name;
                        addUnregisterGroupMember(dataJSON.getString("msg"), new FireCallBacks() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    String last_message = "";
                                    // The notice is rebuilt inside the callback from the fetched
                                    // member name. The outer last_message only held the prefix at
                                    // this point.
                                    if (dataJSON.getInt("m_type") == 13) {
                                        last_message = finalFrom_name + " Added " + response;
                                    }
                                    updateGroupMessages(oldmessage, dataJSON, dataMap, group_id, last_message, firebaseResponseKey);
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                // fetch user details failed
                            }
                        }, group_id);

                    }
                }
            }

            // The list refresh runs whether or not a message was stored. sendRecentGroupBroadCast
            // itself does nothing while a group window is open.
            sendRecentGroupBroadCast();

        } catch (JSONException e) {

        }
    }

    /**
     * Stores a group notice once per Firebase key and updates the group row like
     * handleNormalRecivedGroupMessage. Types 34, 5 and 6 keep their own type. All other notices
     * handled here (13, 14, 23, 33) are stored as type 13.
     */
    private static void updateGroupMessages(GroupMessages oldmessage, JSONObject dataJSON, HashMap<String, String> dataMap, String group_id, String last_message, String firebaseResponseKey) {


        try {

            if (oldmessage != null) {
                Logger.error("old message");
            } else {


                // add new message
                GroupMessages message = new GroupMessages();
                message.setMessage(last_message);
                message.setSentTimestamp(Long.parseLong(String.valueOf(dataMap.get("s_time"))));
                message.setRemoteMId(firebaseResponseKey);
                message.setName(dataJSON.getString("user_name"));
                message.setFromId(String.valueOf(dataMap.get("fid")));
                if (dataJSON.getInt("m_type") == 34 || dataJSON.getInt("m_type") == 5 || dataJSON.getInt("m_type") == 6) {
                    message.setMessage_type(dataJSON.getInt("m_type"));
                } else {
                    message.setMessage_type(13);
                }
                message.setReply_to_id(dataJSON.optString("reply_to", "0"));
                message.setGroupID(group_id);
                message.setSent_status(0);

                Logger.error("New message");
                // add this message to database
                if (PreferenceProvider.contains("CURRENT_GROUP_WINDOW")) {
                    if (PreferenceProvider.get("CURRENT_GROUP_WINDOW").equals(group_id)) {
                        Intent intent = new Intent("NEW_MESSAGE_GROUP_CHAT");
                        intent.putExtra("RECENT_CHAT_RECEIVED", "1");
                        // An open group window gets extras so it can update its header without a
                        // reload: the new icon link for 33, or the new name for 34.
                        if (dataJSON.has("group_dp_link")) {
                            intent.putExtra("UPDATED_GROUP_DP_LINK", dataJSON.getString("group_dp_link"));
                        } else if (dataJSON.getInt("m_type") == 34) {
                            intent.putExtra("UPDATE_GROUP_NAME", dataJSON.getString("msg"));

                        }
                        intent.putExtra("ADD_MESSAGE", message);
                        PreferenceProvider.getContext().sendBroadcast(intent);

                    }
                }

                DatabaseInitializer.addNewLocalGroupMessage(db, message);

                RecentGroups oldrecentChat = DatabaseInitializer.getGroupDetailsById(db, group_id);
                if (oldrecentChat != null) {
                    Logger.error("Old recent chat " + oldrecentChat.getGroupId());
                    if (oldrecentChat.getLastMsg().equals(dataJSON.getString("msg")) && oldrecentChat.getLastmsg_timestamp() == SENT_TIMESTAMP) {
                        Logger.error("same Old recent chat ");
                    } else {
                        oldrecentChat.setLastMsg(last_message);
                        // add count
                        oldrecentChat.setLastmsg_timestamp(SENT_TIMESTAMP);

                        if (PreferenceProvider.contains("CURRENT_GROUP_WINDOW")) {
                            if (PreferenceProvider.get("CURRENT_GROUP_WINDOW").equals(group_id)) {
                                oldrecentChat.setUnread_msg(0);
                            } else {
                                oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                            }
                        } else {
                            oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                        }

                        oldrecentChat.setIs_self(0);

                        DatabaseInitializer.updateGroupDetails(db, oldrecentChat);
                        sendRecentGroupBroadCast();
                    }
                }

            }
        } catch (JSONException e) {

        }
    }

    /**
     * Stores an incoming group media message (2, 3, 4). The message text is the size, or
     * "<size>-<duration>" when a duration is present: 2MB and 00:12 give "2MB-00:12". The preview
     * reads "<name>: IMAGE", "VIDEO" or "AUDIO".
     */
    public static void handleMediaRecivedGroupMessage(String firebaseResponseKey, HashMap<String, String> dataMap, JSONObject dataJSON) {

        try {

            String group_id = String.valueOf(dataMap.get("toid"));
            JSONObject media_data = new JSONObject(dataJSON.getString("msg"));
            String duration = media_data.getString("media_size");
            if (media_data.has("duration")) {
                duration = media_data.getString("media_size") + "-" + media_data.getString("duration");
            }
            if (dataJSON.getInt("m_type") == 4) {
                if (media_data.has("duration")) {
                    duration = media_data.getString("media_size") + "-" + media_data.getString("duration");
                }
            }
            String lastMessage = duration;
            GroupMessages oldmessage = DatabaseInitializer.getGroupMessagesbyRemoteId(db, firebaseResponseKey);

            Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(db, String.valueOf(dataMap.get("fid")));
            String from_name;
            if (buddy != null) {
                from_name = buddy.getName();
            } else {
                from_name = dataJSON.getString("user_name");
            }

            if (oldmessage != null) {
                Logger.error("old message");
            } else {

                Logger.error("remote id " + firebaseResponseKey + " reply id " + dataJSON.optString("reply_to", "0"));
                // add new message
                GroupMessages message = new GroupMessages();
                message.setMessage(lastMessage);
                message.setSentTimestamp(Long.parseLong(String.valueOf(dataMap.get("s_time"))));
                message.setRemoteMId(firebaseResponseKey);
                // The downloaded path starts empty. The thumbnail uses optString, so a missing
                // thumb becomes an empty string instead of an error.
                message.setDownloaded_path("");
                message.setThumbnail(media_data.optString("thumb"));
                message.setImage_url(media_data.getString("media"));
                message.setName(dataJSON.getString("user_name"));
                message.setFromId(String.valueOf(dataMap.get("fid")));
                message.setMessage_type(dataJSON.getInt("m_type"));
                message.setReply_to_id(dataJSON.optString("reply_to", "0"));
                message.setGroupID(group_id);
                message.setSent_status(0);

                Logger.error("New message");
                // add this message to database
                if (PreferenceProvider.contains("CURRENT_GROUP_WINDOW")) {
                    if (PreferenceProvider.get("CURRENT_GROUP_WINDOW").equals(group_id)) {
                        Intent intent = new Intent("NEW_MESSAGE_GROUP_CHAT");
                        intent.putExtra("RECENT_CHAT_RECEIVED", "1");
                        intent.putExtra("ADD_MESSAGE", message);
                        PreferenceProvider.getContext().sendBroadcast(intent);

                    }
                }

                DatabaseInitializer.addNewLocalGroupMessage(db, message);

                RecentGroups oldrecentChat = DatabaseInitializer.getGroupDetailsById(db, group_id);
                if (oldrecentChat != null) {
                    Logger.error("Old recent chat " + oldrecentChat.getGroupId());
                    if (oldrecentChat.getLastMsg().equals(dataJSON.getString("msg")) && oldrecentChat.getLastmsg_timestamp() == SENT_TIMESTAMP) {
                        Logger.error("same Old recent chat ");
                    } else {

                        if (dataJSON.getInt("m_type") == 2) {
                            oldrecentChat.setLastMsg(from_name + ": IMAGE");
                        } else if (dataJSON.getInt("m_type") == 3) {
                            oldrecentChat.setLastMsg(from_name + ": VIDEO");
                        } else if (dataJSON.getInt("m_type") == 4) {
                            oldrecentChat.setLastMsg(from_name + ": AUDIO");
                        }
                        // add count
                        oldrecentChat.setLastmsg_timestamp(SENT_TIMESTAMP);

                        if (PreferenceProvider.contains("CURRENT_GROUP_WINDOW")) {
                            if (PreferenceProvider.get("CURRENT_GROUP_WINDOW").equals(group_id)) {
                                oldrecentChat.setUnread_msg(0);
                            } else {
                                oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                            }
                        } else {
                            oldrecentChat.setUnread_msg(oldrecentChat.getUnread_msg() + 1);
                        }

                        oldrecentChat.setIs_self(0);

                        DatabaseInitializer.updateGroupDetails(db, oldrecentChat);

                        sendRecentGroupBroadCast();

                    }
                }

            }
            // The auto-download check sits outside the duplicate check, so it runs for a repeated
            // message as well. The setting strings are matched against the m_type text as in
            // handleReceivedMedia. is_group true tells DownloadService that the remote ID belongs
            // to a group message.
            if (CommonUtils.getNetworkType(PreferenceProvider.getContext()) == 1) {
                if (PreferenceProvider.contains("AUTO_DOWNLOAD_SETTING_OVER_WIFI")) {
                    if (PreferenceProvider.get("AUTO_DOWNLOAD_SETTING_OVER_WIFI").contains(dataJSON.getString("m_type"))) {
                        Intent intent = new Intent(PreferenceProvider.getContext(), DownloadService.class);
                        intent.putExtra("url", media_data.getString("media"));
                        intent.putExtra("remoteId", firebaseResponseKey);
                        intent.putExtra("msg_type", dataJSON.getInt("m_type"));
                        intent.putExtra("is_group", true);
                        PreferenceProvider.getContext().startService(intent);
                    }
                }

            } else if (CommonUtils.getNetworkType(PreferenceProvider.getContext()) == 2) {
                if (PreferenceProvider.contains("AUTO_DOWNLOAD_SETTING_OVER_MOBILE_DATA")) {
                    if (PreferenceProvider.get("AUTO_DOWNLOAD_SETTING_OVER_MOBILE_DATA").contains(dataJSON.getString("m_type"))) {
                        Intent intent = new Intent(PreferenceProvider.getContext(), DownloadService.class);
                        intent.putExtra("url", media_data.getString("media"));
                        intent.putExtra("remoteId", firebaseResponseKey);
                        intent.putExtra("msg_type", dataJSON.getInt("m_type"));
                        intent.putExtra("is_group", true);
                        PreferenceProvider.getContext().startService(intent);
                    }
                }
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Refreshes the group list only while no CURRENT_GROUP_WINDOW preference exists. The open
     * group window gets its messages through its own broadcasts.
     */
    public static void sendRecentGroupBroadCast() {
        if (!PreferenceProvider.contains("CURRENT_GROUP_WINDOW")) {
            Intent removeintent = new Intent("NEW_GROUP_CHAT");
            removeintent.putExtra("GROUP_CHAT_RECEIVED", "1");
            PreferenceProvider.getContext().sendBroadcast(removeintent);
        }
    }


    public static void updateSingleMessageInLocalDatabase(Singlemessage singlemessage) {
        DatabaseInitializer.updateSingleMessage(db, singlemessage);
    }

    /**
     * Uploads files through RetroHelper to the video upload URL. onSuccess receives the response
     * only when it is JSON with status "1". Any other status, a missing status, a body that is not
     * JSON or a transport error goes to onFailure with the raw text.
     */
    public static void uploadVideoRetroCall(MultipartBody.Part[] parts, String file_path, RetroCallBacks retroCallBacks) {
        new RetroHelper(PreferenceProvider.getContext(), URLHelper.getUploadVideoUrl(), parts,
                new RetroCallBacks() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.error("Video uploading response " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("status")) {
                                if (jsonObject.getString("status").equals("1")) {
                                    retroCallBacks.onSuccess(response);
                                } else {
                                    retroCallBacks.onFailure(response);
                                }
                            } else {
                                retroCallBacks.onFailure(response);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            retroCallBacks.onFailure(response);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Logger.error("Video uploading failed " + error);
                        retroCallBacks.onFailure(error);
                    }
                }).sendMultipleFiles(file_path, "gallery");
    }

    /**
     * Syncs the local member table with group_members/<group>, a map of member ID to role. For
     * this user, role, picture and status come from preferences, or the row is created through
     * addOwnInGroupMember. Other members are copied from the buddy table, fetching unknown ones
     * first. A row is written only when a field differs.
     */
    public static void fetchMembersList(String group_id) {
        groupMemberstableRef.child(group_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                Logger.error("Group Memmbers listners " + snapshot.getKey() + " " + snapshot.getValue());
                HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        String buddyID = entry.getKey();
                        String role = String.valueOf(entry.getValue());
                        Logger.error("new group data " + buddyID + " " + role);

                        if (buddyID.equals(myChildNode)) {
                            boolean updateData = false;
                            // it is own id update local group role.
                            GroupMembersTable oldmember = DatabaseInitializer.getMembersDetailsById(db, myChildNode, group_id);
                            if (oldmember != null) {
                                // Roles arrive as Long values and go through String.valueOf before
                                // parsing: a stored 31 becomes "31" and then 31.
                                if (oldmember.getRole() != Integer.parseInt(role)) {
                                    oldmember.setRole(Integer.parseInt(role));
                                    updateData = true;
                                }

                                if (!oldmember.getDp().equals(PreferenceProvider.get("DP"))) {
                                    oldmember.setDp(PreferenceProvider.get("DP"));
                                    updateData = true;
                                }

                                if (!oldmember.getStatus().equals(PreferenceProvider.get("STATUS_MESSAGE"))) {
                                    oldmember.setStatus(PreferenceProvider.get("STATUS_MESSAGE"));
                                    updateData = true;
                                }

                                if (updateData) {
                                    DatabaseInitializer.updateMember(db, oldmember);
                                }



                            } else {
                                addOwnInGroupMember(group_id, Integer.parseInt(role));
                            }
                        } else {
                            Buddy oldbuddy = DatabaseInitializer.getBuddyDetailsFromID(db, buddyID);
                            if (oldbuddy != null) {
                                boolean updateData = false;

                                GroupMembersTable oldmember = DatabaseInitializer.getMembersDetailsById(db, buddyID, group_id);
                                if (oldmember != null) {

                                    if (oldmember.getRole() != Integer.parseInt(role)) {
                                        oldmember.setRole(Integer.parseInt(role));
                                        updateData = true;
                                    }

                                    if (!oldmember.getName().equals(oldbuddy.getName())) {
                                        oldmember.setName(oldbuddy.getName());
                                        updateData = true;
                                    }

                                    if (!oldmember.getDp().equals(oldbuddy.getDp())) {
                                        oldmember.setDp(oldbuddy.getDp());
                                        updateData = true;
                                    }

                                    if (!oldmember.getStatus().equals(oldbuddy.getStatusMessage())) {
                                        oldmember.setStatus(oldbuddy.getStatusMessage());
                                        updateData = true;
                                    }

                                    if (updateData) {
                                        DatabaseInitializer.updateMember(db, oldmember);
                                    }

                                } else {
                                    GroupMembersTable member = new GroupMembersTable();
                                    member.setBuddyId(buddyID);
                                    member.setContactNumber(oldbuddy.getContactNumber());
                                    member.setCountryCode(oldbuddy.getCountryCode());
                                    member.setDp(oldbuddy.getDp());
                                    member.setGroupID(group_id);
                                    member.setName(oldbuddy.getName());
                                    member.setRole(Integer.parseInt(role));
                                    member.setStatus(oldbuddy.getStatusMessage());
                                    DatabaseInitializer.addGroupMember(db, member);
                                }
                            } else {
                                // fetch details from firebase
                                GroupMembersTable oldmember = DatabaseInitializer.getMembersDetailsById(db, buddyID, group_id);
                                // When the member is not in the buddy table, addUnregisterBuddy
                                // fetches and stores them. The existing row is then synced, or a
                                // new row added, from that buddy record. A failed fetch leaves the
                                // row untouched.
                                if (oldmember != null) {
                                    // fetch details
                                    addUnregisterBuddy(buddyID, new FireCallBacks() {
                                        @Override
                                        public void onSuccess(String response) {
                                            Buddy unregister_buddy = DatabaseInitializer.getBuddyDetailsFromID(db, buddyID);
                                            if (unregister_buddy != null) {
                                                boolean updateData = false;
                                                if (oldmember.getRole() != Integer.parseInt(role)) {
                                                    oldmember.setRole(Integer.parseInt(role));
                                                    updateData = true;
                                                }

                                                if (!oldmember.getName().equals(unregister_buddy.getName())) {
                                                    oldmember.setName(unregister_buddy.getName());
                                                    updateData = true;
                                                }

                                                if (!oldmember.getDp().equals(unregister_buddy.getDp())) {
                                                    oldmember.setDp(unregister_buddy.getDp());
                                                    updateData = true;
                                                }

                                                if (!oldmember.getStatus().equals(unregister_buddy.getStatusMessage())) {
                                                    oldmember.setStatus(unregister_buddy.getStatusMessage());
                                                    updateData = true;
                                                }

                                                if (updateData) {
                                                    DatabaseInitializer.updateMember(db, oldmember);
                                                }
                                            }

                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            // fetch user details failed
                                        }
                                    });

                                } else {
                                    // new member
                                    addUnregisterBuddy(buddyID, new FireCallBacks() {
                                        @Override
                                        public void onSuccess(String response) {
                                            Buddy unregister_buddy = DatabaseInitializer.getBuddyDetailsFromID(db, buddyID);
                                            if (unregister_buddy != null) {
                                                GroupMembersTable member = new GroupMembersTable();
                                                member.setBuddyId(buddyID);
                                                member.setContactNumber(unregister_buddy.getContactNumber());
                                                member.setCountryCode(unregister_buddy.getCountryCode());
                                                member.setDp(unregister_buddy.getDp());
                                                member.setGroupID(group_id);
                                                member.setName(unregister_buddy.getName());
                                                member.setRole(Integer.parseInt(role));
                                                member.setStatus(unregister_buddy.getStatusMessage());
                                                DatabaseInitializer.addGroupMember(db, member);
                                            }


                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            // fetch user details failed
                                        }
                                    });

                                }
                            }

                        }


                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Records a call in the call log with zero duration and the local time. The message ID is the
     * key handleAudioVideoCallMessage later looks up, which makes a repeated call signal a no-op.
     */
    public static void addAVCallMessages(String messageID, String from_id, int message_type, int call_status) {
        CallLogsDatabase callLogsDatabase = new CallLogsDatabase();
        callLogsDatabase.setBuddyId(from_id);
        callLogsDatabase.setCall_status(call_status);
        callLogsDatabase.setMessage_type(message_type);
        callLogsDatabase.setDuration(0);
        callLogsDatabase.setTs(System.currentTimeMillis());
        callLogsDatabase.setUnseen_call_count(0);
        callLogsDatabase.setMessageid(messageID);
        DatabaseInitializer.addCallLog(db, callLogsDatabase);
    }

    /**
     * Adds this user to a group's member list from the profile saved in preferences. The name is
     * stored as "You".
     */
    public static void addOwnInGroupMember(String group_id, int role) {
        GroupMembersTable myownmember = new GroupMembersTable();
        myownmember.setBuddyId(PreferenceProvider.get("FIREBASE_ID_TOKEN"));
        myownmember.setContactNumber(PreferenceProvider.get("PHONE_NUMBER"));
        myownmember.setCountryCode(PreferenceProvider.get("COUNTRY_CODE"));
        myownmember.setDp(PreferenceProvider.get("DP"));
        myownmember.setGroupID(group_id);
        myownmember.setName("You");
        myownmember.setStatus(PreferenceProvider.get("STATUS_MESSAGE"));
        myownmember.setRole(role);
        DatabaseInitializer.addGroupMember(db, myownmember);
    }

    /**
     * Sends a group control notice to one user as a one-to-one message. Its key is "<millis>-<own
     * ID>", and the JSON carries msg, role, m_type, user_name and n_msg. On the receiving side
     * handlesMessages treats "msg" as the group ID for types 10 and 18 and reads "role" from it.
     */
    public static void sendGroupControlPersonalMessage(String last_message, String toID, boolean by_sender, int role, int msg_type, String notification_message) {

        String from_id = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        String fromName = PreferenceProvider.get("NAME");

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("msg", last_message);
            jsonData.put("role", role);
            jsonData.put("m_type", msg_type);
            jsonData.put("user_name", fromName);
            jsonData.put("n_msg", notification_message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessagePojo sendmessage = new MessagePojo(jsonData.toString(), from_id, toID);
        sendMessageToFirebase(System.currentTimeMillis() + "-" + from_id, sendmessage, from_id, toID);
    }


}
