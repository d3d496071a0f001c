/*
 * Forwards an ad's close event to MainActivity.afterAdClosed; no other ad event is handled here.
 */
package com.cybera.pixeq;

import com.google.android.gms.ads.AdListener;

final class AdCloseListener extends AdListener {
    private MainActivity activity;

    AdCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdClosed() {
        this.activity.afterAdClosed();
    }
}
