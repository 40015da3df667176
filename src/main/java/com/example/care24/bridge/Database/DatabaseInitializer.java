/*
 * Static Room access helpers: each method takes an AppDatabase, and most forward to a single DAO
 * call, with a few adding logic on top. Preferences steer several of them: HIDE_STAR_CONTACT picks
 * hidden-filtered queries for chats and buddies, READ_RECEIPT_SETTING gates read receipts, and the
 * JSON stored under BLOCKED_BY_ME and MY_BLOCKED_BY_OTHERS sets a buddy's blocked status before
 * insert or update. Unread handling pushes read flags through FirebaseUpdaterHelper and then
 * stamps the local rows. Test data can be written synchronously or on an AsyncTask worker.
 */
package com.example.care24.bridge.Database;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for reading and writing the app database
 */
public class DatabaseInitializer extends AndroidViewModel {

    private static final String TAG = DatabaseInitializer.class.getName();


    /**
     * Only hands the Application to AndroidViewModel; every other member is static and never
     * touches the instance.
     */
    public DatabaseInitializer(@NonNull Application application) {
        super(application);
    }


    /**
     * Inserts test data on a background thread
     */
    public static void populateAsync(@NonNull final AppDatabase db) {
        // Runs populateWithTestData on an AsyncTask worker thread, so this returns before the
        // insert finishes; use populateSync when the row must exist on return.
        PopulateDbAsync task = new PopulateDbAsync(db);
        task.execute();
    }

    /**
     * Runs on the caller's thread, so Room will refuse it on the main thread unless the database
     * was built to allow main-thread queries.
     */
    public static void populateSync(@NonNull final AppDatabase db) {
        populateWithTestData(db);
    }

    /**
     * Returns the same instance it was given, after insertAll has been called with it.
     */
    private static Users addUser(final AppDatabase db, Users users) {
        db.userDao().insertAll(users);
        return users;
    }

    /*
     * Inserts a dummy user for testing purposes
     * */
    private static void populateWithTestData(AppDatabase db) {
        // Writes fixed values (Test User, age 25), so each call attempts another insert of the
        // same user.
        Users user1 = new Users();
        user1.setFirstName("Test");
        user1.setLastName("User");
        user1.setAge(25);
        addUser(db, user1);

        db.userDao().getAll();
    }

    public static List<Users> getUserlist(AppDatabase db) {
        List<Users> userList = db.userDao().getAll();

        return userList;
    }

    public static List<Singlemessage> getAllMessages(AppDatabase db) {
        List<Singlemessage> userList = db.singlemessageDao().getAll();

        return userList;
    }

    public static List<Recentchat> getAllRecentChat(AppDatabase db) {
        // Only the exact string "1" under HIDE_STAR_CONTACT selects getUnhiddenChat; a missing key
        // or any other value returns every recent chat. Example: "0" gives getAll().
        if (PreferenceProvider.contains("HIDE_STAR_CONTACT"))
            if (PreferenceProvider.get("HIDE_STAR_CONTACT").equals("1"))
                return db.recentchatDao().getUnhiddenChat();
            else
                return db.recentchatDao().getAll();
        else
            return db.recentchatDao().getAll();
    }

    /**
     * Applies the same HIDE_STAR_CONTACT rule as getAllRecentChat and returns the same lists.
     */
    public static List<Recentchat> getForwardRecentChat(AppDatabase db) {
        if (PreferenceProvider.contains("HIDE_STAR_CONTACT"))
            if (PreferenceProvider.get("HIDE_STAR_CONTACT").equals("1"))
                return db.recentchatDao().getUnhiddenChat();
            else
                return db.recentchatDao().getAll();
        else
            return db.recentchatDao().getAll();
    }

    /**
     * Empties seven tables: buddies, call logs, single messages, recent chats, recent groups,
     * group messages and group members; the Users table written by populateWithTestData is left
     * alone.
     */
    public static void truncateTables(AppDatabase db) {

        Logger.error("In truncateeeeeeeeeeeeeeeeeeeeee");

        db.buddyDao().truncateTable();
        db.callLogsDatabaseDao().truncateTable();
        db.singlemessageDao().truncateTable();
        db.recentchatDao().truncateTable();
        db.recentGroupsDao().truncateTable();
        db.groupMessagesDao().truncateTable();
        db.groupMembersTableDao().truncateTable();


    }


    public static List<Singlemessage> getBuddyMessages(AppDatabase db, String fromId, String toId) {

        List<Singlemessage> userList = db.singlemessageDao().fetchConversation(fromId, toId);

        return userList;
    }

    public static List<GroupMessages> getGroupMessages(AppDatabase db, String grpId) {

        List<GroupMessages> userList = db.groupMessagesDao().getAllGroupMessage(grpId);

        return userList;
    }

    /**
     * Returns Room LiveData, which re-emits whenever the underlying singlemessage table changes,
     * so observers get new messages without re-querying.
     */
    public static LiveData<List<Singlemessage>> getLiveBuddyMessages(AppDatabase db, String fromId, String toId) {

        LiveData<List<Singlemessage>> userList = db.singlemessageDao().fetchLiveMessage(fromId, toId);

        return userList;
    }

    public static void getBuddyUnreadMessages(AppDatabase db, String buddyId) {

        // A setting of "0" turns read receipts off entirely: nothing is sent and no local row is
        // stamped.
        if (PreferenceProvider.get("READ_RECEIPT_SETTING").equals("0"))
            return;

        List<Singlemessage> msgslist = db.singlemessageDao().fetchUnreadMessages(buddyId);

        if (msgslist.size() > 0) {

            // One timestamp is taken before the loops, so every message marked read in this call
            // gets the same read time.
            long currTimestamp = FirebaseUpdaterHelper.getCurrentTimestamp();

            // Read flag 3 is pushed for each unread message by its remote id, whether or not the
            // device is connected.
            for (int i = 0; msgslist.size() > i; i++) {
                FirebaseUpdaterHelper.updateMessageReadFlags(buddyId, 3, msgslist.get(i).getRemoteMId());
            }

            // Local rows get the read timestamp only when CommonUtils reports a connection;
            // otherwise they are left as they were.
            if (CommonUtils.isConnected())
                for (int i = 0; msgslist.size() > i; i++) {
                    Singlemessage upMessage = msgslist.get(i);
                    upMessage.setReadTimestamp(currTimestamp);
                    // Goes through updateSingleMessage, which also logs the DAO's result for each
                    // row.
                    DatabaseInitializer.updateSingleMessage(db, upMessage);
                }

        }
    }

    public static void addNewLocalMessage(AppDatabase db, Singlemessage singlemessage) {
        db.singlemessageDao().insertAll(singlemessage);
    }

    public static void addNewLocalGroupMessage(AppDatabase db, GroupMessages groupMessages) {
        db.groupMessagesDao().insertAll(groupMessages);
    }

    public static void addNewBudddy(AppDatabase db, Buddy buddy) {

        // An existing buddy with the same id makes this a no-op, so a stored row is never
        // overwritten here; changes go through updateBudddy.
        if (getBuddyDetailsFromID(db, buddy.getBuddyId()) != null)
            return;

        try {
            // Each block list is a JSON object stored as a string in preferences and only its keys
            // are checked; a missing or empty preference counts as an empty list.
            JSONObject cancelObjet = new JSONObject();
            if (PreferenceProvider.contains("BLOCKED_BY_ME") && !TextUtils.isEmpty(PreferenceProvider.get("BLOCKED_BY_ME")))
                cancelObjet = new JSONObject(PreferenceProvider.get("BLOCKED_BY_ME"));

            JSONObject cancelObjet2 = new JSONObject();
            if (PreferenceProvider.contains("MY_BLOCKED_BY_OTHERS") && !TextUtils.isEmpty(PreferenceProvider.get("MY_BLOCKED_BY_OTHERS")))
                cancelObjet2 = new JSONObject(PreferenceProvider.get("MY_BLOCKED_BY_OTHERS"));

            // Status codes: 3 when the id is a key in both lists, 1 only in BLOCKED_BY_ME, 2 only
            // in MY_BLOCKED_BY_OTHERS, 0 in neither. Example: lists {"b7":...} and {} for buddy b7
            // give 1.
            if (cancelObjet.has(buddy.buddyId) && cancelObjet2.has(buddy.buddyId)) {
                buddy.setBlocked_status(3);

            } else if (cancelObjet.has(buddy.buddyId)) {
                buddy.setBlocked_status(1);

            } else if (cancelObjet2.has(buddy.buddyId)) {
                buddy.setBlocked_status(2);
            } else {
                buddy.setBlocked_status(0);
            }


        } catch (
                JSONException e) {
            // Malformed JSON in either preference lands here before any status is set, so the
            // buddy keeps the status it arrived with and the insert below still runs.
            e.printStackTrace();
        }

        db.buddyDao().insertAll(buddy);
    }

    public static void addNewRecentChat(AppDatabase db, Recentchat recentchat) {
        try {
            // Any exception from the insert is caught and printed, so the caller carries on
            // without knowing whether the row was stored.
            db.recentchatDao().insertAll(recentchat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void updateBudddy(AppDatabase db, Buddy buddy) {
        try {

            JSONObject cancelObjet = new JSONObject();
            if (PreferenceProvider.contains("BLOCKED_BY_ME") && !TextUtils.isEmpty(PreferenceProvider.get("BLOCKED_BY_ME")))
                cancelObjet = new JSONObject(PreferenceProvider.get("BLOCKED_BY_ME"));

            JSONObject cancelObjet2 = new JSONObject();
            if (PreferenceProvider.contains("MY_BLOCKED_BY_OTHERS") && !TextUtils.isEmpty(PreferenceProvider.get("MY_BLOCKED_BY_OTHERS")))
                cancelObjet2 = new JSONObject(PreferenceProvider.get("MY_BLOCKED_BY_OTHERS"));


            // Same status codes as addNewBudddy, but when the buddy appears in
            // MY_BLOCKED_BY_OTHERS (codes 2 and 3) its dp is also cleared to an empty string
            // before the update.
            if (cancelObjet.has(buddy.buddyId) && cancelObjet2.has(buddy.buddyId)) {
                buddy.setBlocked_status(3);
                buddy.setDp("");

            } else if (cancelObjet.has(buddy.buddyId)) {
                buddy.setBlocked_status(1);
            } else if (cancelObjet2.has(buddy.buddyId)) {
                buddy.setDp("");
                buddy.setBlocked_status(2);
            } else {
                buddy.setBlocked_status(0);
            }


        } catch (
                JSONException e) {
            // On malformed JSON neither status nor dp is changed, yet updateDetails still writes
            // the buddy as passed in.
            e.printStackTrace();
        }

        db.buddyDao().updateDetails(buddy);
    }

    public static void updateRecentChat(AppDatabase db, Recentchat recentchat) {
        db.recentchatDao().updateDetails(recentchat);
    }

    public static List<Buddy> getAllBuddies(AppDatabase db) {
        // HIDE_STAR_CONTACT equal to "1" returns fetchUnhideBuddies; a missing key or any other
        // value returns every buddy.
        if (PreferenceProvider.contains("HIDE_STAR_CONTACT"))
            if (PreferenceProvider.get("HIDE_STAR_CONTACT").equals("1"))
                return db.buddyDao().fetchUnhideBuddies();
            else
                return db.buddyDao().fetchAllBuddies();
        else
            return db.buddyDao().fetchAllBuddies();

    }

    /**
     * addNewBudddy relies on this returning null for an unknown id to decide that an insert is
     * needed.
     */
    public static Buddy getBuddyDetailsFromID(AppDatabase db, String buddyId) {
        return db.buddyDao().fetchBuddyDetails(buddyId);
    }

    public static Recentchat getRecentChatDetailsFromBuddyID(AppDatabase db, String buddyId) {
        return db.recentchatDao().fetchChatDetails(buddyId);
    }

    public static List<Singlemessage> getMessageFromRemoteId(AppDatabase db, String remoteId) {
        return db.singlemessageDao().getMessageFromRemoteId(remoteId);
    }


    public static long getLastestTimestamp(AppDatabase db) {
        return db.singlemessageDao().fetchLastestTimestamp();
    }

    public static Singlemessage getLastestMessage(AppDatabase db) {
        return db.singlemessageDao().fetchLastestMessage();
    }

    public static List<Singlemessage> getReplyMessage(AppDatabase db, String remoteId) {
        return db.singlemessageDao().fetchReplyMessage(remoteId);
    }

    public static void deleteMessage(AppDatabase db, Singlemessage msg) {
        db.singlemessageDao().delete(msg);
    }

    public static List<Singlemessage> getLiveMapMessages(AppDatabase db) {
        return db.singlemessageDao().fetchLiveMapMessages();
    }

    public static List<GroupMessages> getLiveMapMessagesGroup(AppDatabase db) {
        return db.groupMessagesDao().fetchLiveMapMessages();
    }

    /**
     * Works from the message id alone, whereas deleteMessage needs the full entity.
     */
    public static void softdeleteMessage(AppDatabase db, String messageId) {
        db.singlemessageDao().softdeleteMessage(messageId);
    }

    public static void deleteGroupMessage(AppDatabase db, GroupMessages msg) {
        db.groupMessagesDao().delete(msg);
    }

    public static void softdeleteGroupMessage(AppDatabase db, String messageId) {
        db.groupMessagesDao().softdeleteMessage(messageId);
    }

    public static List<Singlemessage> getReplyMessageLeft(AppDatabase db, String remoteId) {
        return db.singlemessageDao().fetchReplyMessageLeft(remoteId);
    }

    /**
     * Counts the rows returned by fetchUnreadChatsCount: null or empty both give 0, otherwise the
     * list size, e.g. three unread chats give 3.
     */
    public static int getUnreadChatsCount(AppDatabase db) {

        List<Recentchat> chatslist = db.recentchatDao().fetchUnreadChatsCount();

        if (null == chatslist){
            return 0;
        }

        if (chatslist.size() > 0){
            return chatslist.size();
        }
            return 0;
    }

    /**
     * Same counting as getUnreadChatsCount, over RecentGroups rows.
     */
    public static int getUnreadGroupChatsCount(AppDatabase db) {

        List<RecentGroups> groupChatslist = db.recentGroupsDao().fetchUnreadChatsCount();

        if (null == groupChatslist){
            return 0;
        }

        if (groupChatslist.size() > 0)
            return groupChatslist.size();
        else
            return 0;
    }

    public static void deleteChat(AppDatabase db, Recentchat chat) {
        db.recentchatDao().delete(chat);
    }

    public static void deleteConversation(AppDatabase db, String senderId, String receiverId) {
        db.singlemessageDao().deleteConversation(senderId, receiverId);
    }

    public static Singlemessage getMessageFromMessageid(AppDatabase db, String messageId) {
        return db.singlemessageDao().fetchMessageFromMessageid(messageId);
    }

    public static void updateSingleMessage(AppDatabase db, Singlemessage upMessage) {
        int succ = db.singlemessageDao().updateMessage(upMessage);
        Logger.error("update database singlemessage " + succ + " " + upMessage.getRemoteMId());
    }

    public static void updateGroupMessage(AppDatabase db, GroupMessages upMessage) {
        Logger.error("update groupMessages database " + upMessage.getRemoteMId());
        db.groupMessagesDao().updateMessage(upMessage);
    }

    public static void updateGroupFailedMedia(AppDatabase db) {
        db.groupMessagesDao().updateGroupFailedMedia();
    }

    public static void updateSingleFailedMedia(AppDatabase db) {
        db.singlemessageDao().updateSingleFailedMedia();
    }


    public static RecentGroups getGroupDetailsById(AppDatabase db, String id) {
        return db.recentGroupsDao().fetchGroupDetailsById(id);
    }

    public static void addNewGroup(AppDatabase db, RecentGroups recentGroups) {

        db.recentGroupsDao().addNewGroup(recentGroups);
    }

    public static void updateGroupDetails(AppDatabase db, RecentGroups recentGroups) {
        db.recentGroupsDao().updateGroupDetails(recentGroups);
    }

    public static List<RecentGroups> getAllRecentGroups(AppDatabase db) {
        return db.recentGroupsDao().getAll();
    }

    public static List<RecentGroups> getForwardMessageGroups(AppDatabase db) {
        return db.recentGroupsDao().getListforMessage();
    }

    public static List<GroupMessages> getReplyGroupMessageLeft(AppDatabase db, String groupId) {
        return db.groupMessagesDao().fetchReplyMessageLeft(groupId);
    }

    public static GroupMessages getGroupMessagesbyRemoteId(AppDatabase db, String remoteId) {
        return db.groupMessagesDao().fetchMessageByRemoteId(remoteId);
    }

    public static void addGroupMember(AppDatabase db, GroupMembersTable groupMembersTable) {
        db.groupMembersTableDao().addMember(groupMembersTable);
    }

    public static String getBuddyDp(AppDatabase db, String id) {
        return db.buddyDao().fetchBuddyDp(id);
    }

    public static List<Buddy> getDeletedContactList(AppDatabase db, List<String> list) {
        return db.buddyDao().getDeletedContact(list);
    }

    public static void updateMember(AppDatabase db, GroupMembersTable groupMembersTable) {
        db.groupMembersTableDao().updateMember(groupMembersTable);
    }

    public static List<GroupMembersTable> getMembersDetailsByGroupId(AppDatabase db, String groupID) {
        return db.groupMembersTableDao().fetchMembersDetailsByGroupId(groupID);
    }

    /**
     * Deletes by the group and buddy id pair, so the same buddy's rows in other groups stay.
     */
    public static void deleteMember(AppDatabase db, String groupId, String buddyId) {
        db.groupMembersTableDao().deleteMemberDetails(groupId, buddyId);
    }

    public static GroupMembersTable getMembersDetailsById(AppDatabase db, String groupId, String buddyId) {
        return db.groupMembersTableDao().fetchMembersDetailsById(groupId, buddyId);
    }

    /**
     * Looks up by buddy id only, so for a buddy in several groups a single row from one of them
     * comes back.
     */
    public static GroupMembersTable getMemberDetails(AppDatabase db, String buddyId) {
        return db.groupMembersTableDao().fetchMembersDetails(buddyId);
    }

    public static void deleteGroupMemberDetails(AppDatabase db, GroupMembersTable membersTable) {
        db.groupMembersTableDao().delete(membersTable);
    }

    public static void addCallLog(AppDatabase db, CallLogsDatabase callLogsDatabase) {
        // Call logs are de-duplicated by messageid: when a row for that id already exists the new
        // entry is dropped, not merged; changes go through updateCallLog.
        if (getCallLogByMsgId(db, callLogsDatabase.messageid) == null)
            db.callLogsDatabaseDao().insertAll(callLogsDatabase);
    }

    public static void updateCallLog(AppDatabase db, CallLogsDatabase callLogsDatabase) {
        db.callLogsDatabaseDao().updateLogs(callLogsDatabase);
    }

    public static List<CallLogsDatabase> getCallLog(AppDatabase db) {
        return db.callLogsDatabaseDao().getAll();
    }

    public static CallLogsDatabase getCallLogByMsgId(AppDatabase db, String messageId) {
        return db.callLogsDatabaseDao().fetchCallLogByid(messageId);
    }


    public static void deleteGroup(AppDatabase db, RecentGroups chat) {
        db.recentGroupsDao().delete(chat);
    }


    public static void deleteAllGroupMessages(AppDatabase db, String groupId) {
        db.groupMessagesDao().deleteAllGroupMessages(groupId);
    }

    public static List<Buddy> getHiddenBuddies(AppDatabase db) {
        return db.buddyDao().fetchhideBuddies();
    }



    /**
     * Async task used to run populateWithTestData on a background thread
     */
    private static class PopulateDbAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Database handle captured when the task is created and used only from doInBackground.
         */
        private final AppDatabase mDb;

        PopulateDbAsync(AppDatabase db) {
            mDb = db;
        }

        @Override
        protected Void doInBackground(final Void... params) {

            populateWithTestData(mDb);
            // Void result, as nothing runs when the task completes.
            return null;
        }
    }

}
