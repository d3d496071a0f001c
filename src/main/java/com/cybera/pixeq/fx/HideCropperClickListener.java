/*
 * Hides the owner's cropper group on click and does nothing else; ShowCropperClickListener does
 * the reverse.
 */
package com.cybera.pixeq.fx;

import android.view.View;

/**
 * Click handler that only hides the cropper group.
 */
final class HideCropperClickListener implements View.OnClickListener {
	private EffectFragment owner;

	HideCropperClickListener(EffectFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		owner.cropperGroup.setVisibility(View.GONE);
	}
}
