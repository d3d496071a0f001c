/*
 * Draws the fragment's gradient background onto the swipe indicator, shifted sideways by the swipe
 * offset, only during a same-folder swipe with a nonzero offset.
 */
package com.cybera.pixeq;

import android.graphics.Canvas;

final class BackgroundOverlay implements Decorator {

    private ImagePagerFragment fragment;

    BackgroundOverlay(ImagePagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void draw(Canvas canvas, CustomView view) {
        if (fragment.inSharedSwipe && fragment.swipeOffset != 0 && fragment.backgroundDrawable != null) {
            int width = view.getWidth();
            int offset = Math.round(width * fragment.swipeOffset);
            // With width 1000 and offset 0.25, the bounds span 250 to 1250: one view width,
            // starting half a width right and sliding left as the swipe advances.
            fragment.backgroundDrawable.setBounds(width / 2 - offset, 0, width * 3 / 2 - offset, view.getHeight());
            fragment.backgroundDrawable.draw(canvas);
        }
    }

}
