/*
 * Shows the owner's progress dialog and configures it. spinnerVisible picks either the spinner or
 * the horizontal bar, and exactly one of the two is visible. The message goes into the text view,
 * and nothing happens while the dialog is null.
 */
package com.cybera.pixeq.fx;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybera.pixeq.free.R;

final class ShowProgressRunnable implements Runnable {
	private EffectFragment owner;
	private boolean spinnerVisible;
	private int max;
	private int progress;
	private String message;

	ShowProgressRunnable(EffectFragment owner, final boolean spinnerVisible,
						 int max, int progress, final String message) {
		this.owner = owner;
		this.spinnerVisible = spinnerVisible;
		this.max = max;
		this.progress = progress;
		this.message = message;
	}

	@Override
	public final void run() {
		if (owner.progressDialog != null) {
			owner.progressDialog.show();

			final View spinner = owner.progressDialog.findViewById(R.id.progress_bar);
			final View progress = owner.progressDialog.findViewById(R.id.progress_bar_hor);

			spinner.setVisibility(spinnerVisible ? View.VISIBLE : View.GONE);
			progress.setVisibility(spinnerVisible ? View.GONE : View.VISIBLE);

			((ProgressBar) progress).setMax(max);
			((ProgressBar) progress).setProgress(this.progress);

			((TextView) owner.progressDialog.findViewById(R.id.text)).setText(message);
		}
	}
}
