/*
 * Makes a button a press-and-hold incrementer. Press raises the spinner by one at once and starts
 * a repeating task, and release or cancel flags that task to stop.
 */
package com.cybera.pixeq;

import android.view.MotionEvent;
import android.view.View;

final class IncrementTouchListener implements View.OnTouchListener {

    final NumberSpinner spinner;
    private RepeatTask repeater;

    IncrementTouchListener(NumberSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                repeater = new IncrementTask(this).start();
                spinner.applyValue(spinner.value + 1, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                repeater.stopped = true;
                break;
        }
        // Returning true consumes the event, so the later up or cancel of the same gesture reaches
        // this listener.
        return true;
    }

}
