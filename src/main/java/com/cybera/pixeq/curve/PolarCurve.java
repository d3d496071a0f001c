/*
 * setPolar turns a control point into an angle in degrees, 0 to 180 from acos, and a magnitude
 * equal to the larger absolute coordinate, then marks dirty.
 */
package com.cybera.pixeq.curve;

public abstract class PolarCurve extends SourceGroup implements LutCurve {
    float magnitude;
    float alpha;

    @Override
    public final void setPolar(float a, float b) {
        float absValue = (float) Math.sqrt(a * a + b * b);
        float cosValue = a / absValue;
        alpha = (float) Math.toDegrees(Math.acos(cosValue));
        magnitude = Math.max(Math.abs(a),
                Math.abs(b));
        this.dirty = true;
    }

}
