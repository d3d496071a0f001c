package com.cybera.pixeq.media;

// Sorts the folder's children when run

final class FolderSortTask implements Runnable {

    private FolderNode folder;

    FolderSortTask(FolderNode folder) {
        this.folder = folder;
    }

    /**
     * Runs sortChildren, which takes the folder's lock.
     */
    public final void run() {
        folder.sortChildren();
    }
}
