package com.cybera.pixeq.fx;

import android.view.View;

final class IndexClickListener implements View.OnClickListener {
    private EffectFragment panel;
    private int index;

    /**
     * Each listener keeps its own index and hands it unchanged to selectFx.
     */
    IndexClickListener(EffectFragment panel, int index) {
        this.panel = panel;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        panel.selectFx(this.index);
    }
}
