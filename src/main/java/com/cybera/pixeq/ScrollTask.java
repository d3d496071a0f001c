/*
 * Posted runnable that moves the fragment's pager to a stored page without animation when it runs.
 */
package com.cybera.pixeq;

final class ScrollTask implements Runnable {

    private ImagePagerFragment fragment;
    private int page;

    ScrollTask(ImagePagerFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public final void run() {
        fragment.pager.setCurrentItem(page, false);
    }

}
