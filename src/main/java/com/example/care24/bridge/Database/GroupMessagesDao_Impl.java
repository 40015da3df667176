/*
 * Stores and reads rows of the groupmessage table for a Room database, mapping each row to a
 * GroupMessages object column by column. The constructor builds the reusable statements once:
 * insert, delete and update adapters keyed on localId, and four fixed-text statements that each
 * call acquires and releases. Each write method wraps its statement in its own transaction, which
 * is marked successful only after the statement returns, so an exception rolls the call back.
 * Reads bind their argument and walk a cursor, then close it and release the pooled query in
 * finally. Rows soft-deleted to sent_status 100 are hidden only by getAllGroupMessage.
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
public final class GroupMessagesDao_Impl implements GroupMessagesDao {
  // Database handle that every adapter and statement below is bound to; all transactions and
  // queries in this class go through it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insertAll for every batch.
  private final EntityInsertionAdapter __insertionAdapterOfGroupMessages;

  // Deletes by localId alone; no other field of the passed object is consulted.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGroupMessages;

  // Rewrites all fourteen columns of the row whose localId matches the passed object.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGroupMessages;

  // These four hold fixed SQL; each method acquires its statement, runs it and releases it in
  // finally so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupFailedMedia;

  private final SharedSQLiteStatement __preparedStmtOfSoftdeleteMessage;

  private final SharedSQLiteStatement __preparedStmtOfTruncateTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGroupMessages;

  // Builds every adapter and shared statement once, all bound to the same database, so later calls
  // only bind values and run them.
  public GroupMessagesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupMessages = new EntityInsertionAdapter<GroupMessages>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw instead of replacing the existing row.
        // nullif(?, 0) turns a localId of 0 into NULL, so an object whose localId is 0 is written
        // with a NULL key rather than 0.
        return "INSERT OR ABORT INTO `groupmessage`(`localId`,`remote_mid`,`from_id`,`group_id`,`message`,`name`,`sent_timestamp`,`message_type`,`read_status`,`thumbnail`,`image_url`,`sent_status`,`downloaded_path`,`reply_to_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMessages value) {
        // Placeholders are numbered in the column order of the INSERT text, so adding or moving a
        // column means renumbering every bind below. For example, reply_to_id is the 14th column,
        // so it binds to index 14.
        stmt.bindLong(1, value.getLocalId());
        // Each nullable string is bound as SQL NULL when absent, so a null field reads back as
        // null.
        if (value.getRemoteMId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRemoteMId());
        }
        if (value.getFromId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFromId());
        }
        if (value.getGroupID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupID());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMessage());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        // Numeric fields such as these are bound directly with no null branch.
        stmt.bindLong(7, value.getSentTimestamp());
        stmt.bindLong(8, value.getMessage_type());
        stmt.bindLong(9, value.getRead_status());
        if (value.getThumbnail() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThumbnail());
        }
        if (value.getImage_url() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImage_url());
        }
        stmt.bindLong(12, value.getSent_status());
        if (value.getDownloaded_path() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDownloaded_path());
        }
        if (value.getReply_to_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getReply_to_id());
        }
      }
    };
    this.__deletionAdapterOfGroupMessages = new EntityDeletionOrUpdateAdapter<GroupMessages>(__db) {
      @Override
      public String createQuery() {
        // Only localId is bound. A row whose other columns differ from the object is still
        // deleted, and an object whose localId matches no row deletes nothing.
        return "DELETE FROM `groupmessage` WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMessages value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    // Fields bind to the same indices 1 to 14 as in the insert, plus the key at 15.
    this.__updateAdapterOfGroupMessages = new EntityDeletionOrUpdateAdapter<GroupMessages>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause uses the 15th placeholder, so localId is bound twice: once to set it
        // and once to find the row. Because both values come from the same getter, this statement
        // cannot move a row to a new localId.
        return "UPDATE OR ABORT `groupmessage` SET `localId` = ?,`remote_mid` = ?,`from_id` = ?,`group_id` = ?,`message` = ?,`name` = ?,`sent_timestamp` = ?,`message_type` = ?,`read_status` = ?,`thumbnail` = ?,`image_url` = ?,`sent_status` = ?,`downloaded_path` = ?,`reply_to_id` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMessages value) {
        stmt.bindLong(1, value.getLocalId());
        if (value.getRemoteMId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRemoteMId());
        }
        if (value.getFromId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFromId());
        }
        if (value.getGroupID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupID());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMessage());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        stmt.bindLong(7, value.getSentTimestamp());
        stmt.bindLong(8, value.getMessage_type());
        stmt.bindLong(9, value.getRead_status());
        if (value.getThumbnail() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThumbnail());
        }
        if (value.getImage_url() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImage_url());
        }
        stmt.bindLong(12, value.getSent_status());
        if (value.getDownloaded_path() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDownloaded_path());
        }
        if (value.getReply_to_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getReply_to_id());
        }
        // Binds the key for the WHERE clause, the last placeholder in the text.
        stmt.bindLong(15, value.getLocalId());
      }
    };
    this.__preparedStmtOfUpdateGroupFailedMedia = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves every row in every group from sent_status 1 to 2 in one statement; rows with any
        // other status are untouched.
        final String _query = "UPDATE groupmessage SET sent_status = 2 where sent_status = 1";
        return _query;
      }
    };
    this.__preparedStmtOfSoftdeleteMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks matching rows with sent_status 100 instead of removing them; getAllGroupMessage
        // later excludes that status.
        final String _query = "UPDATE groupmessage SET sent_status = 100 where remote_mid =? ";
        return _query;
      }
    };
    this.__preparedStmtOfTruncateTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of every group; the table itself remains.
        final String _query = "DELETE FROM groupmessage";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllGroupMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the rows of one group only; other groups are kept.
        final String _query = "DELETE FROM groupmessage where group_id =?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final GroupMessages... groupMessages) {
    // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back the
    // whole batch, so either all messages are stored or none are. For example, with three messages
    // where the second conflicts under OR ABORT, the first is undone as well.
    __db.beginTransaction();
    try {
      // insert takes the whole array; an empty array inserts nothing and still commits an empty
      // transaction.
      __insertionAdapterOfGroupMessages.insert(groupMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final GroupMessages groupMessages) {
    __db.beginTransaction();
    try {
      // handle returns the affected row count, which is discarded here, so deleting a missing row
      // is silent.
      __deletionAdapterOfGroupMessages.handle(groupMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMessage(final GroupMessages... groupMessages) {
    __db.beginTransaction();
    try {
      // Updates each element inside one transaction, so an exception on any of them rolls back the
      // ones already updated. The count from handleMultiple is not returned.
      __updateAdapterOfGroupMessages.handleMultiple(groupMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateGroupFailedMedia() {
    // The statement is acquired before the transaction and released after it ends, in finally, so
    // it goes back for reuse even if the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupFailedMedia.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of changed rows, which is dropped; zero matching
      // rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGroupFailedMedia.release(_stmt);
    }
  }

  @Override
  public void softdeleteMessage(final String remoteID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSoftdeleteMessage.acquire();
    __db.beginTransaction();
    try {
      // A null remoteID binds SQL NULL, and because remote_mid = NULL is never true in SQL, the
      // call then changes no rows, not even rows whose remote_mid is NULL.
      if (remoteID == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, remoteID);
      }
      // Every row sharing this remote_mid gets status 100, not only the first.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSoftdeleteMessage.release(_stmt);
    }
  }

  @Override
  public void truncateTable() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfTruncateTable.acquire();
    __db.beginTransaction();
    try {
      // Nothing is bound because the DELETE has no placeholder.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfTruncateTable.release(_stmt);
    }
  }

  @Override
  public void deleteAllGroupMessages(final String groupID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllGroupMessages.acquire();
    __db.beginTransaction();
    try {
      // As in softdeleteMessage, a null groupID matches nothing, so rows with a NULL group_id are
      // never removed this way.
      if (groupID == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, groupID);
      }
      // Deleting zero rows, for example for an unknown groupID, is not reported as an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllGroupMessages.release(_stmt);
    }
  }

  @Override
  public List<GroupMessages> getAllGroupMessage(final String groupID) {
    // Rows with sent_status 100, the value softdeleteMessage writes, are left out. All other
    // statuses, including 1 and 2 from updateGroupFailedMedia, are returned. The SQL has no ORDER
    // BY, so the list comes back in whatever order SQLite returns.
    final String _sql = "SELECT * FROM groupmessage where group_id =? AND sent_status != 100";
    // Takes a pooled query sized for one argument; it is released in finally after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null groupID yields an empty list, for the same NULL-comparison reason as in the delete
    // methods.
    if (groupID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupID);
    }
    // The query runs outside any transaction, as a plain read.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the result lacks any of these columns, so a schema mismatch fails loudly instead of
      // reading the wrong data.
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("read_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      // getCount sizes the list up front; an empty result gives an empty list, never null.
      final List<GroupMessages> _result = new ArrayList<GroupMessages>(_cursor.getCount());
      // Each row becomes a new GroupMessages filled through its setters, in the same column order
      // as the insert.
      while (_cursor.moveToNext()) {
        final GroupMessages _item;
        _item = new GroupMessages();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpRemoteMId;
        // getString gives null for a NULL column, so nullable fields read back as null.
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        _item.setRemoteMId(_tmpRemoteMId);
        final String _tmpFromId;
        _tmpFromId = _cursor.getString(_cursorIndexOfFromId);
        _item.setFromId(_tmpFromId);
        final String _tmpGroupID;
        _tmpGroupID = _cursor.getString(_cursorIndexOfGroupID);
        _item.setGroupID(_tmpGroupID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final long _tmpSentTimestamp;
        // The timestamp is read back as a long, matching the bindLong used when writing.
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        _item.setSentTimestamp(_tmpSentTimestamp);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessage_type(_tmpMessage_type);
        final int _tmpRead_status;
        _tmpRead_status = _cursor.getInt(_cursorIndexOfReadStatus);
        _item.setRead_status(_tmpRead_status);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImage_url(_tmpImage_url);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        _item.setSent_status(_tmpSent_status);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        _item.setDownloaded_path(_tmpDownloaded_path);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        _item.setReply_to_id(_tmpReply_to_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, so a failing column lookup still
      // frees both.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupMessages> fetchReplyMessageLeft(final String remoteId) {
    // Unlike getAllGroupMessage, this does not filter on sent_status, so soft-deleted rows (status
    // 100) are returned too. Every row with this remote_mid is returned, in no fixed order.
    final String _sql = "SELECT * FROM groupmessage where remote_mid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null remoteId returns an empty list.
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // This is the same mapping as in getAllGroupMessage, so a change to the table's columns must
      // be made in all four read methods and both write adapters.
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("read_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      final List<GroupMessages> _result = new ArrayList<GroupMessages>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupMessages _item;
        _item = new GroupMessages();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpRemoteMId;
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        _item.setRemoteMId(_tmpRemoteMId);
        final String _tmpFromId;
        _tmpFromId = _cursor.getString(_cursorIndexOfFromId);
        _item.setFromId(_tmpFromId);
        final String _tmpGroupID;
        _tmpGroupID = _cursor.getString(_cursorIndexOfGroupID);
        _item.setGroupID(_tmpGroupID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final long _tmpSentTimestamp;
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        _item.setSentTimestamp(_tmpSentTimestamp);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessage_type(_tmpMessage_type);
        final int _tmpRead_status;
        _tmpRead_status = _cursor.getInt(_cursorIndexOfReadStatus);
        _item.setRead_status(_tmpRead_status);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImage_url(_tmpImage_url);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        _item.setSent_status(_tmpSent_status);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        _item.setDownloaded_path(_tmpDownloaded_path);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        _item.setReply_to_id(_tmpReply_to_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupMessages fetchMessageByRemoteId(final String remoteId) {
    // Same query as fetchReplyMessageLeft, but only one row is mapped, and soft-deleted rows are
    // not filtered.
    final String _sql = "SELECT * FROM groupmessage where remote_mid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (remoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("read_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      final GroupMessages _result;
      // moveToFirst is false for an empty cursor, which gives a null result. If several rows share
      // the remote_mid, the extra rows are ignored, and the SQL does not fix which one comes
      // first.
      if(_cursor.moveToFirst()) {
        // Fields are copied from that row the same way as in the list reads.
        _result = new GroupMessages();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpRemoteMId;
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        _result.setRemoteMId(_tmpRemoteMId);
        final String _tmpFromId;
        _tmpFromId = _cursor.getString(_cursorIndexOfFromId);
        _result.setFromId(_tmpFromId);
        final String _tmpGroupID;
        _tmpGroupID = _cursor.getString(_cursorIndexOfGroupID);
        _result.setGroupID(_tmpGroupID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _result.setMessage(_tmpMessage);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final long _tmpSentTimestamp;
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        _result.setSentTimestamp(_tmpSentTimestamp);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        _result.setMessage_type(_tmpMessage_type);
        final int _tmpRead_status;
        _tmpRead_status = _cursor.getInt(_cursorIndexOfReadStatus);
        _result.setRead_status(_tmpRead_status);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.setThumbnail(_tmpThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        _result.setImage_url(_tmpImage_url);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        _result.setSent_status(_tmpSent_status);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        _result.setDownloaded_path(_tmpDownloaded_path);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        _result.setReply_to_id(_tmpReply_to_id);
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
  public List<GroupMessages> fetchLiveMapMessages() {
    // Selects rows of type 8 across every group with no sent_status filter, so soft-deleted ones
    // are included.
    final String _sql = "SELECT * FROM groupmessage where message_type = 8";
    // Zero bind arguments, since the SQL text has no placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("group_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfReadStatus = _cursor.getColumnIndexOrThrow("read_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      // An empty table or no type-8 rows gives an empty list.
      final List<GroupMessages> _result = new ArrayList<GroupMessages>(_cursor.getCount());
      // Rows map to objects the same way as in the other list reads.
      while (_cursor.moveToNext()) {
        final GroupMessages _item;
        _item = new GroupMessages();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpRemoteMId;
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        _item.setRemoteMId(_tmpRemoteMId);
        final String _tmpFromId;
        _tmpFromId = _cursor.getString(_cursorIndexOfFromId);
        _item.setFromId(_tmpFromId);
        final String _tmpGroupID;
        _tmpGroupID = _cursor.getString(_cursorIndexOfGroupID);
        _item.setGroupID(_tmpGroupID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final long _tmpSentTimestamp;
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        _item.setSentTimestamp(_tmpSentTimestamp);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessage_type(_tmpMessage_type);
        final int _tmpRead_status;
        _tmpRead_status = _cursor.getInt(_cursorIndexOfReadStatus);
        _item.setRead_status(_tmpRead_status);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImage_url(_tmpImage_url);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        _item.setSent_status(_tmpSent_status);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        _item.setDownloaded_path(_tmpDownloaded_path);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        _item.setReply_to_id(_tmpReply_to_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Freed in finally, as in the other reads.
      _cursor.close();
      _statement.release();
    }
  }
}
