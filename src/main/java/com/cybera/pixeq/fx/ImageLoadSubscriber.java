/*
 * Receives a Fresco image load for the owner. The result reference is stored in owner.closeable,
 * and the underlying bitmap is taken out when the image is a CloseableBitmap. A non-null bitmap is
 * shown before the progress dialog is dismissed.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;

final class ImageLoadSubscriber extends BaseBitmapDataSubscriber {
	private EffectFragment owner;

	ImageLoadSubscriber(EffectFragment owner) {
		this.owner = owner;
	}

	@Override
	protected final void onNewResultImpl(final Bitmap bitmap) {
		if (bitmap != null) {
			owner.showBitmap(bitmap);
			owner.dismissDialog();
		}
	}

	@Override
	protected final void onFailureImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
	}

	@Override
	public final void onNewResultImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
		// The reference stays on the owner and is not closed here; a null result or a non-bitmap
		// image leaves the dialog showing.
		owner.closeable = dataSource.getResult();
		Bitmap bitmap = null;

		final CloseableReference<CloseableImage> image = owner.closeable;
		if (image != null && image.get() instanceof CloseableBitmap) {
			final CloseableBitmap bitmapImage = (CloseableBitmap) image.get();
			bitmap = bitmapImage.getUnderlyingBitmap();
		}

		onNewResultImpl(bitmap);
	}

	@Override
	public final void onFailure(final DataSource<CloseableReference<CloseableImage>> dataSource) {
		super.onFailure(dataSource);
		// The base handling runs first, then the dialog is dismissed so a failed load does not
		// leave it up.
		owner.dismissDialog();
	}
}
