package com.cybera.pixeq;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * An image view that reports its size to spanListener, which sizes the next image requests.
 */
public class MyDraweeView extends SimpleDraweeView {
    SpanChangeListener spanListener;

    public MyDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (spanListener != null) {
            spanListener.setVisibleRange(w, h);
        }
    }
}
