/*
 * Bakes an HSV-space mapColor into a cached lookup table with 32 cells per axis, converting each
 * grid color to HSV, mapping it and converting it back. The table is rebuilt only while dirty, and
 * the constructor sets dirty so the first getLut fills it.
 */
package com.cybera.pixeq.curve;

public abstract class HslSampledCurve extends LutSource {
    private Lut3DBase cachedLut;
    private int size = 32;

    public HslSampledCurve() {
        cachedLut = new Lut3D();
        this.dirty = true;
    }

    @Override
    public final Lut3DBase getLut() {
        float rgb[];
        if (isDirty()) {

            int size1 = size - 1;
            float hsv[] = {0f, 0f, 0f};
            rgb = new float[3];
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    for (int z = 0; z < size; z++) {
                        // Grid indices scale to 0..255 with integer division: 16 gives 4080 / 31 =
                        // 131.
                        PixelUtils.rgbToHsv(x * 255 / size1, y * 255 / size1, z * 255 / size1, hsv);

                        // Input and output share the hsv array, so the mapped values flow straight
                        // into hsvToRgb.
                        mapColor(hsv[0], hsv[1], hsv[2], hsv);
                        int color = PixelUtils.hsvToRgb(hsv[0], hsv[1], hsv[2]);
                        // unpack the packed 0xRRGGBB color into 0..1 channels
                        rgb[2] = (0xFF & color) / 255.0f;
                        rgb[1] = (0xFF & (color >> 8)) / 255.0f;
                        rgb[0] = (0xFF & (color >> 16)) / 255.0f;
                        cachedLut.writeRgbFloat(x, y, z, rgb);
                    }
                }
            }
            this.dirty = false;
        }
        return cachedLut;
    }

    public abstract void mapColor(float h, float s, float v, float[] rgb);
}
