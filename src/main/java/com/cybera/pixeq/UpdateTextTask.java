/*
 * Posted step of NumberSpinner that writes a value into the field and, for changes passed as
 * input, notifies the spinner's listener.
 */
package com.cybera.pixeq;

import android.widget.TextView;

final class UpdateTextTask implements Runnable {

    private NumberSpinner spinner;
    private int pendingValue;
    private boolean fromInput;

    UpdateTextTask(NumberSpinner spinner, int value, boolean fromInput) {
        this.spinner = spinner;
        this.pendingValue = value;
        this.fromInput = fromInput;
    }

    @Override
    public final void run() {
        // This re-enters InputWatcher with pendingValue, which the spinner already holds.
        spinner.input.setText(Integer.toString(pendingValue), TextView.BufferType.EDITABLE);
        if (fromInput && spinner.listener != null)
            spinner.listener.onValueChanged(pendingValue);
    }

}
