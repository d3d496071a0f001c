/*
 * Each instance draws its own random normal sequence once. nextFloat is synchronized so all
 * callers share one index, and the sequence repeats after every 83009 calls.
 */
package com.cybera.pixeq.fx;

import java.util.Random;

// precomputed gaussian values, handed out in a cycle
public final class GaussianTable {
    private int size;
    private float[] gaussianTable;
    private int readIndex;

    public GaussianTable() {
        size = 83009;
        gaussianTable = new float[size];
        Random rand = new Random();
        for (int i = 0; i < size; i++) {
            gaussianTable[i] = (float) rand.nextGaussian();
        }
    }

    public final synchronized float nextFloat() {
        float value = gaussianTable[readIndex++];
        if (readIndex >= size) {
            readIndex = 0;
        }
        return value;
    }
}
