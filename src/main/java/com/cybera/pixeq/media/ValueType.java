package com.cybera.pixeq.media;

// Value types of settings

public final class ValueType {

    public static final int TYPE_BOOL = 1;
    public static final int TYPE_LONG = 2;
    public static final int TYPE_STRING = 3;

    // A ZoomInfo stored as a JSON object
    public static final int TYPE_ZOOM = 4;

    /**
     * Values must stay distinct, because Preferences switches on them to read, default and write
     * settings.
     */
    private static final int[] ALL_TYPES = {TYPE_BOOL, TYPE_LONG, TYPE_STRING, TYPE_ZOOM};

    // Returns a copy of all value types

    public static int[] values() {
        return ALL_TYPES.clone();
    }

    protected ValueType() {}
}
