/*
 * Each click on a page image toggles the adapter's fragment between full screen and normal view.
 */
package com.cybera.pixeq;

import android.view.View;

final class ImageClickListener implements View.OnClickListener {

    private ImagePagerAdapter adapter;

    ImageClickListener(ImagePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        adapter.fragment.setFullScreen(!adapter.fragment.fullScreen);
    }

}
