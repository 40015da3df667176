/*
 * Flat user record of profile text, phone parts, a status map, two ints, an online flag and two
 * blocked strings, all set once by one constructor.
 */
package com.example.care24.bridge.Pojo;

import java.util.Map;

public class UserTablePojo {
  public String name;
  public String c_code;
  public String p_no;
  public String dp;
  public Map<String, String> ls;
  public int lstn;
  public int rdst;

  public boolean online;
  public String s_msg;
  public String blocked_by_me;
  public String blocked_by_other;

  /**
   * p_no is the third parameter but is assigned late; every argument is stored as given, and the
   * ls map is kept by reference, so later changes by the caller show here.
   */
  public UserTablePojo(String name, String c_code, String p_no, String dp, Map<String, String> ls, int lstn, int rdst, boolean online, String s_msg, String blocked_by_me, String blocked_by_other) {
    this.name = name;
    this.c_code = c_code;
    this.dp = dp;
    this.ls = ls;
    this.lstn = lstn;
    this.rdst = rdst;
    this.online = online;
    this.p_no = p_no;
    this.s_msg = s_msg;
    this.blocked_by_me = blocked_by_me;
    this.blocked_by_other = blocked_by_other;
  }
}
