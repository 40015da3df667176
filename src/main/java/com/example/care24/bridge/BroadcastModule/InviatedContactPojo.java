/*
 * Holds one contact's data as private String fields exposed through plain accessors. Every field
 * is null until its setter runs, and no setter checks, trims or converts what it stores.
 */
package com.example.care24.bridge.BroadcastModule;

/**
 * A contact in an event's invite or speaker list, with the "0"/"1" flags the server sends.
 */
public class InviatedContactPojo {
    private String id;
    private String avatar;
    private String countryCode;
    private String contactNumber;
    private String name;
    /**
     * The flags are kept as text, so code that reads them compares strings rather than testing
     * booleans.
     */
    private String is_invited;
    private String isPaid;
    private String is_added;
    /**
     * speakerCount is text as well and has to be parsed before any arithmetic.
     */
    private String speakerCount;
    private String is_speaker;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIs_invited() {
        return is_invited;
    }

    public void setIs_invited(String is_invited) {
        this.is_invited = is_invited;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(String isPaid) {
        this.isPaid = isPaid;
    }

    public String getIs_added() {
        return is_added;
    }

    public void setIs_added(String is_added) {
        this.is_added = is_added;
    }

    public String getSpeakerCount() {
        return speakerCount;
    }

    public void setSpeakerCount(String speakerCount) {
        this.speakerCount = speakerCount;
    }

    public void setIs_speaker(String is_speaker) {
        this.is_speaker = is_speaker;
    }
}
