/*
 * Hides the cropper group first and then shows the given bitmap in the editor.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.view.View;

final class ShowResultRunnable implements Runnable {
	private EffectFragment owner;
	private Bitmap bitmap;

	ShowResultRunnable(EffectFragment owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		owner.cropperGroup.setVisibility(View.GONE);
		owner.showBitmap(bitmap);
	}
}
