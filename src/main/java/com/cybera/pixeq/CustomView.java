/*
 * A plain view whose onDraw hands the canvas to a replaceable Decorator; while decorator is null,
 * nothing is drawn beyond what View itself draws.
 */
package com.cybera.pixeq;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view whose drawing is handed to its decorator.
 */
public class CustomView extends View {
    /**
     * Public and reassignable; onDraw reads it on each draw, so the next draw uses whatever is set
     * then.
     */
    public Decorator decorator;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (decorator != null) {
            decorator.draw(canvas, this);
        }
    }
}
