/*
 * Room DAO for the users table: read every row, or insert rows.
 */
package com.example.care24.bridge.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface UserDao {

    @Query("SELECT * FROM users")
    List<Users> getAll();

    @Insert
    void insertAll(Users... users);
}
