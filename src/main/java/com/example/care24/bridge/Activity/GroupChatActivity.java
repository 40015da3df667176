/*
 * Runs one group's chat screen. It reads the group's messages and members from the local database,
 * shows them in two lists, and writes new messages both locally and to Firebase. Typed text and
 * map or shared-page messages from other screens all go through sendToGroup. Those other screens
 * reach it through the static groupChatActivity reference. sendToGroup stores the message, updates
 * the group's last-message summary and reloads the list. While in front, the screen saves its
 * group id as CURRENT_GROUP_WINDOW and listens for broadcasts, each of which reloads messages from
 * the database. onPause undoes both, so onResume and onPause must stay paired.
 */
package com.example.care24.bridge.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Adapter.GroupMessageAdapter;
import com.example.care24.bridge.Adapter.GroupParticipantAdapter;
import com.example.care24.bridge.Adapter.SingleMessageAdapter;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMembersTable;
import com.example.care24.bridge.Database.GroupMessages;
import com.example.care24.bridge.Database.RecentGroups;
import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group chat for GROUP_ID: the stored group messages, sending text, location and shared-page
 * messages, new messages from the group listener, the participants list, adding members and
 * forwarding.
 */
public class GroupChatActivity extends SuperActivity {
    /**
     * Static handle that other screens use to send into the open chat. onDestroy clears it only if
     * it still points at this instance, so a newer instance keeps its own.
     */
    public static GroupChatActivity groupChatActivity;
    private String groupId, groupName, myId;
    private RecyclerView chatRecycler, participantsRecycler;
    private EditText messageInput;
    private Button sendButton;
    private GroupMessageAdapter adapter;
    private GroupParticipantAdapter participantAdapter;
    private List<GroupMessages> messageList;
    private List<GroupMembersTable> membersList;
    /**
     * The group's details row, read again in onResume. It is null when the database has no row for
     * groupId.
     */
    private RecentGroups group;
    private BroadcastReceiver groupReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        groupChatActivity = this;
        groupId = getIntent().getStringExtra("GROUP_ID");
        groupName = getIntent().getStringExtra("GROUP_NAME");
        // The user's own id, taken from the stored FIREBASE_ID_TOKEN value; it is the suffix of
        // every remote message id built here.
        myId = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        group = DatabaseInitializer.getGroupDetailsById(db, groupId);
        getSupportActionBar().setTitle(groupName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chatRecycler = findViewById(R.id.group_chat_recycler);
        participantsRecycler = findViewById(R.id.group_participants_recycler);
        messageInput = findViewById(R.id.group_message_input);
        sendButton = findViewById(R.id.group_send);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom and in view.
        layoutManager.setStackFromEnd(true);
        chatRecycler.setLayoutManager(layoutManager);
        messageList = DatabaseInitializer.getGroupMessages(db, groupId);
        // messageList is the adapter's backing list. Later loads clear and refill it rather than
        // replacing it, so the adapter keeps seeing the same list.
        adapter = new GroupMessageAdapter(this, messageList);
        chatRecycler.setAdapter(adapter);

        // Role 31 is a group admin, who may change roles and remove members from the list.
        membersList = DatabaseInitializer.getMembersDetailsByGroupId(db, groupId);
        participantsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The admin flag comes from the group row read in onCreate; a null row gives no admin
        // rights.
        participantAdapter = new GroupParticipantAdapter(this, getApplicationContext(), membersList,
                group != null && group.getCurrent_role() == 31, group, false);
        participantsRecycler.setAdapter(participantAdapter);

        chatRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, chatRecycler,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        GroupMessages message = messageList.get(position);
                        int mType = message.getMessage_type();
                        // Type 2 opens in the viewer as an image and type 3 as a video. The local
                        // downloaded path is used when set, and image_url when that path is empty.
                        if (mType == 2 || mType == 3) {
                            Intent intent = new Intent(GroupChatActivity.this, ShowMediaActivity.class);
                            intent.putExtra(mType == 2 ? "SHOW_IMAGE" : "SHOW_VIDEO", "1");
                            intent.putExtra("LOCAL_MEDIA_PATH", TextUtils.isEmpty(message.getDownloaded_path())
                                    ? message.getImage_url() : message.getDownloaded_path());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        Intent intent = new Intent(GroupChatActivity.this, ForwardMessageActivity.class);
                        intent.putExtra("forwardWindow", 2);
                        intent.putExtra("FORWARED_MESSAGE", messageList.get(position));
                        startActivity(intent);
                    }
                }));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageInput.getText().toString().trim();
                // Input that is blank or only whitespace sends nothing, because the text is
                // trimmed first.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // Text payload: m_type 1, reply_to "0" for no reply, the sender's name, and the
                // same text as n_msg.
                JSONObject json = new JSONObject();
                try {
                    json.put("msg", text);
                    json.put("m_type", 1);
                    json.put("reply_to", "0");
                    json.put("user_name", PreferenceProvider.get("NAME"));
                    json.put("n_msg", text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToGroup(json, text, 1, "0", "");
                messageInput.setText("");
            }
        });

        groupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast first reloads the whole list from the database. The check below
                // then adds the extra message only if the reload did not already list its remote
                // id.
                loadMessages();
                if (intent.hasExtra("ADD_MESSAGE")) {
                    GroupMessages message = intent.getParcelableExtra("ADD_MESSAGE");
                    // The message must belong to this group and not be listed yet. A message with
                    // a null group id fails the equals check and is skipped.
                    if (groupId.equals(message.getGroupID()) && !isListed(message.getRemoteMId())) {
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
        // The group listener broadcasts new messages of the open group window here and keeps its
        // unread count at 0.
        PreferenceProvider.save("CURRENT_GROUP_WINDOW", groupId);
        // Both actions reach the same receiver. Registering here and unregistering in onPause
        // keeps one registration while the screen is visible.
        IntentFilter filter = new IntentFilter("NEW_MESSAGE_GROUP_CHAT");
        filter.addAction("NEW_FLAG_MESSAGE");
        registerReceiver(groupReceiver, filter);
        // Opening the chat clears the group's unread count, writing to the database only when the
        // count was above zero.
        group = DatabaseInitializer.getGroupDetailsById(db, groupId);
        if (group != null && group.getUnread_msg() > 0) {
            group.setUnread_msg(0);
            DatabaseInitializer.updateGroupDetails(db, group);
        }
        // Members added from GroupAddMemberActivity show when the chat is back in front.
        membersList.clear();
        membersList.addAll(DatabaseInitializer.getMembersDetailsByGroupId(db, groupId));
        participantAdapter.notifyDataSetChanged();
        loadMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing CURRENT_GROUP_WINDOW ends the open-window handling described in onResume once
        // the screen is no longer in front.
        unregisterReceiver(groupReceiver);
        PreferenceProvider.removeKey("CURRENT_GROUP_WINDOW");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (groupChatActivity == this) {
            groupChatActivity = null;
        }
    }

    private void loadMessages() {
        // Refills the shared backing list and scrolls to the last item. An empty list skips the
        // scroll, since position -1 is not a valid item.
        messageList.clear();
        messageList.addAll(DatabaseInitializer.getGroupMessages(db, groupId));
        adapter.notifyDataSetChanged();
        if (messageList.size() > 0) {
            chatRecycler.scrollToPosition(messageList.size() - 1);
        }
    }

    /**
     * Linear scan by remote id, so each check against n listed messages takes up to n comparisons.
     */
    private boolean isListed(String remoteId) {
        for (GroupMessages message : messageList) {
            if (message.getRemoteMId().equals(remoteId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the message locally, updates the group's last message and writes it under
     * group_messages/{groupId} with the key "timestamp-myId".
     */
    private void sendToGroup(JSONObject json, String localMessage, int mType, String replyId, String localPath) {
        // Example: a timestamp of 1000 and myId "abc" give "1000-abc". That value is the Firebase
        // key, the local remote id and the group's last message id.
        long timeStamp = FirebaseUpdaterHelper.getCurrentTimestamp();
        String remoteId = timeStamp + "-" + myId;
        GroupMessages message = new GroupMessages();
        message.setMessage(localMessage);
        message.setSentTimestamp(timeStamp);
        message.setRemoteMId(remoteId);
        message.setName(PreferenceProvider.get("NAME"));
        message.setFromId(myId);
        message.setMessage_type(mType);
        message.setReply_to_id(replyId);
        message.setGroupID(groupId);
        message.setDownloaded_path(localPath);
        // The local row is saved with sent_status 0 before the Firebase write is issued.
        message.setSent_status(0);
        DatabaseInitializer.addNewLocalGroupMessage(db, message);

        // The row is read again here rather than reusing the group field, so the summary update
        // starts from what is stored now.
        RecentGroups recentGroup = DatabaseInitializer.getGroupDetailsById(db, groupId);
        if (recentGroup != null) {
            // The summary text comes from groupText for the type and local text, and is_self is
            // set to 1 for a message sent from this screen.
            recentGroup.setLastMsg(GroupMessageAdapter.groupText(this, mType, localMessage));
            recentGroup.setLastGroupMsgID(remoteId);
            recentGroup.setLastmsg_timestamp(timeStamp);
            recentGroup.setIs_self(1);
            DatabaseInitializer.updateGroupDetails(db, recentGroup);
        }

        // Firebase gets the JSON payload, while the local row holds localMessage; the two can
        // differ, as in the shared-page path.
        MessagePojo messagePojo = new MessagePojo(json.toString(), myId, groupId);
        FirebaseUpdaterHelper.sendGroupMessageToFirebase(remoteId, messagePojo, myId, groupId);
        // Reloading shows the just-stored message right away.
        loadMessages();
    }

    /**
     * Called by MapsActivity with a "lat_lng" (m_type 7) or "lat_lng_minutes" (m_type 8) payload.
     */
    public void sendMapMessage(String payload, String replyMsg, String replyMsgId, int mType, String screenShot) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", payload);
            json.put("m_type", mType);
            json.put("reply_to", replyMsgId);
            json.put("user_name", PreferenceProvider.get("NAME"));
            // msg keeps the raw location payload, while n_msg carries the text built by
            // SingleMessageAdapter.displayText for that type.
            json.put("n_msg", SingleMessageAdapter.displayText(this, mType, payload));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The screenshot path becomes the local row's downloaded_path.
        sendToGroup(json, payload, mType, replyMsgId, screenShot);
    }

    /**
     * Called by WebViewActivity when the user leaves a shared document (m_type 5) or whiteboard
     * (m_type 6); msg is the notice text the members see.
     */
    public void sendWriteWhiteboardMessage(String msg, String replyMsg, String replyId, int mType, String subType) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
            json.put("m_type", mType);
            json.put("reply_to", replyId);
            json.put("sub_type", subType);
            json.put("user_name", PreferenceProvider.get("NAME"));
            // Members see the sender's name joined to the notice, while the local copy starts with
            // "You". With a stored NAME of X and msg " closed the page", n_msg is "X closed the
            // page" and the local text is "You closed the page".
            json.put("n_msg", PreferenceProvider.get("NAME") + msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToGroup(json, "You" + msg, mType, replyId, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_chat_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.group_menu_participants:
                // Toggles the participants list between shown and gone.
                participantsRecycler.setVisibility(participantsRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return true;
            case R.id.group_menu_add_members:
                // The ids of current members are passed as GROUP_ADDED_LIST, so the add screen
                // receives who is already in the group.
                ArrayList<String> addedList = new ArrayList<>();
                for (GroupMembersTable member : membersList) {
                    addedList.add(member.getBuddyId());
                }
                Intent intent = new Intent(this, GroupAddMemberActivity.class);
                intent.putExtra("GROUP_ID", groupId);
                intent.putExtra("GROUP_NAME", groupName);
                intent.putStringArrayListExtra("GROUP_ADDED_LIST", addedList);
                startActivity(intent);
                return true;
            case R.id.group_menu_location:
                startActivity(SingleChatActivity.locationIntent(this, groupId, true));
                return true;
            case R.id.group_menu_whiteboard:
                // Each shared page gets a fresh id in the same "timestamp-myId" form as message
                // ids. The whiteboard item passes "7" and the document item passes "6".
                startActivity(SingleChatActivity.sharedPageIntent(this, FirebaseUpdaterHelper.getCurrentTimestamp() + "-" + myId, "7", true, groupName, true));
                return true;
            case R.id.group_menu_document:
                startActivity(SingleChatActivity.sharedPageIntent(this, FirebaseUpdaterHelper.getCurrentTimestamp() + "-" + myId, "6", true, groupName, true));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
