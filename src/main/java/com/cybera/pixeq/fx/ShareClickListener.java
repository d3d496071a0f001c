/*
 * Share button handler holding the editor panel; every click makes two panel calls in a fixed
 * order.
 */
package com.cybera.pixeq.fx;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
    private EffectFragment panel;

    ShareClickListener(EffectFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        panel.setToolsVisible(false);
        // Hides the tools first, then saves with true; the save button passes false.
        panel.saveImage(true);
    }
}
