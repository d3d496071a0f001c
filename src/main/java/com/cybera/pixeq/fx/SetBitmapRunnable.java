/*
 * Swaps in a new source bitmap. It starts the preview animation, replaces the source, invalidates
 * the textures and flushes the renderer. Then it posts the cropper's size text update and requests
 * a frame.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;

import com.cybera.pixeq.PixeqApplication;

final class SetBitmapRunnable implements Runnable {
	private EffectFragment owner;
	private Bitmap bitmap;

	SetBitmapRunnable(EffectFragment owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		owner.startPreviewAnimation();

		owner.sourceBitmap = bitmap;
		// Cleared before invalidateTextures runs against the new source.
		owner.renderBitmap = null;

		EffectFragment.invalidateTextures(owner);
		owner.effectRenderer.flush();
		PixeqApplication.post(owner.cropper.sizeTextUpdate);
		owner.glView.requestRender();
	}
}
