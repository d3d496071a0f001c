/*
 * Opens the cropper on click; the tools are hidden first, so the two groups are not shown
 * together.
 */
package com.cybera.pixeq.fx;

import android.view.View;

/**
 * Click handler that hides the tools and opens the cropper.
 */
final class ShowCropperClickListener implements View.OnClickListener {
	private EffectFragment owner;

	ShowCropperClickListener(EffectFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		owner.setToolsVisible(false);
		owner.cropperGroup.setVisibility(View.VISIBLE);
	}
}
