package com.cybera.pixeq.media;

// Implemented by callers that register for node updates

public interface NodeListener {

    /**
     * Called during the flush pass while the changed node's lock is held.
     */
    void onChanged();
}
