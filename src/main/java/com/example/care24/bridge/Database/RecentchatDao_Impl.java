/*
 * Stores, updates, deletes and lists recentchat rows through a RoomDatabase, turning each row into
 * a Recentchat object. Every write runs in its own transaction and commits only if
 * setTransactionSuccessful is reached, so an exception rolls the whole call back. The statement
 * adapters are built once in the constructor and share the single __db. Each read takes a pooled
 * query, copies every column of every row into a new object, then closes the cursor and releases
 * the query in finally. In each adapter the bind positions must follow the column list of its SQL
 * string.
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

public final class RecentchatDao_Impl implements RecentchatDao {
  /**
   * Shared by every adapter and query below; all transactions and cursors go through this one
   * database object.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by insertAll for every element of the array it receives.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRecentchat;

  /**
   * Matches on the primary key only, so every other field of the passed object is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecentchat;

  /**
   * Rewrites all thirteen columns of the row whose localId equals the object's.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRecentchat;

  /**
   * Clears the whole table; as a shared statement it must be acquired before each use and handed
   * back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfTruncateTable;

  public RecentchatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentchat = new EntityInsertionAdapter<Recentchat>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a localId of 0 into NULL, which makes SQLite pick a fresh row id: an
        // object with localId 0 is stored under a new key, while one with localId 7 is stored as
        // 7. OR ABORT makes a key or constraint clash throw instead of replacing the existing row.
        return "INSERT OR ABORT INTO `recentchat`(`localId`,`buddy_id`,`name`,`dp`,`lastmsg_timestamp`,`last_msg_id`,`last_msg`,`m_type`,`unread_msg`,`read_status`,`is_self`,`is_pinned`,`is_mute`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Recentchat value) {
        // Positions 1 to 13 follow the column list above one for one; adding or reordering a
        // column means changing both places.
        stmt.bindLong(1, value.getLocalId());
        // Null strings go through bindNull so the column stores SQL NULL.
        if (value.getBuddyId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBuddyId());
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
        // Numeric fields are bound as longs; int values such as m_type widen without loss.
        stmt.bindLong(5, value.getLastmsg_timestamp());
        if (value.getLastMsgID() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastMsgID());
        }
        if (value.getLastMsg() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastMsg());
        }
        stmt.bindLong(8, value.getM_type());
        stmt.bindLong(9, value.getUnread_msg());
        stmt.bindLong(10, value.getRead_status());
        stmt.bindLong(11, value.getIs_self());
        stmt.bindLong(12, value.getIs_pinned());
        stmt.bindLong(13, value.is_mute);
      }
    };
    this.__deletionAdapterOfRecentchat = new EntityDeletionOrUpdateAdapter<Recentchat>(__db) {
      @Override
      public String createQuery() {
        // A localId that no row holds deletes nothing and raises no error.
        return "DELETE FROM `recentchat` WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Recentchat value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__updateAdapterOfRecentchat = new EntityDeletionOrUpdateAdapter<Recentchat>(__db) {
      @Override
      public String createQuery() {
        // localId appears twice: in SET, where it is written back with its own value, and in
        // WHERE, where it picks the row. An object whose localId matches no row changes nothing.
        return "UPDATE OR ABORT `recentchat` SET `localId` = ?,`buddy_id` = ?,`name` = ?,`dp` = ?,`lastmsg_timestamp` = ?,`last_msg_id` = ?,`last_msg` = ?,`m_type` = ?,`unread_msg` = ?,`read_status` = ?,`is_self` = ?,`is_pinned` = ?,`is_mute` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Recentchat value) {
        // Positions 1 to 13 fill the SET list in column order, the same mapping the insert adapter
        // uses.
        stmt.bindLong(1, value.getLocalId());
        if (value.getBuddyId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBuddyId());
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
        stmt.bindLong(5, value.getLastmsg_timestamp());
        if (value.getLastMsgID() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastMsgID());
        }
        if (value.getLastMsg() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastMsg());
        }
        stmt.bindLong(8, value.getM_type());
        stmt.bindLong(9, value.getUnread_msg());
        stmt.bindLong(10, value.getRead_status());
        stmt.bindLong(11, value.getIs_self());
        stmt.bindLong(12, value.getIs_pinned());
        stmt.bindLong(13, value.is_mute);
        // Position 14 feeds the WHERE clause; it must stay last, after the thirteen SET values.
        stmt.bindLong(14, value.getLocalId());
      }
    };
    this.__preparedStmtOfTruncateTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No arguments are bound, so one compiled copy can serve every call.
        final String _query = "DELETE FROM recentchat";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(Recentchat... users) {
    // The adapter inserts each element in order inside this single transaction; if any insert
    // throws, setTransactionSuccessful is skipped and every earlier insert of the same call is
    // rolled back. An empty array just commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentchat.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both paths: it commits when the success flag was set and rolls back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Recentchat user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecentchat.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDetails(Recentchat... users) {
    __db.beginTransaction();
    try {
      // Runs the UPDATE once per element; they are committed together or, after an exception, not
      // at all.
      __updateAdapterOfRecentchat.handleMultiple(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void truncateTable() {
    // Acquired before the transaction and released only after endTransaction, so it goes back to
    // the pool on success and on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfTruncateTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfTruncateTable.release(_stmt);
    }
  }

  @Override
  public List<Recentchat> getAll() {
    // Pinned chats come first, then the newest first within each group: rows (pinned 1, time 100),
    // (0, 300), (1, 200) come back as (1, 200), (1, 100), (0, 300).
    final String _sql = "SELECT * FROM recentchat ORDER BY is_pinned DESC,lastmsg_timestamp DESC";
    // The 0 is the number of bound arguments; the query object comes from a pool and is released
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name once per query, so the reads below do not depend on the table's
      // column order; a missing column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfLastmsgTimestamp = _cursor.getColumnIndexOrThrow("lastmsg_timestamp");
      final int _cursorIndexOfLastMsgID = _cursor.getColumnIndexOrThrow("last_msg_id");
      final int _cursorIndexOfLastMsg = _cursor.getColumnIndexOrThrow("last_msg");
      final int _cursorIndexOfMType = _cursor.getColumnIndexOrThrow("m_type");
      final int _cursorIndexOfUnreadMsg = _cursor.getColumnIndexOrThrow("unread_msg");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("read_status");
      final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("is_self");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("is_pinned");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      // Sized to the row count up front; an empty table gives an empty list, never null.
      final List<Recentchat> _result = new ArrayList<Recentchat>(_cursor.getCount());
      // Each row becomes a new Recentchat; a string column holding NULL is read back as null.
      while(_cursor.moveToNext()) {
        final Recentchat _item;
        _item = new Recentchat();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpBuddyId;
        _tmpBuddyId = _cursor.getString(_cursorIndexOfBuddyId);
        _item.setBuddyId(_tmpBuddyId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        _item.dp = _tmpDp;
        final long _tmpLastmsg_timestamp;
        _tmpLastmsg_timestamp = _cursor.getLong(_cursorIndexOfLastmsgTimestamp);
        _item.setLastmsg_timestamp(_tmpLastmsg_timestamp);
        final String _tmpLastMsgID;
        _tmpLastMsgID = _cursor.getString(_cursorIndexOfLastMsgID);
        _item.setLastMsgID(_tmpLastMsgID);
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
        final int _tmpIs_self;
        _tmpIs_self = _cursor.getInt(_cursorIndexOfIsSelf);
        _item.setIs_self(_tmpIs_self);
        final int _tmpIs_pinned;
        _tmpIs_pinned = _cursor.getInt(_cursorIndexOfIsPinned);
        _item.setIs_pinned(_tmpIs_pinned);
        final int _tmpIs_mute;
        _tmpIs_mute = _cursor.getInt(_cursorIndexOfIsMute);
        _item.is_mute = _tmpIs_mute;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping a row throws, so the cursor is closed and the pooled query returned
      // either way.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Recentchat> getUnhiddenChat() {
    // Only recentchat.* is selected, so the cursor has the same columns as getAll and buddy's own
    // buddy_id is not duplicated. The filter tests the joined buddy row: a chat whose buddy has
    // is_starred 0 is kept and one with 1 is dropped; one with no buddy row, or a NULL is_starred,
    // is dropped too, because NULL != 1 is not true. Each matching buddy row gives one output row.
    final String _sql = "SELECT recentchat.* FROM recentchat left join buddy ON recentchat.buddy_id = buddy.buddy_id where buddy.is_starred !=1 ORDER BY is_pinned DESC,lastmsg_timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfLastmsgTimestamp = _cursor.getColumnIndexOrThrow("lastmsg_timestamp");
      final int _cursorIndexOfLastMsgID = _cursor.getColumnIndexOrThrow("last_msg_id");
      final int _cursorIndexOfLastMsg = _cursor.getColumnIndexOrThrow("last_msg");
      final int _cursorIndexOfMType = _cursor.getColumnIndexOrThrow("m_type");
      final int _cursorIndexOfUnreadMsg = _cursor.getColumnIndexOrThrow("unread_msg");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("read_status");
      final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("is_self");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("is_pinned");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      // Same mapping as in getAll; only the set of rows differs.
      final List<Recentchat> _result = new ArrayList<Recentchat>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Recentchat _item;
        _item = new Recentchat();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpBuddyId;
        _tmpBuddyId = _cursor.getString(_cursorIndexOfBuddyId);
        _item.setBuddyId(_tmpBuddyId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        _item.dp = _tmpDp;
        final long _tmpLastmsg_timestamp;
        _tmpLastmsg_timestamp = _cursor.getLong(_cursorIndexOfLastmsgTimestamp);
        _item.setLastmsg_timestamp(_tmpLastmsg_timestamp);
        final String _tmpLastMsgID;
        _tmpLastMsgID = _cursor.getString(_cursorIndexOfLastMsgID);
        _item.setLastMsgID(_tmpLastMsgID);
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
        final int _tmpIs_self;
        _tmpIs_self = _cursor.getInt(_cursorIndexOfIsSelf);
        _item.setIs_self(_tmpIs_self);
        final int _tmpIs_pinned;
        _tmpIs_pinned = _cursor.getInt(_cursorIndexOfIsPinned);
        _item.setIs_pinned(_tmpIs_pinned);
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
  public Recentchat fetchChatDetails(String buddy_id) {
    // The id is passed as a bind argument, not placed in the SQL text.
    final String _sql = "SELECT * FROM recentchat where buddy_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, and buddy_id = NULL is never true in SQL, so such a call returns
    // null.
    if (buddy_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, buddy_id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfLastmsgTimestamp = _cursor.getColumnIndexOrThrow("lastmsg_timestamp");
      final int _cursorIndexOfLastMsgID = _cursor.getColumnIndexOrThrow("last_msg_id");
      final int _cursorIndexOfLastMsg = _cursor.getColumnIndexOrThrow("last_msg");
      final int _cursorIndexOfMType = _cursor.getColumnIndexOrThrow("m_type");
      final int _cursorIndexOfUnreadMsg = _cursor.getColumnIndexOrThrow("unread_msg");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("read_status");
      final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("is_self");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("is_pinned");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      final Recentchat _result;
      // Only the first row is mapped. The query has no ORDER BY, so if several rows share the id,
      // which one comes first is not fixed. No match gives null, which callers must check.
      if(_cursor.moveToFirst()) {
        _result = new Recentchat();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpBuddyId;
        _tmpBuddyId = _cursor.getString(_cursorIndexOfBuddyId);
        _result.setBuddyId(_tmpBuddyId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.name = _tmpName;
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        _result.dp = _tmpDp;
        final long _tmpLastmsg_timestamp;
        _tmpLastmsg_timestamp = _cursor.getLong(_cursorIndexOfLastmsgTimestamp);
        _result.setLastmsg_timestamp(_tmpLastmsg_timestamp);
        final String _tmpLastMsgID;
        _tmpLastMsgID = _cursor.getString(_cursorIndexOfLastMsgID);
        _result.setLastMsgID(_tmpLastMsgID);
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
        final int _tmpIs_self;
        _tmpIs_self = _cursor.getInt(_cursorIndexOfIsSelf);
        _result.setIs_self(_tmpIs_self);
        final int _tmpIs_pinned;
        _tmpIs_pinned = _cursor.getInt(_cursorIndexOfIsPinned);
        _result.setIs_pinned(_tmpIs_pinned);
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
  public List<Recentchat> fetchUnreadChatsCount() {
    // Returns the matching rows, not a number; a count is the size of the list. Rows whose
    // unread_msg is 0 or negative are left out, and no order is set.
    final String _sql = "SELECT * FROM recentchat where unread_msg > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfLastmsgTimestamp = _cursor.getColumnIndexOrThrow("lastmsg_timestamp");
      final int _cursorIndexOfLastMsgID = _cursor.getColumnIndexOrThrow("last_msg_id");
      final int _cursorIndexOfLastMsg = _cursor.getColumnIndexOrThrow("last_msg");
      final int _cursorIndexOfMType = _cursor.getColumnIndexOrThrow("m_type");
      final int _cursorIndexOfUnreadMsg = _cursor.getColumnIndexOrThrow("unread_msg");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("read_status");
      final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("is_self");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("is_pinned");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      final List<Recentchat> _result = new ArrayList<Recentchat>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Recentchat _item;
        _item = new Recentchat();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpBuddyId;
        _tmpBuddyId = _cursor.getString(_cursorIndexOfBuddyId);
        _item.setBuddyId(_tmpBuddyId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        _item.dp = _tmpDp;
        final long _tmpLastmsg_timestamp;
        _tmpLastmsg_timestamp = _cursor.getLong(_cursorIndexOfLastmsgTimestamp);
        _item.setLastmsg_timestamp(_tmpLastmsg_timestamp);
        final String _tmpLastMsgID;
        _tmpLastMsgID = _cursor.getString(_cursorIndexOfLastMsgID);
        _item.setLastMsgID(_tmpLastMsgID);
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
        final int _tmpIs_self;
        _tmpIs_self = _cursor.getInt(_cursorIndexOfIsSelf);
        _item.setIs_self(_tmpIs_self);
        final int _tmpIs_pinned;
        _tmpIs_pinned = _cursor.getInt(_cursorIndexOfIsPinned);
        _item.setIs_pinned(_tmpIs_pinned);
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
