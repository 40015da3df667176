package com.example.care24.bridge.Interfaces;

import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that show call media: container holds the media views, and each screen
 * attaches it to its layout when resumed and detaches it when paused.
 */
public class LiveswitchMedia extends AppCompatActivity {
    public RelativeLayout container;
}
