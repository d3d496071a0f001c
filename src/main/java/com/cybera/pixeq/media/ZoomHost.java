package com.cybera.pixeq.media;

import com.cybera.pixeq.ViewMode;

// Holds a ViewMode that can be read and replaced

public interface ZoomHost {

    // Applies a ViewMode
    void setZoomState(ViewMode mode);

    // Retrieves the current ViewMode
    ViewMode getZoomState();
}
