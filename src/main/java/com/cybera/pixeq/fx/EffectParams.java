/*
 * Immutable triple that LutEffect.addParams queues: the index as mode, plus x and y.
 */
package com.cybera.pixeq.fx;

final class EffectParams {
    public final int mode;
    public final float x;
    public final float y;

    public EffectParams(int mode, float x, float y) {
        this.mode = mode;
        this.x = x;
        this.y = y;
    }
}
