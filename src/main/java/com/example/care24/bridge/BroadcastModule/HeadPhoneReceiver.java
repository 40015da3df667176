/*
 * Reroutes audio each time it receives a broadcast, based on whether a wired headset is plugged in
 * at that moment. Both branches put the AudioManager in communication mode. The speakerphone is
 * turned off when a headset is present and on when none is. When built with an Activity, the
 * receiver also points that activity's volume keys at the music stream. The no-argument
 * constructor leaves activity null and skips that step.
 */
package com.example.care24.bridge.BroadcastModule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.example.care24.bridge.utils.Logger;

public class HeadPhoneReceiver extends BroadcastReceiver {
    private Activity activity;

    public HeadPhoneReceiver() {

    }

    public HeadPhoneReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = null;
        Logger.error("inside broadcast receiver");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The intent's contents are never read. The headset state is queried fresh on each
        // delivery.
        if (audioManager.isWiredHeadsetOn()) {
            if (audioManager == null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
            if(activity!=null){
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        } else {
            if (audioManager == null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
            if(activity!=null){
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        }

    }
}
