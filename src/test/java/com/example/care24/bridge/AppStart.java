/*
 * Launches the splash screen under Robolectric and follows it to the screen it starts. It prints
 * that screen's class, title and visible texts, then saves a PNG of it. Native graphics mode makes
 * drawing fill the bitmap with rendered pixels. The file path comes from the app.start.png system
 * property and falls back to target/app-start.png.
 */
package com.example.care24.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.care24.bridge.Activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not one of the tests): launches the manifest's launcher activity under
 * Robolectric with the back end stand-in, follows it to the screen it routes to, prints what that
 * screen shows and writes a picture of it (-Dapp.start.png, default target/app-start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestApp.reset();
        Activity splash = TestApp.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity screen = TestApp.next(splash);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (title: " + screen.getTitle() + ")");
        print(root);

        // Measures and lays out the decor view at exactly 480 by 800, the bitmap's size, so the
        // picture has that size whatever display Robolectric emulates.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String file = System.getProperty("app.start.png", "target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file);
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE, together with all
     * its children. An empty TextView prints its hint in parentheses, so a blank input still shows
     * what it asks for.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
