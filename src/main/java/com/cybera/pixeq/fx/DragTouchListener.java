/*
 * Moves the selected effect position, held as fractions of the surface size, with one finger. A
 * touch within 0.2 of the point on both axes grabs it, and the point then follows the finger
 * exactly. A touch anywhere else nudges the point by a fifth of the finger's movement. A lift
 * before any grabbed move, and before any drift past 0.02, counts as a tap and toggles the center.
 */
package com.cybera.pixeq.fx;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

final class DragTouchListener implements View.OnTouchListener {
	private float lastX;
	private float lastY;
	private float downX;
	private float downY;
	/**
	 * True from touch-down until a grabbed move, a drift past 0.02 or the handled tap clears it.
	 */
	private boolean tapPending;
	private EffectFragment owner;

	DragTouchListener(EffectFragment owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		owner.mainActivity.onUserTouch();
		owner.setToolsVisible(false);
		owner.untouched = false;

		final PointF pos = owner.positions[owner.selectedIndex];

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				final float x = event.getX() / owner.surfaceWidth;
				final float y = event.getY() / owner.surfaceHeight;

				if (Math.abs(x - pos.x) < 0.2f &&
						Math.abs(y - pos.y) < 0.2f) {
					owner.grabbed = true;
					owner.setPosition(x, y, true);
				} else {
					lastX = x;
					downX = x;

					lastY = y;
					downY = y;

				}
				tapPending = true;
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				owner.grabbed = false;
				if (tapPending && event.getActionMasked() == MotionEvent.ACTION_UP) {
					owner.toggleCenter();
					tapPending = false;
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				final float currentX = event.getX() / owner.surfaceWidth;
				final float currentY = event.getY() / owner.surfaceHeight;

				if (owner.grabbed) {
					owner.setPosition(currentX, currentY, true);
					tapPending = false;
					break;
				}

				// Move the position by a fifth of the finger movement
				final float dx = (currentX - lastX) / 5f;
				// Example: the finger moves from x 0.30 to 0.40, so dx is 0.02 and the point
				// shifts right by two hundredths of the width.
				final float dy = (currentY - lastY) / 5f;

				final float newX = pos.x + dx;
				final float newY = pos.y + dy;

				owner.setPosition(newX, newY, true);

				lastX = currentX;
				lastY = currentY;

				if (Math.abs(downX - currentX) > 0.02f ||
						Math.abs(downY - currentY) > 0.02f) {
					tapPending = false;
				}
				break;
			}
		}

		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}
}
