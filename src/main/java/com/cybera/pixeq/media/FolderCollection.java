package com.cybera.pixeq.media;

import java.util.ArrayList;

// Container of FolderNode children, looked up by name

public final class FolderCollection extends MediaNode {

    /**
     * Kept in creation order. sortFolders orders each folder's children, not the folders
     * themselves.
     */
    private ArrayList folderList = new ArrayList();

    // Cached array of folderList
    private FolderNode[] folderArray;

    public FolderCollection(String name) {
        super(name);
    }

    // Size is not tracked for a collection

    public long getSize() {
        return -1L;
    }

    public MediaNode getParent() {
        return null;
    }

    /**
     * A null folderArray means it is stale, and it is rebuilt here from folderList.
     */
    public synchronized MediaNode[] getChildren() {
        if (folderArray == null)
            folderArray = (FolderNode[]) folderList.toArray(new FolderNode[folderList.size()]);
        return folderArray;
    }

    // Returns the existing folder node for the given name, creating it if necessary

    public synchronized FolderNode getOrCreateFolder(String path) {
        // Linear search by exact name. A new folder is appended and a flush is scheduled so
        // listeners hear of it.
        FolderNode folder = findFolder(path);
        if (folder == null) {
            folderArray = null;
            folder = new FolderNode(this, path);
            folderList.add(folder);
            scheduleFlush();
        }
        return folder;
    }

    private synchronized FolderNode findFolder(String path) {
        int count = folderList.size();
        FolderNode result = null;
        for (int i = 0; i < count; i++) {
            FolderNode folder = (FolderNode) folderList.get(i);
            if (folder.folderName.equals(path)) {
                result = folder;
                break;
            }
        }
        return result;
    }

    // Removes all folder nodes

    public synchronized void clear() {
        // Schedules no flush, so listeners are not told of the removal from here.
        folderList.clear();
        folderArray = null;
    }

    public synchronized void sortFolders() {
        int count = folderList.size();
        for (int i = 0; i < count; i++) {
            FolderNode folder = (FolderNode) folderList.get(i);
            // Each folder re-sorts from its own child set and schedules its own flush.
            folder.sortChildren();
        }
    }
}
