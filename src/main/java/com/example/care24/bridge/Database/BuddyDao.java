/*
 * Declares the Room queries on the buddy table that BuddyDao_Impl carries out. These are list
 * reads filtered by is_register and is_starred, single-row lookups by buddy_id, a batch insert, a
 * batch update, and a delete of every row.
 */
package com.example.care24.bridge.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface BuddyDao {


    @Query("SELECT * FROM buddy where is_register ==1")
    List<Buddy> fetchAllBuddies();

    @Query("SELECT * FROM buddy where is_register ==1 AND is_starred !=1")
    List<Buddy> fetchUnhideBuddies();

    @Query("SELECT * FROM buddy where buddy_id =:buddyId")
    Buddy fetchBuddyDetails(String buddyId);

    @Query("SELECT dp FROM buddy where buddy_id =:buddyId")
    String fetchBuddyDp(String buddyId);

    /**
     * return the registered contacts whose ids are not in the given list
     * @param buddylist buddy ids list
     * @return buddy column list
     */

    @Query("SELECT * FROM buddy where buddy_id NOT IN (:buddylist) AND is_register ==1")
    List<Buddy> getDeletedContact(List<String> buddylist);

    /**
     * Takes any number of rows at once. The implementation inserts them in one transaction, so a
     * single duplicate buddy_id keeps the whole batch out.
     */
    @Insert
    void insertAll(Buddy... studentList);

    @Update
    void updateDetails(Buddy... student);

    @Query("SELECT * FROM buddy where is_starred ==1")
    List<Buddy> fetchhideBuddies();

    @Query("DELETE FROM buddy")
    void truncateTable();


}
