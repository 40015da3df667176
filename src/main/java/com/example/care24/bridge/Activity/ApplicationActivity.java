/*
 * Application subclass that initializes PreferenceProvider with the application context in
 * onCreate, which runs before any activity is created.
 */
package com.example.care24.bridge.Activity;

import android.app.Application;

import com.example.care24.bridge.utils.PreferenceProvider;

public class ApplicationActivity extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceProvider.initialize(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
