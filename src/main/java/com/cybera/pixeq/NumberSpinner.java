/*
 * Integer input with minus and plus buttons and an editable field, held within 1 to max. Every
 * change goes through applyValue, which stores the value and posts an UpdateTextTask. That task
 * rewrites the field and, for input changes, tells the listener. Typed edits arrive through
 * InputWatcher and held buttons through the touch listeners' repeating tasks.
 */
package com.cybera.pixeq;

import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

final class NumberSpinner {

    ValueListener listener;
    private TextWatcher watcher = new InputWatcher(this);
    EditText input;
    private int minimum = 1;
    private int max;
    int value;
    int defaultValue;

    public NumberSpinner(int max, Button decrement, Button increment, EditText input) {
        this.max = max;
        // Both start at 100, and the field shows that until the first change.
        this.value = this.defaultValue = 100;

        this.input = input;
        input.setText(Integer.toString(value));
        // The watcher is attached after the initial setText, so that text does not go through
        // applyValue.
        input.addTextChangedListener(watcher);

        decrement.setOnTouchListener(new DecrementTouchListener(this));
        increment.setOnTouchListener(new IncrementTouchListener(this));
    }

    /**
     * Chainable form of applyValue.
     */
    public final NumberSpinner setValue(int value, boolean fromInput) {
        applyValue(value, fromInput);
        return this;
    }

    /**
     * Clamps to [1, max], so with max 50 an input of 120 becomes 50. An unchanged value that needed
     * no clamping posts nothing, which ends the loop when UpdateTextTask's setText comes back
     * through InputWatcher.
     */
    final void applyValue(int newValue, boolean fromInput) {
        try {
            int oldValue = value;
            boolean clamped = newValue < minimum || newValue > max;
            if (newValue < minimum)
                newValue = minimum;
            else if (newValue > max)
                newValue = max;
            if (newValue != oldValue || clamped) {
                value = newValue;
                postValue(newValue, fromInput);
            }
        } catch (Exception e) {
            postValue(defaultValue, fromInput);
        }
    }

    final void postValue(int value, boolean fromInput) {
        // Field and listener updates happen later, in the posted task, not during this call.
        PixeqApplication.post(new UpdateTextTask(this, value, fromInput));
    }

}
