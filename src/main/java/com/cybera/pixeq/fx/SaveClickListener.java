/*
 * Save button handler holding the editor panel; each click hides the tools and then starts a save,
 * in that order.
 */
package com.cybera.pixeq.fx;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
    private EffectFragment panel;

    SaveClickListener(EffectFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        panel.setToolsVisible(false);
        // Same steps as share, but saveImage gets false.
        panel.saveImage(false);
    }
}
