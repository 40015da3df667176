/*
 * Integer ids for data-binding variables, with 0 meaning _all; DataBinderMapperImpl maps each id
 * back to its name.
 */
package com.example.care24.bridge;

public class BR {
  public static final int _all = 0;

  public static final int myeventmodel = 1;

  public static final int mySubscriberModel = 2;

  public static final int mydetailsbind = 3;

  public static final int upcomingmeeting = 4;

  public static final int createmodel = 5;

  public static final int upcomingmodel = 6;
}
