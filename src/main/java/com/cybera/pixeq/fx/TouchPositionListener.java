/*
 * Places the selected effect position directly under the finger. Touch-down grabs the point and
 * sets it, each move sets it again, and lift or cancel releases it. Every event first reports user
 * activity, hides the tools and clears untouched.
 */
package com.cybera.pixeq.fx;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

final class TouchPositionListener implements View.OnTouchListener {
	private EffectFragment owner;

	TouchPositionListener(EffectFragment owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		owner.mainActivity.onUserTouch();
		owner.setToolsVisible(false);
		owner.untouched = false;

		final PointF[] positions = owner.positions;
		final int index = owner.selectedIndex;

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				final float width = owner.surfaceWidth;
				final float height = owner.surfaceHeight;
				// Dividing by the surface size turns pixels into fractions, so x 540 on a
				// 1080-pixel-wide surface becomes 0.5.
				final float x = event.getX() / width;
				final float y = event.getY() / height;

				owner.grabbed = true;
				owner.setPosition(x, y, true);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				owner.grabbed = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				final float width = owner.surfaceWidth;
				final float height = owner.surfaceHeight;
				final float x = event.getX() / width;
				final float y = event.getY() / height;

				owner.setPosition(x, y, true);
				break;
			}
		}
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}
}
