package com.example.care24.bridge.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans the web login code that the web page shows as a QR code: the camera takes a picture, the
 * code is read from it and left in the scanValue preference; ProfileFragment posts it on resume.
 */
public class WebLoginScannerActivity extends AppCompatActivity {
    private static final int SCAN_REQUEST_CODE = 1;
    private Button scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login_scanner);
        getSupportActionBar().setTitle(R.string.scanner_title);
        scan = findViewById(R.id.scanner_scan);

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), SCAN_REQUEST_CODE);
            }
        });
        if (savedInstanceState == null) {
            scan.performClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN_REQUEST_CODE || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap picture = (Bitmap) data.getExtras().get("data");
        int width = picture.getWidth(), height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            String value = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
            PreferenceProvider.save("scanValue", value);
            finish();
        } catch (ReaderException e) {
            CommonUtils.showCenterToast(getApplicationContext(), getString(R.string.scanner_empty), Toast.LENGTH_LONG);
        }
    }
}
