/*
 * Defines two action-key strings, each holding the same text as its own field name.
 */
package com.example.care24.bridge.BroadcastModule;

public class ActionKeys {

    public static final String send_comment ="send_comment";

    public static final String update_banner_image ="update_banner_image";
}
