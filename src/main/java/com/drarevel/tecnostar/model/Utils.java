package com.drarevel.tecnostar.model;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Utils {

    /**
     * The bitmap as a 1-bit raster, the form printers take images in: (width + 7) / 8 bytes per
     * row, rows top to bottom, the leftmost pixel in the highest bit, 1 for a dark pixel (opaque
     * and darker than mid grey), 0 for a light or transparent one.
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] raster = new byte[bytesPerRow * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) >= 128 && luminance < 128) {
                    raster[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return raster;
    }
}
