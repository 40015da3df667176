package com.example.care24.bridge.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.PreferenceProvider;

/**
 * Reads the web login code shown as a QR code on the web page (here typed in, there being no
 * camera scanner) and leaves it in the scanValue preference; ProfileFragment posts it on resume.
 */
public class WebLoginScannerActivity extends AppCompatActivity {
    private EditText scanValue;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login_scanner);
        getSupportActionBar().setTitle(R.string.scanner_title);
        scanValue = findViewById(R.id.scanner_value);
        done = findViewById(R.id.scanner_done);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = scanValue.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    CommonUtils.showCenterToast(getApplicationContext(), getString(R.string.scanner_empty), 1);
                    return;
                }
                PreferenceProvider.save("scanValue", value);
                finish();
            }
        });
    }
}
