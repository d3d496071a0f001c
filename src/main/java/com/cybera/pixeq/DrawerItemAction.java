/*
 * Carries out a navigation drawer choice. It empties the fragment back stack, then shows all
 * files, the folder list or the similar groups from the media root, or starts the demo, and
 * finally closes the drawers. The item id is fixed when the action is built and is read only when
 * run is called.
 */
package com.cybera.pixeq;

import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;

import com.cybera.pixeq.free.R;
import com.flurry.android.FlurryAgent;

final class DrawerItemAction implements Runnable {
    private MainActivity activity;
    private int itemId;

    DrawerItemAction(MainActivity activity, int itemId) {
        this.activity = activity;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
        // Pops one entry at a time until none remain. A pop throws once the activity state is
        // saved, and then the choice is dropped.
        while (supportFragmentManager.getBackStackEntryCount() > 0) {
            try {
                supportFragmentManager.popBackStackImmediate();
            } catch (Exception e) {
                return;
            }
        }
        // An id of zero or below falls back to all files, so a missing selection still opens the
        // full list. An id that matches no branch changes nothing but still closes the drawers.
        if (this.itemId <= 0 || this.itemId == R.id.nav_all_files) {
            this.activity.showMedia(PixeqApplication.getMediaRoot(), false);
            FlurryAgent.logEvent("all_files_clicked");
        } else if (this.itemId == R.id.nav_folders) {
            this.activity.showMedia(PixeqApplication.getMediaRoot().folders, false);
            FlurryAgent.logEvent("folders_clicked");
        } else if (this.itemId == R.id.nav_similar) {
            this.activity.showMedia(PixeqApplication.getMediaRoot().similarFolders, false);
        } else if (this.itemId == R.id.demo) {
            this.activity.startDemo(true);
        }
        ((DrawerLayout) this.activity.findViewById(R.id.drawer_layout)).closeDrawers();
    }
}
