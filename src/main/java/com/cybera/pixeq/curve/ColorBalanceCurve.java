/*
 * Shifts a normalized RGB triple toward a gray level, or darkens it by that level, with strength
 * from the control point's x and level from its y.
 */
package com.cybera.pixeq.curve;

public final class ColorBalanceCurve extends PolarPoint {


    private float[] shadows = new float[3];

    {
        shadows[0] = 0.8f;
        shadows[1] = 0.8f;
        shadows[2] = 0.8f;
    }

    private float amount;

    @Override
    public final void mapColor(float r, float g, float b, float[] rgb) {
        if (this.amount < 0) {

            // Example: amount -0.5, level 0.8 and input (0.6, 0.4, 0.2) subtract 0.4 and clamp to
            // (0.2, 0, 0); a fixup of 0.6 / 0.2 = 3 restores (0.6, 0, 0).
            float a = -amount;
            float max = Math.max(r, Math.max(g, b));
            r -= a * shadows[0];
            g -= a * shadows[1];
            b -= a * shadows[2];

            r = PixelUtils.clamp01(r);
            g = PixelUtils.clamp01(g);
            b = PixelUtils.clamp01(b);

            // rescale so the brightest channel keeps its original value
            float fixup = r + g + b > 0 ? max / Math.max(r, Math.max(g, b)) : 0;
            r = PixelUtils.clamp01(r * fixup);
            g = PixelUtils.clamp01(g * fixup);
            b = PixelUtils.clamp01(b * fixup);

            rgb[0] = r;
            rgb[1] = g;
            rgb[2] = b;
        } else {
            float a = amount;
            float max = Math.max(r, Math.max(g, b));
            // The blend weight grows with the brightest channel: amount 0.5 and max 0.6 give 0.425
            // + 0.09 = 0.515.
            a *= 0.85f;
            a += 0.15f * max;
            r = (1 - a) * r + a * shadows[0];
            g = (1 - a) * g + a * shadows[1];
            b = (1 - a) * b + a * shadows[2];
            rgb[0] = PixelUtils.clamp01(r);
            rgb[1] = PixelUtils.clamp01(g);
            rgb[2] = PixelUtils.clamp01(b);
        }

    }

    @Override
    protected final void onUpdate(float x, float y) {
        super.onUpdate(x, y);
        float offset = x;
        // Negative x is damped, so x = -1 gives -0.55; the level 0.75 - 0.25y runs from 0.5 at y =
        // 1 to 1.0 at y = -1.
        if (offset < 0) offset = 0.55f * offset;
        this.amount = offset;
        float sy = -0.25f * y + 0.75f;
        for (int i = 0; i < shadows.length; i++) {
            shadows[i] = sy;
        }
    }

    @Override
    public final boolean isIdentity() {
        return Math.abs(amount) < 0.01;
    }


}
