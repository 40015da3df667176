package com.example.care24.bridge.utils;

import android.util.Log;

/**
 * The app's log lines, written to the platform log under one tag.
 */
public class Logger {

    private static final String TAG = "Bridge";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
