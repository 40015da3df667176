package com.example.care24.bridge.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "recentgroups",indices = @Index(value={"group_id"},unique=true))
public class RecentGroups {

    @PrimaryKey(autoGenerate = true)
    private long localId;

    @ColumnInfo(name="group_id")
    private String groupId;

    @ColumnInfo(name="name")
    public String  name;

    @ColumnInfo(name="dp")
    public String  dp;

    @ColumnInfo(name="lastmsg_timestamp")
    private long lastmsg_timestamp;

    @ColumnInfo(name="last_msg")
    private String lastMsg;

    @ColumnInfo(name="m_type")
    private int m_type;

    @ColumnInfo(name="unread_msg")
    private int unread_msg;

    @ColumnInfo(name="read_status")
    private  int read_status;

    @ColumnInfo(name="is_self")
    private int is_self;

    @ColumnInfo(name="current_role")
    private int current_role;

    @ColumnInfo(name="last_readmsg_timestamp")
    private long last_readmsg_timestamp;


    @ColumnInfo(name="is_pinned")
    private int is_pinned; //0-no, 1-yes

    @ColumnInfo(name="is_left")
    private int is_left; //0-no, 1-yes


    @ColumnInfo(name = "last_msg_id")
    private String lastGroupMsgID;

    @ColumnInfo(name = "is_mute")
    public int is_mute; //0-no, 1-yes
    {
      is_mute = 0;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    public int getM_type() {
        return m_type;
    }

    public void setM_type(int m_type) {
        this.m_type = m_type;
    }

    public int getUnread_msg() {
        return unread_msg;
    }

    public void setUnread_msg(int unread_msg) {
        this.unread_msg = unread_msg;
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

    public int getCurrent_role() {
        return current_role;
    }

    public void setCurrent_role(int current_role) {
        this.current_role = current_role;
    }

    public long getLast_readmsg_timestamp() {
        return last_readmsg_timestamp;
    }

    public void setLast_readmsg_timestamp(long last_readmsg_timestamp) {
        this.last_readmsg_timestamp = last_readmsg_timestamp;
    }

    public int getIs_pinned() {
        return is_pinned;
    }

    public void setIs_pinned(int is_pinned) {
        this.is_pinned = is_pinned;
    }

    public int getIs_left() {
        return is_left;
    }

    public void setIs_left(int is_left) {
        this.is_left = is_left;
    }

    public String getLastGroupMsgID() {
        return lastGroupMsgID;
    }

    public void setLastGroupMsgID(String lastGroupMsgID) {
        this.lastGroupMsgID = lastGroupMsgID;
    }

    public int getIs_mute() {
        return is_mute;
    }

    public void setIs_mute(int is_mute) {
        this.is_mute = is_mute;
    }
}
