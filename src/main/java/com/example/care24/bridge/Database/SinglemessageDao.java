/*
 * Room DAO over the singlemessage table, which keys one-to-one messages locally by localId and
 * remotely by remote_mid. The conversation queries match a pair of users in either direction, so
 * the two ids in swapped order select the same rows. Ordering by localId gives insertion order.
 * Every method except fetchLiveMessage returns its result directly, so the caller's thread waits
 * on the database.
 */
package com.example.care24.bridge.Database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Room DAO for one-to-one messages. sent_status 100 marks a soft-deleted message.
 */
@Dao
public interface SinglemessageDao {

    @Query("SELECT * FROM singlemessage")
    List<Singlemessage> getAll();

    @Insert
    void insertAll(Singlemessage... singlemessages);

    @Delete
    void delete(Singlemessage singlemessage);

    /**
     * Returns the number of rows Room updated, each matched by its primary key.
     */
    @Update
    int updateMessage(Singlemessage... singlemessages);

    @Query("DELETE FROM singlemessage where (from_id  =:from_id AND to_id =:to_id) OR (from_id  =:to_id AND to_id=:from_id)")
    void deleteConversation(String from_id, String to_id);

    /**
     * Moves every row with sent_status 1 to 2, across all conversations at once.
     */
    @Query("UPDATE singlemessage SET sent_status = 2 where sent_status = 1")
    void updateSingleFailedMedia();

    @Query("UPDATE singlemessage SET sent_status = 100 where remote_mid =:remote_mid ")
    void softdeleteMessage(String remote_mid);

    @Query("DELETE FROM singlemessage")
    void truncateTable();

    /**
     * Unlike fetchLiveMessage, this leaves out the soft-deleted rows.
     */
    @Query("SELECT * FROM singlemessage where ((from_id  =:from_id AND to_id =:to_id) OR (from_id  =:to_id AND to_id=:from_id)) AND sent_status != 100  ORDER BY localId ASC")
    List<Singlemessage> fetchConversation(String from_id, String to_id);

    @Query("SELECT * FROM singlemessage where remote_mid =:remoteMid")
    List<Singlemessage> getMessageFromRemoteId(String remoteMid);

    /**
     * Highest sent_timestamp over the whole table, not over one conversation.
     */
    @Query("SELECT MAX(sent_timestamp)  FROM singlemessage")
    long fetchLastestTimestamp();

    /**
     * Same selection as getMessageFromRemoteId and fetchReplyMessageLeft: every row whose
     * remote_mid matches, returned as a list.
     */
    @Query("SELECT * FROM singlemessage where remote_mid =:remoteMid")
    List<Singlemessage> fetchReplyMessage(String remoteMid);

    @Query("SELECT * FROM singlemessage where remote_mid =:remoteMid")
    List<Singlemessage> fetchReplyMessageLeft(String remoteMid);

    /**
     * LIMIT 1 gives a single row, or null when nothing matches.
     */
    @Query("SELECT * FROM singlemessage where remote_mid =:messageId LIMIT 1")
    Singlemessage fetchMessageFromMessageid(String messageId);

    /**
     * Newest by sent_timestamp rather than by insertion order.
     */
    @Query("SELECT * FROM singlemessage ORDER BY sent_timestamp DESC LIMIT 1")
    Singlemessage fetchLastestMessage();

    /**
     * Unread means read_timestamp 0. Only from_id is matched, so unread messages from that sender
     * come back whoever they were sent to.
     */
    @Query("SELECT * FROM singlemessage where read_timestamp == 0 AND from_id  =:fromId ORDER BY localId ASC")
    List<Singlemessage> fetchUnreadMessages(String fromId);

    /**
     * The LiveData re-runs the query whenever singlemessage changes, and it includes soft-deleted
     * rows.
     */
    @Query("SELECT * FROM singlemessage where (from_id  =:from_id AND to_id =:to_id) OR (from_id  =:to_id AND to_id=:from_id) ORDER BY localId ASC")
    LiveData<List<Singlemessage>> fetchLiveMessage(String from_id, String to_id);

    /**
     * Rows of message type 8, which CommonUtils labels LIVE LOCATION; its expiry check scans
     * these.
     */
    @Query("SELECT * FROM singlemessage where message_type = 8")
    List<Singlemessage> fetchLiveMapMessages();
}
