/*
 * Walks the sorted media list and makes sure each file has an entry in the image database. Files
 * without one go to HashLoader with one shared 32 by 32 bitmap and canvas; files already known
 * only step the progress on the UI thread. A set cancel flag ends the walk at once, and otherwise
 * the similar groups are rebuilt afterwards.
 */
package com.cybera.pixeq;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cybera.pixeq.cache.HashLoader;
import com.cybera.pixeq.cache.ImageDatabase;
import com.cybera.pixeq.media.MediaFile;
import com.cybera.pixeq.media.MediaNode;

final class ThumbnailLoader implements Runnable {
    private MainActivity activity;
    private Runnable progressStep;
    private MediaNode[] mediaFiles;
    private Runnable hashedCallback;

    ThumbnailLoader(MainActivity activity, MediaNode[] mediaFiles, Runnable hashedCallback, Runnable progressStep) {
        this.activity = activity;
        this.mediaFiles = mediaFiles;
        this.hashedCallback = hashedCallback;
        this.progressStep = progressStep;
    }

    @Override
    public final void run() {
        // Resets the count that the progress runnables compare with the total.
        this.activity.processedCount = 0;
        ImageDatabase database = PixeqApplication.getImageDatabase();
        Bitmap bitmap = PixeqApplication.tryCreateBitmap(32, 32);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < this.mediaFiles.length; i++) {
            if (this.activity.scanFlag.cancelled) {
                return;
            }
            MediaNode mediaNode = this.mediaFiles[i];
            if (mediaNode instanceof MediaFile) {
                if (database.getEntry(((MediaFile) mediaNode).uri) == null) {
                    HashLoader.requestHash(((MediaFile) mediaNode).uri, this.hashedCallback, bitmap, canvas);
                } else {
                    this.activity.runOnUiThread(this.progressStep);
                }
            }
        }
        PixeqApplication.getMediaRoot().rebuildSimilarGroups();
    }
}
