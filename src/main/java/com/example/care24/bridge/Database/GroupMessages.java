/*
 * Describes one group chat message both as a row of the groupmessage table and as a Parcelable
 * that can be passed between Android components. Room maps each annotated field to its named
 * column and builds rows from the no-argument constructor. writeToParcel and the Parcel
 * constructor copy the same fields in one fixed order. The unique index on remote_mid lets lookups
 * by that id match at most one row.
 */
package com.example.care24.bridge.Database;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Inserting a second row with a remote_mid already stored breaks the unique constraint, but SQLite
 * lets several rows keep a NULL remote_mid.
 */
@Entity(tableName = "groupmessage", indices = @Index(value = "remote_mid", unique = true))
public class GroupMessages implements Parcelable {
    /**
     * Room treats 0 as unset and lets the database assign the key on insert. Objects built by the
     * Parcel constructor start at 0 because localId is not parceled.
     */
    @PrimaryKey(autoGenerate = true)
    private long localId;

    @ColumnInfo(name = "remote_mid")
    private String remoteMId;

    @ColumnInfo(name = "from_id")
    private String fromId;

    @ColumnInfo(name = "group_id")
    private String groupID;

    @ColumnInfo(name = "message")
    private String message;

    /**
     * The DAO's fetchLiveMapMessages selects the rows whose type is 8.
     */
    @ColumnInfo(name = "message_type")
    private int message_type;

    @ColumnInfo(name = "reply_to_id")
    private String reply_to_id;

    @ColumnInfo(name = "thumbnail")
    private String thumbnail;

    @ColumnInfo(name = "image_url")
    private String image_url;

    @ColumnInfo(name = "downloaded_path")
    private String downloaded_path;

    @ColumnInfo(name = "read_status")
    private int read_status;

    @ColumnInfo(name = "sent_timestamp")
    private long sentTimestamp;

    @ColumnInfo(name = "name")
    private String name;

    /**
     * The DAO writes 100 here to hide a message from getAllGroupMessage, and
     * updateGroupFailedMedia moves every 1 to 2.
     */
    @ColumnInfo(name = "sent_status")
    private int sent_status;

    /**
     * Rebuilds each object through the Parcel constructor; newArray only allocates an empty array
     * of the given size.
     */
    public static final Creator<GroupMessages> CREATOR = new Creator<GroupMessages>() {
        @Override
        public GroupMessages createFromParcel(Parcel in) {
            return new GroupMessages(in);
        }

        @Override
        public GroupMessages[] newArray(int size) {
            return new GroupMessages[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel holds no field names, so these writes must match the reads in GroupMessages(Parcel)
     * one for one. A new field has to be added at the same place in both, and localId is written
     * by neither.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(remoteMId);
        parcel.writeString(fromId);
        parcel.writeString(groupID);
        parcel.writeString(message);
        parcel.writeInt(message_type);
        parcel.writeString(reply_to_id);
        parcel.writeString(thumbnail);
        parcel.writeString(image_url);
        parcel.writeString(downloaded_path);
        parcel.writeInt(read_status);
        parcel.writeLong(sentTimestamp);
        parcel.writeString(name);
        parcel.writeInt(sent_status);
    }

    /**
     * Room can create an empty object here and then fill its columns.
     */
    public GroupMessages() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and localId keeps its default of
     * 0.
     */
    public GroupMessages(Parcel in) {

        this.remoteMId = in.readString();
        this.fromId = in.readString();
        this.groupID = in.readString();
        this.message = in.readString();
        this.message_type = in.readInt();
        this.reply_to_id = in.readString();
        this.thumbnail = in.readString();
        this.image_url = in.readString();
        this.downloaded_path = in.readString();
        this.read_status = in.readInt();
        this.sentTimestamp = in.readLong();
        this.name = in.readString();
        this.sent_status = in.readInt();
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getRemoteMId() {
        return remoteMId;
    }

    public void setRemoteMId(String remoteMId) {
        this.remoteMId = remoteMId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public int getRead_status() {
        return read_status;
    }

    public void setRead_status(int read_status) {
        this.read_status = read_status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDownloaded_path() {
        return downloaded_path;
    }

    public void setDownloaded_path(String downloaded_path) {
        this.downloaded_path = downloaded_path;
    }

    public String getReply_to_id() {
        return reply_to_id;
    }

    public void setReply_to_id(String reply_to_id) {
        this.reply_to_id = reply_to_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSentTimestamp() {
        return sentTimestamp;
    }

    public void setSentTimestamp(long sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    public int getSent_status() {
        return sent_status;
    }

    public void setSent_status(int sent_status) {
        this.sent_status = sent_status;
    }

}
