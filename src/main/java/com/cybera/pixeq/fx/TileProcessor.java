/*
 * Cuts a source bitmap into overlapping tiles, then saves the result as a JPEG. The constructor
 * queues every tile position, and every tile shares the one tileBitmap. nextTile draws the next
 * region, margin included, into that bitmap, so each tile must be used before the next is
 * requested. run waits until doneTiles has yielded as many tiles as were queued. It then hands the
 * source to the callback, writes the file, has the media scanner index it and calls onFinished.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;

import com.cybera.pixeq.PixeqApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class TileProcessor implements Runnable {
	private boolean share;
	private File outputFile;
	private BlockingQueue pendingTiles;
	final BlockingQueue doneTiles;
	final TileCallback callback;
	final Bitmap source;
	final Bitmap tileBitmap;
	int margin;
	int remainingTiles;
	int totalTiles;
	boolean saved;

	public TileProcessor(Bitmap source, Bitmap tileBitmap, File outputFile, boolean share, TileCallback callback) {
		this.pendingTiles = new LinkedBlockingQueue();
		this.doneTiles = new LinkedBlockingQueue();
		this.source = source;
		this.tileBitmap = tileBitmap;
		this.outputFile = outputFile;
		this.share = share;
		this.callback = callback;
		int m = Math.min(tileBitmap.getWidth(), tileBitmap.getHeight());
		// The margin is half the remainder of the smaller side modulo 100: a 1124x1124 tile gives
		// margin 12 and a 1100-px step.
		this.margin = (m - ((m / 100) * 100)) / 2;
		// Counts round up: a 4000-px width with an 1100 step needs 4 columns, the last partly past
		// the source.
		int wCount = (source.getWidth() / (tileBitmap.getWidth() - (this.margin << 1))) + (source.getWidth() % (tileBitmap.getWidth() - (this.margin << 1)) != 0 ? 1 : 0);
		int hCount = (source.getHeight() / (tileBitmap.getHeight() - (this.margin << 1))) + (source.getHeight() % (tileBitmap.getHeight() - (this.margin << 1)) != 0 ? 1 : 0);
		this.totalTiles = wCount * hCount;
		for (int v = 0; v < hCount; v++) {
			for (int h = 0; h < wCount; h++) {
				this.pendingTiles.add(new Tile((tileBitmap.getWidth() - (this.margin << 1)) * h, (tileBitmap.getHeight() - (this.margin << 1)) * v, tileBitmap));
				this.remainingTiles++;
			}
		}
	}

	public Tile nextTile() {
		if (this.pendingTiles.size() == 0) {
			return null;
		}
		try {
			Tile t = (Tile) this.pendingTiles.poll(100, TimeUnit.SECONDS);
			Canvas canvas = new Canvas(t.bitmap);
			// Black first, so margin and out-of-source areas stay black. Then the source region
			// from origin minus margin fills the whole tile bitmap.
			canvas.drawARGB(255, 0, 0, 0);
			canvas.drawBitmap(this.source, new Rect(t.x - this.margin, t.y - this.margin, (t.x + this.tileBitmap.getWidth()) - this.margin, (t.y + this.tileBitmap.getHeight()) - this.margin), new Rect(0, 0, this.tileBitmap.getWidth(), this.tileBitmap.getHeight()), null);
			return t;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void run() {
		// Each poll waits up to 100 s; a timeout or interrupt just loops, so the wait ends only
		// once every queued tile has come back.
		while (this.remainingTiles > 0) {
			Tile t = null;
			try {
				t = (Tile) this.doneTiles.poll(100, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (t != null) {
				this.remainingTiles--;
			}
		}
		try {
			// Failures are printed and leave saved false; onFinished runs either way.
			this.callback.onBitmap(this.source);
			FileOutputStream out = new FileOutputStream(this.outputFile);
			this.source.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.close();
			this.saved = true;
			// Makes the JPEG readable by everyone before the media scanner is told about it.
			this.outputFile.setReadable(true, false);
			MediaScannerConnection.scanFile(PixeqApplication.getContext(), new String[]{this.outputFile.getPath()}, new String[]{"image/jpeg"}, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.callback.onFinished(this.share);
	}
}
