package com.example.care24.bridge.Database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface RecentGroupsDao {

    @Query("SELECT * FROM recentgroups ORDER BY lastmsg_timestamp DESC")
    List<RecentGroups> getAll();

    @Query("SELECT * FROM recentgroups where unread_msg > 0")
    List<RecentGroups> fetchUnreadChatsCount();

    @Query("SELECT * FROM recentgroups where group_id =:groupId")
    RecentGroups fetchGroupDetailsById(String  groupId);


    @Insert
    void addNewGroup(RecentGroups... userDB);


    @Update
    void updateGroupDetails(RecentGroups... recentGroups);

    @Delete
    void delete(RecentGroups user);

    @Query("SELECT * FROM recentgroups where is_left == 0 ORDER BY lastmsg_timestamp DESC")
    List<RecentGroups> getListforMessage();

    @Query("DELETE FROM recentgroups")
    void truncateTable();

}
