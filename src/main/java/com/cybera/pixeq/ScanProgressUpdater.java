/*
 * Moves the activity's progress display forward by one, measured against the media root's child
 * count taken when this runnable was built. When the count equals that total, the progress view
 * fades out from its current alpha using the animator's default duration.
 */
package com.cybera.pixeq;

import android.animation.ObjectAnimator;

import com.cybera.pixeq.media.MediaNode;

final class ScanProgressUpdater implements Runnable {
    private MainActivity activity;
    private MediaNode[] mediaFiles;

    ScanProgressUpdater(MainActivity activity) {
        this.activity = activity;
        this.mediaFiles = PixeqApplication.getMediaRoot().getChildren();
    }

    @Override
    public final void run() {
        this.activity.updateProgress(this.activity.processedCount + 1, this.mediaFiles.length);
        if (this.activity.processedCount == this.mediaFiles.length && this.activity.progressAnimator != null) {
            this.activity.progressAnimator.cancel();
            this.activity.progressAnimator = ObjectAnimator.ofFloat(this.activity.progressView, "alpha", new float[]{this.activity.progressView.getAlpha(), 0.0f});
            this.activity.progressAnimator.start();
        }
    }
}
