/*
 * Builds a new group record from a name and dp, taking the creator from the stored
 * FIREBASE_ID_TOKEN preference and the creation time from the Firebase server timestamp
 * placeholder.
 */
package com.example.care24.bridge.Pojo;

import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.firebase.database.ServerValue;

import java.util.Map;

public class CreateGroupPojo {
  public String name;
  public String dp;
  public String c_by;
  public Map<String, String> c_time;

  public CreateGroupPojo(String name, String dp) {
    this.name = name;
    this.dp = dp;
    this.c_by = PreferenceProvider.get("FIREBASE_ID_TOKEN");
    // TIMESTAMP is a placeholder map that the database swaps for server time in milliseconds on
    // write.
    this.c_time =  ServerValue.TIMESTAMP;
  }
}
