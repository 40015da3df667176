/*
 * Defines one row of the singlemessage table and lets the same object pass between Android
 * components as a Parcelable. Room maps each private field to the column named in its ColumnInfo,
 * reading and writing it through the getters and setters. writeToParcel and the Parcel constructor
 * move every field except localId, in one shared order that both must keep.
 */
package com.example.care24.bridge.Database;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * SQLite treats NULLs as distinct in a unique index, so many rows may hold a null remote_mid,
 * while any non-null value may be stored only once.
 */
@Entity( indices = @Index(value = "remote_mid", unique = true), tableName = "singlemessage")
public class Singlemessage implements Parcelable {

    /**
     * createFromParcel rebuilds a message through the Parcel constructor; newArray only allocates
     * an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<Singlemessage> CREATOR = new Parcelable.Creator<Singlemessage>() {
        @Override
        public Singlemessage createFromParcel(Parcel parcel) {
            return new Singlemessage(parcel);
        }

        @Override
        public Singlemessage[] newArray(int i) {
            return new Singlemessage[i];
        }
    };

    @Ignore
    public Singlemessage() {

    }

    /**
     * Parameter names match the column names; localId is not among them and stays 0 until
     * setLocalId is called.
     */
    public Singlemessage(String remote_mid, long sent_timestamp, long delivery_timestamp, String from_id, String to_id, String message, int message_type, String reply_to_id, String thumbnail, String image_url, String downloaded_path, long read_timestamp, int sent_status){
        this.remoteMId=remote_mid;
        this.sentTimestamp=sent_timestamp;
        this.deliveryTimestamp=delivery_timestamp;
        this.fromId=from_id;
        this.toID=to_id;
        this.message=message;
        this.message_type=message_type;
        this.reply_to_id=reply_to_id;
        this.thumbnail=thumbnail;
        this.image_url=image_url;
        this.downloaded_path=downloaded_path;
        this.readTimestamp=read_timestamp;
        this.sent_status=sent_status;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must match the read order in the Parcel constructor exactly.
        // localId is not written, so a copy rebuilt from a parcel has localId 0, which an insert
        // treats as a new row.
        parcel.writeString(remoteMId);
        parcel.writeLong(sentTimestamp);
        parcel.writeLong(deliveryTimestamp);
        parcel.writeString(fromId);
        parcel.writeString(toID);
        parcel.writeString(message);
        parcel.writeInt(message_type);
        parcel.writeString(reply_to_id);
        parcel.writeString(thumbnail);
        parcel.writeString(image_url);
        parcel.writeString(downloaded_path);
        parcel.writeLong(readTimestamp);
        parcel.writeInt(sent_status);
    }

    /**
     * Reads the values back in the order writeToParcel wrote them; any mismatch would shift every
     * later value into the wrong field.
     */
    public Singlemessage(Parcel parcel){
        this.remoteMId = parcel.readString();
        this.sentTimestamp =  parcel.readLong();
        this.deliveryTimestamp = parcel.readLong();
        this.fromId = parcel.readString();
        this.toID = parcel.readString();
        this.message = parcel.readString();
        this.message_type = parcel.readInt();
        this.reply_to_id = parcel.readString();
        this.thumbnail = parcel.readString();
        this.image_url = parcel.readString();
        this.downloaded_path = parcel.readString();
        this.readTimestamp = parcel.readLong();
        this.sent_status = parcel.readInt();
    }

    /**
     * A value of 0 marks the row as not yet stored; on insert the database assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private long localId;

    /**
     * Holds the value covered by the unique index above.
     */
    @ColumnInfo(name = "remote_mid")
    private String remoteMId;

    @ColumnInfo(name = "sent_timestamp")
    private long sentTimestamp;

    @ColumnInfo(name = "delivery_timestamp")
    private long deliveryTimestamp;

    @ColumnInfo(name = "from_id")
    private String fromId;

    @ColumnInfo(name = "to_id")
    private String toID;

    @ColumnInfo(name = "message")
    private String message;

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

    @ColumnInfo(name = "read_timestamp")
    private long readTimestamp;

    @ColumnInfo(name = "sent_status")
    private int sent_status;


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

    public long getSentTimestamp() {
        return sentTimestamp;
    }

    public void setSentTimestamp(long sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    public long getDeliveryTimestamp() {
        return deliveryTimestamp;
    }

    public void setDeliveryTimestamp(long deliveryTimestamp) {
        this.deliveryTimestamp = deliveryTimestamp;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToID() {
        return toID;
    }

    public void setToID(String toID) {
        this.toID = toID;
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

    public String getReply_to_id() {
        return reply_to_id;
    }

    public void setReply_to_id(String reply_to_id) {
        this.reply_to_id = reply_to_id;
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

    public long getReadTimestamp() {
        return readTimestamp;
    }

    public void setReadTimestamp(long readTimestamp) {
        this.readTimestamp = readTimestamp;
    }

    public int getSent_status() {
        return sent_status;
    }

    public void setSent_status(int sent_status) {
        this.sent_status = sent_status;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }
}
