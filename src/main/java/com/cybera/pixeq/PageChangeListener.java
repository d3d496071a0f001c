/*
 * Tracks pager scrolling for the image fragment. While the pager sits between two pages whose
 * files share a non-null folder, it flags a shared swipe. It records the offset and redraws the
 * swipe indicator so BackgroundOverlay can slide its gradient. When scrolling goes idle the flag
 * is cleared. Each selected page is logged as an analytics event and stored as the fragment's
 * current item.
 */
package com.cybera.pixeq;

import android.support.v4.view.ViewPager;

import com.flurry.android.FlurryAgent;

import com.cybera.pixeq.media.FolderNode;
import com.cybera.pixeq.media.MediaFile;
import com.cybera.pixeq.media.MediaNode;

import java.util.Collections;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

    private ImagePagerFragment fragment;

    PageChangeListener(ImagePagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset strictly between 0 and 1 means pages position and position + 1 are both partly
        // shown, e.g. 0.3 while moving from page 2 to page 3.
        if (positionOffset > 0 && positionOffset < 1) {
            MediaNode firstItem = fragment.pagerAdapter.items.getChildren()[position];
            MediaNode secondItem = fragment.pagerAdapter.items.getChildren()[position + 1];
            if (firstItem instanceof MediaFile && secondItem instanceof MediaFile) {
                FolderNode firstItemFolder = ((MediaFile) firstItem).folder;
                FolderNode secondItemFolder = ((MediaFile) secondItem).folder;
                // Only set here; once set it stays true until the scroll state returns to idle.
                if (firstItemFolder == secondItemFolder && firstItemFolder != null)
                    fragment.inSharedSwipe = true;
            }
        }
        // Recorded and redrawn on every callback, shared folder or not; BackgroundOverlay draws
        // nothing unless the flag is set and the offset is nonzero.
        fragment.swipeOffset = positionOffset;
        fragment.swipeIndicator.invalidate();
    }

    @Override
    public final void onPageSelected(int position) {
        FlurryAgent.logEvent("swiped_image", Collections.singletonMap("position", Integer.toString(position)));
        int index = fragment.pager.getCurrentItem();
        MediaNode[] children = fragment.items.getChildren();
        // An out-of-range index leaves currentItem null, as in onPause.
        fragment.currentItem = index >= 0 && index < children.length ? children[index] : null;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            fragment.inSharedSwipe = false;
            fragment.swipeIndicator.invalidate();
        }
    }

}
