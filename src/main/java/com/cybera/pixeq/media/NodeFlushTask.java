package com.cybera.pixeq.media;

// Runs deferred notifications scheduled by scheduleFlush (fires change listeners)

final class NodeFlushTask implements Runnable {

    /**
     * Fires every node queued by scheduleFlush, including those queued while firing.
     */
    public final void run() {
        MediaNode.flushPending();
    }
}
