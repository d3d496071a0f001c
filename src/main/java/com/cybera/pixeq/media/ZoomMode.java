package com.cybera.pixeq.media;

// Zoom modes (stored by name in persisted JSON via ZoomInfo)

public enum ZoomMode {

    /**
     * Persisted by name, so renaming a constant makes saved zoom settings unreadable.
     */
    FIXED_SIZE,

    FIXED_ZOOM,

    FIT_IN,

    FILL
}
