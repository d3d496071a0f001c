package com.cybera.pixeq;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cybera.pixeq.cache.HashLoader;
import com.cybera.pixeq.cache.ImageDatabase;
import com.cybera.pixeq.media.MediaFile;
import com.cybera.pixeq.media.MediaNode;

/**
 * Walks the scanned files and requests a hash for each file that has no database entry.
 */
final class ThumbnailLoader implements Runnable {
    private MainActivity activity;
    private Runnable callbackRunnable;
    private MediaNode[] mediaFiles;
    private Runnable visibilityCallback;

    ThumbnailLoader(MainActivity activity, MediaNode[] nodeArr, Runnable runnable, Runnable runnable2) {
        this.activity = activity;
        this.mediaFiles = nodeArr;
        this.visibilityCallback = runnable;
        this.callbackRunnable = runnable2;
    }

    @Override
    public final void run() {
        int i;
        // Resets the shared counter so progress starts again from zero.
        this.activity.processedCount = 0;
        ImageDatabase database = PixeqApplication.getImageDatabase();
        // One 32x32 bitmap and its canvas are reused for every hash request in the loop.
        Bitmap bitmap = PixeqApplication.tryCreateBitmap(32, 32);
        Canvas canvas = new Canvas(bitmap);
        for (i = 0; i < this.mediaFiles.length; i++) {
            // Checked before each node; a cancelled scan returns early and never rebuilds the
            // similar groups.
            if (this.activity.scanFlag.cancelled) {
                return;
            }
            MediaNode mediaNode = this.mediaFiles[i];
            if (mediaNode instanceof MediaFile) {
                if (database.getEntry(((MediaFile) mediaNode).uri) == null) {
                    HashLoader.requestHash(((MediaFile) mediaNode).uri, this.visibilityCallback, bitmap, canvas);
                } else {
                    // Files already in the database still count toward progress; nodes that are
                    // not files are skipped without counting.
                    this.activity.runOnUiThread(this.callbackRunnable);
                }
            }
        }
        PixeqApplication.getMediaRoot().rebuildSimilarGroups();
    }
}
