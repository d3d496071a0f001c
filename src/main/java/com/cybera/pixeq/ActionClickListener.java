/*
 * Handles a tap on the action control by asking the activity for its current fragment. An effect
 * screen saves its image, and the image pager opens its shown page for editing; any other fragment
 * ignores the tap.
 */
package com.cybera.pixeq;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cybera.pixeq.fx.EffectFragment;

final class ActionClickListener implements View.OnClickListener {
    private MainActivity activity;

    ActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.activity.getCurrentFragment();
        if (fragment instanceof EffectFragment) {
            ((EffectFragment) fragment).saveImage(true);
        } else if (fragment instanceof ImagePagerFragment) {
            ImagePagerFragment imagePagerFragment = (ImagePagerFragment) fragment;
            // The pager's current page number indexes the node's children directly, so the pages
            // must follow the same order as getChildren.
            imagePagerFragment.activity.editMedia(imagePagerFragment.items.getChildren()[imagePagerFragment.pager.getCurrentItem()], true);
        }
    }
}
