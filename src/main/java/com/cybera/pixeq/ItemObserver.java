package com.cybera.pixeq;

import com.cybera.pixeq.media.MediaNode;
import com.cybera.pixeq.media.NodeListener;

final class ItemObserver implements NodeListener {

    private ImagePagerAdapter adapter;
    private MediaNode items;

    ItemObserver(ImagePagerAdapter adapter, MediaNode items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public final void onChanged() {
        // The array is refreshed first so getCount returns the new size when the pager is
        // notified.
        adapter.itemArray = items.getChildren();
        // notify the pager and the adapter's observers of the new data
        adapter.notifyDataSetChanged();
    }

}
