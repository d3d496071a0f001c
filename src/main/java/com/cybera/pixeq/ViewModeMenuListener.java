/*
 * Turns a view-mode popup menu choice into a ViewMode and logs it to Flurry as 'view_mode_sel_'
 * plus the lower-case name, so COL3 logs 'view_mode_sel_col3'. The mode then goes to the current
 * fragment if that fragment implements ZoomHost.
 */
package com.cybera.pixeq;

import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.ZoomHost;
import com.flurry.android.FlurryAgent;

final class ViewModeMenuListener implements PopupMenu.OnMenuItemClickListener {
    private MainActivity activity;

    ViewModeMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        ViewMode mode;
        switch (item.getItemId()) {
            case R.id.view_details:
                mode = ViewMode.DETAILS;
                break;
            case R.id.view_1col:
                mode = ViewMode.COL1;
                break;
            case R.id.view_2col:
                mode = ViewMode.COL2;
                break;
            case R.id.view_3col:
                mode = ViewMode.COL3;
                break;
            case R.id.view_4col:
                mode = ViewMode.COL4;
                break;
            case R.id.view_5col:
                mode = ViewMode.COL5;
                break;
            default:
                // An unknown item yields no mode, so nothing is logged or changed.
                mode = null;
                break;
        }
        if (mode != null) {
            FlurryAgent.logEvent("view_mode_sel_" + mode.name().toLowerCase());
        }
        Fragment fragment = this.activity.getCurrentFragment();
        if (mode != null && fragment instanceof ZoomHost) {
            ((ZoomHost) fragment).setZoomState(mode);
        }
        // Returning false tells the popup menu the click was not consumed.
        return false;
    }
}
