/*
 * Maps one row of the recentchat table: a buddy, the last message exchanged with that buddy, and
 * counters and flags such as unread count, pinned and mute. Room reads and writes the private
 * columns through the matching getters and setters, and writes name, dp and is_mute directly as
 * public fields.
 */
package com.example.care24.bridge.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The unique index allows at most one row per buddy_id, so a second insert with the same id fails.
 * NULL buddy_ids are not blocked, since SQLite treats NULLs as distinct in a unique index.
 */
@Entity(tableName = "recentchat", indices = {@Index(value = "buddy_id", unique = true)})
public class Recentchat {
    // With autoGenerate, a localId of 0 counts as unset on insert and the database assigns the
    // key; a nonzero value is stored as given.
    @PrimaryKey(autoGenerate = true)
    private long localId;

    @ColumnInfo(name = "buddy_id")
    private String buddyId;

    @ColumnInfo(name = "lastmsg_timestamp")
    private long lastmsg_timestamp;

    @ColumnInfo(name = "last_msg")
    private String lastMsg;

    @ColumnInfo(name = "last_msg_id")
    private String lastMsgID;

    @ColumnInfo(name = "m_type")
    private int m_type;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "dp")
    public String dp;

    @ColumnInfo(name = "unread_msg")
    private int unread_msg;

    @ColumnInfo(name = "read_status")
    private int read_status;

    @ColumnInfo(name = "is_self")
    private int is_self;

    @ColumnInfo(name = "is_pinned")
    private int is_pinned;
    // Starts at 0, so a newly built object has a defined mute value before it is saved.
    @ColumnInfo(name = "is_mute")
    public int is_mute=0;



    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getBuddyId() {
        return buddyId;
    }

    public void setBuddyId(String buddyId) {
        this.buddyId = buddyId;
    }

    public long getLastmsg_timestamp() {
        return lastmsg_timestamp;
    }

    public void setLastmsg_timestamp(long lastmsg_timestamp) {
        this.lastmsg_timestamp = lastmsg_timestamp;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public int getUnread_msg() {
        return unread_msg;
    }

    public void setUnread_msg(int unread_msg) {
        this.unread_msg = unread_msg;
    }

    public int getM_type() {
        return m_type;
    }

    public void setM_type(int m_type) {
        this.m_type = m_type;
    }

    public int getRead_status() {
        return read_status;
    }

    public void setRead_status(int read_status) {
        this.read_status = read_status;
    }

    public int getIs_self() {
        return is_self;
    }

    public void setIs_self(int is_self) {
        this.is_self = is_self;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDp() {
        return dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public int getIs_pinned() {
        return is_pinned;
    }

    public void setIs_pinned(int is_pinned) {
        this.is_pinned = is_pinned;
    }

    public String getLastMsgID() {
        return lastMsgID;
    }

    public void setLastMsgID(String lastMsgID) {
        this.lastMsgID = lastMsgID;
    }

    public int getIs_mute() {
        return is_mute;
    }

    public void setIs_mute(int is_mute) {
        this.is_mute = is_mute;
    }
}
