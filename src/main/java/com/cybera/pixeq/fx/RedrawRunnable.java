/*
 * Invalidates the position overlay and requests a GL frame, checking each view for null separately
 * so either may be missing.
 */
package com.cybera.pixeq.fx;

final class RedrawRunnable implements Runnable {
	private EffectFragment owner;

	RedrawRunnable(EffectFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.positionView != null) {
			owner.positionView.invalidate();
		}
		if (owner.glView != null) {
			owner.glView.requestRender();
		}
	}
}
