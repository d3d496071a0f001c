/*
 * Each entry is a normal sample passed through PixelUtils.clampRange, scaled by 10000, and
 * constrained to the stated range. next is synchronized and wraps back to the start.
 */
package com.cybera.pixeq.fx;

import com.cybera.pixeq.curve.PixelUtils;

import java.util.Random;

// precomputed integer noise in [-10000, 10000], handed out in a cycle
public final class NoiseTable
{
    private int size;
    private int[] noiseTable;
    private int readIndex;

    public NoiseTable() {
        size = 83009;
        noiseTable = new int[size];
        Random rand = new Random();
        for (int i = 0; i < size; ++i) {
            double gaussian = rand.nextGaussian();
            double clamped = PixelUtils.clampRange(gaussian);
            // The int cast truncates toward zero, so 1234.56 becomes 1234 and -1234.56 becomes
            // -1234.
            int value = (int)(clamped * 10000.0);
            noiseTable[i] = PixelUtils.constrain(value, -10000, 10000);
        }
    }

    public final synchronized int next() {
        int value = noiseTable[readIndex++];
        if (readIndex >= size) {
            readIndex = 0;
        }
        return value;
    }
}
