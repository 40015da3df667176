package com.example.care24.bridge.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.PreferenceProvider;

/**
 * Takes the country code and phone number, stores both and hands them to VerificationActivity,
 * which sends the SMS code. Started from the splash screen and after a failed login check.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText countryCode, phoneNumber;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        PreferenceProvider.initialize(this);
        countryCode = findViewById(R.id.login_country_code);
        phoneNumber = findViewById(R.id.login_phone_number);
        next = findViewById(R.id.login_next);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = countryCode.getText().toString().trim();
                String number = phoneNumber.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    CommonUtils.showCenterToast(getApplicationContext(), getString(R.string.login_empty_number), Toast.LENGTH_LONG);
                    return;
                }
                // VerificationActivity joins the code straight to the number, so the code must
                // carry its "+".
                if (!code.startsWith("+")) {
                    code = "+" + code;
                }
                PreferenceProvider.save("PHONE_NUMBER", number);
                PreferenceProvider.save("COUNTRY_CODE", code);
                // This device's id: the login check compares it with the one the last login stored.
                PreferenceProvider.save("IMEI", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
                intent.putExtra("PHONE_NUMBER", number);
                intent.putExtra("COUNTRY_CODE", code);
                startActivity(intent);
            }
        });
    }
}
