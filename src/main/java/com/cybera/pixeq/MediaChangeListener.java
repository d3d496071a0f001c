/*
 * Keeps an adapter in step with its media node: on each change it reads the node's children into
 * the adapter's array again and asks the adapter to rebind every cell.
 */
package com.cybera.pixeq;

import com.cybera.pixeq.media.MediaNode;
import com.cybera.pixeq.media.NodeListener;

final class MediaChangeListener implements NodeListener {
    private GalleryAdapter adapter;
    private MediaNode media;

    MediaChangeListener(GalleryAdapter galleryAdapter, MediaNode mediaNode) {
        this.adapter = galleryAdapter;
        this.media = mediaNode;
    }

    @Override
    public final void onChanged() {
        this.adapter.images = this.media.getChildren();
        this.adapter.notifyDataSetChanged();
    }
}
