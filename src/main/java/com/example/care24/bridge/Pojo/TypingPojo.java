/*
 * Typing marker whose id comes from the stored FIREBASE_ID_TOKEN preference and whose time is the
 * server timestamp placeholder, both set at construction.
 */
package com.example.care24.bridge.Pojo;

import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.firebase.database.ServerValue;

import java.util.Map;

public class TypingPojo {
  public String fid;
  public Map<String, String> ts;

  public TypingPojo() {
    this.fid =  PreferenceProvider.get("FIREBASE_ID_TOKEN");
    this.ts =  ServerValue.TIMESTAMP;
  }
}
