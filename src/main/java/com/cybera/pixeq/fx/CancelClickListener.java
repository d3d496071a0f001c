package com.cybera.pixeq.fx;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private EffectFragment panel;

    CancelClickListener(EffectFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        panel.setToolsVisible(false);
        // Same steps as apply, but saveImage gets false.
        panel.saveImage(false);
    }
}
