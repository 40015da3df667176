/*
 * Switches audio routing each time the receiver fires: with a wired headset on, the audio mode is
 * set to in-call and the speakerphone turned off; otherwise the mode returns to normal and the
 * speakerphone is turned on. The headset state is read from AudioManager, not from the intent, so
 * any broadcast this receiver is registered for re-evaluates the current state.
 */
package com.example.care24.bridge.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.example.care24.bridge.utils.Logger;

public class HeadPhoneService extends BroadcastReceiver {

    public HeadPhoneService() {

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.error("inside broadcast receiver");
        AudioManager am = null;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am.isWiredHeadsetOn()) {
            if (am == null)
                am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setMode(AudioManager.MODE_IN_CALL);
            am.setSpeakerphoneOn(false);
        } else {
            if (am == null)
                am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(true);
        }
    }

}
