/*
 * Base for effects that render into a cached bitmap for a given Params and draw that cache scaled
 * into the target bounds. cachedBitmap, pendingParams, appliedParams and rendering are handed
 * between setParams, draw and RenderTask, which lock the effect to update them. setParams records
 * new pending params and posts host.updateTask so the host redraws, and the next draw starts a
 * render.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cybera.pixeq.PixeqApplication;
import com.cybera.pixeq.curve.Curve;

public abstract class Effect implements Curve
{
	Params appliedParams;
	
	Params pendingParams;
	
	boolean rendering;
	
	Bitmap cachedBitmap;
	
	final EffectFragment host;
	
	String name;

	public Effect(EffectFragment host, String name)
	{
		this.host = host;
		this.name = name;
	}

	private static Paint filterPaint = new Paint();
	static
	{
		filterPaint.setFilterBitmap(true);
	}
	
	/**
	 * A blocking draw renders synchronously with the pending params, or the applied ones if none
	 * are pending, and then draws the fresh cache. A non-blocking draw shows the current cache and
	 * starts a background render when params are pending or no cache exists.
	 */
	public final void draw(Canvas out, Rect bounds, boolean block)
	{
		Bitmap cachedBitmap;
		Params pendingParams;
		
		synchronized(this)
		{
			cachedBitmap = this.cachedBitmap;
			pendingParams = this.pendingParams;
		}
		
		if (block)
		{
			if (pendingParams == null)
				pendingParams = appliedParams;
			if (pendingParams == null)
				return;

			scheduleRender(bounds, pendingParams, true);
			
			synchronized(this)
			{
				cachedBitmap = this.cachedBitmap;
			}
		}

		boolean mustschedule = false;
		if (cachedBitmap != null)
		{
			out.drawBitmap(cachedBitmap, null, bounds, filterPaint);
		}
		else if (!block)
			mustschedule = true;
		
		if ((!block && pendingParams != null) || mustschedule)
			scheduleRender(bounds, pendingParams, block);
	}
	
	private synchronized void scheduleRender(Rect bounds, Params params, boolean block)
	{
		float scale = getScale();
		
		// Renders below view resolution: bounds of 800 by 600 with a scale of 2 give a 400 by 300
		// bitmap.
		int w = Math.round(bounds.width() / scale);
		int h = Math.round(bounds.height() / scale);
		
		if (w > 0 && h > 0)
		{
			if (params != null)
			{
				// A non-blocking request is dropped while a render is running; a blocking one runs
				// even then.
				if (!rendering || block)
				{
					rendering = true;

					Runnable r = new RenderTask(this, params, w, h, block);
					
					if (block)
						r.run();
					else
						PixeqApplication.runInBackground(r);
				}
			}
		}
	}
	
	protected final void setParams(Params params)
	{
		synchronized(this)
		{
			pendingParams = params;
		}

		PixeqApplication.post(host.updateTask);
	}
	
	public synchronized void reset()
	{
		cachedBitmap=null;
	}

	protected static boolean useSyncRender()
	{
		return false;
	}
	
	protected final void reportProgress(String title, int line, int max)
	{
		if (host.exporter != null)
			host.onProgress(title, line, max);
	}
	
	protected abstract void render(Bitmap out, Params params, int width, int height);
	
	protected abstract float getScale();
	
	public abstract int getKind();
	
	@Override
	public final void setName(String a_name)
	{
		name = a_name;
	}
	
	@Override
	public void setPolar(float x, float y)
	{
		onApply(x,y);
	}
	
	protected void onApply(float x, float y)
	{
	}
}
