/*
 * Declares the call-log operations: list all rows newest first, look up one row by message id,
 * insert, update by primary key, and delete every row.
 */
package com.example.care24.bridge.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface CallLogsDatabaseDao {
    @Query("SELECT * FROM calllogs ORDER BY timestamp DESC")
    List<CallLogsDatabase> getAll();

    @Query("SELECT * FROM calllogs WHERE messageid =:messageRemoteId")
    CallLogsDatabase fetchCallLogByid(String messageRemoteId);

    @Insert
    void insertAll(CallLogsDatabase... logs);

    @Update
    void updateLogs(CallLogsDatabase... requestUsers);

    @Query("DELETE FROM calllogs")
    void truncateTable();

}
