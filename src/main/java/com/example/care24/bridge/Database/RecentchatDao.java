/*
 * Declares the queries on the recentchat table. The list reads put pinned chats first and the
 * newest last message next, and the writes take whole Recentchat objects matched by localId.
 */
package com.example.care24.bridge.Database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface RecentchatDao {
    @Query("SELECT * FROM recentchat ORDER BY is_pinned DESC,lastmsg_timestamp DESC")
    List<Recentchat> getAll();

    /**
     * The left join keeps chats with no buddy row, but their is_starred is NULL, and NULL != 1 is
     * not true, so those chats are dropped along with starred ones.
     */
    @Query("select recentchat.* from recentchat "+
    "left join buddy on recentchat.buddy_id = buddy.buddy_id where buddy.is_starred !=1 ORDER BY is_pinned DESC,lastmsg_timestamp DESC")
    List<Recentchat> getUnhiddenChat();

    @Insert
    void insertAll(Recentchat... recents);

    @Delete
    void delete(Recentchat recents);

    @Query("SELECT * FROM recentchat where buddy_id =:buddyId")
    Recentchat fetchChatDetails(String buddyId);

    @Update
    void updateDetails(Recentchat... recents);

    @Query("DELETE FROM recentchat")
    void truncateTable();

    @Query("SELECT * FROM recentchat where unread_msg > 0")
    List<Recentchat> fetchUnreadChatsCount();
}
