package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.cybera.pixeq.PixeqApplication;

/**
 * Click handler that crops the editor's source to the cropper rectangle, then hides the
 * cropper.
 */
final class CropSaveClickListener implements View.OnClickListener {
	private EffectFragment owner;

	CropSaveClickListener(EffectFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		final Cropper cropperView = owner.cropper;
		final EffectFragment previewFragment = cropperView.editor;
		final Rect fullRect = cropperView.getCropRect(null);
		final Bitmap previewBitmap = PixeqApplication.tryCreateBitmap(fullRect.width(),
				fullRect.height());

		if (previewBitmap != null) {
			final Canvas canvas = new Canvas(previewBitmap);
			// The target bitmap has the crop rectangle's size, so this is a 1:1 copy of that
			// region.
			canvas.drawBitmap(previewFragment.sourceBitmap, fullRect,
					new Rect(0, 0, previewBitmap.getWidth(),
							previewBitmap.getHeight()),
					previewFragment.paint);
		}

		if (previewBitmap != null) {
			// Set preview bitmap
			previewFragment.setPreviewBitmap(previewBitmap);
		} else {
			// Not enough memory: crop through a temporary file in the background
			PixeqApplication.runInBackground(new CropToFileRunnable(previewFragment, fullRect));
		}

		// The cropper hides at once, even while a background crop is still running.
		owner.cropperGroup.setVisibility(View.GONE);
	}
}
