/*
 * Room DAO for groupmemberstable, where rows are addressed by group_id and buddy_id; deletes go by
 * entity key or by a group and buddy pair, and reads return a group's members, one membership, or
 * a buddy's row regardless of group.
 */
package com.example.care24.bridge.Database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface GroupMembersTableDao {

    @Insert
    void addMember(GroupMembersTable... members);

    @Update
    void updateMember(GroupMembersTable... members);

    @Query("DELETE FROM groupmemberstable")
    void truncateTable();

    @Query("SELECT * FROM groupmemberstable where group_id =:groupId")
    List<GroupMembersTable> fetchMembersDetailsByGroupId(String groupId);

    @Query("DELETE FROM groupmemberstable where group_id =:groupId AND buddy_id =:memberId")
    void deleteMemberDetails(String groupId, String memberId);

    /**
     * Takes the buddy id first, then the group id.
     */
    @Query("SELECT * FROM groupmemberstable where buddy_id =:memberId AND group_id =:groupId")
    GroupMembersTable fetchMembersDetailsById(String memberId, String groupId);
    /**
     * Without a group filter, Room returns the first matching row when the buddy belongs to
     * several groups.
     */
    @Query("SELECT * FROM groupmemberstable where buddy_id =:memberId")

    GroupMembersTable fetchMembersDetails(String memberId);

    @Delete
    void delete(GroupMembersTable membersTable);


}
