/*
 * Receives the finished bitmap, progress messages and a completion notice.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;

public interface TileCallback {
	void onBitmap(Bitmap bitmap);

	void onFinished(boolean share);

	void onProgress(String message, int progress, int total);
}
