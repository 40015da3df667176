/*
 * Reads and writes rows of the recentgroups table as RecentGroups objects through one
 * RoomDatabase. The constructor builds four reusable statement helpers: insert, delete by localId,
 * full-row update by localId, and delete-all. Each write method runs its helper inside a
 * transaction that commits only if the statement finishes without throwing. Each of the four read
 * methods runs a SELECT, looks up the sixteen column indexes by name and copies every row into a
 * new RecentGroups. Each read then closes the cursor and releases the query in a finally block.
 * Insert and update bind the same sixteen columns in the same order, so a schema change must be
 * made in both.
 */
package com.example.care24.bridge.Database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method works through __db, and the helpers built in the constructor hold SQL tied to that
 * database, so one instance serves exactly one database.
 */
@SuppressWarnings("unchecked")
public final class RecentGroupsDao_Impl implements RecentGroupsDao {
  /**
   * Database that runs every helper and query here, and that supplies the transaction calls
   * wrapped around each write method.
   */
  private final RoomDatabase __db;

  /**
   * Inserts whole RecentGroups rows, binding sixteen values per entity in the column order of its
   * SQL.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRecentGroups;

  /**
   * Deletes rows matched on localId alone.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecentGroups;

  /**
   * Overwrites every column of the row whose localId equals the entity's localId.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRecentGroups;

  /**
   * Statement that empties the table; truncateTable acquires it and releases it each call so the
   * compiled statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfTruncateTable;

  public RecentGroupsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentGroups = new EntityInsertionAdapter<RecentGroups>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a localId of 0 into NULL, so an entity whose key was never set is not
        // stored with key 0; a nonzero localId is written as given. OR ABORT makes a constraint
        // violation throw and undo this statement instead of skipping or replacing the row.
        return "INSERT OR ABORT INTO `recentgroups`(`localId`,`group_id`,`name`,`dp`,`last_msg_id`,`lastmsg_timestamp`,`last_msg`,`m_type`,`unread_msg`,`read_status`,`current_role`,`is_self`,`last_readmsg_timestamp`,`is_pinned`,`is_left`,`is_mute`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentGroups value) {
        // Bind positions start at 1 and must match each column's position in the list above;
        // adding a column means changing the SQL and every index after it.
        stmt.bindLong(1, value.getLocalId());
        // Nullable strings go through bindNull when null rather than passing null to bindString;
        // the same pattern repeats for name, dp, last_msg_id and last_msg.
        if (value.getGroupId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupId());
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.dp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.dp);
        }
        if (value.getLastGroupMsgID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastGroupMsgID());
        }
        // Primitive fields have no null case and are bound directly; int values widen to long for
        // bindLong.
        stmt.bindLong(6, value.getLastmsg_timestamp());
        if (value.getLastMsg() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastMsg());
        }
        stmt.bindLong(8, value.getM_type());
        stmt.bindLong(9, value.getUnread_msg());
        stmt.bindLong(10, value.getRead_status());
        stmt.bindLong(11, value.getCurrent_role());
        stmt.bindLong(12, value.getIs_self());
        stmt.bindLong(13, value.getLast_readmsg_timestamp());
        stmt.bindLong(14, value.getIs_pinned());
        stmt.bindLong(15, value.getIs_left());
        stmt.bindLong(16, value.is_mute);
      }
    };
    this.__deletionAdapterOfRecentGroups = new EntityDeletionOrUpdateAdapter<RecentGroups>(__db) {
      @Override
      public String createQuery() {
        // Only localId is used: a stored row is deleted even if its other columns differ from the
        // entity, and a localId with no row deletes nothing and raises no error.
        return "DELETE FROM `recentgroups` WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentGroups value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__updateAdapterOfRecentGroups = new EntityDeletionOrUpdateAdapter<RecentGroups>(__db) {
      @Override
      public String createQuery() {
        // Seventeen placeholders: positions 1 to 16 set every column and position 17 selects the
        // row. OR ABORT makes a constraint violation throw rather than leave the row half-changed.
        return "UPDATE OR ABORT `recentgroups` SET `localId` = ?,`group_id` = ?,`name` = ?,`dp` = ?,`last_msg_id` = ?,`lastmsg_timestamp` = ?,`last_msg` = ?,`m_type` = ?,`unread_msg` = ?,`read_status` = ?,`current_role` = ?,`is_self` = ?,`last_readmsg_timestamp` = ?,`is_pinned` = ?,`is_left` = ?,`is_mute` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentGroups value) {
        stmt.bindLong(1, value.getLocalId());
        if (value.getGroupId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupId());
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.dp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.dp);
        }
        if (value.getLastGroupMsgID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastGroupMsgID());
        }
        stmt.bindLong(6, value.getLastmsg_timestamp());
        if (value.getLastMsg() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastMsg());
        }
        stmt.bindLong(8, value.getM_type());
        stmt.bindLong(9, value.getUnread_msg());
        stmt.bindLong(10, value.getRead_status());
        stmt.bindLong(11, value.getCurrent_role());
        stmt.bindLong(12, value.getIs_self());
        stmt.bindLong(13, value.getLast_readmsg_timestamp());
        stmt.bindLong(14, value.getIs_pinned());
        stmt.bindLong(15, value.getIs_left());
        stmt.bindLong(16, value.is_mute);
        // Position 17 repeats the localId bound at position 1, so the key never changes. For
        // localId 5 the statement becomes SET localId = 5, ... WHERE localId = 5. This update
        // cannot move a row to a new key.
        stmt.bindLong(17, value.getLocalId());
      }
    };
    this.__preparedStmtOfTruncateTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed, while the table and its schema stay.
        final String _query = "DELETE FROM recentgroups";
        return _query;
      }
    };
  }

  @Override
  public void addNewGroup(RecentGroups... recentGroups) {
    // All varargs are inserted in one transaction. If any entity fails the OR ABORT insert, the
    // exception skips setTransactionSuccessful, and endTransaction rolls back the rows already
    // inserted in this call. Example: for groups A, B and C where B breaks a constraint, none of
    // the three is stored and the exception reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentGroups.insert(recentGroups);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path; without it a failed insert would leave the transaction open on the
      // connection.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(RecentGroups recentGroups) {
    __db.beginTransaction();
    try {
      // Deletes the one entity's row inside its own transaction; a missing row is not an error.
      __deletionAdapterOfRecentGroups.handle(recentGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateGroupDetails(RecentGroups... recentGroups) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per entity, all in this one transaction. An entity
      // whose localId matches no row changes nothing and adds no row. A constraint failure on any
      // entity rolls back the updates already made in this call.
      __updateAdapterOfRecentGroups.handleMultiple(recentGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void truncateTable() {
    // The statement is acquired before the transaction starts and released in the finally, so it
    // is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfTruncateTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Without this release the shared statement stays marked as in use, and later calls would
      // build a new statement each time instead of reusing it.
      __preparedStmtOfTruncateTable.release(_stmt);
    }
  }

  @Override
  public RecentGroups fetchGroupDetailsById(String id) {
    final String _sql = "SELECT * FROM recentgroups where group_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and group_id = NULL is never true in SQL, so a null id always yields
    // null, even if some rows have a NULL group_id.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The finally below closes the cursor and returns the query to its pool on every path,
    // including when a column lookup throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name because SELECT * fixes no column order in code;
      // getColumnIndexOrThrow throws if the table lacks one of these columns.
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfLastGroupMsgID = _cursor.getColumnIndexOrThrow("last_msg_id");
      final int _cursorIndexOfLastmsgTimestamp = _cursor.getColumnIndexOrThrow("lastmsg_timestamp");
      final int _cursorIndexOfLastMsg = _cursor.getColumnIndexOrThrow("last_msg");
      final int _cursorIndexOfMType = _cursor.getColumnIndexOrThrow("m_type");
      final int _cursorIndexOfUnreadMsg = _cursor.getColumnIndexOrThrow("unread_msg");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("read_status");
      final int _cursorIndexOfCurrentRole = _cursor.getColumnIndexOrThrow("current_role");
      final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("is_self");
      final int _cursorIndexOfLastReadmsgTimestamp = _cursor.getColumnIndexOrThrow("last_readmsg_timestamp");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("is_pinned");
      final int _cursorIndexOfIsLeft = _cursor.getColumnIndexOrThrow("is_left");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      final RecentGroups _result;
      // Only the first row is read. If several rows share a group_id, which one comes first is not
      // fixed, because the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new RecentGroups();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _result.setGroupId(_tmpGroupId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        // name, dp and is_mute are assigned as public fields, the rest through setters; both paths
        // fill the same object.
        _result.name = _tmpName;
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        _result.dp = _tmpDp;
        final String _tmpLastGroupMsgID;
        _tmpLastGroupMsgID = _cursor.getString(_cursorIndexOfLastGroupMsgID);
        _result.setLastGroupMsgID(_tmpLastGroupMsgID);
        final long _tmpLastmsg_timestamp;
        _tmpLastmsg_timestamp = _cursor.getLong(_cursorIndexOfLastmsgTimestamp);
        _result.setLastmsg_timestamp(_tmpLastmsg_timestamp);
        final String _tmpLastMsg;
        _tmpLastMsg = _cursor.getString(_cursorIndexOfLastMsg);
        _result.setLastMsg(_tmpLastMsg);
        final int _tmpM_type;
        _tmpM_type = _cursor.getInt(_cursorIndexOfMType);
        _result.setM_type(_tmpM_type);
        final int _tmpUnread_msg;
        _tmpUnread_msg = _cursor.getInt(_cursorIndexOfUnreadMsg);
        _result.setUnread_msg(_tmpUnread_msg);
        final int _tmpRead_status;
        _tmpRead_status = _cursor.getInt(_cursorIndexOfReadStatus);
        _result.setRead_status(_tmpRead_status);
        final int _tmpCurrent_role;
        _tmpCurrent_role = _cursor.getInt(_cursorIndexOfCurrentRole);
        _result.setCurrent_role(_tmpCurrent_role);
        final int _tmpIs_self;
        _tmpIs_self = _cursor.getInt(_cursorIndexOfIsSelf);
        _result.setIs_self(_tmpIs_self);
        final long _tmpLast_readmsg_timestamp;
        _tmpLast_readmsg_timestamp = _cursor.getLong(_cursorIndexOfLastReadmsgTimestamp);
        _result.setLast_readmsg_timestamp(_tmpLast_readmsg_timestamp);
        final int _tmpIs_pinned;
        _tmpIs_pinned = _cursor.getInt(_cursorIndexOfIsPinned);
        _result.setIs_pinned(_tmpIs_pinned);
        final int _tmpIs_left;
        _tmpIs_left = _cursor.getInt(_cursorIndexOfIsLeft);
        _result.setIs_left(_tmpIs_left);
        final int _tmpIs_mute;
        _tmpIs_mute = _cursor.getInt(_cursorIndexOfIsMute);
        _result.is_mute = _tmpIs_mute;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecentGroups> getAll() {
    // Newest last message first; rows with equal timestamps come back in no defined order.
    final String _sql = "SELECT * FROM recentgroups ORDER BY lastmsg_timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfLastGroupMsgID = _cursor.getColumnIndexOrThrow("last_msg_id");
      final int _cursorIndexOfLastmsgTimestamp = _cursor.getColumnIndexOrThrow("lastmsg_timestamp");
      final int _cursorIndexOfLastMsg = _cursor.getColumnIndexOrThrow("last_msg");
      final int _cursorIndexOfMType = _cursor.getColumnIndexOrThrow("m_type");
      final int _cursorIndexOfUnreadMsg = _cursor.getColumnIndexOrThrow("unread_msg");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("read_status");
      final int _cursorIndexOfCurrentRole = _cursor.getColumnIndexOrThrow("current_role");
      final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("is_self");
      final int _cursorIndexOfLastReadmsgTimestamp = _cursor.getColumnIndexOrThrow("last_readmsg_timestamp");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("is_pinned");
      final int _cursorIndexOfIsLeft = _cursor.getColumnIndexOrThrow("is_left");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      // Capacity comes from the row count. An empty table returns an empty list, never null.
      final List<RecentGroups> _result = new ArrayList<RecentGroups>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // adds one object per row.
      while(_cursor.moveToNext()) {
        final RecentGroups _item;
        _item = new RecentGroups();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        _item.dp = _tmpDp;
        final String _tmpLastGroupMsgID;
        _tmpLastGroupMsgID = _cursor.getString(_cursorIndexOfLastGroupMsgID);
        _item.setLastGroupMsgID(_tmpLastGroupMsgID);
        final long _tmpLastmsg_timestamp;
        _tmpLastmsg_timestamp = _cursor.getLong(_cursorIndexOfLastmsgTimestamp);
        _item.setLastmsg_timestamp(_tmpLastmsg_timestamp);
        final String _tmpLastMsg;
        _tmpLastMsg = _cursor.getString(_cursorIndexOfLastMsg);
        _item.setLastMsg(_tmpLastMsg);
        final int _tmpM_type;
        _tmpM_type = _cursor.getInt(_cursorIndexOfMType);
        _item.setM_type(_tmpM_type);
        final int _tmpUnread_msg;
        _tmpUnread_msg = _cursor.getInt(_cursorIndexOfUnreadMsg);
        _item.setUnread_msg(_tmpUnread_msg);
        final int _tmpRead_status;
        _tmpRead_status = _cursor.getInt(_cursorIndexOfReadStatus);
        _item.setRead_status(_tmpRead_status);
        final int _tmpCurrent_role;
        _tmpCurrent_role = _cursor.getInt(_cursorIndexOfCurrentRole);
        _item.setCurrent_role(_tmpCurrent_role);
        final int _tmpIs_self;
        _tmpIs_self = _cursor.getInt(_cursorIndexOfIsSelf);
        _item.setIs_self(_tmpIs_self);
        final long _tmpLast_readmsg_timestamp;
        _tmpLast_readmsg_timestamp = _cursor.getLong(_cursorIndexOfLastReadmsgTimestamp);
        _item.setLast_readmsg_timestamp(_tmpLast_readmsg_timestamp);
        final int _tmpIs_pinned;
        _tmpIs_pinned = _cursor.getInt(_cursorIndexOfIsPinned);
        _item.setIs_pinned(_tmpIs_pinned);
        final int _tmpIs_left;
        _tmpIs_left = _cursor.getInt(_cursorIndexOfIsLeft);
        _item.setIs_left(_tmpIs_left);
        final int _tmpIs_mute;
        _tmpIs_mute = _cursor.getInt(_cursorIndexOfIsMute);
        _item.is_mute = _tmpIs_mute;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecentGroups> fetchUnreadChatsCount() {
    // Returns the matching rows, not a number; callers count them with size(). With no ORDER BY
    // the order is whatever SQLite yields. Example: rows with unread_msg 0, 3 and 1 give a list of
    // two groups.
    final String _sql = "SELECT * FROM recentgroups where unread_msg > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfLastGroupMsgID = _cursor.getColumnIndexOrThrow("last_msg_id");
      final int _cursorIndexOfLastmsgTimestamp = _cursor.getColumnIndexOrThrow("lastmsg_timestamp");
      final int _cursorIndexOfLastMsg = _cursor.getColumnIndexOrThrow("last_msg");
      final int _cursorIndexOfMType = _cursor.getColumnIndexOrThrow("m_type");
      final int _cursorIndexOfUnreadMsg = _cursor.getColumnIndexOrThrow("unread_msg");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("read_status");
      final int _cursorIndexOfCurrentRole = _cursor.getColumnIndexOrThrow("current_role");
      final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("is_self");
      final int _cursorIndexOfLastReadmsgTimestamp = _cursor.getColumnIndexOrThrow("last_readmsg_timestamp");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("is_pinned");
      final int _cursorIndexOfIsLeft = _cursor.getColumnIndexOrThrow("is_left");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      final List<RecentGroups> _result = new ArrayList<RecentGroups>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentGroups _item;
        _item = new RecentGroups();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        _item.dp = _tmpDp;
        final String _tmpLastGroupMsgID;
        _tmpLastGroupMsgID = _cursor.getString(_cursorIndexOfLastGroupMsgID);
        _item.setLastGroupMsgID(_tmpLastGroupMsgID);
        final long _tmpLastmsg_timestamp;
        _tmpLastmsg_timestamp = _cursor.getLong(_cursorIndexOfLastmsgTimestamp);
        _item.setLastmsg_timestamp(_tmpLastmsg_timestamp);
        final String _tmpLastMsg;
        _tmpLastMsg = _cursor.getString(_cursorIndexOfLastMsg);
        _item.setLastMsg(_tmpLastMsg);
        final int _tmpM_type;
        _tmpM_type = _cursor.getInt(_cursorIndexOfMType);
        _item.setM_type(_tmpM_type);
        final int _tmpUnread_msg;
        _tmpUnread_msg = _cursor.getInt(_cursorIndexOfUnreadMsg);
        _item.setUnread_msg(_tmpUnread_msg);
        final int _tmpRead_status;
        _tmpRead_status = _cursor.getInt(_cursorIndexOfReadStatus);
        _item.setRead_status(_tmpRead_status);
        final int _tmpCurrent_role;
        _tmpCurrent_role = _cursor.getInt(_cursorIndexOfCurrentRole);
        _item.setCurrent_role(_tmpCurrent_role);
        final int _tmpIs_self;
        _tmpIs_self = _cursor.getInt(_cursorIndexOfIsSelf);
        _item.setIs_self(_tmpIs_self);
        final long _tmpLast_readmsg_timestamp;
        _tmpLast_readmsg_timestamp = _cursor.getLong(_cursorIndexOfLastReadmsgTimestamp);
        _item.setLast_readmsg_timestamp(_tmpLast_readmsg_timestamp);
        final int _tmpIs_pinned;
        _tmpIs_pinned = _cursor.getInt(_cursorIndexOfIsPinned);
        _item.setIs_pinned(_tmpIs_pinned);
        final int _tmpIs_left;
        _tmpIs_left = _cursor.getInt(_cursorIndexOfIsLeft);
        _item.setIs_left(_tmpIs_left);
        final int _tmpIs_mute;
        _tmpIs_mute = _cursor.getInt(_cursorIndexOfIsMute);
        _item.is_mute = _tmpIs_mute;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecentGroups> getListforMessage() {
    // Keeps only groups whose is_left is exactly 0, then sorts them newest first; == is SQLite's
    // alias for =.
    final String _sql = "SELECT * FROM recentgroups where is_left == 0 ORDER BY lastmsg_timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfLastGroupMsgID = _cursor.getColumnIndexOrThrow("last_msg_id");
      final int _cursorIndexOfLastmsgTimestamp = _cursor.getColumnIndexOrThrow("lastmsg_timestamp");
      final int _cursorIndexOfLastMsg = _cursor.getColumnIndexOrThrow("last_msg");
      final int _cursorIndexOfMType = _cursor.getColumnIndexOrThrow("m_type");
      final int _cursorIndexOfUnreadMsg = _cursor.getColumnIndexOrThrow("unread_msg");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("read_status");
      final int _cursorIndexOfCurrentRole = _cursor.getColumnIndexOrThrow("current_role");
      final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("is_self");
      final int _cursorIndexOfLastReadmsgTimestamp = _cursor.getColumnIndexOrThrow("last_readmsg_timestamp");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("is_pinned");
      final int _cursorIndexOfIsLeft = _cursor.getColumnIndexOrThrow("is_left");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      // Returns an empty list, never null, when every group has is_left other than 0 or the table
      // is empty.
      final List<RecentGroups> _result = new ArrayList<RecentGroups>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentGroups _item;
        _item = new RecentGroups();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        _item.dp = _tmpDp;
        final String _tmpLastGroupMsgID;
        _tmpLastGroupMsgID = _cursor.getString(_cursorIndexOfLastGroupMsgID);
        _item.setLastGroupMsgID(_tmpLastGroupMsgID);
        final long _tmpLastmsg_timestamp;
        _tmpLastmsg_timestamp = _cursor.getLong(_cursorIndexOfLastmsgTimestamp);
        _item.setLastmsg_timestamp(_tmpLastmsg_timestamp);
        final String _tmpLastMsg;
        _tmpLastMsg = _cursor.getString(_cursorIndexOfLastMsg);
        _item.setLastMsg(_tmpLastMsg);
        final int _tmpM_type;
        _tmpM_type = _cursor.getInt(_cursorIndexOfMType);
        _item.setM_type(_tmpM_type);
        final int _tmpUnread_msg;
        _tmpUnread_msg = _cursor.getInt(_cursorIndexOfUnreadMsg);
        _item.setUnread_msg(_tmpUnread_msg);
        final int _tmpRead_status;
        _tmpRead_status = _cursor.getInt(_cursorIndexOfReadStatus);
        _item.setRead_status(_tmpRead_status);
        final int _tmpCurrent_role;
        _tmpCurrent_role = _cursor.getInt(_cursorIndexOfCurrentRole);
        _item.setCurrent_role(_tmpCurrent_role);
        final int _tmpIs_self;
        _tmpIs_self = _cursor.getInt(_cursorIndexOfIsSelf);
        _item.setIs_self(_tmpIs_self);
        final long _tmpLast_readmsg_timestamp;
        _tmpLast_readmsg_timestamp = _cursor.getLong(_cursorIndexOfLastReadmsgTimestamp);
        _item.setLast_readmsg_timestamp(_tmpLast_readmsg_timestamp);
        final int _tmpIs_pinned;
        _tmpIs_pinned = _cursor.getInt(_cursorIndexOfIsPinned);
        _item.setIs_pinned(_tmpIs_pinned);
        final int _tmpIs_left;
        _tmpIs_left = _cursor.getInt(_cursorIndexOfIsLeft);
        _item.setIs_left(_tmpIs_left);
        final int _tmpIs_mute;
        _tmpIs_mute = _cursor.getInt(_cursorIndexOfIsMute);
        _item.is_mute = _tmpIs_mute;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
