/*
 * Crops the owner's source bitmap to a rectangle by going through a file in the cache directory.
 * Each row of the rectangle is written out as ints. Then a bitmap of the crop size is allocated,
 * filled back row by row and set as the preview. If that allocation fails too, a toast and a back
 * press are posted instead. Any exception ends the run quietly, and the progress dialog is
 * dismissed in every case.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.Toast;

import com.cybera.pixeq.PixeqApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

final class CropToFileRunnable implements Runnable {
	final EffectFragment owner;
	private Rect cropRect;

	CropToFileRunnable(EffectFragment previewFragment, Rect fullRect) {
		owner = previewFragment;
		cropRect = fullRect;
	}

	@Override
	public final void run() {
		try {
			owner.showMessageOnUi("Cropping image...", true, 0, 0);
			final File cropFile = new File(owner.mainActivity.getCacheDir(),
					"crop_tmp");
			final DataOutputStream writer = new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(cropFile)));
			// One row buffer of crop-width ints, reused for writing and reading; the file holds
			// width*height ints at four bytes each, so a 1000x800 crop writes 3,200,000 bytes.
			final int[] data = new int[cropRect.width()];

			// Write the cropped area row by row to a temporary file
			for (int y = 0; y < cropRect.height(); ++y) {
				// Copies one source row into the buffer, starting at the crop's left edge and y
				// rows below its top, with the crop width as stride.
				owner.sourceBitmap.getPixels(data, 0, cropRect.width(), cropRect.left,
						cropRect.top + y, cropRect.width(), 1);
				for (int x = 0; x < data.length; ++x) {
					writer.writeInt(data[x]);
				}
			}
			writer.close();

			owner.cancelExport();
			// The target bitmap is only requested after the whole crop is on disk and cancelExport
			// has run.
			final Bitmap previewBitmap = PixeqApplication.tryCreateBitmap(cropRect.width(),
					cropRect.height());

			if (previewBitmap != null) {
				final DataInputStream reader = new DataInputStream(
						new BufferedInputStream(new FileInputStream(cropFile)));
				for (int y = 0; y < cropRect.height(); ++y) {
					for (int x = 0; x < data.length; ++x) {
						data[x] = reader.readInt();
					}
					// Rows are read back in the order they were written, so row y of the file
					// becomes row y of the new bitmap.
					previewBitmap.setPixels(data, 0, cropRect.width(), 0, y, cropRect.width(), 1);
				}
				reader.close();

				// The temporary file is deleted only on this path; a failed allocation or an
				// exception leaves it in the cache directory.
				cropFile.delete();

				// Set preview bitmap
				owner.setPreviewBitmap(previewBitmap);
			} else {
				// A toast needs a looper, so it is shown from the main thread.
				PixeqApplication.post(() -> Toast.makeText(PixeqApplication.getContext(),
						"File is too large for processing...", Toast.LENGTH_LONG).show());
				PixeqApplication.post(new BackPressRunnable(this));
			}
		} catch (final Exception e) {
			return;
		} finally {
			// Runs after the return in the catch block too, so the dialog shown at the start is
			// dismissed on success, on allocation failure and on exception.
			owner.dismissDialog();
		}
	}
}
