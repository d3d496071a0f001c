package com.cybera.pixeq;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

final class ImageLoadListener extends BaseControllerListener<ImageInfo> {

    private ImagePagerAdapter adapter;
    private View view;

    ImageLoadListener(ImagePagerAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    /**
     * The image size is stored on the page for its FIXED_ZOOM size, and on the fragment as the last
     * loaded size. Zoom is applied even when no info came back.
     */
    @Override
    public final void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
        super.onFinalImageSet(id, info, animatable);
        if (info != null) {
            adapter.fragment.imageWidth = info.getWidth();
            adapter.fragment.imageHeight = info.getHeight();
            view.setTag(info);
        }
        adapter.fragment.applyZoom(view, false);
    }

}
