/*
 * Declares the Room database over nine entity tables at schema version 3. It hands out one shared
 * instance through getAppDatabase, and callers reach each table's DAO from that instance.
 */
package com.example.care24.bridge.Database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The local store: one database for the app, opened once. Firebase listeners and screens query it
 * on the main thread, so main-thread queries are allowed.
 */
@Database(entities = {Users.class, Singlemessage.class, Buddy.class, Recentchat.class, GroupMessages.class,
        GroupReadStatusTable.class, RecentGroups.class, GroupMembersTable.class, CallLogsDatabase.class}, version = 3)
public abstract class AppDatabase extends RoomDatabase {

    // The shared instance is created lazily, and only getAppDatabase assigns it.
    private static AppDatabase INSTANCE;

    public abstract UserDao userDao();

    public abstract SinglemessageDao singlemessageDao();

    public abstract BuddyDao buddyDao();

    public abstract RecentchatDao recentchatDao();

    public abstract GroupMessagesDao groupMessagesDao();

    public abstract GroupReadStatusTableDao groupReadStatusTableDao();

    public abstract RecentGroupsDao recentGroupsDao();

    public abstract GroupMembersTableDao groupMembersTableDao();

    public abstract CallLogsDatabaseDao callLogsDatabaseDao();

    // The synchronized modifier makes concurrent first calls build one instance. The application
    // context keeps the database from holding on to the calling activity, and later calls ignore
    // the context they pass.
    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "bridge-database")
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }
}
