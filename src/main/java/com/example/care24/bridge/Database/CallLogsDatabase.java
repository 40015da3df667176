/*
 * Room entity for the "calllogs" table. Each instance holds one call log: an auto-assigned local
 * key, a unique message id, a buddy id, a timestamp, and integer type, status, unseen-count and
 * duration columns. Room reaches the private fields through their getters and setters, and reads
 * and writes the public fields directly.
 */
package com.example.care24.bridge.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * With the unique index on messageid, inserting a second row with an existing message id fails
 * under the insert statement's ABORT rule. Several rows with a null messageid can still coexist,
 * because SQLite treats nulls as distinct in a unique index.
 */
@Entity(tableName = "calllogs",indices = {@Index(value = "messageid",unique = true)})
public class CallLogsDatabase {
    // Left at 0, this key is turned into NULL on insert, so SQLite assigns the next rowid.
    @PrimaryKey(autoGenerate = true)
    public long localId;
    @ColumnInfo(name="buddy_id")
    public String buddyId;
    @ColumnInfo(name="messageid")
    public String messageid;
    // getAll sorts on this column, newest first.
    @ColumnInfo(name = "timestamp")
    private long ts;
    @ColumnInfo(name="message_type")
    private int message_type;
    @ColumnInfo(name = "call_status")
    private int call_status;
    @ColumnInfo(name = "unseen_call")
    private int unseen_call_count;
    @ColumnInfo(name = "duration")
    private int duration;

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

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }
    public int getCall_status() {
        return call_status;
    }
    public void setCall_status(int call_status) {
        this.call_status = call_status;
    }
    public int getUnseen_call_count() {
        return unseen_call_count;
    }
    public void setUnseen_call_count(int unseen_call_count) {
        this.unseen_call_count = unseen_call_count;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
