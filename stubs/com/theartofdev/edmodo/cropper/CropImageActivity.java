// Stand-in for CropImageActivity of Android Image Cropper (com.theartofdev.edmodo:android-image-cropper): takes
// the source image (or lets the user pick one), crops it centred to the asked aspect ratio and returns the
// Uri of a JPEG file in the cache folder.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra("source");
        if (source != null) {
            crop(source);
        } else if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void crop(Uri source) {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // The image is decoded whole and left unrotated, whereas the library first samples
            // large images down and turns them upright by their EXIF orientation.
            Bitmap image = BitmapFactory.decodeStream(in);
            if (image == null) throw new IOException("Not an image: " + source);
            int w = image.getWidth(), h = image.getHeight();
            // Without a ratio the image's own width and height stand in for it, so the whole image
            // is kept. The library would let the user drag a free crop instead.
            int ax = getIntent().getIntExtra("aspect_x", w), ay = getIntent().getIntExtra("aspect_y", h);
            int cw = w, ch = h;
            if ((long) w * ay > (long) h * ax) cw = (int) ((long) h * ax / ay);
            else ch = (int) ((long) w * ay / ax);
            Bitmap cropped = Bitmap.createBitmap(image, (w - cw) / 2, (h - ch) / 2, cw, ch);
            File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra("uri", Uri.fromFile(file)));
        } catch (IOException | RuntimeException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra("error", e));
        }
        finish();
    }
}
