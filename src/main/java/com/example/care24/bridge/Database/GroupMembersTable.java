/*
 * Room entity for groupmemberstable, one row per person per group. Each row keeps the group_id,
 * the person's buddy id, name, picture, country code, number, status text and role. Room reads the
 * private fields through the getters and setters and the public fields directly.
 */
package com.example.care24.bridge.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One member of one group; role 31 is an admin, 3 a member.
 */
@Entity(tableName = "groupmemberstable")
public class GroupMembersTable {
    /**
     * Room assigns localId on insert when it is left at 0, so the same person in two groups gets
     * two rows with different ids.
     */
    @PrimaryKey(autoGenerate = true)
    private long localId;
    @ColumnInfo(name = "group_id")
    private String groupID;
    @ColumnInfo(name = "name")
    private String name;
    @ColumnInfo(name = "buddy_id")
    public String buddyId;
    @ColumnInfo(name = "dp")
    public String dp;
    @ColumnInfo(name = "c_code")
    public String countryCode;
    @ColumnInfo(name = "c_number")
    public String contactNumber;
    @ColumnInfo(name = "status")
    public String status;
    /**
     * A new object has role 0, which is neither of the two roles above, until setRole runs.
     */
    @ColumnInfo(name = "role")
    public int role;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBuddyId() {
        return buddyId;
    }

    public void setBuddyId(String buddyId) {
        this.buddyId = buddyId;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
