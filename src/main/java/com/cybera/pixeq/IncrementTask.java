/*
 * Repeat step that raises the spinner by each growing step amount, passed as input so listeners
 * hear it.
 */
package com.cybera.pixeq;

final class IncrementTask extends RepeatTask {

    private IncrementTouchListener owner;

    IncrementTask(IncrementTouchListener owner) {
        this.owner = owner;
    }

    @Override
    final void onStep(int value) {
        owner.spinner.applyValue(owner.spinner.value + value, true);
    }

}
