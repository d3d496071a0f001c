package com.cybera.pixeq.media;

// Sorts the root's files when run

final class MediaRootSortTask implements Runnable {

    private MediaRoot root;

    MediaRootSortTask(MediaRoot root) {
        this.root = root;
    }

    /**
     * Runs sortFiles, which takes the root's lock.
     */
    public final void run() {
        root.sortFiles();
    }
}
