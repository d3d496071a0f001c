/*
 * Shows the crop size: updateText copies the Cropper's crop rect into a reused Rect and writes
 * width x height plus an aspect label to the host's cropInfo view.
 */
package com.cybera.pixeq.fx;

import android.graphics.Rect;

import com.cybera.pixeq.curve.PixelUtils;

public final class CropSizeUpdater {
	private EffectFragment host;
	private Rect rect;

	public final void updateText(Cropper cropper) {
		cropper.getCropRect(this.rect);
		float aspect = ((float) this.rect.width()) / ((float) this.rect.height());
		String aspectString = PixelUtils.aspectName(aspect);
		// When aspectName gives no label, the raw ratio is shown, e.g. 1.25 prints as 1.250.
		if (aspectString == null) {
			aspectString = String.format("%.3f", Float.valueOf(aspect));
		}
		this.host.cropInfo.setText("" + this.rect.width() + " x " + this.rect.height() + "\n" + aspectString);
	}

	CropSizeUpdater(EffectFragment host) {
		this.host = host;
		this.rect = new Rect();
	}
}
