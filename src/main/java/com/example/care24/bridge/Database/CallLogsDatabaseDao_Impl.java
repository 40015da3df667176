/*
 * Implements the call-log DAO on a RoomDatabase. The constructor prepares reusable insert, update
 * and delete statements, and each write method runs one of them inside a transaction. The two
 * reads acquire a query, copy cursor rows into CallLogsDatabase objects, and release the cursor
 * and query in a finally block. Values are bound by position, so the placeholder order in each SQL
 * string must match the bind calls.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class CallLogsDatabaseDao_Impl implements CallLogsDatabaseDao {
  // All statements, queries and transactions in this class run against this database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCallLogsDatabase;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCallLogsDatabase;

  private final SharedSQLiteStatement __preparedStmtOfTruncateTable;

  public CallLogsDatabaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallLogsDatabase = new EntityInsertionAdapter<CallLogsDatabase>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a localId of 0 into NULL, so SQLite picks a new rowid; any other
        // value is stored as given. For example, inserting with localId 5 when row 5 already
        // exists, or with a messageid already in the table, aborts the statement.
        return "INSERT OR ABORT INTO `calllogs`(`localId`,`buddy_id`,`messageid`,`timestamp`,`message_type`,`call_status`,`unseen_call`,`duration`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLogsDatabase value) {
        // Placeholders 1 to 8 follow the column list in the query. A null string field is bound as
        // SQL NULL.
        stmt.bindLong(1, value.localId);
        if (value.buddyId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.buddyId);
        }
        if (value.messageid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.messageid);
        }
        stmt.bindLong(4, value.getTs());
        stmt.bindLong(5, value.getMessage_type());
        stmt.bindLong(6, value.getCall_status());
        stmt.bindLong(7, value.getUnseen_call_count());
        stmt.bindLong(8, value.getDuration());
      }
    };
    this.__updateAdapterOfCallLogsDatabase = new EntityDeletionOrUpdateAdapter<CallLogsDatabase>(__db) {
      @Override
      public String createQuery() {
        // The ninth placeholder selects the row by localId. If no row has that id, nothing changes
        // and no error is raised.
        return "UPDATE OR ABORT `calllogs` SET `localId` = ?,`buddy_id` = ?,`messageid` = ?,`timestamp` = ?,`message_type` = ?,`call_status` = ?,`unseen_call` = ?,`duration` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLogsDatabase value) {
        stmt.bindLong(1, value.localId);
        if (value.buddyId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.buddyId);
        }
        if (value.messageid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.messageid);
        }
        stmt.bindLong(4, value.getTs());
        stmt.bindLong(5, value.getMessage_type());
        stmt.bindLong(6, value.getCall_status());
        stmt.bindLong(7, value.getUnseen_call_count());
        stmt.bindLong(8, value.getDuration());
        // localId is bound both as the new value and as the WHERE key, so an update never moves a
        // row to a different key.
        stmt.bindLong(9, value.localId);
      }
    };
    this.__preparedStmtOfTruncateTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row but keeps the table and its index.
        final String _query = "DELETE FROM calllogs";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final CallLogsDatabase... logs) {
    // All logs go in one transaction. If any insert aborts, for instance on a duplicate messageid,
    // the exception skips setTransactionSuccessful, and endTransaction rolls back the rows already
    // inserted in this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallLogsDatabase.insert(logs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLogs(final CallLogsDatabase... requestUsers) {
    __db.beginTransaction();
    try {
      // Runs the update once per element inside the single transaction, so an exception on any
      // element rolls back the whole batch.
      __updateAdapterOfCallLogsDatabase.handleMultiple(requestUsers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void truncateTable() {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it is handed back even when the delete throws.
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
  public List<CallLogsDatabase> getAll() {
    final String _sql = "SELECT * FROM calllogs ORDER BY timestamp DESC";
    // 0 is the number of bind arguments; this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow fails
      // if a column is missing from the result.
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfMessageid = _cursor.getColumnIndexOrThrow("messageid");
      final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfCallStatus = _cursor.getColumnIndexOrThrow("call_status");
      final int _cursorIndexOfUnseenCallCount = _cursor.getColumnIndexOrThrow("unseen_call");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      // The list is sized to the row count up front. An empty table gives an empty list, never
      // null.
      final List<CallLogsDatabase> _result = new ArrayList<CallLogsDatabase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallLogsDatabase _item;
        _item = new CallLogsDatabase();
        _item.localId = _cursor.getLong(_cursorIndexOfLocalId);
        // getString yields null for a NULL column, so buddyId and messageid can come back null.
        _item.buddyId = _cursor.getString(_cursorIndexOfBuddyId);
        _item.messageid = _cursor.getString(_cursorIndexOfMessageid);
        _item.setTs(_cursor.getLong(_cursorIndexOfTs));
        _item.setMessage_type(_cursor.getInt(_cursorIndexOfMessageType));
        _item.setCall_status(_cursor.getInt(_cursorIndexOfCallStatus));
        _item.setUnseen_call_count(_cursor.getInt(_cursorIndexOfUnseenCallCount));
        _item.setDuration(_cursor.getInt(_cursorIndexOfDuration));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally returns both resources even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CallLogsDatabase fetchCallLogByid(final String messageRemoteId) {
    final String _sql = "SELECT * FROM calllogs WHERE messageid =?";
    // 1 is the number of placeholders. A null id is bound as SQL NULL, and "messageid = NULL" is
    // never true in SQL, so that lookup always returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageRemoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageRemoteId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfMessageid = _cursor.getColumnIndexOrThrow("messageid");
      final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfCallStatus = _cursor.getColumnIndexOrThrow("call_status");
      final int _cursorIndexOfUnseenCallCount = _cursor.getColumnIndexOrThrow("unseen_call");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final CallLogsDatabase _result;
      // Only the first row is read. For a non-null id, the unique index allows at most one match;
      // with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new CallLogsDatabase();
        _result.localId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.buddyId = _cursor.getString(_cursorIndexOfBuddyId);
        _result.messageid = _cursor.getString(_cursorIndexOfMessageid);
        _result.setTs(_cursor.getLong(_cursorIndexOfTs));
        _result.setMessage_type(_cursor.getInt(_cursorIndexOfMessageType));
        _result.setCall_status(_cursor.getInt(_cursorIndexOfCallStatus));
        _result.setUnseen_call_count(_cursor.getInt(_cursorIndexOfUnseenCallCount));
        _result.setDuration(_cursor.getInt(_cursorIndexOfDuration));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
