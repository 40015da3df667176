/*
 * Stores one contact as a row of the Room table buddy, and carries the same values between Android
 * components as a Parcelable. Rows are keyed by localId, which SQLite assigns. buddy_id is covered
 * by a unique index, so inserting a second row with the same non-null buddy_id fails. When the DAO
 * reads a row, it calls the seven-argument constructor, which zeroes the three flags, and then
 * restores localId and the flags through setters.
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
 * Database Pojo Class
 */
@Entity(indices = {@Index(value = {"buddy_id"}, unique = true)},tableName = "buddy")

public class Buddy implements Parcelable {

    // Left at 0 on a new object. The insert statement maps 0 to NULL, so SQLite assigns the next
    // id. updateDetails finds a row only by this value.
    @PrimaryKey(autoGenerate = true)
    public long localId;

    // Because of the unique index, an insert with a buddy_id already in the table aborts with a
    // constraint error instead of adding a second row. fetchBuddyDetails and fetchBuddyDp match on
    // this column.
    @ColumnInfo(name = "buddy_id")
    public String buddyId;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "dp")
    public String dp;

    @ColumnInfo(name = "c_code")
    public String countryCode;

    @ColumnInfo(name = "c_number")
    public String contactNumber;

    @ColumnInfo(name = "s_msg")
    public String statusMessage;

    // fetchAllBuddies, fetchUnhideBuddies and getDeletedContact return only rows where this equals
    // 1. Rows stored with 0 can still be reached through fetchBuddyDetails, fetchBuddyDp and
    // fetchhideBuddies.
    @ColumnInfo(name = "is_register")
    public int isRegister; //0-not register,1-register user


    @ColumnInfo(name = "blocked_status")
    public int blocked_status;  //0-unblock 1-blocked

    @ColumnInfo(name = "is_mute")
    public int is_mute;   //0-not mute ,1-mute

    // The queries read this as a hide flag. fetchhideBuddies takes rows equal to 1 and
    // fetchUnhideBuddies takes rows not equal to 1, so any other value, not just 0, counts as
    // shown.
    @ColumnInfo(name = "is_starred")
    public int is_starred;  //0-show,1-hide

    // Excluded from Room's row mapping by @Ignore. It leaves every string null and every number 0,
    // so an object built here and inserted gets a fresh localId.
    @Ignore
    public Buddy() {


    }

    // Reads fields in exactly the order writeToParcel writes them; any change to one must be
    // mirrored in the other or the values shift.
    public Buddy(Parcel in) {
        this.buddyId = in.readString();
        this.name = in.readString();
        this.dp = in.readString();
        this.countryCode = in.readString();
        this.contactNumber = in.readString();
        this.statusMessage = in.readString();
        this.isRegister = in.readInt();
        this.blocked_status = in.readInt();
        this.is_mute = in.readInt();
        this.is_starred = in.readInt();
        this.localId = in.readLong();
    }

    // Room uses this constructor when it turns a row into a Buddy. It leaves localId at 0 and
    // forces the three flags to 0, so anything reading from the table must set them afterwards, as
    // the DAO does.
    public Buddy(String buddyId, String name, String dp, String countryCode, String contactNumber, String statusMessage, int isRegister) {
        this.buddyId = buddyId;
        this.name = name;
        this.dp = dp;
        this.countryCode = countryCode;
        this.contactNumber = contactNumber;
        this.statusMessage = statusMessage;
        this.isRegister = isRegister;

        this.blocked_status = 0; //0-unblocked
        this.is_mute = 0; //0-not mute
        this.is_starred = 0; //0-show
    }

    // localId is written last, so a Buddy passed through a Parcel and then given to updateDetails
    // still matches its own row.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.buddyId);
        dest.writeString(this.name);
        dest.writeString(this.dp);
        dest.writeString(this.countryCode);
        dest.writeString(this.contactNumber);
        dest.writeString(this.statusMessage);
        dest.writeInt(this.isRegister);
        dest.writeInt(this.blocked_status);
        dest.writeInt(this.is_mute);
        dest.writeInt(this.is_starred);
        dest.writeLong(this.localId);
    }

    // Returns 0 because the parcel holds only strings and numbers, not file descriptors.
    @Override
    public int describeContents() {
        return 0;
    }

    // Android finds this field by the name CREATOR when it rebuilds a Buddy from a Parcel.
    // createFromParcel hands the parcel to the Parcel constructor.
    public static final Creator<Buddy> CREATOR = new Creator<Buddy>() {
        @Override
        public Buddy createFromParcel(Parcel in) {
            return new Buddy(in);
        }

        @Override
        public Buddy[] newArray(int size) {
            return new Buddy[size];
        }
    };

    // BuddyDao_Impl binds every column through these getters and fills rows back through the
    // setters, so renaming an accessor here means changing that class too.
    public String getBuddyId() {
        return buddyId;
    }

    public void setBuddyId(String buddyId) {
        this.buddyId = buddyId;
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

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    // setLocalId is how the DAO restores the database id after building a Buddy with the
    // seven-argument constructor.
    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public int getBlocked_status() {
        return blocked_status;
    }

    public void setBlocked_status(int blocked_status) {
        this.blocked_status = blocked_status;
    }

    public int getIs_mute() {
        return is_mute;
    }

    public void setIs_mute(int is_mute) {
        this.is_mute = is_mute;
    }

    public int getIs_starred() {
        return is_starred;
    }

    public void setIs_starred(int is_starred) {
        this.is_starred = is_starred;
    }
}
