package com.cybera.pixeq.media;

// Sort order types for ordering files

public final class SortMode {

    // Alphabetical ordering by filename

    public static final int SORT_BY_NAME = 1;

    // Newest-first ordering by file modification timestamp

    public static final int SORT_BY_DATE = 2;

    // Alphabetical ordering by full absolute path

    public static final int SORT_BY_PATH = 3;

    /**
     * values() clones this array so callers can't change the shared one.
     */
    private static final int[] ALL_MODES = {SORT_BY_NAME, SORT_BY_DATE, SORT_BY_PATH};

    // Returns a copy of all sort modes

    public static int[] values() {
        return ALL_MODES.clone();
    }

    protected SortMode() {}
}
