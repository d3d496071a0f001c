/*
 * Resets the editor for the next edit after an export and reports the result. The saved flag is
 * read from the exporter before the exporter is dropped, and that flag picks the toast text. It
 * also gates the share chooser, which needs share and saved both true. Afterwards the GL view
 * fills its parent again, every position sits at 0.5, 0.5, every modified flag is cleared and the
 * source bitmap is shown with the chain reset.
 */
package com.cybera.pixeq.fx;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cybera.pixeq.PixeqApplication;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Runs after an export: restores the editor for the next edit, optionally opens a share chooser
 * for the saved file, and reports the path, or that the file could not be saved.
 */
final class FinishSaveRunnable implements Runnable {
	private EffectFragment owner;
	private boolean share;

	FinishSaveRunnable(EffectFragment owner, final boolean share) {
		this.owner = owner;
		this.share = share;
	}

	@Override
	public final void run() {
		// Reset layout
		final ViewGroup.LayoutParams layoutParams =
				owner.glView.getLayoutParams();
		// Width and height go back to MATCH_PARENT, so the GL view fills its parent again.
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		owner.glView.setLayoutParams(layoutParams);

		final boolean saved = owner.exporter.saved;
		owner.exporter = null;

		// The renderer is sized back to the texture dimensions before a frame is requested.
		owner.effectRenderer.setViewSize(owner.textureWidth, owner.textureHeight);
		owner.glView.requestRender();
		owner.glView.setAlpha(1f);
		owner.positionView.invalidate();

		if (share && saved) {
			final EffectFragment fragment = owner;
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fragment.outputFile));
			fragment.startActivity(Intent.createChooser(intent, "Share image using"));
		}

		// Drop the image from the memory caches
		final Uri uri = owner.imageUri;
		Fresco.getImagePipeline().evictFromMemoryCache(uri);
		owner.effectRenderer.primaryChain.resetAll();

		for (final PointF pos : owner.positions) {
			pos.set(0.5f, 0.5f);
		}

		for (int i = 0; i < owner.modified.length; i++) {
			owner.modified[i] = false;
		}

		owner.showBitmap(owner.sourceBitmap);
		PixeqApplication.runInBackground(owner.mainActivity.postSaveTask);

		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}

		// exportStarted is cleared and interstitialPending is set only after the dialog has been
		// dismissed.
		owner.exportStarted = false;
		owner.interstitialPending = true;

		final Toast toast = Toast.makeText(PixeqApplication.getContext(),
				saved ? "Image has been saved to " + owner.outputFile : "Can't save file", Toast.LENGTH_LONG);
		toast.show();
	}
}
