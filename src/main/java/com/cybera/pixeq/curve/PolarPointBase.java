package com.cybera.pixeq.curve;

public abstract class PolarPointBase extends HslSampledCurve implements LutCurve {
    float magnitude;
    float x;
    float y;

    @Override
    public final void setPolar(float px, float py) {
        x = px;
        y = py;
        // magnitude is the larger magnitude of the two coordinates; for (3, -4) it is 4.
        magnitude = Math.max(Math.abs(px), Math.abs(py));
        onUpdate(px, py);
        // dirty is set only after the onUpdate hook has returned.
        dirty = true;
    }

    protected void onUpdate(float ppx, float ppy) {
    }
}
