/*
 * Keeps one ZoomInfo as the bar's working copy: setZoomProvider copies the provider's values into
 * it and updates the spinners and mode buttons, and every mode click writes the whole working copy
 * back to the provider. MODES and MODE_BUTTONS are parallel arrays, so index i pairs a mode with
 * its button. The width and height spinners report through WidthListener and HeightListener, which
 * receive this controller.
 */
package com.cybera.pixeq;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.ZoomInfo;
import com.cybera.pixeq.media.ZoomMode;
import com.cybera.pixeq.media.ZoomProvider;

/**
 * The pager's zoom bar: one button per mode, and width and height spinners that switch to fixed
 * size.
 */
final class ZoomController implements View.OnClickListener {
    /**
     * Must keep the same length and order as MODE_BUTTONS.
     */
    private static final ZoomMode[] MODES = {ZoomMode.FIT_IN, ZoomMode.FILL, ZoomMode.FIXED_SIZE, ZoomMode.FIXED_ZOOM};
    private static final int[] MODE_BUTTONS = {R.id.zoom_fit, R.id.zoom_fill, R.id.zoom_size, R.id.zoom_level};

    /**
     * Values used until a provider is attached: FIT_IN, 256 by 256 and 100.
     */
    final ZoomInfo zoomInfo = new ZoomInfo(ZoomMode.FIT_IN, 256, 256, 100);
    ZoomProvider zoomProvider;
    private View bar;
    private NumberSpinner width;
    private NumberSpinner height;

    ZoomController(View bar) {
        this.bar = bar;
        for (int id : MODE_BUTTONS) {
            bar.findViewById(id).setOnClickListener(this);
        }
        width = new NumberSpinner(10000, (Button) bar.findViewById(R.id.width_minus), (Button) bar.findViewById(R.id.width_plus), (EditText) bar.findViewById(R.id.width_input));
        width.listener = new WidthListener(this);
        height = new NumberSpinner(10000, (Button) bar.findViewById(R.id.height_minus), (Button) bar.findViewById(R.id.height_plus), (EditText) bar.findViewById(R.id.height_input));
        height.listener = new HeightListener(this);
    }

    /**
     * Shows the provider's zoom; later changes go to it.
     */
    final void setZoomProvider(ZoomProvider provider) {
        zoomProvider = provider;
        // Copied rather than shared, so edits change only the working copy until onClick pushes it
        // back.
        zoomInfo.copyFrom(provider.getZoomInfo());
        width.setValue(zoomInfo.width, false);
        height.setValue(zoomInfo.height, false);
        setMode(zoomInfo.mode);
    }

    final void setMode(ZoomMode mode) {
        zoomInfo.mode = mode;
        // Exactly one button ends up selected when the mode is one of MODES, and none otherwise.
        for (int i = 0; i < MODES.length; i++) {
            bar.findViewById(MODE_BUTTONS[i]).setSelected(MODES[i] == mode);
        }
    }

    @Override
    public final void onClick(View view) {
        // A click whose id matches no button leaves the mode unchanged but still pushes zoomInfo
        // to the provider.
        for (int i = 0; i < MODES.length; i++) {
            if (MODE_BUTTONS[i] == view.getId()) {
                setMode(MODES[i]);
            }
        }
        // Until a provider is attached, clicks change only the bar's own state.
        if (zoomProvider != null)
            zoomProvider.setZoomInfo(zoomInfo);
    }
}
