package com.cybera.pixeq.fx;

import android.view.View;

final class ApplyClickListener implements View.OnClickListener {
    private EffectFragment panel;

    ApplyClickListener(EffectFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        panel.setToolsVisible(false);
        // Hides the tools first, then saves with true; cancel passes false.
        panel.saveImage(true);
    }
}
