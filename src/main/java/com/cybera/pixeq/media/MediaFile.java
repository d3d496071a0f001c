/*
 * Wraps one image file as a leaf node whose size is read once at construction, whose parent is the
 * creating root and which has no children.
 */
package com.cybera.pixeq.media;

import android.net.Uri;

import java.io.File;

// Leaf node representing a single image file

public final class MediaFile extends MediaNode {

    public final File file;
    public Uri uri;

    private long fileSize;

    // Similarity group this file belongs to, if any

    public FolderNode folder;
    private MediaRoot parentRoot;
    private MediaNode[] childArray = new MediaNode[0];

    public MediaFile(MediaRoot root, Uri uri, File file) {
        // The URI string becomes the registry id, so a null uri throws here.
        super(uri.toString());
        parentRoot = root;
        this.uri = uri;
        this.file = file;
        // A null file gives a size of -1.
        fileSize = (file != null) ? file.length() : -1L;
    }

    public long getSize() {
        return fileSize;
    }

    public MediaNode getParent() {
        return parentRoot;
    }

    public MediaNode[] getChildren() {
        return childArray;
    }

    public String toString() {
        Object label = "EmptyFile";
        if (uri != null)
            label = uri.toString();
        return label.toString();
    }
}
