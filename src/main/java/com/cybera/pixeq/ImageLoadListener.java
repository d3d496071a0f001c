package com.cybera.pixeq;

import android.graphics.drawable.Animatable;
import android.view.View;

final class ImageLoadListener extends com.facebook.drawee.c.g {

    private ImagePagerAdapter adapter;
    private View view;

    ImageLoadListener(ImagePagerAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    /**
     * The image size is stored on the fragment, so the last load decides FIXED_ZOOM sizes for all
     * pages. Zoom is applied even when no info came back.
     */
    @Override
    public final void a(String id, Object object, Animatable animatable) {
        com.facebook.imagepipeline.h.e info = (com.facebook.imagepipeline.h.e) object;
        super.a(id, info, animatable);
        if (info != null) {
            adapter.fragment.imageWidth = info.getWidth();
            adapter.fragment.imageHeight = info.getHeight();
        }
        adapter.fragment.applyZoom(view, false);
    }

}
