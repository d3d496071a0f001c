/*
 * Remaps the third channel through a five-point levels curve (black, low, mid, high, white) set
 * from the control point; the other two channels pass through.
 */
package com.cybera.pixeq.curve;

public final class LevelsCurve extends PolarPointBase {
    public LevelsCurve() {
        // The array initializer has already run, so white starts at 1.
        levels[4] = 1;
    }

    private float[] levels = new float[5];

    @Override
    public final void mapColor(float r, float g, float b, float[] rgb) {
        b = PixelUtils.sampleCurve(b, levels);
        b = PixelUtils.clamp01(b);
        rgb[0] = r;
        rgb[1] = g;
        rgb[2] = b;
    }


    @Override
    public final boolean isIdentity() {
        return magnitude < 0.01f;
    }

    @Override
    protected final void onUpdate(float x, float y) {
        super.onUpdate(x, y);
        float black = 0, low, high, mid, white = 1;
        // Example x = 1, y = 0: black 0.15, low 0.4, high 0.75, mid 0.575, white 1.
        if (x > 0) black = 0.15f * x;
        low = 0.25f + 0.15f * x;
        high = 0.75f + 0.15f * y;
        mid = (low + high) / 2;


        if (y < 0) white = 1 + 0.15f * y;
        levels[0] = black;
        levels[1] = low;
        levels[2] = mid;
        levels[3] = high;
        levels[4] = white;
    }
}
