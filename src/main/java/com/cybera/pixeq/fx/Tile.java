/*
 * A tile's top-left source position paired with the bitmap holding its pixels.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;

public final class Tile {
	public final Bitmap bitmap;
	public final int x;
	public final int y;

	public Tile(int x, int y, Bitmap bmp) {
		this.x = x;
		this.y = y;
		this.bitmap = bmp;
	}
}
