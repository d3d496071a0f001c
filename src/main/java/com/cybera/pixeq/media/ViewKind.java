package com.cybera.pixeq.media;

// Five kinds, kept as int constants

public final class ViewKind {

    private static int KIND_FIRST = 1;

    private static int KIND_SECOND = 2;

    private static int KIND_THIRD = 3;

    private static int KIND_FOURTH = 4;

    public static final int KIND_LAST = 5;

    /**
     * Built from the static fields declared above, which must stay before this line to be set in
     * time.
     */
    private static final int[] ALL_KINDS = {KIND_FIRST, KIND_SECOND, KIND_THIRD, KIND_FOURTH, KIND_LAST};

    // Returns a copy of all kinds

    public static int[] values() {
        return ALL_KINDS.clone();
    }

    protected ViewKind() {}
}
