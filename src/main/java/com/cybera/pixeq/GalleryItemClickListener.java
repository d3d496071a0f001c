/*
 * Per-cell click handler that captures the adapter, the bound position and the node, and navigates
 * through the adapter's fragment's MainActivity.
 */
package com.cybera.pixeq;

import android.os.Bundle;
import android.view.View;

import com.cybera.pixeq.media.MediaFile;
import com.cybera.pixeq.media.MediaNode;

/**
 * A tap on a cell: an image opens the pager on the list at that image, any other node opens its
 * own list.
 */
final class GalleryItemClickListener implements View.OnClickListener {
    private GalleryAdapter adapter;
    private int position;
    private MediaNode node;

    GalleryItemClickListener(GalleryAdapter adapter, int position, MediaNode node) {
        this.adapter = adapter;
        this.position = position;
        this.node = node;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = adapter.fragment.activity;
        if (node instanceof MediaFile) {
            Bundle arguments = MainActivity.arguments(adapter.list);
            // The pager receives the whole list's id plus this position, so it opens on the tapped
            // file; position must index that same list.
            arguments.putInt("currentItem", position);
            activity.showFragment(new ImagePagerFragment(), arguments, true);
        } else {
            // Folders and other non-file nodes open as a new gallery on the back stack, so Back
            // returns here.
            activity.showMedia(node, true);
        }
    }
}
