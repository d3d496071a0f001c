/*
 * Sets each pager page's alpha from its offset while the fragment's inSharedSwipe is set, and
 * keeps pages opaque otherwise.
 */
package com.cybera.pixeq;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * During a swipe between two files of one folder, the pages fade as they move, so the overlay
 * behind them shows.
 */
final class PageFadeTransformer implements ViewPager.PageTransformer {
    private ImagePagerFragment fragment;

    PageFadeTransformer(ImagePagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void transformPage(View page, float position) {
        // Position 0 is the centred page with alpha 1; at 0.4 away it is 0.6; from 1 away on
        // either side it clamps to 0.
        page.setAlpha(fragment.inSharedSwipe ? 1 - Math.min(1, Math.abs(position)) : 1);
    }
}
