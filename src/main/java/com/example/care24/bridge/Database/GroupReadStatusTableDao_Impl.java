/*
 * Implements the empty DAO interface by only keeping the RoomDatabase it is given; it runs no
 * statements.
 */
package com.example.care24.bridge.Database;

import androidx.room.RoomDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GroupReadStatusTableDao_Impl implements GroupReadStatusTableDao {
  private final RoomDatabase __db;

  public GroupReadStatusTableDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
