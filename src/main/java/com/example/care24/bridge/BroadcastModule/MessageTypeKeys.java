/*
 * String codes that tell kinds of broadcast signalling messages apart, plus a nested set of action
 * codes. The outer codes use each value from "1" to "19" exactly once, so a received code maps to
 * one constant. All outer codes except HOST_MESSAGES are non-final, so code that compares against
 * them reads whatever value they hold at the time.
 */
package com.example.care24.bridge.BroadcastModule;

public class MessageTypeKeys {

    public static String ASK_BROADCASTING = "15"       ;
    public static String ALIVE_BROADCASTER = "18"      ;
    public static final String HOST_MESSAGES = "19"    ;       // received by speaker
    public static String LEAVE_BROADCAST = "2"         ;
    public static String START_BROADCASTER = "3"       ;          // When Channel Started / Completed
    public static String AUDIO_MUTE = "4"              ;
    public static String VIDEO_MUTE = "5"              ;
    public static String REMOVE_SPEAKER = "6"          ;
    public static String START_VIEWER = "7"            ;          // When Channel is Launched, send by Guest
    public static String CHECK_ONLINE_SPEAKER = "8"   ;          // Sent by Guest
    public static String JINDA_HU = "9"                ;          // Sent By Speaker
    public static String CHECK_ONLINE_VIEWER = "10"   ;          // Sent By Speaker
    public static String ALIVE_VIEWER = "11"          ;
    public static String SPEAKERS_MUTE_UNMUTE = "12"  ;
    public static String SPEAKERS_VIDEO_PAUSE_RESUME = "13";
    public static String SPEAKERS_SWITCH_MODE = "14"      ;
    public static String TEXT_MESSAGE = "16"              ;      // Msg to Audience
    public static String END_CALL = "1"                   ;
    public static String CHECK_ALIVE_BROADCASTER = "17"   ;
    /**
     * Action codes reuse "1" and "2" across pairs, e.g. REMOVE_HOST and START_AV are both "1", so
     * an action is only meaningful together with the message it comes with.
     */
    public class Actions {
        public static final String MAKE_HOST = "2";
        public static final String REMOVE_HOST = "1";
        public static final String START_AV = "1";
        public static final String STOP_AV = "2";
        public static final String SWITCH_TO_VIEWER = "2";
        public static final String SWITCH_TO_BROADCASTER = "1";
    }
}
