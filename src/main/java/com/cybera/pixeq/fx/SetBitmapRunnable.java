package com.cybera.pixeq.fx;

import android.graphics.Bitmap;

import com.cybera.pixeq.PixeqApplication;

/**
 * Installs a new source bitmap on the owner and refreshes preview, renderer, cropper and GL view.
 */
final class SetBitmapRunnable implements Runnable {
	private EffectFragment owner;
	private Bitmap bitmap;

	SetBitmapRunnable(EffectFragment owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		final EffectFragment previewFragment = owner;
		final EffectFragment mainFragment = owner;
		final int mainEffectIndex = owner.selectedIndex;

		mainFragment.startPreviewAnimation();

		previewFragment.sourceBitmap = bitmap;
		// Cleared before updatePreview runs against the new source.
		previewFragment.renderBitmap = null;

		EffectFragment.invalidateTextures(previewFragment);
		previewFragment.effectRenderer.flush();
		PixeqApplication.post(previewFragment.cropper.invalidator);
		previewFragment.glView.requestRender();
	}
}
