/*
 * Runs the disk scan. It loads the image database, scans /mnt and then /storage into the media
 * root with one shared visited set and the activity's cancel flag, and sorts the files and the
 * folders. It then starts a separate thread that hashes the sorted files and posts the activity's
 * scan-done callback.
 */
package com.cybera.pixeq;

import java.io.File;
import java.util.HashSet;

import com.cybera.pixeq.media.MediaNode;
import com.cybera.pixeq.media.MediaRoot;
import com.cybera.pixeq.media.ScanCancelFlag;

final class StorageScanner implements Runnable {
    private MainActivity activity;

    StorageScanner(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        PixeqApplication.getImageDatabase().load(this.activity.scanFlag);
        MediaRoot root = PixeqApplication.getMediaRoot();
        ScanCancelFlag scanFlag = this.activity.scanFlag;
        HashSet visited = new HashSet<>();
        root.scanDirectory(new File("/mnt"), visited, scanFlag);
        root.scanDirectory(new File("/storage"), visited, scanFlag);
        PixeqApplication.getMediaRoot().sortFiles();
        PixeqApplication.getMediaRoot().folders.sortFolders();
        MediaNode[] children = PixeqApplication.getMediaRoot().getChildren();
        // One instance serves both as ThumbnailLoader's direct progress step and, wrapped in
        // UiThreadRunner, as the hash-done callback.
        ProgressAnimationRunnable progressAnimationRunnable = new ProgressAnimationRunnable(this.activity, children);
        new Thread(new ThumbnailLoader(this.activity, children, new UiThreadRunner(this.activity, progressAnimationRunnable), progressAnimationRunnable)).start();
        PixeqApplication.post(this.activity.scanDoneCallback);
    }
}
