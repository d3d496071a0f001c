/*
 * A deferred call to the panel's scrollToItem, meant to be posted and run after the panel's state
 * has changed.
 */
package com.cybera.pixeq.fx;

final class ScrollToSelectedRunnable implements Runnable {
    private EffectFragment panel;

    ScrollToSelectedRunnable(EffectFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        // selectedIndex is read when this runs, not when it was created, so the scroll goes to the
        // latest selection.
        panel.scrollToItem(panel.selectedIndex);
    }
}
