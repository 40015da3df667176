/*
 * Maps Singlemessage objects to rows of the singlemessage table and back, on top of a
 * RoomDatabase. The constructor builds reusable statement objects for insert, delete, full update
 * and four fixed write statements. Each write method runs its statement inside a database
 * transaction and commits only when no exception escapes. Read methods bind their arguments to a
 * pooled query, walk the cursor, build one Singlemessage per row through its constructor, then set
 * localId, and close the cursor and release the query in finally. fetchLiveMessage returns
 * LiveData that reruns its query whenever the table is reported changed, and softdeleteMessage
 * writes sent_status 100, which only fetchConversation filters out.
 */
package com.example.care24.bridge.Database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * All state lives in final fields set once in the constructor, so each instance is bound to
 * exactly one RoomDatabase and one set of statement objects for its whole life.
 */
public final class SinglemessageDao_Impl implements SinglemessageDao {
  /**
   * Every transaction, statement and cursor here goes through this database, and fetchLiveMessage
   * also takes its query executor and invalidation tracker from it.
   */
  private final RoomDatabase __db;

  /**
   * Bound and executed once per entity by insertAll; its SQL and bind positions are defined in the
   * constructor.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSinglemessage;

  /**
   * Deletes by localId alone, so any other fields of the object passed to delete have no effect on
   * which row goes.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSinglemessage;

  /**
   * Rewrites every column of the row whose localId matches the entity, and is used only by
   * updateMessage.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSinglemessage;

  /**
   * One compiled DELETE shared across calls: acquire hands it out and release takes it back, so
   * deleteConversation must release it on every path.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteConversation;

  /**
   * Backs updateSingleFailedMedia; it takes no parameters, so nothing is bound between acquire and
   * execute.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSingleFailedMedia;

  /**
   * Backs softdeleteMessage, whose single parameter is the remote_mid of the row to mark.
   */
  private final SharedSQLiteStatement __preparedStmtOfSoftdeleteMessage;

  /**
   * Backs truncateTable, a DELETE with no WHERE clause that empties the table while leaving the
   * table itself in place.
   */
  private final SharedSQLiteStatement __preparedStmtOfTruncateTable;

  /**
   * No SQL runs here; each anonymous subclass only supplies its SQL text and, for the entity
   * adapters, how a Singlemessage is bound to it.
   */
  public SinglemessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSinglemessage = new EntityInsertionAdapter<Singlemessage>(__db) {
      @Override
      public String createQuery() {
        // The fourteen placeholders follow the column list exactly, and bind below must use the
        // same positions; nullif turns a localId of 0 into NULL, so an unset id is not inserted as
        // an explicit 0, and SQLite assigns a fresh rowid when the column is an INTEGER PRIMARY
        // KEY. OR ABORT makes a constraint conflict throw instead of replacing a row.
        return "INSERT OR ABORT INTO `singlemessage`(`localId`,`remote_mid`,`sent_timestamp`,`delivery_timestamp`,`from_id`,`to_id`,`message`,`message_type`,`sent_status`,`thumbnail`,`image_url`,`downloaded_path`,`read_timestamp`,`reply_to_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills positions 1 to 14 for one entity; nullable strings take bindNull and primitives are
      // always bound as numbers.
      @Override
      public void bind(SupportSQLiteStatement stmt, Singlemessage value) {
        // Bound even when 0, which the nullif in the SQL turns into NULL; for example, a new
        // message with localId 0 gets its key from SQLite.
        stmt.bindLong(1, value.getLocalId());
        // A null String must go through bindNull, because the Android binding call throws
        // IllegalArgumentException when given a null string.
        if (value.getRemoteMId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRemoteMId());
        }
        // Primitive timestamps cannot be null, so an unset timestamp is stored as 0 rather than as
        // NULL.
        stmt.bindLong(3, value.getSentTimestamp());
        stmt.bindLong(4, value.getDeliveryTimestamp());
        if (value.getFromId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFromId());
        }
        if (value.getToID() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getToID());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMessage());
        }
        // Both int fields are widened to long for binding; the reads below turn them back with
        // getInt.
        stmt.bindLong(8, value.getMessage_type());
        stmt.bindLong(9, value.getSent_status());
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
        if (value.getDownloaded_path() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDownloaded_path());
        }
        // read_timestamp is stored as 0 when unset, which is exactly the value fetchUnreadMessages
        // selects on.
        stmt.bindLong(13, value.getReadTimestamp());
        if (value.getReply_to_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getReply_to_id());
        }
      }
    };
    this.__deletionAdapterOfSinglemessage = new EntityDeletionOrUpdateAdapter<Singlemessage>(__db) {
      @Override
      public String createQuery() {
        // Matches one row by localId; a localId that no row carries deletes nothing and raises no
        // error.
        return "DELETE FROM `singlemessage` WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Singlemessage value) {
        // Only localId is bound, so the object needs nothing else filled in to be deleted.
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__updateAdapterOfSinglemessage = new EntityDeletionOrUpdateAdapter<Singlemessage>(__db) {
      @Override
      public String createQuery() {
        // Fifteen placeholders: 1 to 14 set every column, and 15 in the WHERE picks the row, which
        // is why bind below writes localId twice. OR ABORT makes a constraint conflict throw,
        // which rolls back the surrounding transaction in updateMessage.
        return "UPDATE OR ABORT `singlemessage` SET `localId` = ?,`remote_mid` = ?,`sent_timestamp` = ?,`delivery_timestamp` = ?,`from_id` = ?,`to_id` = ?,`message` = ?,`message_type` = ?,`sent_status` = ?,`thumbnail` = ?,`image_url` = ?,`downloaded_path` = ?,`read_timestamp` = ?,`reply_to_id` = ? WHERE `localId` = ?";
      }

      // Writes the same values as the insert adapter at positions 1 to 14, then the key again at
      // 15.
      @Override
      public void bind(SupportSQLiteStatement stmt, Singlemessage value) {
        // Sets localId to the value it already has; the row's identity comes from position 15.
        stmt.bindLong(1, value.getLocalId());
        if (value.getRemoteMId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRemoteMId());
        }
        stmt.bindLong(3, value.getSentTimestamp());
        stmt.bindLong(4, value.getDeliveryTimestamp());
        if (value.getFromId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFromId());
        }
        if (value.getToID() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getToID());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMessage());
        }
        stmt.bindLong(8, value.getMessage_type());
        stmt.bindLong(9, value.getSent_status());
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
        if (value.getDownloaded_path() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDownloaded_path());
        }
        stmt.bindLong(13, value.getReadTimestamp());
        if (value.getReply_to_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getReply_to_id());
        }
        // If no row has this localId, the UPDATE touches nothing and this entity adds 0 to the
        // count updateMessage returns.
        stmt.bindLong(15, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches both directions of a pair: deleteConversation binds slots 1 to 4 as from, to,
        // to, from, so for "u1" and "u2" it removes rows u1 to u2 and u2 to u1.
        final String _query = "DELETE FROM singlemessage where (from_id  =? AND to_id =?) OR (from_id  =? AND to_id=?)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSingleFailedMedia = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Moves every row with sent_status 1 to 2 across all conversations; rows with any other
        // status are left alone.
        final String _query = "UPDATE singlemessage SET sent_status = 2 where sent_status = 1";
        return _query;
      }
    };
    this.__preparedStmtOfSoftdeleteMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks rows rather than removing them, so the row and its remote_mid stay available to
        // every query except fetchConversation, which skips status 100.
        final String _query = "UPDATE singlemessage SET sent_status = 100 where remote_mid =? ";
        return _query;
      }
    };
    this.__preparedStmtOfTruncateTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row in one statement; the next insert still goes through insertAll as
        // usual.
        final String _query = "DELETE FROM singlemessage";
        return _query;
      }
    };
  }

  /**
   * Runs all inserts in one transaction, so either every message is stored or, if one fails, none
   * are.
   */
  @Override
  public void insertAll(Singlemessage... singlemessages) {
    __db.beginTransaction();
    try {
      // Binds and executes the insert once per array element in order; an empty array does nothing
      // and the transaction still commits.
      __insertionAdapterOfSinglemessage.insert(singlemessages);
      // Reached only when every insert succeeded; an exception skips it, so endTransaction rolls
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The object is matched by localId, so a copy built from a query result works as long as its
   * localId is set.
   */
  @Override
  public void delete(Singlemessage singlemessage) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, but this method discards it, so deleting a
      // missing row is silent.
      __deletionAdapterOfSinglemessage.handle(singlemessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows actually changed, summed over all entities passed in.
   */
  @Override
  public int updateMessage(Singlemessage... singlemessages) {
    // Stays 0 for an empty array, so the caller gets 0 and the empty transaction commits.
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the UPDATE per entity and adds up the affected rows; for example,
      // three entities of which two have a matching localId yield 2.
      _total += __updateAdapterOfSinglemessage.handleMultiple(singlemessages);
      __db.setTransactionSuccessful();
      // Returned from inside try; the finally still runs endTransaction first, which commits
      // because setTransactionSuccessful came before.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes both directions of one conversation in a single transaction; the row count from the
   * DELETE is not returned.
   */
  @Override
  public void deleteConversation(String from_id, String to_id) {
    // Acquired before the transaction starts and released in finally, so the shared statement goes
    // back even if binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConversation.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null argument binds NULL, and column = NULL is never true in SQL, so that half of the
      // WHERE clause then matches no rows.
      if (from_id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, from_id);
      }
      _argIndex = 2;
      if (to_id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, to_id);
      }
      // Slots 3 and 4 swap the two ids to cover the reverse direction of the pair.
      _argIndex = 3;
      if (to_id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, to_id);
      }
      _argIndex = 4;
      if (from_id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, from_id);
      }
      // Runs inside the transaction opened above, so the delete is visible to others only after
      // endTransaction commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement is not handed to another caller while this
      // transaction is still open.
      __preparedStmtOfDeleteConversation.release(_stmt);
    }
  }

  /**
   * Changes every status 1 row to 2 in one statement; there is no argument to narrow it to one
   * chat.
   */
  @Override
  public void updateSingleFailedMedia() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSingleFailedMedia.acquire();
    __db.beginTransaction();
    try {
      // Runs without binding because the SQL has no placeholders; executeUpdateDelete returns a
      // row count, which is ignored here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSingleFailedMedia.release(_stmt);
    }
  }

  /**
   * Marks the rows whose remote_mid matches with sent_status 100; a remote_mid shared by several
   * rows marks them all.
   */
  @Override
  public void softdeleteMessage(String remote_mid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSoftdeleteMessage.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null remote_mid binds NULL, which no comparison with = matches, so the call then changes
      // nothing.
      if (remote_mid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, remote_mid);
      }
      // Rows already at 100 are matched again and stay 100, so repeating the call is harmless.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSoftdeleteMessage.release(_stmt);
    }
  }

  /**
   * Empties the table inside a transaction, so a failure leaves all rows in place.
   */
  @Override
  public void truncateTable() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfTruncateTable.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row; LiveData returned by fetchLiveMessage is told the table changed and
      // reruns its query.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfTruncateTable.release(_stmt);
    }
  }

  /**
   * Loads every row, including those with sent_status 100, into memory at once.
   */
  @Override
  public List<Singlemessage> getAll() {
    // Without ORDER BY, the row order of the returned list is not guaranteed by SQL.
    final String _sql = "SELECT * FROM singlemessage";
    // The second argument is the number of parameters; the query object comes from a shared pool
    // and must be released, which the finally does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once per call; a column missing from the result
      // makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfDeliveryTimestamp = _cursor.getColumnIndexOrThrow("delivery_timestamp");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfToID = _cursor.getColumnIndexOrThrow("to_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReadTimestamp = _cursor.getColumnIndexOrThrow("read_timestamp");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      // Presized from the cursor's row count so the list does not grow while filling.
      final List<Singlemessage> _result = new ArrayList<Singlemessage>(_cursor.getCount());
      // An empty table skips the loop and returns an empty list, never null.
      while(_cursor.moveToNext()) {
        final Singlemessage _item;
        final String _tmpRemoteMId;
        // getString returns null for a NULL column, so nullable fields come back as null rather
        // than as empty text.
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        final long _tmpSentTimestamp;
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        final long _tmpDelivery_timestamp;
        _tmpDelivery_timestamp = _cursor.getLong(_cursorIndexOfDeliveryTimestamp);
        final String _tmpFrom_id;
        _tmpFrom_id = _cursor.getString(_cursorIndexOfFromId);
        final String _tmpTo_id;
        _tmpTo_id = _cursor.getString(_cursorIndexOfToID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        final long _tmpRead_timestamp;
        _tmpRead_timestamp = _cursor.getLong(_cursorIndexOfReadTimestamp);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        // The constructor takes its arguments in a different order from the table columns:
        // reply_to_id comes eighth and sent_status last, so a change to the constructor must be
        // matched in every read method here.
        _item = new Singlemessage(_tmpRemoteMId,_tmpSentTimestamp,_tmpDelivery_timestamp,_tmpFrom_id,_tmpTo_id,_tmpMessage,_tmpMessage_type,_tmpReply_to_id,_tmpThumbnail,_tmpImage_url,_tmpDownloaded_path,_tmpRead_timestamp,_tmpSent_status);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        // localId is not a constructor parameter, so it is set afterwards; an object built without
        // this call would carry whatever localId the constructor leaves.
        _item.setLocalId(_tmpLocalId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is returned to the pool, and both happen even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads one conversation in both directions, leaving out rows marked by softdeleteMessage,
   * ordered by localId.
   */
  @Override
  public List<Singlemessage> fetchConversation(String from_id, String to_id) {
    // sent_status != 100 also drops rows whose sent_status is NULL, because comparing NULL yields
    // NULL, which WHERE treats as false.
    final String _sql = "SELECT * FROM singlemessage where ((from_id  =? AND to_id =?) OR (from_id  =? AND to_id=?)) AND sent_status != 100  ORDER BY localId ASC";
    // Four parameters, bound from two arguments as from, to, to, from.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null from_id binds NULL and so matches no row in either half of the OR.
    if (from_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, from_id);
    }
    _argIndex = 2;
    if (to_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, to_id);
    }
    // Slot 3 takes to_id as the sender, covering messages in the reverse direction.
    _argIndex = 3;
    if (to_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, to_id);
    }
    _argIndex = 4;
    if (from_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, from_id);
    }
    // Runs with the bindings above; unlike the write methods, no transaction is opened for this
    // read.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfDeliveryTimestamp = _cursor.getColumnIndexOrThrow("delivery_timestamp");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfToID = _cursor.getColumnIndexOrThrow("to_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReadTimestamp = _cursor.getColumnIndexOrThrow("read_timestamp");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      // The list holds only rows of this pair, so for a pair with no messages it is empty.
      final List<Singlemessage> _result = new ArrayList<Singlemessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Singlemessage _item;
        final String _tmpRemoteMId;
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        final long _tmpSentTimestamp;
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        final long _tmpDelivery_timestamp;
        _tmpDelivery_timestamp = _cursor.getLong(_cursorIndexOfDeliveryTimestamp);
        final String _tmpFrom_id;
        _tmpFrom_id = _cursor.getString(_cursorIndexOfFromId);
        final String _tmpTo_id;
        _tmpTo_id = _cursor.getString(_cursorIndexOfToID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        final long _tmpRead_timestamp;
        _tmpRead_timestamp = _cursor.getLong(_cursorIndexOfReadTimestamp);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        // Argument order again differs from column order; the mapping block is repeated in each
        // read method and must be kept in step.
        _item = new Singlemessage(_tmpRemoteMId,_tmpSentTimestamp,_tmpDelivery_timestamp,_tmpFrom_id,_tmpTo_id,_tmpMessage,_tmpMessage_type,_tmpReply_to_id,_tmpThumbnail,_tmpImage_url,_tmpDownloaded_path,_tmpRead_timestamp,_tmpSent_status);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        // Fills localId, which callers need when passing the object back to delete or
        // updateMessage.
        _item.setLocalId(_tmpLocalId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row with this remote_mid, in no guaranteed order, and an empty list when there
   * is none.
   */
  @Override
  public List<Singlemessage> getMessageFromRemoteId(String remoteMid) {
    final String _sql = "SELECT * FROM singlemessage where remote_mid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null remoteMid binds NULL, which = never matches, so the result is then empty.
    if (remoteMid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteMid);
    }
    // The pooled query is released in finally whether or not the cursor is read to the end.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfDeliveryTimestamp = _cursor.getColumnIndexOrThrow("delivery_timestamp");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfToID = _cursor.getColumnIndexOrThrow("to_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReadTimestamp = _cursor.getColumnIndexOrThrow("read_timestamp");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      // Sized by the number of matching rows, usually small for a single remote_mid.
      final List<Singlemessage> _result = new ArrayList<Singlemessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Singlemessage _item;
        final String _tmpRemoteMId;
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        final long _tmpSentTimestamp;
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        final long _tmpDelivery_timestamp;
        _tmpDelivery_timestamp = _cursor.getLong(_cursorIndexOfDeliveryTimestamp);
        final String _tmpFrom_id;
        _tmpFrom_id = _cursor.getString(_cursorIndexOfFromId);
        final String _tmpTo_id;
        _tmpTo_id = _cursor.getString(_cursorIndexOfToID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        final long _tmpRead_timestamp;
        _tmpRead_timestamp = _cursor.getLong(_cursorIndexOfReadTimestamp);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        // Rows marked with sent_status 100 are returned too, since this query has no status
        // filter.
        _item = new Singlemessage(_tmpRemoteMId,_tmpSentTimestamp,_tmpDelivery_timestamp,_tmpFrom_id,_tmpTo_id,_tmpMessage,_tmpMessage_type,_tmpReply_to_id,_tmpThumbnail,_tmpImage_url,_tmpDownloaded_path,_tmpRead_timestamp,_tmpSent_status);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the largest sent_timestamp in the whole table, across every conversation.
   */
  @Override
  public long fetchLastestTimestamp() {
    // An aggregate without GROUP BY always yields exactly one row, even on an empty table.
    final String _sql = "SELECT MAX(sent_timestamp)  FROM singlemessage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // Because MAX returns one row, this branch is taken even on an empty table; the else only
      // covers a cursor that has no rows at all.
      if(_cursor.moveToFirst()) {
        // Column 0 is the single MAX value; no column lookup by name is needed.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same SQL as getMessageFromRemoteId with the same mapping, so both give identical
   * results for the same argument.
   */
  @Override
  public List<Singlemessage> fetchReplyMessage(String remoteMid) {
    final String _sql = "SELECT * FROM singlemessage where remote_mid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Null handling matches the other remote_mid lookups: NULL is bound and nothing matches.
    if (remoteMid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteMid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfDeliveryTimestamp = _cursor.getColumnIndexOrThrow("delivery_timestamp");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfToID = _cursor.getColumnIndexOrThrow("to_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReadTimestamp = _cursor.getColumnIndexOrThrow("read_timestamp");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      // Can hold several rows when more than one shares the remote_mid.
      final List<Singlemessage> _result = new ArrayList<Singlemessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Singlemessage _item;
        final String _tmpRemoteMId;
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        final long _tmpSentTimestamp;
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        final long _tmpDelivery_timestamp;
        _tmpDelivery_timestamp = _cursor.getLong(_cursorIndexOfDeliveryTimestamp);
        final String _tmpFrom_id;
        _tmpFrom_id = _cursor.getString(_cursorIndexOfFromId);
        final String _tmpTo_id;
        _tmpTo_id = _cursor.getString(_cursorIndexOfToID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        final long _tmpRead_timestamp;
        _tmpRead_timestamp = _cursor.getLong(_cursorIndexOfReadTimestamp);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        // Built exactly as in getAll, so field order rules apply here as well.
        _item = new Singlemessage(_tmpRemoteMId,_tmpSentTimestamp,_tmpDelivery_timestamp,_tmpFrom_id,_tmpTo_id,_tmpMessage,_tmpMessage_type,_tmpReply_to_id,_tmpThumbnail,_tmpImage_url,_tmpDownloaded_path,_tmpRead_timestamp,_tmpSent_status);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same SQL, binding and mapping as fetchReplyMessage and getMessageFromRemoteId; the three
   * differ only in name.
   */
  @Override
  public List<Singlemessage> fetchReplyMessageLeft(String remoteMid) {
    final String _sql = "SELECT * FROM singlemessage where remote_mid =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (remoteMid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteMid);
    }
    // Read outside any transaction, so it sees what committed before the query runs.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfDeliveryTimestamp = _cursor.getColumnIndexOrThrow("delivery_timestamp");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfToID = _cursor.getColumnIndexOrThrow("to_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReadTimestamp = _cursor.getColumnIndexOrThrow("read_timestamp");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      // Empty when no row has this remote_mid.
      final List<Singlemessage> _result = new ArrayList<Singlemessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Singlemessage _item;
        final String _tmpRemoteMId;
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        final long _tmpSentTimestamp;
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        final long _tmpDelivery_timestamp;
        _tmpDelivery_timestamp = _cursor.getLong(_cursorIndexOfDeliveryTimestamp);
        final String _tmpFrom_id;
        _tmpFrom_id = _cursor.getString(_cursorIndexOfFromId);
        final String _tmpTo_id;
        _tmpTo_id = _cursor.getString(_cursorIndexOfToID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        final long _tmpRead_timestamp;
        _tmpRead_timestamp = _cursor.getLong(_cursorIndexOfReadTimestamp);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        // Same constructor order as the other readers, with reply_to_id passed before thumbnail.
        _item = new Singlemessage(_tmpRemoteMId,_tmpSentTimestamp,_tmpDelivery_timestamp,_tmpFrom_id,_tmpTo_id,_tmpMessage,_tmpMessage_type,_tmpReply_to_id,_tmpThumbnail,_tmpImage_url,_tmpDownloaded_path,_tmpRead_timestamp,_tmpSent_status);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row with this remote_mid, or null when none matches, so callers must check
   * for null.
   */
  @Override
  public Singlemessage fetchMessageFromMessageid(String messageId) {
    // LIMIT 1 without ORDER BY means that when several rows share the remote_mid, which one comes
    // back is not specified.
    final String _sql = "SELECT * FROM singlemessage where remote_mid =? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null messageId binds NULL, matches nothing, and so leads to a null result.
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfDeliveryTimestamp = _cursor.getColumnIndexOrThrow("delivery_timestamp");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfToID = _cursor.getColumnIndexOrThrow("to_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReadTimestamp = _cursor.getColumnIndexOrThrow("read_timestamp");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      final Singlemessage _result;
      // moveToFirst is false for an empty result, which selects the null branch below.
      if(_cursor.moveToFirst()) {
        final String _tmpRemoteMId;
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        final long _tmpSentTimestamp;
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        final long _tmpDelivery_timestamp;
        _tmpDelivery_timestamp = _cursor.getLong(_cursorIndexOfDeliveryTimestamp);
        final String _tmpFrom_id;
        _tmpFrom_id = _cursor.getString(_cursorIndexOfFromId);
        final String _tmpTo_id;
        _tmpTo_id = _cursor.getString(_cursorIndexOfToID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        final long _tmpRead_timestamp;
        _tmpRead_timestamp = _cursor.getLong(_cursorIndexOfReadTimestamp);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        _result = new Singlemessage(_tmpRemoteMId,_tmpSentTimestamp,_tmpDelivery_timestamp,_tmpFrom_id,_tmpTo_id,_tmpMessage,_tmpMessage_type,_tmpReply_to_id,_tmpThumbnail,_tmpImage_url,_tmpDownloaded_path,_tmpRead_timestamp,_tmpSent_status);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        // localId comes from the same row as the other fields, so the returned object can be
        // passed to delete or updateMessage.
        _result.setLocalId(_tmpLocalId);
      } else {
        // Null, not an empty object, signals that no row matched.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with the greatest sent_timestamp, or null when the table is empty.
   */
  @Override
  public Singlemessage fetchLastestMessage() {
    // When several rows share the top sent_timestamp, which one LIMIT 1 keeps is not specified.
    final String _sql = "SELECT * FROM singlemessage ORDER BY sent_timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfDeliveryTimestamp = _cursor.getColumnIndexOrThrow("delivery_timestamp");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfToID = _cursor.getColumnIndexOrThrow("to_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReadTimestamp = _cursor.getColumnIndexOrThrow("read_timestamp");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      final Singlemessage _result;
      // An empty table leaves moveToFirst false, and the method then returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpRemoteMId;
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        final long _tmpSentTimestamp;
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        final long _tmpDelivery_timestamp;
        _tmpDelivery_timestamp = _cursor.getLong(_cursorIndexOfDeliveryTimestamp);
        final String _tmpFrom_id;
        _tmpFrom_id = _cursor.getString(_cursorIndexOfFromId);
        final String _tmpTo_id;
        _tmpTo_id = _cursor.getString(_cursorIndexOfToID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        final long _tmpRead_timestamp;
        _tmpRead_timestamp = _cursor.getLong(_cursorIndexOfReadTimestamp);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        // Rows with sent_status 100 can be returned here, since there is no status filter.
        _result = new Singlemessage(_tmpRemoteMId,_tmpSentTimestamp,_tmpDelivery_timestamp,_tmpFrom_id,_tmpTo_id,_tmpMessage,_tmpMessage_type,_tmpReply_to_id,_tmpThumbnail,_tmpImage_url,_tmpDownloaded_path,_tmpRead_timestamp,_tmpSent_status);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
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
   * Rows from one sender whose read_timestamp is still 0, oldest localId first.
   */
  @Override
  public List<Singlemessage> fetchUnreadMessages(String fromId) {
    // == is SQLite's alias for =; only the sender is checked, so messages to any recipient are
    // included.
    final String _sql = "SELECT * FROM singlemessage where read_timestamp == 0 AND from_id  =? ORDER BY localId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null fromId binds NULL and yields an empty list, because = NULL is never true.
    if (fromId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fromId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfDeliveryTimestamp = _cursor.getColumnIndexOrThrow("delivery_timestamp");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfToID = _cursor.getColumnIndexOrThrow("to_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReadTimestamp = _cursor.getColumnIndexOrThrow("read_timestamp");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      // Presized from the cursor count; empty when every message from this sender has a nonzero
      // read_timestamp.
      final List<Singlemessage> _result = new ArrayList<Singlemessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Singlemessage _item;
        final String _tmpRemoteMId;
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        final long _tmpSentTimestamp;
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        final long _tmpDelivery_timestamp;
        _tmpDelivery_timestamp = _cursor.getLong(_cursorIndexOfDeliveryTimestamp);
        final String _tmpFrom_id;
        _tmpFrom_id = _cursor.getString(_cursorIndexOfFromId);
        final String _tmpTo_id;
        _tmpTo_id = _cursor.getString(_cursorIndexOfToID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        final long _tmpRead_timestamp;
        _tmpRead_timestamp = _cursor.getLong(_cursorIndexOfReadTimestamp);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        _item = new Singlemessage(_tmpRemoteMId,_tmpSentTimestamp,_tmpDelivery_timestamp,_tmpFrom_id,_tmpTo_id,_tmpMessage,_tmpMessage_type,_tmpReply_to_id,_tmpThumbnail,_tmpImage_url,_tmpDownloaded_path,_tmpRead_timestamp,_tmpSent_status);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        // localId is set so the caller can write back a read_timestamp through updateMessage.
        _item.setLocalId(_tmpLocalId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns LiveData for both directions of a pair; each change to the table reruns the query and
   * posts a new list.
   */
  @Override
  public LiveData<List<Singlemessage>> fetchLiveMessage(String from_id, String to_id) {
    // Has no sent_status filter, so unlike fetchConversation this list still contains rows marked
    // 100 by softdeleteMessage.
    final String _sql = "SELECT * FROM singlemessage where (from_id  =? AND to_id =?) OR (from_id  =? AND to_id=?) ORDER BY localId ASC";
    // Bound once here and reused by every recomputation; it is released only in finalize below,
    // not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (from_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, from_id);
    }
    _argIndex = 2;
    if (to_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, to_id);
    }
    _argIndex = 3;
    if (to_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, to_id);
    }
    _argIndex = 4;
    // Slot 4 repeats from_id as recipient, matching the reverse direction like deleteConversation.
    if (from_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, from_id);
    }
    // ComputableLiveData runs compute on the database's query executor, so the query does not run
    // on the caller's thread.
    return new ComputableLiveData<List<Singlemessage>>(__db.getQueryExecutor()) {
      // Held in a field because addWeakObserver keeps only a weak reference; without this field
      // the observer could be collected and updates would stop.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Singlemessage> compute() {
        // Registered lazily on the first computation and only once per LiveData, since later runs
        // find the field already set.
        if (_observer == null) {
          // Watches the singlemessage table, so any write to it, including from this class's own
          // insert, update or delete methods, triggers a rerun.
          _observer = new InvalidationTracker.Observer("singlemessage") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate schedules compute again on the executor, which queries afresh and
              // delivers the new list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each run executes the same bound query; the arguments cannot change after
        // fetchLiveMessage returns.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
          final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
          final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
          final int _cursorIndexOfDeliveryTimestamp = _cursor.getColumnIndexOrThrow("delivery_timestamp");
          final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
          final int _cursorIndexOfToID = _cursor.getColumnIndexOrThrow("to_id");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
          final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
          final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
          final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
          final int _cursorIndexOfReadTimestamp = _cursor.getColumnIndexOrThrow("read_timestamp");
          final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
          // A fresh list on each run, so earlier results handed to observers are not changed in
          // place.
          final List<Singlemessage> _result = new ArrayList<Singlemessage>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Singlemessage _item;
            final String _tmpRemoteMId;
            _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
            final long _tmpSentTimestamp;
            _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
            final long _tmpDelivery_timestamp;
            _tmpDelivery_timestamp = _cursor.getLong(_cursorIndexOfDeliveryTimestamp);
            final String _tmpFrom_id;
            _tmpFrom_id = _cursor.getString(_cursorIndexOfFromId);
            final String _tmpTo_id;
            _tmpTo_id = _cursor.getString(_cursorIndexOfToID);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final int _tmpMessage_type;
            _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
            final int _tmpSent_status;
            _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            final String _tmpImage_url;
            _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpDownloaded_path;
            _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
            final long _tmpRead_timestamp;
            _tmpRead_timestamp = _cursor.getLong(_cursorIndexOfReadTimestamp);
            final String _tmpReply_to_id;
            _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
            // Same constructor argument order as the other readers.
            _item = new Singlemessage(_tmpRemoteMId,_tmpSentTimestamp,_tmpDelivery_timestamp,_tmpFrom_id,_tmpTo_id,_tmpMessage,_tmpMessage_type,_tmpReply_to_id,_tmpThumbnail,_tmpImage_url,_tmpDownloaded_path,_tmpRead_timestamp,_tmpSent_status);
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            _item.setLocalId(_tmpLocalId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query must stay usable for the next recomputation.
          _cursor.close();
        }
      }

      // Runs when the ComputableLiveData is garbage-collected, returning the query to the pool;
      // until then it stays held.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs its query once and returns a plain list of every row with message_type 8 across all
   * conversations.
   */
  @Override
  public List<Singlemessage> fetchLiveMapMessages() {
    // No ORDER BY and no sent_status filter, so marked rows may appear and order is not
    // guaranteed.
    final String _sql = "SELECT * FROM singlemessage where message_type = 8";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Executes immediately on the calling thread, unlike fetchLiveMessage, which defers to the
    // query executor.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalId = _cursor.getColumnIndexOrThrow("localId");
      final int _cursorIndexOfRemoteMId = _cursor.getColumnIndexOrThrow("remote_mid");
      final int _cursorIndexOfSentTimestamp = _cursor.getColumnIndexOrThrow("sent_timestamp");
      final int _cursorIndexOfDeliveryTimestamp = _cursor.getColumnIndexOrThrow("delivery_timestamp");
      final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("from_id");
      final int _cursorIndexOfToID = _cursor.getColumnIndexOrThrow("to_id");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("message_type");
      final int _cursorIndexOfSentStatus = _cursor.getColumnIndexOrThrow("sent_status");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfDownloadedPath = _cursor.getColumnIndexOrThrow("downloaded_path");
      final int _cursorIndexOfReadTimestamp = _cursor.getColumnIndexOrThrow("read_timestamp");
      final int _cursorIndexOfReplyToId = _cursor.getColumnIndexOrThrow("reply_to_id");
      // Empty, not null, when no row has message_type 8.
      final List<Singlemessage> _result = new ArrayList<Singlemessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Singlemessage _item;
        final String _tmpRemoteMId;
        _tmpRemoteMId = _cursor.getString(_cursorIndexOfRemoteMId);
        final long _tmpSentTimestamp;
        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
        final long _tmpDelivery_timestamp;
        _tmpDelivery_timestamp = _cursor.getLong(_cursorIndexOfDeliveryTimestamp);
        final String _tmpFrom_id;
        _tmpFrom_id = _cursor.getString(_cursorIndexOfFromId);
        final String _tmpTo_id;
        _tmpTo_id = _cursor.getString(_cursorIndexOfToID);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final int _tmpMessage_type;
        _tmpMessage_type = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmpSent_status;
        _tmpSent_status = _cursor.getInt(_cursorIndexOfSentStatus);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpImage_url;
        _tmpImage_url = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpDownloaded_path;
        _tmpDownloaded_path = _cursor.getString(_cursorIndexOfDownloadedPath);
        final long _tmpRead_timestamp;
        _tmpRead_timestamp = _cursor.getLong(_cursorIndexOfReadTimestamp);
        final String _tmpReply_to_id;
        _tmpReply_to_id = _cursor.getString(_cursorIndexOfReplyToId);
        // Built the same way as in every reader, with reply_to_id passed eighth and sent_status
        // last.
        _item = new Singlemessage(_tmpRemoteMId,_tmpSentTimestamp,_tmpDelivery_timestamp,_tmpFrom_id,_tmpTo_id,_tmpMessage,_tmpMessage_type,_tmpReply_to_id,_tmpThumbnail,_tmpImage_url,_tmpDownloaded_path,_tmpRead_timestamp,_tmpSent_status);
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor closed and query released in finally, so an exception while mapping a row does not
      // leak either.
      _cursor.close();
      _statement.release();
    }
  }
}
