package com.cybera.pixeq.fx;

import android.view.View;

/**
 * Click handler that only hides the cropper group.
 */
final class HideOnClickListener implements View.OnClickListener {
	private EffectFragment owner;

	HideOnClickListener(EffectFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		owner.cropperGroup.setVisibility(View.GONE);
	}
}
