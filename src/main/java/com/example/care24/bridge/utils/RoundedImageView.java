/*
 * Draws the image as a centred circle, with an optional ring. onDraw first renders the drawable
 * into a square bitmap sized to the view's shorter side and scaled to cover it. It then fills a
 * circle through a BitmapShader shifted to the view's centre. The setters only change the ring's
 * paint and redraw. ImageView's own drawing is not called, so the scale type has no effect.
 */
package com.example.care24.bridge.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture cropped to a circle, with an optional ring around it.
 */
public class RoundedImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth = 0;

    {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth(), height = getHeight();
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        int size = Math.min(width, height);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The picture is scaled to cover the square, centred, before the circle cuts it.
        int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        // The larger ratio wins, so the picture covers the square and the overflow is cropped. For
        // a 100 px square and a 400x200 picture, the scale is max(0.25, 0.5) = 0.5, which draws
        // 200x100 shifted by -50 in x and cuts 50 px from each side.
        float scale = Math.max((float) size / dw, (float) size / dh);
        Canvas bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.translate((size - dw * scale) / 2f, (size - dh * scale) / 2f);
        bitmapCanvas.scale(scale, scale);
        drawable.setBounds(0, 0, dw, dh);
        drawable.draw(bitmapCanvas);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Centres the square in the view: a 200x100 view gets size 100 and a shift of 50 in x.
        matrix.setTranslate((width - size) / 2f, (height - size) / 2f);
        shader.setLocalMatrix(matrix);
        bitmapPaint.setShader(shader);
        float radius = size / 2f;
        // The picture stops at the ring's inner edge. The ring is stroked on its centre line at
        // radius - borderWidth/2, so it spans radius - borderWidth to radius: with size 100 and a
        // border of 4, the picture's radius is 46 and the ring covers 46 to 50.
        canvas.drawCircle(width / 2f, height / 2f, radius - borderWidth, bitmapPaint);
        if (borderWidth > 0) {
            canvas.drawCircle(width / 2f, height / 2f, radius - borderWidth / 2f, borderPaint);
        }
    }
}
