package com.cybera.pixeq.media;

// Gives access to a ZoomInfo and a view size

public interface ZoomProvider {

    // Applies a ZoomInfo

    void setZoomInfo(ZoomInfo info);

    // View dimensions

    int getViewWidth();

    int getViewHeight();

    // Current ZoomInfo
    ZoomInfo getZoomInfo();
}
