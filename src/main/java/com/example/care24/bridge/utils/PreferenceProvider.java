package com.example.care24.bridge.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings, kept in one SharedPreferences file. Every value is stored as text,
 * so numbers saved with save(key, int|long) read back through get as their decimal text.
 */
public class PreferenceProvider {

    private static final String PREFS_NAME = "bridge_prefs";
    private static Context context;
    private static SharedPreferences preferences;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return context;
    }

    // A missing key reads as "", never null: callers compare and concatenate the result directly.
    public static String get(String key) {
        return preferences.getString(key, "");
    }

    public static boolean contains(String key) {
        return preferences.contains(key);
    }

    public static void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void save(String key, int value) {
        save(key, String.valueOf(value));
    }

    public static void save(String key, long value) {
        save(key, String.valueOf(value));
    }

    public static void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
