/*
 * When run, refreshes the Cropper's size label, swallowing any exception updateText throws.
 */
package com.cybera.pixeq.fx;

final class CropUpdateTask implements Runnable {
	private Cropper cropper;

	CropUpdateTask(Cropper owner) {
		this.cropper = owner;
	}

	@Override
	public void run() {
		try {
			this.cropper.sizeUpdater.updateText(this.cropper);
		} catch (Exception e) {
		}
	}
}
