/*
 * Stores a spinner's new height in the controller's zoom info, switches it to fixed-size mode and
 * pushes the info to the zoom provider when one is set.
 */
package com.cybera.pixeq;

import com.cybera.pixeq.media.ZoomMode;

final class HeightListener implements ValueListener {

    private ZoomController controller;

    HeightListener(ZoomController controller) {
        this.controller = controller;
    }

    @Override
    public final void onValueChanged(int value) {
        controller.zoomInfo.height = value;
        controller.setMode(ZoomMode.FIXED_SIZE);
        if (controller.zoomProvider != null)
            controller.zoomProvider.setZoomInfo(controller.zoomInfo);
    }

}
