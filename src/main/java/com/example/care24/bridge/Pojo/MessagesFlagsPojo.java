/*
 * Carries an int flag and a message id with a timestamp map supplied by the caller, stored
 * unchanged.
 */
package com.example.care24.bridge.Pojo;

import java.util.Map;

public class MessagesFlagsPojo {
  public int flag;
  public String msgid;
  public Map<String, String> ts;

  public MessagesFlagsPojo(int flag, String msgid, Map<String, String> ts) {
    this.flag = flag;
    this.msgid = msgid;
    this.ts = ts;
  }
}
