/*
 * Invalidates the owner's position overlay so it redraws, and does nothing while that view is
 * null.
 */
package com.cybera.pixeq.fx;

final class InvalidateRunnable implements Runnable {
	private EffectFragment owner;

	InvalidateRunnable(EffectFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.positionView != null) {
			owner.positionView.invalidate();
		}
	}
}
