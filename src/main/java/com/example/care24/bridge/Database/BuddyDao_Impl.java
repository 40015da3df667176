/*
 * Carries out each BuddyDao query against the RoomDatabase passed to the constructor, using SQL
 * text written out in each method. Inserts, updates and the delete of all rows go through three
 * statement objects built once in the constructor, and each runs inside a database transaction, so
 * a failure rolls back that call's changes. Every read acquires a RoomSQLiteQuery, binds its
 * arguments and walks the Cursor. It turns each row into a Buddy with the seven-argument
 * constructor plus setters for localId and the three flags, then closes the cursor and releases
 * the query in a finally block. Reads run without an explicit transaction.
 */
package com.example.care24.bridge.Database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BuddyDao_Impl implements BuddyDao {
  // Shared by every method. The adapters below are bound to this same database, so their
  // statements run inside the transactions opened on it.
  private final RoomDatabase __db;

  // Holds the insert statement. It is built once and reused for every row of every insertAll call.
  private final EntityInsertionAdapter __insertionAdapterOfBuddy;

  // Holds the update statement used by updateDetails.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBuddy;

  // Shared DELETE statement. truncateTable must acquire it before use and release it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfTruncateTable;

  public BuddyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBuddy = new EntityInsertionAdapter<Buddy>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a localId of 0 into NULL so SQLite picks the id. A new Buddy with
        // localId 0 gets the next free id, while one already carrying 7 is inserted as 7. OR ABORT
        // makes a clash on the primary key or on the unique buddy_id index throw, stopping the
        // statement.
        return "INSERT OR ABORT INTO `buddy`(`localId`,`buddy_id`,`name`,`dp`,`c_code`,`c_number`,`s_msg`,`is_register`,`blocked_status`,`is_mute`,`is_starred`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Buddy value) {
        // Parameter numbers 1 to 11 follow the column list in createQuery one for one. Adding or
        // moving a column means renumbering every bind after it.
        stmt.bindLong(1, value.getLocalId());
        // Null strings are bound with bindNull rather than passed to bindString. The same check
        // repeats for each text column.
        if (value.getBuddyId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBuddyId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDp() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDp());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCountryCode());
        }
        if (value.getContactNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getContactNumber());
        }
        if (value.getStatusMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatusMessage());
        }
        // The four int fields are widened to long for binding. They have no null case because they
        // are primitives.
        stmt.bindLong(8, value.getIsRegister());
        stmt.bindLong(9, value.getBlocked_status());
        stmt.bindLong(10, value.getIs_mute());
        stmt.bindLong(11, value.getIs_starred());
      }
    };
    this.__updateAdapterOfBuddy = new EntityDeletionOrUpdateAdapter<Buddy>(__db) {
      @Override
      public String createQuery() {
        // Every column is written back, localId included, and the row is chosen by localId in the
        // WHERE clause, never by buddy_id. An object whose localId matches no row changes nothing
        // and raises no error.
        return "UPDATE OR ABORT `buddy` SET `localId` = ?,`buddy_id` = ?,`name` = ?,`dp` = ?,`c_code` = ?,`c_number` = ?,`s_msg` = ?,`is_register` = ?,`blocked_status` = ?,`is_mute` = ?,`is_starred` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Buddy value) {
        stmt.bindLong(1, value.getLocalId());
        if (value.getBuddyId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBuddyId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDp() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDp());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCountryCode());
        }
        if (value.getContactNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getContactNumber());
        }
        if (value.getStatusMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatusMessage());
        }
        stmt.bindLong(8, value.getIsRegister());
        stmt.bindLong(9, value.getBlocked_status());
        stmt.bindLong(10, value.getIs_mute());
        stmt.bindLong(11, value.getIs_starred());
        // Parameter 12 is the WHERE value. It reuses localId, so parameter 1 writes the same id
        // back and the row keeps its key.
        stmt.bindLong(12, value.getLocalId());
      }
    };
    // Built once, and its compiled statement is shared between calls, which is why truncateTable
    // borrows and returns it.
    this.__preparedStmtOfTruncateTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM buddy";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(Buddy... studentList) {
    // One transaction covers the whole batch. If any row throws, for example a second row with an
    // existing buddy_id, setTransactionSuccessful is skipped and endTransaction rolls back the
    // rows already inserted, and the exception reaches the caller. Given three buddies where the
    // second clashes, none is stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBuddy.insert(studentList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDetails(Buddy... student) {
    // handleMultiple runs the update once per element inside this single transaction, so a failure
    // on one element undoes the updates before it.
    __db.beginTransaction();
    try {
      __updateAdapterOfBuddy.handleMultiple(student);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void truncateTable() {
    // The statement is taken before the transaction starts and given back in the finally block
    // after endTransaction, so it returns to the shared holder whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfTruncateTable.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned here is dropped, since the method returns nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfTruncateTable.release(_stmt);
    }
  }

  @Override
  public List<Buddy> fetchAllBuddies() {
    final String _sql = "SELECT * FROM buddy where is_register ==1";
    // Acquires a pooled query object with 0 bound arguments. It must be released once the cursor
    // is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop. getColumnIndexOrThrow throws
      // if the result lacks a column, so a schema mismatch shows up before any row is read.
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("c_code");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("c_number");
      final int _cursorIndexOfStatusMessage = _cursor.getColumnIndexOrThrow("s_msg");
      final int _cursorIndexOfIsRegister = _cursor.getColumnIndexOrThrow("is_register");
      final int _cursorIndexOfBlockedStatus = _cursor.getColumnIndexOrThrow("blocked_status");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      final int _cursorIndexOfIsStarred = _cursor.getColumnIndexOrThrow("is_starred");
      // Sized to the row count so the list does not grow while rows are added. An empty result
      // gives an empty list, never null.
      final List<Buddy> _result = new ArrayList<Buddy>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Buddy _item;
        final String _tmpBuddyId;
        _tmpBuddyId = _cursor.getString(_cursorIndexOfBuddyId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final String _tmpStatusMessage;
        _tmpStatusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
        final int _tmpIsRegister;
        _tmpIsRegister = _cursor.getInt(_cursorIndexOfIsRegister);
        // The constructor sets the three flags to 0 and leaves localId at 0, so the setters that
        // follow must overwrite them with the stored values. Without them, every returned Buddy
        // would show unblocked, unmuted and shown, and an update by its localId would match no
        // row.
        _item = new Buddy(_tmpBuddyId,_tmpName,_tmpDp,_tmpCountryCode,_tmpContactNumber,_tmpStatusMessage,_tmpIsRegister);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpBlocked_status;
        _tmpBlocked_status = _cursor.getInt(_cursorIndexOfBlockedStatus);
        _item.setBlocked_status(_tmpBlocked_status);
        final int _tmpIs_mute;
        _tmpIs_mute = _cursor.getInt(_cursorIndexOfIsMute);
        _item.setIs_mute(_tmpIs_mute);
        final int _tmpIs_starred;
        _tmpIs_starred = _cursor.getInt(_cursorIndexOfIsStarred);
        _item.setIs_starred(_tmpIs_starred);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, both on success and on
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Buddy> fetchUnhideBuddies() {
    // Returns registered rows whose is_starred is not 1. A row with is_register 1 and is_starred 0
    // is returned, one with 1 and 1 is left out, and one with is_register 0 is left out whatever
    // its flag. The row mapping below matches fetchAllBuddies.
    final String _sql = "SELECT * FROM buddy where is_register ==1 AND is_starred !=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("c_code");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("c_number");
      final int _cursorIndexOfStatusMessage = _cursor.getColumnIndexOrThrow("s_msg");
      final int _cursorIndexOfIsRegister = _cursor.getColumnIndexOrThrow("is_register");
      final int _cursorIndexOfBlockedStatus = _cursor.getColumnIndexOrThrow("blocked_status");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      final int _cursorIndexOfIsStarred = _cursor.getColumnIndexOrThrow("is_starred");
      final List<Buddy> _result = new ArrayList<Buddy>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Buddy _item;
        final String _tmpBuddyId;
        _tmpBuddyId = _cursor.getString(_cursorIndexOfBuddyId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final String _tmpStatusMessage;
        _tmpStatusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
        final int _tmpIsRegister;
        _tmpIsRegister = _cursor.getInt(_cursorIndexOfIsRegister);
        _item = new Buddy(_tmpBuddyId,_tmpName,_tmpDp,_tmpCountryCode,_tmpContactNumber,_tmpStatusMessage,_tmpIsRegister);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpBlocked_status;
        _tmpBlocked_status = _cursor.getInt(_cursorIndexOfBlockedStatus);
        _item.setBlocked_status(_tmpBlocked_status);
        final int _tmpIs_mute;
        _tmpIs_mute = _cursor.getInt(_cursorIndexOfIsMute);
        _item.setIs_mute(_tmpIs_mute);
        final int _tmpIs_starred;
        _tmpIs_starred = _cursor.getInt(_cursorIndexOfIsStarred);
        _item.setIs_starred(_tmpIs_starred);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Buddy fetchBuddyDetails(String buddyId) {
    // One parameter. A null buddyId is bound as NULL, and since buddy_id = NULL is never true in
    // SQL, the method then returns null.
    final String _sql = "SELECT * FROM buddy where buddy_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (buddyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, buddyId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("c_code");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("c_number");
      final int _cursorIndexOfStatusMessage = _cursor.getColumnIndexOrThrow("s_msg");
      final int _cursorIndexOfIsRegister = _cursor.getColumnIndexOrThrow("is_register");
      final int _cursorIndexOfBlockedStatus = _cursor.getColumnIndexOrThrow("blocked_status");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      final int _cursorIndexOfIsStarred = _cursor.getColumnIndexOrThrow("is_starred");
      final Buddy _result;
      // Only the first row is read. With the unique index on buddy_id, a non-null id matches at
      // most one row. If no row matches the result is null, so callers must check for it.
      if(_cursor.moveToFirst()) {
        final String _tmpBuddyId;
        _tmpBuddyId = _cursor.getString(_cursorIndexOfBuddyId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final String _tmpStatusMessage;
        _tmpStatusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
        final int _tmpIsRegister;
        _tmpIsRegister = _cursor.getInt(_cursorIndexOfIsRegister);
        _result = new Buddy(_tmpBuddyId,_tmpName,_tmpDp,_tmpCountryCode,_tmpContactNumber,_tmpStatusMessage,_tmpIsRegister);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final int _tmpBlocked_status;
        _tmpBlocked_status = _cursor.getInt(_cursorIndexOfBlockedStatus);
        _result.setBlocked_status(_tmpBlocked_status);
        final int _tmpIs_mute;
        _tmpIs_mute = _cursor.getInt(_cursorIndexOfIsMute);
        _result.setIs_mute(_tmpIs_mute);
        final int _tmpIs_starred;
        _tmpIs_starred = _cursor.getInt(_cursorIndexOfIsStarred);
        _result.setIs_starred(_tmpIs_starred);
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
  public String fetchBuddyDp(String buddyId) {
    // Selects only dp, so the value is at index 0 and no column lookup by name is needed.
    final String _sql = "SELECT dp FROM buddy where buddy_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (buddyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, buddyId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // Returns null both when no row matches and when the row's dp is NULL. The caller cannot
      // tell these apart from the result alone.
      if(_cursor.moveToFirst()) {
        final String _tmp;
        _tmp = _cursor.getString(0);
        _result = _tmp;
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
  public List<Buddy> getDeletedContact(List<String> buddylist) {
    // The SQL is built on each call with one placeholder per list element, so a list of three ids
    // gives NOT IN (?,?,?). A null list throws at size() before any query runs. An empty list
    // gives NOT IN (), which SQLite treats as true, so every registered row comes back.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM buddy where buddy_id NOT IN (");
    final int _inputSize = buddylist.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND is_register ==1");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of placeholders appended above, and the loop below
    // binds exactly that many.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds ids in list order starting at 1. A null element is bound as NULL, and in SQL a NOT IN
    // test against a list holding NULL is never true, so such a list returns no rows.
    for (String _item : buddylist) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("c_code");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("c_number");
      final int _cursorIndexOfStatusMessage = _cursor.getColumnIndexOrThrow("s_msg");
      final int _cursorIndexOfIsRegister = _cursor.getColumnIndexOrThrow("is_register");
      final int _cursorIndexOfBlockedStatus = _cursor.getColumnIndexOrThrow("blocked_status");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      final int _cursorIndexOfIsStarred = _cursor.getColumnIndexOrThrow("is_starred");
      final List<Buddy> _result = new ArrayList<Buddy>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Named _item_1 so it does not clash with the loop variable _item used for binding above.
        final Buddy _item_1;
        final String _tmpBuddyId;
        _tmpBuddyId = _cursor.getString(_cursorIndexOfBuddyId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final String _tmpStatusMessage;
        _tmpStatusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
        final int _tmpIsRegister;
        _tmpIsRegister = _cursor.getInt(_cursorIndexOfIsRegister);
        _item_1 = new Buddy(_tmpBuddyId,_tmpName,_tmpDp,_tmpCountryCode,_tmpContactNumber,_tmpStatusMessage,_tmpIsRegister);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item_1.setLocalId(_tmpLocalId);
        final int _tmpBlocked_status;
        _tmpBlocked_status = _cursor.getInt(_cursorIndexOfBlockedStatus);
        _item_1.setBlocked_status(_tmpBlocked_status);
        final int _tmpIs_mute;
        _tmpIs_mute = _cursor.getInt(_cursorIndexOfIsMute);
        _item_1.setIs_mute(_tmpIs_mute);
        final int _tmpIs_starred;
        _tmpIs_starred = _cursor.getInt(_cursorIndexOfIsStarred);
        _item_1.setIs_starred(_tmpIs_starred);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Buddy> fetchhideBuddies() {
    // Unlike the other two list reads, this does not filter on is_register, so unregistered rows
    // flagged 1 are included.
    final String _sql = "SELECT * FROM buddy where is_starred ==1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("c_code");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("c_number");
      final int _cursorIndexOfStatusMessage = _cursor.getColumnIndexOrThrow("s_msg");
      final int _cursorIndexOfIsRegister = _cursor.getColumnIndexOrThrow("is_register");
      final int _cursorIndexOfBlockedStatus = _cursor.getColumnIndexOrThrow("blocked_status");
      final int _cursorIndexOfIsMute = _cursor.getColumnIndexOrThrow("is_mute");
      final int _cursorIndexOfIsStarred = _cursor.getColumnIndexOrThrow("is_starred");
      final List<Buddy> _result = new ArrayList<Buddy>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Buddy _item;
        final String _tmpBuddyId;
        _tmpBuddyId = _cursor.getString(_cursorIndexOfBuddyId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final String _tmpStatusMessage;
        _tmpStatusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
        final int _tmpIsRegister;
        _tmpIsRegister = _cursor.getInt(_cursorIndexOfIsRegister);
        _item = new Buddy(_tmpBuddyId,_tmpName,_tmpDp,_tmpCountryCode,_tmpContactNumber,_tmpStatusMessage,_tmpIsRegister);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final int _tmpBlocked_status;
        _tmpBlocked_status = _cursor.getInt(_cursorIndexOfBlockedStatus);
        _item.setBlocked_status(_tmpBlocked_status);
        final int _tmpIs_mute;
        _tmpIs_mute = _cursor.getInt(_cursorIndexOfIsMute);
        _item.setIs_mute(_tmpIs_mute);
        final int _tmpIs_starred;
        _tmpIs_starred = _cursor.getInt(_cursorIndexOfIsStarred);
        _item.setIs_starred(_tmpIs_starred);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
