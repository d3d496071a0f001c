/*
 * Repeat step that lowers the spinner by each growing step amount, passed as input so listeners
 * hear it.
 */
package com.cybera.pixeq;

final class DecrementTask extends RepeatTask {

    private DecrementTouchListener owner;

    DecrementTask(DecrementTouchListener owner) {
        this.owner = owner;
    }

    @Override
    final void onStep(int value) {
        owner.spinner.applyValue(owner.spinner.value - value, true);
    }

}
