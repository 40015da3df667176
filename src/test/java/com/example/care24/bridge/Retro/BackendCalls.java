package com.example.care24.bridge.Retro;

import com.example.care24.bridge.utils.PreferenceProvider;

/**
 * Signs in as the given user for requests that TestApp.post sends through RetroHelper, as the app
 * does, to the back end stand-in that TestApp.reset() starts at the app's base_url.
 */
class BackendCalls {

    static void signIn(String fid, String phone) {
        PreferenceProvider.save("FIREBASE_ID_TOKEN", fid);
        PreferenceProvider.save("COUNTRY_CODE", "+91");
        PreferenceProvider.save("PHONE_NUMBER", phone);
    }
}
