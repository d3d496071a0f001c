/*
 * Steps a slideshow to the next effect, wrapping past the end (with five effects, index 4 goes to
 * 0). It then decrements previewState and stops the slideshow once that reaches zero, instead of
 * scrolling.
 */
package com.cybera.pixeq.fx;

final class FrameAdvanceRunnable implements Runnable {
	private EditorHolder holder;

	FrameAdvanceRunnable(EditorHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void run() {
		final int index =
				(holder.owner.selectedIndex + 1) % holder.owner.effectRenderer.primaryChain.order.length;
		holder.owner.selectFx(index);
		holder.owner.previewState--;
		if (holder.owner.previewState <= 0) {
			holder.owner.mainActivity.setSlideshowRunning(false);
		} else {
			holder.owner.scrollToItem(index);
		}
	}
}
