/*
 * Sets fx_info_overlay to true in the settings object so OnboardRunnable skips the overlay
 * afterwards, then removes it. If the put fails, the error is only printed and the overlay is
 * still removed.
 */
package com.cybera.pixeq.fx;

import android.view.View;

import com.cybera.pixeq.PixeqApplication;

import org.json.JSONException;
import org.json.JSONObject;

final class OverlayDismissListener implements View.OnClickListener {
    private EffectFragment panel;

    OverlayDismissListener(EffectFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        JSONObject settings = PixeqApplication.getPreferences().getSettings();
        try {
            settings.put("fx_info_overlay", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        panel.removeOverlay();
    }
}
