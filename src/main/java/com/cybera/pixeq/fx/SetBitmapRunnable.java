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
		previewFragment.currentBitmap = null;

		previewFragment.updatePreview();
		previewFragment.effectRenderer.onSourceChanged();
		PixeqApplication.runOnUi(previewFragment.cropper.invalidator);
		previewFragment.glView.requestRender();
	}
}
