/*
 * Routes the app at launch to one of three screens based on saved preferences, and finishes itself
 * each time so back does not return here.
 */
package com.example.care24.bridge.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.PreferenceProvider;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Must run before any PreferenceProvider read below.
        PreferenceProvider.initialize(this);

        // Home requires a non-empty token plus existing phone-number and registration keys; the
        // registration key's value is not checked.
        if (PreferenceProvider.contains("FIREBASE_ID_TOKEN") && PreferenceProvider.contains("PHONE_NUMBER")
                && !TextUtils.isEmpty(PreferenceProvider.get("FIREBASE_ID_TOKEN")) && PreferenceProvider.contains("IS_REGISTERED_SUCESSFULLY")) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }else {
            // Otherwise an installation flag of "1" leads to profile creation, passing the saved
            // corporate list when present; anything else goes to login.
            if(PreferenceProvider.contains("IS_INSTALLATION") && PreferenceProvider.get("IS_INSTALLATION").equals("1")){
                Intent intent = new Intent(getApplicationContext(), CreateProfileActivity.class);
                if(PreferenceProvider.contains("CORPORATE_LIST")) {
                    intent.putExtra("corporate_list", PreferenceProvider.get("CORPORATE_LIST"));
                }
                startActivity(intent);
                finish();
            }else{
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
        }
    }
}
