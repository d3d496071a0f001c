/*
 * A Fresco drawee view that passes every size change to an optional listener.
 */
package com.cybera.pixeq;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * An image view that reports its size to sizeListener, which sizes the next image requests.
 */
public class MyDraweeView extends SimpleDraweeView {
    CellSizeListener sizeListener;

    public MyDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after super, so the view's own size is already updated; it reports on every size
        // change, including the first layout.
        if (sizeListener != null) {
            sizeListener.setCellSize(w, h);
        }
    }
}
