/*
 * Dismisses the owner's progress dialog when one exists, and does nothing while it is null.
 */
package com.cybera.pixeq.fx;

final class DismissDialogRunnable implements Runnable {
	private EffectFragment owner;

	DismissDialogRunnable(EffectFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}
	}
}
