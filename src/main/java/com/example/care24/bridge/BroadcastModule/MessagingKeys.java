/*
 * Constant key names for the fields of a broadcast message, such as sender and receiver ids,
 * message type, action, channel and audio, video and mode status, so every place that builds or
 * reads a message spells the keys the same way.
 */
package com.example.care24.bridge.BroadcastModule;

public class MessagingKeys {

    public static final String TO_ID = "toid";
    public static final String FROM_ID = "fromid";
    public static final String MESSAGE_TYPE = "messageType";
    public static final String MESSAGE = "message";
    public static final String NAME = "name";
    public static final String AVATAR = "avatar";
    public static final String CHANNEL_ID = "channel";
    public static final String TIMESTAMP = "timestamp";
    public static final String SUBTYPE = "subType";
    public static final String CONTACT_NUMBER = "contact_number";
    public static final String ACTION = "action";
    public static final String AUDIO_STATUS = "audio_status";
    public static final String VIDEO_STATUS = "video_status";
    public static final String CURRENT_MODE = "current_mode";
}
