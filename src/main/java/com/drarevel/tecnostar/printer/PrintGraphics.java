package com.drarevel.tecnostar.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A receipt drawn off screen for a Bluetooth printer: initCanvas(width) starts a white canvas,
 * the initPaint... methods pick the style of the text drawn next, drawText takes the text's
 * baseline, drawImage draws a drawable at half its size, and getCanvasImage() hands back the
 * bitmap down to the lowest row drawn. The canvas grows downwards as the receipt does.
 */
public class PrintGraphics {
    private static final int START_HEIGHT = 480;

    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private Paint imagePaint = new Paint();
    private int width;
    private int bottom;

    public void initCanvas(int width) {
        this.width = width;
        bitmap = Bitmap.createBitmap(width, START_HEIGHT, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        bottom = 0;
        initPaint();
    }

    /** Plain text: labels and values. */
    public void initPaint() {
        paint = textPaint(24, false);
    }

    /** Headlines. */
    public void initPaint2() {
        paint = textPaint(28, true);
    }

    /** Names that stand out from the rows below them. */
    public void initPaint3() {
        paint = textPaint(26, true);
    }

    /** Large text, for a card's charge code. */
    public void initPaint4() {
        paint = textPaint(40, true);
    }

    /** Smooth scaling for the images drawn next. */
    public void initPaintImage() {
        imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public int getWidth() {
        return width;
    }

    /** Draws text with its left end at x and its baseline at y. */
    public void drawText(float x, float y, String text) {
        growTo((int) Math.ceil(y + paint.descent()));
        canvas.drawText(text, x, y, paint);
    }

    /** Draws the drawable at half its intrinsic size with its top left corner at (x, y). */
    public void drawImage(float x, float y, Context context, int drawableId) {
        Drawable drawable = context.getDrawable(drawableId);
        int w = Math.max(1, drawable.getIntrinsicWidth() / 2);
        int h = Math.max(1, drawable.getIntrinsicHeight() / 2);
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(image));
        growTo((int) Math.ceil(y + h));
        canvas.drawBitmap(image, x, y, imagePaint);
    }

    public Bitmap getCanvasImage() {
        return Bitmap.createBitmap(bitmap, 0, 0, width, Math.max(1, Math.min(bottom, bitmap.getHeight())));
    }

    private Paint textPaint(float size, boolean bold) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTextSize(size);
        p.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return p;
    }

    private void growTo(int newBottom) {
        if (newBottom > bitmap.getHeight()) {
            Bitmap taller = Bitmap.createBitmap(width, Math.max(newBottom, bitmap.getHeight() * 2), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(taller);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap = taller;
        }
        bottom = Math.max(bottom, newBottom);
    }
}
