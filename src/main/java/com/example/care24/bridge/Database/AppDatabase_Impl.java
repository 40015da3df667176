/*
 * Defines a nine-table SQLite schema with unique indexes, builds it or checks it when the database
 * file is opened, and hands out one lazily built DAO object per accessor. createOpenHelper hands a
 * RoomOpenHelper delegate to the platform open helper. A fresh file runs createAllTables and then
 * onCreate, an upgraded file is checked by validateMigration, and every open runs onOpen, which
 * stores the live handle in the inherited mDatabase and starts invalidation tracking. The nine
 * table names recur in createAllTables, dropAllTables, validateMigration,
 * createInvalidationTracker and clearAllTables, so a schema change has to be mirrored in all five.
 * The DAO getters share the instance monitor for double-checked, once-only creation.
 */
package com.example.care24.bridge.Database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Extends AppDatabase and supplies the open helper, the invalidation tracker, table clearing and
 * the DAO accessors that AppDatabase declares.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is assigned at most once, by its getter, inside
  // synchronized(this). Being volatile, a write made under the lock is visible to the unlocked
  // first read in another thread, so the fast path never sees a partly built DAO.
  private volatile UserDao _userDao;

  // Backs singlemessageDao() under the same once-only, volatile rule as _userDao.
  private volatile SinglemessageDao _singlemessageDao;

  private volatile BuddyDao _buddyDao;

  private volatile RecentchatDao _recentchatDao;

  private volatile GroupMessagesDao _groupMessagesDao;

  private volatile GroupReadStatusTableDao _groupReadStatusTableDao;

  private volatile RecentGroupsDao _recentGroupsDao;

  private volatile GroupMembersTableDao _groupMembersTableDao;

  // Backs callLogsDatabaseDao(), which is the last of the nine lazily filled DAO slots.
  private volatile CallLogsDatabaseDao _callLogsDatabaseDao;

  // The base class calls this during initialization. Opening is lazy, so no SQL runs here; the
  // returned helper triggers the create, migrate and open callbacks on its first readable or
  // writable database request.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 given to Delegate is the schema version the file is brought to. The two strings after
    // the delegate are the identity hash, which createAllTables writes, and a legacy hash.
    // RoomOpenHelper compares these with the value stored in room_master_table on open and throws
    // IllegalStateException when neither matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Runs only for a file that has no schema yet, and always before onCreate.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // uid is AUTOINCREMENT, so SQLite records the highest id it has issued and never hands
        // that id out again, even after the row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `first_name` TEXT, `last_name` TEXT, `age` INTEGER NOT NULL)");
        // Fourteen columns. The three timestamp columns, message_type and sent_status are NOT NULL
        // INTEGER, so every inserted row must carry a value for each of them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `singlemessage` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_mid` TEXT, `sent_timestamp` INTEGER NOT NULL, `delivery_timestamp` INTEGER NOT NULL, `from_id` TEXT, `to_id` TEXT, `message` TEXT, `message_type` INTEGER NOT NULL, `sent_status` INTEGER NOT NULL, `thumbnail` TEXT, `image_url` TEXT, `downloaded_path` TEXT, `read_timestamp` INTEGER NOT NULL, `reply_to_id` TEXT)");
        // This statement has no IF NOT EXISTS, so it depends on running only against a file
        // without this index. The index rejects a second row whose remote_mid equals an existing
        // non-null value. For example, two rows with remote_mid "m1" conflict. Rows with a null
        // remote_mid never clash, because SQLite treats NULLs as distinct in unique indexes.
        _db.execSQL("CREATE UNIQUE INDEX `index_singlemessage_remote_mid` ON `singlemessage` (`remote_mid`)");
        // Eleven columns. The four flag-like columns at the end are NOT NULL INTEGER, while every
        // text column may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `buddy` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `buddy_id` TEXT, `name` TEXT, `dp` TEXT, `c_code` TEXT, `c_number` TEXT, `s_msg` TEXT, `is_register` INTEGER NOT NULL, `blocked_status` INTEGER NOT NULL, `is_mute` INTEGER NOT NULL, `is_starred` INTEGER NOT NULL)");
        // Allows at most one buddy row per non-null buddy_id.
        _db.execSQL("CREATE UNIQUE INDEX `index_buddy_buddy_id` ON `buddy` (`buddy_id`)");
        // Thirteen columns, with one row per buddy_id enforced by the index that follows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recentchat` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `buddy_id` TEXT, `name` TEXT, `dp` TEXT, `lastmsg_timestamp` INTEGER NOT NULL, `last_msg_id` TEXT, `last_msg` TEXT, `m_type` INTEGER NOT NULL, `unread_msg` INTEGER NOT NULL, `read_status` INTEGER NOT NULL, `is_self` INTEGER NOT NULL, `is_pinned` INTEGER NOT NULL, `is_mute` INTEGER NOT NULL)");
        // A second recentchat row with an existing non-null buddy_id violates this index.
        _db.execSQL("CREATE UNIQUE INDEX `index_recentchat_buddy_id` ON `recentchat` (`buddy_id`)");
        // Same unique remote_mid rule as singlemessage. Because the index is separate, the same
        // remote_mid may exist once here and once in singlemessage.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `groupmessage` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_mid` TEXT, `from_id` TEXT, `group_id` TEXT, `message` TEXT, `name` TEXT, `sent_timestamp` INTEGER NOT NULL, `message_type` INTEGER NOT NULL, `read_status` INTEGER NOT NULL, `thumbnail` TEXT, `image_url` TEXT, `sent_status` INTEGER NOT NULL, `downloaded_path` TEXT, `reply_to_id` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX `index_groupmessage_remote_mid` ON `groupmessage` (`remote_mid`)");
        // d_timestamp and r_timestamp are declared TEXT, unlike the INTEGER timestamps elsewhere,
        // and validateMigration expects TEXT for them as well.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `groupreadstatustable` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_mid` TEXT, `group_id` TEXT, `d_timestamp` TEXT, `r_timestamp` TEXT, `user_count` INTEGER NOT NULL, `d_count` INTEGER NOT NULL, `r_count` INTEGER NOT NULL)");
        // At most one row per non-null remote_mid in this table.
        _db.execSQL("CREATE UNIQUE INDEX `index_groupreadstatustable_remote_mid` ON `groupreadstatustable` (`remote_mid`)");
        // Sixteen columns, and the index below limits the table to one row per group_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recentgroups` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` TEXT, `name` TEXT, `dp` TEXT, `last_msg_id` TEXT, `lastmsg_timestamp` INTEGER NOT NULL, `last_msg` TEXT, `m_type` INTEGER NOT NULL, `unread_msg` INTEGER NOT NULL, `read_status` INTEGER NOT NULL, `current_role` INTEGER NOT NULL, `is_self` INTEGER NOT NULL, `last_readmsg_timestamp` INTEGER NOT NULL, `is_pinned` INTEGER NOT NULL, `is_left` INTEGER NOT NULL, `is_mute` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_recentgroups_group_id` ON `recentgroups` (`group_id`)");
        // This table gets no index, so rows repeating the same group_id and buddy_id pair are
        // accepted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `groupmemberstable` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` TEXT, `name` TEXT, `buddy_id` TEXT, `dp` TEXT, `c_code` TEXT, `c_number` TEXT, `status` TEXT, `role` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `calllogs` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `buddy_id` TEXT, `messageid` TEXT, `timestamp` INTEGER NOT NULL, `message_type` INTEGER NOT NULL, `call_status` INTEGER NOT NULL, `unseen_call` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
        // Allows at most one call-log row per non-null messageid.
        _db.execSQL("CREATE UNIQUE INDEX `index_calllogs_messageid` ON `calllogs` (`messageid`)");
        // room_master_table is left out of dropAllTables, clearAllTables and the invalidation
        // tracker, so it survives all three.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42. The string here must equal the first
        // hash passed after the delegate, or the next open fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"fff66ad2040cd487d213c22a434c9234\")");
      }

      // RoomOpenHelper calls this when a version change has no migration path and destructive
      // fallback is allowed, and follows it with createAllTables. Dropping a table also drops its
      // indexes, so no DROP INDEX is needed.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // All nine tables use IF EXISTS, so a partly built file does not make the drop fail
        // halfway.
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        _db.execSQL("DROP TABLE IF EXISTS `singlemessage`");
        _db.execSQL("DROP TABLE IF EXISTS `buddy`");
        _db.execSQL("DROP TABLE IF EXISTS `recentchat`");
        _db.execSQL("DROP TABLE IF EXISTS `groupmessage`");
        _db.execSQL("DROP TABLE IF EXISTS `groupreadstatustable`");
        _db.execSQL("DROP TABLE IF EXISTS `recentgroups`");
        _db.execSQL("DROP TABLE IF EXISTS `groupmemberstable`");
        _db.execSQL("DROP TABLE IF EXISTS `calllogs`");
      }

      // Runs once, straight after createAllTables on a new file, so each registered callback sees
      // the empty tables. mCallbacks is null when the builder was given no callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          // The list size is read once before the loop, so a callback appended during iteration is
          // not visited in this pass.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration step has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Publishes the handle in the inherited mDatabase before tracking and callbacks start, so
        // both see an open database.
        mDatabase = _db;
        // Sets up change tracking for the tables listed in createInvalidationTracker. Without it,
        // observers of those tables would receive no notifications.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations bring an existing file to version 3. It checks each table in turn by
      // building the expected TableInfo and comparing it with the one TableInfo.read finds on
      // disk. The first mismatch throws IllegalStateException, so opening fails instead of
      // continuing on a wrong schema.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Column arguments are name, declared type, NOT NULL flag and position in the primary key:
        // 1 for the sole key column, 0 for the others. The map capacity equals the column count.
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(4);
        _columnsUsers.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsUsers.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0));
        _columnsUsers.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0));
        _columnsUsers.put("age", new TableInfo.Column("age", "INTEGER", true, 0));
        // users is expected to have no foreign keys and no indexes, matching its CREATE TABLE.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final TableInfo _existingUsers = TableInfo.read(_db, "users");
        // Worked example: if a migration had made age a nullable INTEGER, the expected column has
        // notNull true and the found one false. The two TableInfo objects then differ, and the
        // message below prints both shapes.
        if (! _infoUsers.equals(_existingUsers)) {
          throw new IllegalStateException("Migration didn't properly handle users(com.example.care24.bridge.Database.Users).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        // The fourteen entries must line up one-for-one with the singlemessage CREATE TABLE,
        // including the NOT NULL flags.
        final HashMap<String, TableInfo.Column> _columnsSinglemessage = new HashMap<String, TableInfo.Column>(14);
        _columnsSinglemessage.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1));
        _columnsSinglemessage.put("remote_mid", new TableInfo.Column("remote_mid", "TEXT", false, 0));
        _columnsSinglemessage.put("sent_timestamp", new TableInfo.Column("sent_timestamp", "INTEGER", true, 0));
        _columnsSinglemessage.put("delivery_timestamp", new TableInfo.Column("delivery_timestamp", "INTEGER", true, 0));
        _columnsSinglemessage.put("from_id", new TableInfo.Column("from_id", "TEXT", false, 0));
        _columnsSinglemessage.put("to_id", new TableInfo.Column("to_id", "TEXT", false, 0));
        _columnsSinglemessage.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsSinglemessage.put("message_type", new TableInfo.Column("message_type", "INTEGER", true, 0));
        _columnsSinglemessage.put("sent_status", new TableInfo.Column("sent_status", "INTEGER", true, 0));
        _columnsSinglemessage.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0));
        _columnsSinglemessage.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
        _columnsSinglemessage.put("downloaded_path", new TableInfo.Column("downloaded_path", "TEXT", false, 0));
        _columnsSinglemessage.put("read_timestamp", new TableInfo.Column("read_timestamp", "INTEGER", true, 0));
        _columnsSinglemessage.put("reply_to_id", new TableInfo.Column("reply_to_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSinglemessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSinglemessage = new HashSet<TableInfo.Index>(1);
        // The index name, unique flag and column list must match what createAllTables creates.
        // Renaming the index on only one side fails validation.
        _indicesSinglemessage.add(new TableInfo.Index("index_singlemessage_remote_mid", true, Arrays.asList("remote_mid")));
        final TableInfo _infoSinglemessage = new TableInfo("singlemessage", _columnsSinglemessage, _foreignKeysSinglemessage, _indicesSinglemessage);
        final TableInfo _existingSinglemessage = TableInfo.read(_db, "singlemessage");
        if (! _infoSinglemessage.equals(_existingSinglemessage)) {
          throw new IllegalStateException("Migration didn't properly handle singlemessage(com.example.care24.bridge.Database.Singlemessage).\n"
                  + " Expected:\n" + _infoSinglemessage + "\n"
                  + " Found:\n" + _existingSinglemessage);
        }
        // buddy must show the same eleven columns, with only the four flag columns marked NOT
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsBuddy = new HashMap<String, TableInfo.Column>(11);
        _columnsBuddy.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1));
        _columnsBuddy.put("buddy_id", new TableInfo.Column("buddy_id", "TEXT", false, 0));
        _columnsBuddy.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsBuddy.put("dp", new TableInfo.Column("dp", "TEXT", false, 0));
        _columnsBuddy.put("c_code", new TableInfo.Column("c_code", "TEXT", false, 0));
        _columnsBuddy.put("c_number", new TableInfo.Column("c_number", "TEXT", false, 0));
        _columnsBuddy.put("s_msg", new TableInfo.Column("s_msg", "TEXT", false, 0));
        _columnsBuddy.put("is_register", new TableInfo.Column("is_register", "INTEGER", true, 0));
        _columnsBuddy.put("blocked_status", new TableInfo.Column("blocked_status", "INTEGER", true, 0));
        _columnsBuddy.put("is_mute", new TableInfo.Column("is_mute", "INTEGER", true, 0));
        _columnsBuddy.put("is_starred", new TableInfo.Column("is_starred", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuddy = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBuddy = new HashSet<TableInfo.Index>(1);
        // Expects the unique buddy_id index under exactly the name used in createAllTables.
        _indicesBuddy.add(new TableInfo.Index("index_buddy_buddy_id", true, Arrays.asList("buddy_id")));
        final TableInfo _infoBuddy = new TableInfo("buddy", _columnsBuddy, _foreignKeysBuddy, _indicesBuddy);
        final TableInfo _existingBuddy = TableInfo.read(_db, "buddy");
        if (! _infoBuddy.equals(_existingBuddy)) {
          throw new IllegalStateException("Migration didn't properly handle buddy(com.example.care24.bridge.Database.Buddy).\n"
                  + " Expected:\n" + _infoBuddy + "\n"
                  + " Found:\n" + _existingBuddy);
        }
        // recentchat is expected with thirteen columns, localId as the sole key.
        final HashMap<String, TableInfo.Column> _columnsRecentchat = new HashMap<String, TableInfo.Column>(13);
        _columnsRecentchat.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1));
        _columnsRecentchat.put("buddy_id", new TableInfo.Column("buddy_id", "TEXT", false, 0));
        _columnsRecentchat.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsRecentchat.put("dp", new TableInfo.Column("dp", "TEXT", false, 0));
        _columnsRecentchat.put("lastmsg_timestamp", new TableInfo.Column("lastmsg_timestamp", "INTEGER", true, 0));
        _columnsRecentchat.put("last_msg_id", new TableInfo.Column("last_msg_id", "TEXT", false, 0));
        _columnsRecentchat.put("last_msg", new TableInfo.Column("last_msg", "TEXT", false, 0));
        _columnsRecentchat.put("m_type", new TableInfo.Column("m_type", "INTEGER", true, 0));
        _columnsRecentchat.put("unread_msg", new TableInfo.Column("unread_msg", "INTEGER", true, 0));
        _columnsRecentchat.put("read_status", new TableInfo.Column("read_status", "INTEGER", true, 0));
        _columnsRecentchat.put("is_self", new TableInfo.Column("is_self", "INTEGER", true, 0));
        _columnsRecentchat.put("is_pinned", new TableInfo.Column("is_pinned", "INTEGER", true, 0));
        _columnsRecentchat.put("is_mute", new TableInfo.Column("is_mute", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentchat = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentchat = new HashSet<TableInfo.Index>(1);
        // A migration that rebuilds recentchat must recreate this unique index, or the comparison
        // below fails.
        _indicesRecentchat.add(new TableInfo.Index("index_recentchat_buddy_id", true, Arrays.asList("buddy_id")));
        final TableInfo _infoRecentchat = new TableInfo("recentchat", _columnsRecentchat, _foreignKeysRecentchat, _indicesRecentchat);
        final TableInfo _existingRecentchat = TableInfo.read(_db, "recentchat");
        if (! _infoRecentchat.equals(_existingRecentchat)) {
          throw new IllegalStateException("Migration didn't properly handle recentchat(com.example.care24.bridge.Database.Recentchat).\n"
                  + " Expected:\n" + _infoRecentchat + "\n"
                  + " Found:\n" + _existingRecentchat);
        }
        // groupmessage lists the same fourteen columns as its CREATE TABLE, in a different
        // insertion order. Order does not matter because columns are kept in a map keyed by name.
        final HashMap<String, TableInfo.Column> _columnsGroupmessage = new HashMap<String, TableInfo.Column>(14);
        _columnsGroupmessage.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1));
        _columnsGroupmessage.put("remote_mid", new TableInfo.Column("remote_mid", "TEXT", false, 0));
        _columnsGroupmessage.put("from_id", new TableInfo.Column("from_id", "TEXT", false, 0));
        _columnsGroupmessage.put("group_id", new TableInfo.Column("group_id", "TEXT", false, 0));
        _columnsGroupmessage.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsGroupmessage.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsGroupmessage.put("sent_timestamp", new TableInfo.Column("sent_timestamp", "INTEGER", true, 0));
        _columnsGroupmessage.put("message_type", new TableInfo.Column("message_type", "INTEGER", true, 0));
        _columnsGroupmessage.put("read_status", new TableInfo.Column("read_status", "INTEGER", true, 0));
        _columnsGroupmessage.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0));
        _columnsGroupmessage.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
        _columnsGroupmessage.put("sent_status", new TableInfo.Column("sent_status", "INTEGER", true, 0));
        _columnsGroupmessage.put("downloaded_path", new TableInfo.Column("downloaded_path", "TEXT", false, 0));
        _columnsGroupmessage.put("reply_to_id", new TableInfo.Column("reply_to_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupmessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupmessage = new HashSet<TableInfo.Index>(1);
        _indicesGroupmessage.add(new TableInfo.Index("index_groupmessage_remote_mid", true, Arrays.asList("remote_mid")));
        final TableInfo _infoGroupmessage = new TableInfo("groupmessage", _columnsGroupmessage, _foreignKeysGroupmessage, _indicesGroupmessage);
        final TableInfo _existingGroupmessage = TableInfo.read(_db, "groupmessage");
        if (! _infoGroupmessage.equals(_existingGroupmessage)) {
          throw new IllegalStateException("Migration didn't properly handle groupmessage(com.example.care24.bridge.Database.GroupMessages).\n"
                  + " Expected:\n" + _infoGroupmessage + "\n"
                  + " Found:\n" + _existingGroupmessage);
        }
        // Here d_timestamp and r_timestamp are expected as TEXT. A migration that creates them as
        // INTEGER is reported as a mismatch.
        final HashMap<String, TableInfo.Column> _columnsGroupreadstatustable = new HashMap<String, TableInfo.Column>(8);
        _columnsGroupreadstatustable.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1));
        _columnsGroupreadstatustable.put("remote_mid", new TableInfo.Column("remote_mid", "TEXT", false, 0));
        _columnsGroupreadstatustable.put("group_id", new TableInfo.Column("group_id", "TEXT", false, 0));
        _columnsGroupreadstatustable.put("d_timestamp", new TableInfo.Column("d_timestamp", "TEXT", false, 0));
        _columnsGroupreadstatustable.put("r_timestamp", new TableInfo.Column("r_timestamp", "TEXT", false, 0));
        _columnsGroupreadstatustable.put("user_count", new TableInfo.Column("user_count", "INTEGER", true, 0));
        _columnsGroupreadstatustable.put("d_count", new TableInfo.Column("d_count", "INTEGER", true, 0));
        _columnsGroupreadstatustable.put("r_count", new TableInfo.Column("r_count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupreadstatustable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupreadstatustable = new HashSet<TableInfo.Index>(1);
        _indicesGroupreadstatustable.add(new TableInfo.Index("index_groupreadstatustable_remote_mid", true, Arrays.asList("remote_mid")));
        final TableInfo _infoGroupreadstatustable = new TableInfo("groupreadstatustable", _columnsGroupreadstatustable, _foreignKeysGroupreadstatustable, _indicesGroupreadstatustable);
        final TableInfo _existingGroupreadstatustable = TableInfo.read(_db, "groupreadstatustable");
        if (! _infoGroupreadstatustable.equals(_existingGroupreadstatustable)) {
          throw new IllegalStateException("Migration didn't properly handle groupreadstatustable(com.example.care24.bridge.Database.GroupReadStatusTable).\n"
                  + " Expected:\n" + _infoGroupreadstatustable + "\n"
                  + " Found:\n" + _existingGroupreadstatustable);
        }
        // recentgroups must have all sixteen columns, eleven of them NOT NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsRecentgroups = new HashMap<String, TableInfo.Column>(16);
        _columnsRecentgroups.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1));
        _columnsRecentgroups.put("group_id", new TableInfo.Column("group_id", "TEXT", false, 0));
        _columnsRecentgroups.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsRecentgroups.put("dp", new TableInfo.Column("dp", "TEXT", false, 0));
        _columnsRecentgroups.put("last_msg_id", new TableInfo.Column("last_msg_id", "TEXT", false, 0));
        _columnsRecentgroups.put("lastmsg_timestamp", new TableInfo.Column("lastmsg_timestamp", "INTEGER", true, 0));
        _columnsRecentgroups.put("last_msg", new TableInfo.Column("last_msg", "TEXT", false, 0));
        _columnsRecentgroups.put("m_type", new TableInfo.Column("m_type", "INTEGER", true, 0));
        _columnsRecentgroups.put("unread_msg", new TableInfo.Column("unread_msg", "INTEGER", true, 0));
        _columnsRecentgroups.put("read_status", new TableInfo.Column("read_status", "INTEGER", true, 0));
        _columnsRecentgroups.put("current_role", new TableInfo.Column("current_role", "INTEGER", true, 0));
        _columnsRecentgroups.put("is_self", new TableInfo.Column("is_self", "INTEGER", true, 0));
        _columnsRecentgroups.put("last_readmsg_timestamp", new TableInfo.Column("last_readmsg_timestamp", "INTEGER", true, 0));
        _columnsRecentgroups.put("is_pinned", new TableInfo.Column("is_pinned", "INTEGER", true, 0));
        _columnsRecentgroups.put("is_left", new TableInfo.Column("is_left", "INTEGER", true, 0));
        _columnsRecentgroups.put("is_mute", new TableInfo.Column("is_mute", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentgroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentgroups = new HashSet<TableInfo.Index>(1);
        // Expects the unique group_id index, so each group appears at most once.
        _indicesRecentgroups.add(new TableInfo.Index("index_recentgroups_group_id", true, Arrays.asList("group_id")));
        final TableInfo _infoRecentgroups = new TableInfo("recentgroups", _columnsRecentgroups, _foreignKeysRecentgroups, _indicesRecentgroups);
        final TableInfo _existingRecentgroups = TableInfo.read(_db, "recentgroups");
        if (! _infoRecentgroups.equals(_existingRecentgroups)) {
          throw new IllegalStateException("Migration didn't properly handle recentgroups(com.example.care24.bridge.Database.RecentGroups).\n"
                  + " Expected:\n" + _infoRecentgroups + "\n"
                  + " Found:\n" + _existingRecentgroups);
        }
        // groupmemberstable keeps nine columns; role is its only NOT NULL field besides localId.
        final HashMap<String, TableInfo.Column> _columnsGroupmemberstable = new HashMap<String, TableInfo.Column>(9);
        _columnsGroupmemberstable.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1));
        _columnsGroupmemberstable.put("group_id", new TableInfo.Column("group_id", "TEXT", false, 0));
        _columnsGroupmemberstable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsGroupmemberstable.put("buddy_id", new TableInfo.Column("buddy_id", "TEXT", false, 0));
        _columnsGroupmemberstable.put("dp", new TableInfo.Column("dp", "TEXT", false, 0));
        _columnsGroupmemberstable.put("c_code", new TableInfo.Column("c_code", "TEXT", false, 0));
        _columnsGroupmemberstable.put("c_number", new TableInfo.Column("c_number", "TEXT", false, 0));
        _columnsGroupmemberstable.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsGroupmemberstable.put("role", new TableInfo.Column("role", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupmemberstable = new HashSet<TableInfo.ForeignKey>(0);
        // An empty index set, matching the index-free table that createAllTables builds.
        final HashSet<TableInfo.Index> _indicesGroupmemberstable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupmemberstable = new TableInfo("groupmemberstable", _columnsGroupmemberstable, _foreignKeysGroupmemberstable, _indicesGroupmemberstable);
        final TableInfo _existingGroupmemberstable = TableInfo.read(_db, "groupmemberstable");
        if (! _infoGroupmemberstable.equals(_existingGroupmemberstable)) {
          throw new IllegalStateException("Migration didn't properly handle groupmemberstable(com.example.care24.bridge.Database.GroupMembersTable).\n"
                  + " Expected:\n" + _infoGroupmemberstable + "\n"
                  + " Found:\n" + _existingGroupmemberstable);
        }
        // calllogs is the last table checked. Reaching its end without an exception means the
        // whole schema matched.
        final HashMap<String, TableInfo.Column> _columnsCalllogs = new HashMap<String, TableInfo.Column>(8);
        _columnsCalllogs.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1));
        _columnsCalllogs.put("buddy_id", new TableInfo.Column("buddy_id", "TEXT", false, 0));
        _columnsCalllogs.put("messageid", new TableInfo.Column("messageid", "TEXT", false, 0));
        _columnsCalllogs.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsCalllogs.put("message_type", new TableInfo.Column("message_type", "INTEGER", true, 0));
        _columnsCalllogs.put("call_status", new TableInfo.Column("call_status", "INTEGER", true, 0));
        _columnsCalllogs.put("unseen_call", new TableInfo.Column("unseen_call", "INTEGER", true, 0));
        _columnsCalllogs.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalllogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalllogs = new HashSet<TableInfo.Index>(1);
        _indicesCalllogs.add(new TableInfo.Index("index_calllogs_messageid", true, Arrays.asList("messageid")));
        final TableInfo _infoCalllogs = new TableInfo("calllogs", _columnsCalllogs, _foreignKeysCalllogs, _indicesCalllogs);
        final TableInfo _existingCalllogs = TableInfo.read(_db, "calllogs");
        // Any difference in calllogs columns or in its messageid index aborts the open here.
        if (! _infoCalllogs.equals(_existingCalllogs)) {
          throw new IllegalStateException("Migration didn't properly handle calllogs(com.example.care24.bridge.Database.CallLogsDatabase).\n"
                  + " Expected:\n" + _infoCalllogs + "\n"
                  + " Found:\n" + _existingCalllogs);
        }
      }
    }, "fff66ad2040cd487d213c22a434c9234", "31068374707529a5e2e1ad931b00134b");
    // Context and file name come from the builder's configuration; a null name gives an in-memory
    // database. The RoomOpenHelper above is installed as the callback, so create, upgrade and open
    // events all pass through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the actual helper, by default the framework SQLite
    // one. Nothing is opened until a database handle is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these nine exact names are tracked. Queries that observe a table missing from this list
    // would get no change notifications, so any new table must be added here too.
    return new InvalidationTracker(this, "users","singlemessage","buddy","recentchat","groupmessage","groupreadstatustable","recentgroups","groupmemberstable","calllogs");
  }

  // Removes every row from the nine tables in one transaction and then compacts the file. The
  // schema and room_master_table are kept.
  @Override
  public void clearAllTables() {
    // Throws IllegalStateException on the main thread unless the builder allowed main-thread
    // queries.
    super.assertNotMainThread();
    // Obtaining the writable handle opens the file if needed, which can run the create, migrate
    // and open callbacks first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Using one transaction means either all nine DELETEs commit or, if one throws,
      // setTransactionSuccessful is skipped and none do.
      super.beginTransaction();
      // DELETE leaves the AUTOINCREMENT counters in sqlite_sequence intact, so new rows keep
      // numbering after the highest old id. No foreign keys are declared, so the table order is
      // free.
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `singlemessage`");
      _db.execSQL("DELETE FROM `buddy`");
      _db.execSQL("DELETE FROM `recentchat`");
      _db.execSQL("DELETE FROM `groupmessage`");
      _db.execSQL("DELETE FROM `groupreadstatustable`");
      _db.execSQL("DELETE FROM `recentgroups`");
      _db.execSQL("DELETE FROM `groupmemberstable`");
      _db.execSQL("DELETE FROM `calllogs`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether or not the deletes succeeded; it commits only if the
      // transaction was marked successful.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead-log pages into the main file before compaction. The
      // returned cursor is closed at once because its row is not used.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer one and this endTransaction only closed a nested level.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the unlocked read serves callers once the DAO exists, and the locked
  // re-check stops two first callers from both building one. Each DAO is constructed with this
  // database as its only argument.
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      // Every getter locks the same monitor, this, so building one DAO briefly blocks first calls
      // to the other getters and to any other code synchronized on this instance.
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Same once-only construction as userDao; later calls return the same object.
  @Override
  public SinglemessageDao singlemessageDao() {
    if (_singlemessageDao != null) {
      return _singlemessageDao;
    } else {
      synchronized(this) {
        if(_singlemessageDao == null) {
          _singlemessageDao = new SinglemessageDao_Impl(this);
        }
        return _singlemessageDao;
      }
    }
  }

  // Follows the userDao pattern; the null check is repeated under the lock because another thread
  // may have filled the field in the meantime.
  @Override
  public BuddyDao buddyDao() {
    if (_buddyDao != null) {
      return _buddyDao;
    } else {
      synchronized(this) {
        if(_buddyDao == null) {
          _buddyDao = new BuddyDao_Impl(this);
        }
        return _buddyDao;
      }
    }
  }

  // Same lazy creation, keyed on _recentchatDao.
  @Override
  public RecentchatDao recentchatDao() {
    if (_recentchatDao != null) {
      return _recentchatDao;
    } else {
      synchronized(this) {
        if(_recentchatDao == null) {
          _recentchatDao = new RecentchatDao_Impl(this);
        }
        return _recentchatDao;
      }
    }
  }

  // Same lazy creation, keyed on _groupMessagesDao.
  @Override
  public GroupMessagesDao groupMessagesDao() {
    if (_groupMessagesDao != null) {
      return _groupMessagesDao;
    } else {
      synchronized(this) {
        if(_groupMessagesDao == null) {
          _groupMessagesDao = new GroupMessagesDao_Impl(this);
        }
        return _groupMessagesDao;
      }
    }
  }

  // Same lazy creation, keyed on _groupReadStatusTableDao.
  @Override
  public GroupReadStatusTableDao groupReadStatusTableDao() {
    if (_groupReadStatusTableDao != null) {
      return _groupReadStatusTableDao;
    } else {
      synchronized(this) {
        if(_groupReadStatusTableDao == null) {
          _groupReadStatusTableDao = new GroupReadStatusTableDao_Impl(this);
        }
        return _groupReadStatusTableDao;
      }
    }
  }

  // Same lazy creation, keyed on _groupMembersTableDao.
  @Override
  public GroupMembersTableDao groupMembersTableDao() {
    if (_groupMembersTableDao != null) {
      return _groupMembersTableDao;
    } else {
      synchronized(this) {
        if(_groupMembersTableDao == null) {
          _groupMembersTableDao = new GroupMembersTableDao_Impl(this);
        }
        return _groupMembersTableDao;
      }
    }
  }

  // Same lazy creation, keyed on _recentGroupsDao.
  @Override
  public RecentGroupsDao recentGroupsDao() {
    if (_recentGroupsDao != null) {
      return _recentGroupsDao;
    } else {
      synchronized(this) {
        if(_recentGroupsDao == null) {
          _recentGroupsDao = new RecentGroupsDao_Impl(this);
        }
        return _recentGroupsDao;
      }
    }
  }

  // Last of the nine lazy getters. It returns the single CallLogsDatabaseDao_Impl built for this
  // database instance.
  @Override
  public CallLogsDatabaseDao callLogsDatabaseDao() {
    if (_callLogsDatabaseDao != null) {
      return _callLogsDatabaseDao;
    } else {
      synchronized(this) {
        if(_callLogsDatabaseDao == null) {
          _callLogsDatabaseDao = new CallLogsDatabaseDao_Impl(this);
        }
        return _callLogsDatabaseDao;
      }
    }
  }
}
