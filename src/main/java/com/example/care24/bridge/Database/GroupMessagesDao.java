/*
 * Declares the Room operations on groupmessage: insert, update and delete by entity, lookups by
 * group, remote id and type, and status changes. A sent_status of 100 serves as the soft-delete
 * mark, since softdeleteMessage sets it and getAllGroupMessage leaves those rows out.
 */
package com.example.care24.bridge.Database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface GroupMessagesDao {

    /**
     * Plain Insert aborts on conflict, so a duplicate remote_mid makes the whole call throw.
     */
    @Insert
    void insertAll(GroupMessages... groupMessages);

    @Update
    void updateMessage(GroupMessages... groupMessages);

    @Delete
    void delete(GroupMessages user);

    @Query("SELECT * FROM groupmessage where group_id =:groupId AND sent_status != 100")
    List<GroupMessages> getAllGroupMessage(String groupId);

    @Query("SELECT * FROM groupmessage where remote_mid =:messageRemoteId")
    GroupMessages fetchMessageByRemoteId(String messageRemoteId);

    @Query("SELECT * FROM groupmessage where message_type = 8")
    List<GroupMessages> fetchLiveMapMessages();

    @Query("DELETE FROM groupmessage where group_id =:groupId")
    void deleteAllGroupMessages(String groupId);

    /**
     * remote_mid is unique, so this list holds at most one message.
     */
    @Query("SELECT * FROM groupmessage where remote_mid =:reply_to_id")
    List<GroupMessages> fetchReplyMessageLeft(String reply_to_id);

    @Query("UPDATE groupmessage SET sent_status = 100 where remote_mid =:messageID ")
    void softdeleteMessage(String messageID);

    @Query("UPDATE groupmessage SET sent_status = 2 where sent_status = 1")
    void updateGroupFailedMedia();

    @Query("DELETE FROM groupmessage")
    void truncateTable();
}
