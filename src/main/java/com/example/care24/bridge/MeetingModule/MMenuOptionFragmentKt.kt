/*
 * Declares two private top-level string values, dialogType and channel_ID.
 */
package com.example.care24.bridge.MeetingModule

private val dialogType = "0"
private val channel_ID = ""
