/*
 * Runnable that calls onBackPressed on the crop task's owner, so that step can be posted and run
 * later.
 */
package com.cybera.pixeq.fx;

final class BackPressRunnable implements Runnable {
    private CropToFileRunnable cropTask;

    BackPressRunnable(CropToFileRunnable cropTask) {
        this.cropTask = cropTask;
    }

    @Override
    public final void run() {
        // Runs back navigation on the owner of the given crop task.
        cropTask.owner.onBackPressed();
    }
}
