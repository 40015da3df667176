/*
 * One outgoing message: its text, sender id and receiver id, plus a send time that the Firebase
 * server fills in when the object is written.
 */
package com.example.care24.bridge.Pojo;

import com.google.firebase.database.ServerValue;

import java.util.Map;

public class MessagePojo {
  public String data;
  public Map<String, String> s_time;
  public String fid;
  public String toid;

  public MessagePojo(String data, String fid, String toid) {
    this.data = data;
    this.s_time =  ServerValue.TIMESTAMP;
    this.fid = fid;
    this.toid = toid;
  }
}
