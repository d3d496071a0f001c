/*
 * Wraps a callback so any thread can trigger it: run only posts the callback to the activity's UI
 * thread.
 */
package com.cybera.pixeq;

final class UiThreadRunner implements Runnable {
    private MainActivity activity;
    private Runnable callback;

    UiThreadRunner(MainActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.activity.runOnUiThread(this.callback);
    }
}
