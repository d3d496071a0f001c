package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A GUI-updater-task for setting an ImageView's source to a preview-image.
 * 
 */
final class SetImageTask implements Runnable
{
	private ImageView view;
	private Bitmap bitmap;
	
	/**
	 * A Runnable, so the view can be changed on the thread that owns it.
	 */
	SetImageTask(ImageView view, Bitmap bitmap)
	{
		this.view = view;
		this.bitmap = bitmap;
	}

	@Override
	public final void run()
	{
		view.setImageBitmap(bitmap);
	}
}
