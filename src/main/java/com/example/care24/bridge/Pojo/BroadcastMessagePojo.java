/*
 * Plain holder for one broadcast chat line. Name, channel, message type, time, user id and text
 * are set one by one, but only name and message can be read back.
 */
package com.example.care24.bridge.Pojo;

/**
 * One comment line of a live broadcast's chat.
 */
public class BroadcastMessagePojo {
    /**
     * No constructor is declared, so each field is null or 0 until its setter runs.
     */
    private String name;
    private String channel;
    private String msg_type;
    private long time;
    private String userid;
    private String message;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
