/*
 * Strategy callback that CustomView.onDraw calls with its canvas and itself.
 */
package com.cybera.pixeq;

import android.graphics.Canvas;

/**
 * Draws onto a CustomView.
 */
public interface Decorator {
    void draw(Canvas canvas, CustomView view);
}
