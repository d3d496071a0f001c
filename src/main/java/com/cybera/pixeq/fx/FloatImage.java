/*
 * Single-channel float image stored row by row in one array. Reads clamp coordinates to the
 * nearest edge, while writes outside the bounds are dropped. Each write can raise maxValue, which
 * toBitmap uses to scale the grid to grey levels.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class FloatImage {
    final float[] data;
    final int height;
    final int width;
    /**
     * Starts at 0 and only rises on larger writes, so negative values never change it.
     */
    float maxValue = 0;

    public FloatImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.data = new float[width * height];
    }

    public final float get(int x, int y) {
        // Clamps to the border. With width 100, x = -5 reads column 0 and x = 120 reads column 99.
        x = x >= 0 ? x >= width ? width - 1 : x : 0;
        y = y >= 0 ? y >= height ? height - 1 : y : 0;
        return data[(y * width) + x];
    }

    final int clampX(int x) {
        return x >= 0 ? x >= width ? width - 1 : x : 0;
    }

    final int clampY(int y) {
        return y >= 0 ? y >= height ? height - 1 : y : 0;
    }

    public final void set(int x, int y, float value) {
        if (x >= 0 && x < width && y >= 0 && y < height) {
            data[(y * width) + x] = value;
            if (maxValue < value) {
                maxValue = value;
            }
        }
    }

    /**
     * Each pixel becomes its own value plus other's value at the shifted position times scale.
     * Because other is read with clamping, the shift repeats other's edge pixels.
     */
    public final void addScaled(FloatImage other, int offX, int offY, float scale) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                set(x, y, (other.get(x + offX, y + offY) * scale) + get(x, y));
            }
        }
    }

    public final Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Maps maxValue to 255. For example, with maxValue 4, a value of 1 gives
                // round(63.75) = 64.
                int v = Math.round(255.0f * get(x, y) / maxValue);
                bitmap.setPixel(x, y, Color.argb(255, v, v, v));
            }
        }
        return bitmap;
    }
}
