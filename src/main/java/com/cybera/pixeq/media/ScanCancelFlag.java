package com.cybera.pixeq.media;

// Flag checked by a directory scan to stop early

public class ScanCancelFlag {

    /**
     * Volatile so that a cancel set on another thread is seen by the running scan.
     */
    public volatile boolean cancelled;
}
