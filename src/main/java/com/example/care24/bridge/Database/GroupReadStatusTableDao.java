/*
 * Declares an empty Room DAO interface with no query, insert, update or delete methods.
 */
package com.example.care24.bridge.Database;

import androidx.room.Dao;

@Dao
public interface GroupReadStatusTableDao {

}
