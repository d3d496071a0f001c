/*
 * Renders an effect at a fixed size into a new bitmap and, under the effect's lock, publishes it
 * as the cache along with the applied params. A non-immediate render also posts host.updateTask so
 * the host redraws.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;

import com.cybera.pixeq.PixeqApplication;

final class RenderTask implements Runnable
{
	private int width, height;
	private Effect target;
	private Params params;
	private boolean immediate;

	RenderTask(Effect target, Params params, int width, int height, boolean immediate)
	{
		this.target = target;
		this.params = params;
		this.width = width;
		this.height = height;
		this.immediate = immediate;
	}

	@Override
	public final void run()
	{
		Bitmap bmp = PixeqApplication.tryCreateBitmap(width, height);
		target.render(bmp, params, width, height);

		synchronized (target)
		{
			target.cachedBitmap = bmp;
			target.rendering = false;
			target.appliedParams = params;

			// Newer params set during the render stay pending.
			if (params == target.pendingParams)
				target.pendingParams = null;
		}
		if (!immediate)
			PixeqApplication.post(target.host.updateTask);
	}
}
