/*
 * A plain holder for one participant's details. Each field is set and read back unchanged through
 * its own getter and setter pair, with no validation, defaults or conversion, so any field reads
 * null until it is set.
 */
package com.example.care24.bridge.BroadcastModule;

/**
 * A participant of a live broadcast or meeting as the host's speaker list shows it. State
 * fields hold the "0"/"1" text the control messages carry.
 */
public class ActiveSpeakers {
    private String name;
    private String number;
    private String avatar;
    private String id;
    /**
     * Callers must compare these with string equality. A null field, as on a fresh object, matches
     * neither "0" nor "1".
     */
    private String speakerState;
    private String audioStatus;
    private String videoStatus;
    private String isHost;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpeakerState() {
        return speakerState;
    }

    public void setSpeakerState(String speakerState) {
        this.speakerState = speakerState;
    }

    public String getAudioStatus() {
        return audioStatus;
    }

    public void setAudioStatus(String audioStatus) {
        this.audioStatus = audioStatus;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    /**
     * Following the field name, bean-style tooling sees this property as isHost rather than host.
     */
    public String getIsHost() {
        return isHost;
    }

    public void setIsHost(String isHost) {
        this.isHost = isHost;
    }
}
