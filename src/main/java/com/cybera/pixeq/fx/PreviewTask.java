/*
 * Fills each child frame of container with a thumbnail of sourceBitmap after the effect named at
 * the same index in source.order, and stops early once cancelled is set. sourceBitmap must be
 * assigned before run. Where the effect yields a 3D lut, pixels are mapped through it directly;
 * otherwise the source is drawn into the thumbnail and source.applyPass applies the effect.
 * Finished images reach the views through SetImageTask via PixeqApplication.post, and onDone is
 * posted last.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybera.pixeq.PixeqApplication;
import com.cybera.pixeq.curve.LutCurve;
import com.cybera.pixeq.curve.Lut3D;
import com.cybera.pixeq.curve.PixelUtils;
import com.cybera.pixeq.curve.SourceGroup;
import com.cybera.pixeq.curve.WeightedSource;
import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.ScanCancelFlag;

/**
 * Renders thumbnails for each effect in the stack into the preview-frames
 * contained in container.
 * 
 */
public final class PreviewTask extends ScanCancelFlag implements Runnable
{
	private FilterStack source;
	private ViewGroup container;
	Bitmap sourceBitmap;
	private Runnable onDone;

	public PreviewTask(ViewGroup container, FilterStack source, Runnable onDone)
	{
		this.container = container;
		this.source = source;
		this.onDone = onDone;
	}

	@Override
	public final void run()
	{
		int width = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();

		String[] order = source.order;
		for (int i = 0; i < container.getChildCount() && !cancelled; i++)
		{
			View previewHost = container.getChildAt(i);
			Bitmap bmp = PixeqApplication.tryCreateBitmap(width, height);
			ImageView preview = (ImageView)previewHost.findViewById(R.id.preview);
			
			boolean dirty = false;

			// first of all, try to get a 3D-lut from the effect
			Lut3D lut = null;
			{
				WeightedSource wsource = source.sourceSet.getSource(order[i]);
				if (wsource != null)
				{
					LutCurve curve = wsource.source;
					if (curve instanceof SourceGroup)
					{
						SourceGroup g = (SourceGroup) curve;
						// A group is previewed through its first child's lut.
						lut = (Lut3D) g.getChildren()[0].getLut();
					}
					else
					{
						// The curve gets the stack's gain and bias only long enough to build its
						// lut, then is set back to polar 0, 0.
						curve.setPolar(wsource.gain, wsource.bias);
						lut = (Lut3D) curve.getLut();
						curve.setPolar(0, 0);
					}
				}
			}

			if (lut != null)
			{
				int[] rgb = new int[width];
				for (int y = 0; y < height; y++)
				{
					for (int x = 0; x < width; x++)
					{
						int p = sourceBitmap.getPixel(x, y);

						float colorRed = ((p >> 16) & 255) / 255f;
						float colorGreen = ((p >> 8) & 255) / 255f;
						float colorBlue = (p & 255) / 255f;

						// interpolate writes into the lut's own scratchRgb array, so the result is
						// read back before the next pixel.
						lut.interpolate(colorRed, colorGreen, colorBlue, lut.scratchRgb);

						// clamp values to 0..1
						{
							for (int j = 0; j < lut.scratchRgb.length; j++)
							{
								float rgb_value = lut.scratchRgb[j];
								if (rgb_value < 0f)
									rgb_value = 0f;
								else if (rgb_value > 1f)
									rgb_value = 1f;
								lut.scratchRgb[j] = rgb_value;
							}
						}

						// keep the source alpha, take the colors from the lut
						p = ((((p >> 24) & 0xff) << 8 | (Math.round(lut.scratchRgb[0] * 255f) & 0xff)) << 8 | (Math.round(lut.scratchRgb[1]
								* 255f) & 0xff)) << 8
								| (Math.round(lut.scratchRgb[2] * 255f) & 0xff);
						
						rgb[x] = p;
					}

					bmp.setPixels(rgb, 0, width, 0, y, width, 1);
				}
				
				dirty = true;
			}

			// otherwise draw the source and let the stack apply the effect
			if (!dirty)
			{
				Canvas canvas = new Canvas(bmp);
				canvas.drawBitmap(sourceBitmap, 0, 0, PixelUtils.paint);

				if (source.applyPass(order[i], bmp))
					dirty = true;
			}

			// A frame is updated only when the lut or applyPass produced an image; otherwise its
			// current preview stays.
			if (dirty)
			{
				Runnable r = new SetImageTask(preview, bmp);
				PixeqApplication.post(r);
			}
		}

		if (onDone != null)
			PixeqApplication.post(onDone);
	}
}
