/*
 * Touch listener that returns true for every event, so its view consumes all touches.
 */
package com.cybera.pixeq.fx;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
