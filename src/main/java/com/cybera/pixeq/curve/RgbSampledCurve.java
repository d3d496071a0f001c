/*
 * Bakes an RGB mapColor into a cached lookup table with 32 cells per axis by mapping each grid
 * color, normalized to 0..1, and storing the output. The table is rebuilt only while dirty, and
 * the constructor sets dirty so the first getLut fills it.
 */
package com.cybera.pixeq.curve;

public abstract class RgbSampledCurve extends LutSource {
    private Lut3DBase cachedLut;
    private int size = 32;

    public RgbSampledCurve() {
        cachedLut = new Lut3D();
        this.dirty = true;
    }

    @Override
    public final Lut3DBase getLut() {

        if (isDirty()) {

            float rgb[] = new float[3];
            float amount = size - 1;
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    for (int z = 0; z < size; z++) {

                        // Index 31 maps to 1.0 and index 1 to 1/31, about 0.032.
                        float r = x / amount;
                        float g = y / amount;
                        float b = z / amount;
                        mapColor(r, g, b, rgb);

                        cachedLut.writeRgbFloat(x, y, z, rgb);
                    }
                }
            }
            this.dirty = false;
        }
        return cachedLut;
    }

    public abstract void mapColor(float r, float g, float b, float[] rgb);
}
