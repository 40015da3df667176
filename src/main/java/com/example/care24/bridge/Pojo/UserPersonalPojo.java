/*
 * Device record with an imei, a device string and two long values; the empty constructor suits
 * Firebase's data mapping.
 */
package com.example.care24.bridge.Pojo;

public class UserPersonalPojo {
  public String imei;
  public long created_time;
  public long lr_mts;
  public String device;

  public UserPersonalPojo() {

  }

  /**
   * Arguments run created_time, imei, lr_mts, device, which differs from the field order.
   */
  public UserPersonalPojo(long created_time, String imei, long lr_mts, String device) {
    this.imei = imei;
    this.created_time = created_time;
    this.lr_mts = lr_mts;
    this.device = device;
  }

  public void setImei(String imei) {
    this.imei = imei;
  }
}
