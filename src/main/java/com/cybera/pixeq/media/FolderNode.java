/*
 * Holds the media files of one folder or similarity group: addChild collects unique files in
 * insertion order, sortChildren copies and orders them, getChildren exposes that sorted array, and
 * getSize sums file sizes, recomputing only when the array changes.
 */
package com.cybera.pixeq.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

// A folder of media files, ordered by the folder's sort type

public final class FolderNode extends MediaNode {

    public final String folderName;

    private FolderCollection parentGroup;
    /**
     * A file added here does not show in getChildren until sortChildren copies this set into
     * sortedChildren.
     */
    private LinkedHashSet childSet = new LinkedHashSet();
    private ArrayList sortedChildren = new ArrayList();

    private int sortType = SortMode.SORT_BY_DATE;
    private long sizeCache = -1L;

    // Snapshot of getChildren() at the time sizeCache was computed (see getSize)

    private MediaNode[] childArray;

    private MediaNode[] childCache = new MediaNode[0];

    public FolderNode(FolderCollection parent, String name) {
        super(name);
        new FolderSortTask(this);
        folderName = name;
        parentGroup = parent;
    }

    public synchronized long getSize() {
        MediaNode[] current = getChildren();
        // A new array from getChildren triggers a fresh sum; the same array reuses sizeCache,
        // including a cached -1.
        if ((childArray == null) || (childArray != current)) {
            childArray = current;
            sizeCache = 0L;
            for (MediaNode child : childArray) {
                long childSize = child.getSize();
                // One child of unknown size, such as a MediaFile without a File, makes the whole
                // folder report -1.
                if (childSize < 0L) {
                    sizeCache = -1L;
                    return sizeCache;
                }
                sizeCache += childSize;
            }
        }
        return sizeCache;
    }

    public MediaNode getParent() {
        return parentGroup;
    }

    public synchronized MediaNode[] getChildren() {
        if (childCache == null)
            childCache = (MediaNode[]) sortedChildren.toArray(new MediaFile[sortedChildren.size()]);
        return childCache;
    }

    public synchronized void sortChildren() {
        childCache = null;
        sortedChildren.clear();
        sortedChildren.addAll(childSet);
        Collections.sort(sortedChildren, MediaRoot.comparatorFor(sortType));
        scheduleFlush();
    }

    public synchronized void addChild(MediaNode child) {
        if (!childSet.contains(child)) {
            childCache = null;
            // The child must be a MediaFile, or the cast throws ClassCastException.
            childSet.add((MediaFile) child);
            scheduleFlush();
        }
    }
}
