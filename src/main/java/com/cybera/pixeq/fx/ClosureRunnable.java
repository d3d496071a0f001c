package com.cybera.pixeq.fx;

final class ClosureRunnable implements Runnable {
    private CropToFileRunnable owner;

    ClosureRunnable(CropToFileRunnable runnable) {
        this.owner = runnable;
    }

    @Override
    public final void run() {
        // Runs back navigation on the owner of the given crop task.
        owner.owner.onBackPressed();
    }
}
