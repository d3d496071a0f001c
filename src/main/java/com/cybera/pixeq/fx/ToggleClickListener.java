/*
 * Click handler that passes the negation of toolsVisible to setToolsVisible, toggling the tools.
 */
package com.cybera.pixeq.fx;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    private EffectFragment panel;

    ToggleClickListener(EffectFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        panel.setToolsVisible(!panel.toolsVisible);
    }
}
