package com.example.care24.bridge.services;

import android.content.Context;
import android.telephony.PhoneStateListener;

import com.example.care24.bridge.utils.PreferenceProvider;

/**
 * Follows the device's own phone calls while the home screen lives: IS_ON_PHONE_CALL is "1" while
 * a call rings or is off-hook, and is removed when the phone is idle again.
 */
public class MyPhoneStateListener extends PhoneStateListener {

    public MyPhoneStateListener(Context context) {
        PreferenceProvider.initialize(context);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state > 0) { // 1 = ringing, 2 = off-hook
            PreferenceProvider.save("IS_ON_PHONE_CALL", "1");
        } else {
            PreferenceProvider.removeKey("IS_ON_PHONE_CALL");
        }
    }
}
