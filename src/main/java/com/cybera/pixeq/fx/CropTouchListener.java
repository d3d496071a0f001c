/*
 * Resizes or moves a crop rectangle by touch. On ACTION_DOWN the listener records the touch point
 * and the starting insets. It also notes which third of the rect was touched on each axis. An
 * outer third drags the matching edge, and the centre on both axes shifts the whole rect. Each
 * move redraws the Cropper and refreshes its size text.
 */
package com.cybera.pixeq.fx;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.cybera.pixeq.curve.PixelUtils;

final class CropTouchListener implements View.OnTouchListener {
	private Cropper cropper;
	private float downX;
	private float downY;
	/**
	 * Edge insets captured at ACTION_DOWN, indexed by Edge ordinal; moves are measured from these,
	 * not from the current insets.
	 */
	private int[] startEdges;

	// -1, 0 or 1: which third of the crop rect the touch started in
	private int dirX;
	private int dirY;

	private int startInset(Edge edge) {
		return this.startEdges[edge.ordinal()];
	}

	CropTouchListener(Cropper owner) {
		this.cropper = owner;
		this.startEdges = new int[4];
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int near;
		boolean needInvalidate = false;
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Rebuilds the rect from the image bounds minus the current insets, so the thirds
				// below match what is drawn.
				this.cropper.rect.set(this.cropper.imageRect);
				Rect rect = this.cropper.rect;
				rect.bottom -= this.cropper.getInset(Edge.BOTTOM);
				rect.right -= this.cropper.getInset(Edge.RIGHT);
				rect.left += this.cropper.getInset(Edge.LEFT);
				rect.top += this.cropper.getInset(Edge.TOP);
				this.downX = e.getX();
				this.downY = e.getY();
				// For a 300-px rect at left 0: x=50 gives (int)0.5=0, so dirX=-1 (left edge);
				// x=150 gives 0; x=290 gives 1. Constrain keeps touches outside the rect in range.
				this.dirX = PixelUtils.constrain((int) (3.0f * (this.downX - this.cropper.rect.left) / this.cropper.rect.width()), 0, 2) - 1;
				this.dirY = PixelUtils.constrain((int) (3.0f * (this.downY - this.cropper.rect.top) / this.cropper.rect.height()), 0, 2) - 1;
				for (Edge edge : Edge.values()) {
					this.startEdges[edge.ordinal()] = this.cropper.getInset(edge);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.dirY = 0;
				this.dirX = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				needInvalidate = true;
				float d;
				Edge edge;
				if (this.dirX != 0) {
					d = e.getX() - this.downX;
					edge = this.dirX > 0 ? Edge.RIGHT : Edge.LEFT;
					// Dragging outward shrinks the inset: on the right edge, +20 px from a start
					// inset of 50 gives 30. The cap keeps this axis at least 256 px.
					int inset = Math.round(startInset(edge) - this.dirX * d);
					int oppositeInset = this.cropper.getInset(edge.opposite());
					this.cropper.setInset(edge, PixelUtils.constrain(inset, 0, (this.cropper.imageRect.width() - 256) - oppositeInset));
					needInvalidate = true;
				}
				if (this.dirY != 0) {
					d = e.getY() - this.downY;
					edge = this.dirY > 0 ? Edge.BOTTOM : Edge.TOP;
					int inset = Math.round(startInset(edge) - this.dirY * d);
					int oppositeInset = this.cropper.getInset(edge.opposite());
					this.cropper.setInset(edge, PixelUtils.constrain(inset, 0, (this.cropper.imageRect.height() - 256) - oppositeInset));
					needInvalidate = true;
				}
				// A touch in the middle third moves the whole crop rect
				if (this.dirX == 0 && this.dirY == 0) {
					d = e.getX() - this.downX;
					// The sum of left and right insets stays fixed; any overflow past zero is
					// taken from the other side, so the rect stops at the image border.
					near = startInset(Edge.LEFT) + Math.round(d);
					int right = startInset(Edge.RIGHT) - Math.round(d);
					if (near < 0) {
						right += near;
						near = 0;
					} else if (right < 0) {
						near += right;
						right = 0;
					}
					this.cropper.setInset(Edge.LEFT, near);
					this.cropper.setInset(Edge.RIGHT, right);
					needInvalidate = true;
				}
				if (this.dirY == 0 && this.dirX == 0) {
					d = e.getY() - this.downY;
					near = startInset(Edge.TOP) + Math.round(d);
					int bottom = startInset(Edge.BOTTOM) - Math.round(d);
					if (near < 0) {
						bottom += near;
						near = 0;
					} else if (bottom < 0) {
						near += bottom;
						bottom = 0;
					}
					this.cropper.setInset(Edge.TOP, near);
					this.cropper.setInset(Edge.BOTTOM, bottom);
					needInvalidate = true;
				}
				if (needInvalidate) {
					this.cropper.invalidate();
					if (this.cropper.sizeUpdater != null) {
						this.cropper.sizeUpdater.updateText(this.cropper);
					}
				}
				break;
			default:
				break;
		}
		// Returning true keeps MOVE and UP events coming after DOWN.
		return true;
	}
}
