/*
 * Applies contrast around 0.5 and then a gamma power to the third channel only, with contrast from
 * the stored x and gamma from y; positive values scale fully and negative ones at half rate.
 */
package com.cybera.pixeq.curve;

public final class ContrastGammaCurve extends PolarPointBase {
    @Override
    public final void mapColor(float r, float g, float b, float[] rgb) {
        float contrast;
        float gamma;
        if (x > 0) contrast = x + 1.0f;
        else contrast = x * 0.5f + 1.0f;

        if (y > 0) gamma = y + 1.0f;
        else gamma = y * 0.5f + 1.0f;
        // HslSampledCurve hands in hue, saturation and value: only the value is adjusted.
        rgb[0] = r;
        rgb[1] = g;
        // x = 0.5 gives contrast 1.5, so 0.8 becomes 0.95 before gamma.
        b = (contrast * (b - 0.5f) + 0.5f);
        b = (float) Math.pow(Math.max(b, 0), gamma);
        if (b < 0) b = 0;
        else if (b > 1) b = 1;
        rgb[2] = b;
    }


    @Override
    public final boolean isIdentity() {
        return magnitude < 0.01f;
    }

    @Override
    protected final void onUpdate(float x, float y) {

    }


}
