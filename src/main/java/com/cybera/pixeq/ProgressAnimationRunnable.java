/*
 * Runs on the UI thread for each image that ThumbnailLoader handles, and moves the activity's
 * progress display toward the size of the list it was given. It passes processedCount plus one to
 * updateProgress, then checks processedCount as it stands after that call.
 */
package com.cybera.pixeq;

import android.animation.ObjectAnimator;

import com.cybera.pixeq.media.MediaNode;

final class ProgressAnimationRunnable implements Runnable {
    private MainActivity activity;
    private MediaNode[] mediaFiles;

    ProgressAnimationRunnable(MainActivity activity, MediaNode[] mediaFiles) {
        this.activity = activity;
        this.mediaFiles = mediaFiles;
    }

    @Override
    public final void run() {
        this.activity.updateProgress(this.activity.processedCount + 1, this.mediaFiles.length);
        // The last image is hashed: the similar groups are built from every hash, and the
        // database is kept for the next start.
        if (this.activity.processedCount == this.mediaFiles.length) {
            PixeqApplication.getMediaRoot().rebuildSimilarGroups();
            PixeqApplication.runInBackground(PixeqApplication.getImageDatabase()::save);
        }
        // Once the count reaches or passes the total, the view fades from its current alpha to
        // zero over one second; the running animator is cancelled first so two animations do not
        // compete.
        if (this.activity.processedCount >= this.mediaFiles.length && this.activity.progressAnimator != null) {
            this.activity.progressAnimator.cancel();
            this.activity.progressAnimator = ObjectAnimator.ofFloat(this.activity.progressView, "alpha", new float[]{this.activity.progressView.getAlpha(), 0.0f});
            this.activity.progressAnimator.setDuration(1000);
            this.activity.progressAnimator.start();
        }
    }
}
