/*
 * Stores, changes and reads group member rows in groupmemberstable through the Room database given
 * to the constructor. The constructor builds one insert adapter, one update adapter, one delete
 * adapter and two reusable delete statements. Each write method runs its adapter or statement
 * inside its own transaction, so an exception rolls back everything done in that call. Each read
 * method binds its arguments to a pooled query and copies each cursor row, field by field, into a
 * GroupMembersTable. It then closes the cursor and releases the query in finally. Calls share no
 * state beyond these prepared objects and the database handle.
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

public final class GroupMembersTableDao_Impl implements GroupMembersTableDao {
  /**
   * Opens and ends every transaction here and runs the select queries.
   */
  private final RoomDatabase db;

  /**
   * Built once in the constructor and reused by every addMember call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGroupMembersTable;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGroupMembersTable;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGroupMembersTable;

  /**
   * A reusable compiled statement; every caller pairs acquire with release so later calls can
   * reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfTruncateTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMemberDetails;

  public GroupMembersTableDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfGroupMembersTable = new EntityInsertionAdapter<GroupMembersTable>(__db) {
      public String createQuery() {
        // nullif(?, 0) binds NULL in place of a localId of 0, so the database chooses the key for
        // an object that was never saved, while a localId such as 42 is inserted as 42. OR ABORT
        // makes a constraint clash throw instead of replacing the existing row.
        return "INSERT OR ABORT INTO `groupmemberstable`(`localId`,`group_id`,`name`,`buddy_id`,`dp`,`c_code`,`c_number`,`status`,`role`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 9 must follow the column list in the SQL above, and each null String goes
      // through bindNull so the column stores SQL NULL.
      public void bind(SupportSQLiteStatement stmt, GroupMembersTable value) {
        stmt.bindLong(1, value.getLocalId());
        if (value.getGroupID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupID());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.buddyId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.buddyId);
        }
        if (value.dp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.dp);
        }
        if (value.countryCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.countryCode);
        }
        if (value.contactNumber == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.contactNumber);
        }
        if (value.status == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.status);
        }
        // role is bound as a number with no null check, unlike the String columns.
        stmt.bindLong(9, value.role);
      }
    };
    this.__deletionAdapterOfGroupMembersTable = new EntityDeletionOrUpdateAdapter<GroupMembersTable>(__db) {
      public String createQuery() {
        // Only localId selects the row, so every other field of the passed object is ignored.
        return "DELETE FROM `groupmemberstable` WHERE `localId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, GroupMembersTable value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__updateAdapterOfGroupMembersTable = new EntityDeletionOrUpdateAdapter<GroupMembersTable>(__db) {
      public String createQuery() {
        // localId appears both in SET and in WHERE, so the row keeps its key; an object whose
        // localId matches no row changes nothing.
        return "UPDATE OR ABORT `groupmemberstable` SET `localId` = ?,`group_id` = ?,`name` = ?,`buddy_id` = ?,`dp` = ?,`c_code` = ?,`c_number` = ?,`status` = ?,`role` = ? WHERE `localId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, GroupMembersTable value) {
        stmt.bindLong(1, value.getLocalId());
        if (value.getGroupID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupID());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.buddyId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.buddyId);
        }
        if (value.dp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.dp);
        }
        if (value.countryCode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.countryCode);
        }
        if (value.contactNumber == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.contactNumber);
        }
        if (value.status == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.status);
        }
        stmt.bindLong(9, value.role);
        // Position 10 fills the WHERE clause: with localId 42 the statement sets localId = 42 on
        // the row WHERE localId = 42.
        stmt.bindLong(10, value.getLocalId());
      }
    };
    this.__preparedStmtOfTruncateTable = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        // Has no WHERE clause, so it removes every member row of every group.
        final String _query = "DELETE FROM groupmemberstable";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMemberDetails = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM groupmemberstable where group_id =? AND buddy_id =?";
        return _query;
      }
    };
  }

  /**
   * All members passed in one call share one transaction. If any insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back the rows already inserted in
   * this call.
   */
  public void addMember(final GroupMembersTable... members) {
    db.beginTransaction();
    try {
      __insertionAdapterOfGroupMembersTable.insert(members);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Removes at most the one row whose localId equals member's, whatever its other fields hold.
   */
  public void delete(final GroupMembersTable member) {
    db.beginTransaction();
    try {
      __deletionAdapterOfGroupMembersTable.handle(member);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Each member is updated by its localId inside one shared transaction, so on an exception none
   * of the updates in this call are kept.
   */
  public void updateMember(final GroupMembersTable... members) {
    db.beginTransaction();
    try {
      __updateAdapterOfGroupMembersTable.handleMultiple(members);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  public void truncateTable() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfTruncateTable.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfTruncateTable.release(_stmt);
    }
  }

  /**
   * Removes one buddy's row in one group. A null argument is bound as NULL, and group_id = NULL is
   * never true in SQL, so a null groupID or buddyId deletes nothing.
   */
  public void deleteMemberDetails(String groupID, String buddyId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMemberDetails.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      if (groupID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, groupID);
      }
      // Argument positions follow the placeholders in the SQL: group_id first, buddy_id second.
      _argIndex = 2;
      if (buddyId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, buddyId);
      }
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeleteMemberDetails.release(_stmt);
    }
  }

  /**
   * Returns every member of one group in whatever order SQLite yields, since the query has no
   * ORDER BY. The list is empty, not null, when no row matches or groupID is null.
   */
  public List<GroupMembersTable> fetchMembersDetailsByGroupId(String groupID) {
    final String _sql = "SELECT * FROM groupmemberstable where group_id =?";
    // The second argument is the number of placeholders; the pooled query must be released after
    // use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupID);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws if a
      // column is missing instead of returning an index that cannot be read.
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("c_code");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("c_number");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      // Sized from the row count, so the list need not grow while it fills.
      final List<GroupMembersTable> _result = new ArrayList<GroupMembersTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupMembersTable _item;
        _item = new GroupMembersTable();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpGroupID;
        _tmpGroupID = _cursor.getString(_cursorIndexOfGroupID);
        _item.setGroupID(_tmpGroupID);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpBuddyId;
        _tmpBuddyId = _cursor.getString(_cursorIndexOfBuddyId);
        _item.buddyId = _tmpBuddyId;
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        _item.dp = _tmpDp;
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        _item.countryCode = _tmpCountryCode;
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        _item.contactNumber = _tmpContactNumber;
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.status = _tmpStatus;
        final int _tmpRole;
        _tmpRole = _cursor.getInt(_cursorIndexOfRole);
        _item.role = _tmpRole;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, both on return and on
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * buddyId binds to the first placeholder and groupId to the second, matching this SQL, which is
   * the reverse of the argument order of deleteMemberDetails.
   */
  public GroupMembersTable fetchMembersDetailsById(String buddyId, String groupId) {
    final String _sql = "SELECT * FROM groupmemberstable where buddy_id =? AND group_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (buddyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, buddyId);
    }
    _argIndex = 2;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("c_code");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("c_number");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final GroupMembersTable _result;
      // Only the first row is read; any further matches are ignored, and null is returned when
      // nothing matches or an argument is null.
      if(_cursor.moveToFirst()) {
        _result = new GroupMembersTable();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpGroupID;
        _tmpGroupID = _cursor.getString(_cursorIndexOfGroupID);
        _result.setGroupID(_tmpGroupID);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpBuddyId;
        _tmpBuddyId = _cursor.getString(_cursorIndexOfBuddyId);
        _result.buddyId = _tmpBuddyId;
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        _result.dp = _tmpDp;
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        _result.countryCode = _tmpCountryCode;
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        _result.contactNumber = _tmpContactNumber;
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _result.status = _tmpStatus;
        final int _tmpRole;
        _tmpRole = _cursor.getInt(_cursorIndexOfRole);
        _result.role = _tmpRole;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks a buddy up across all groups. If the buddy has rows in several groups, only the first
   * row the query yields is returned, and no ORDER BY fixes which one that is.
   */
  public GroupMembersTable fetchMembersDetails(String buddyId) {
    final String _sql = "SELECT * FROM groupmemberstable where buddy_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (buddyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, buddyId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfBuddyId = _cursor.getColumnIndexOrThrow("buddy_id");
      final int _cursorIndexOfDp = _cursor.getColumnIndexOrThrow("dp");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("c_code");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("c_number");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final GroupMembersTable _result;
      // Returns null when the buddy has no row or buddyId is null.
      if(_cursor.moveToFirst()) {
        _result = new GroupMembersTable();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpGroupID;
        _tmpGroupID = _cursor.getString(_cursorIndexOfGroupID);
        _result.setGroupID(_tmpGroupID);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpBuddyId;
        _tmpBuddyId = _cursor.getString(_cursorIndexOfBuddyId);
        _result.buddyId = _tmpBuddyId;
        final String _tmpDp;
        _tmpDp = _cursor.getString(_cursorIndexOfDp);
        _result.dp = _tmpDp;
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        _result.countryCode = _tmpCountryCode;
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        _result.contactNumber = _tmpContactNumber;
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _result.status = _tmpStatus;
        final int _tmpRole;
        _tmpRole = _cursor.getInt(_cursorIndexOfRole);
        _result.role = _tmpRole;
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
