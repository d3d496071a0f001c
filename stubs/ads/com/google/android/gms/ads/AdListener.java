/*
 * Stand-in for the AdMob SDK, which no registry serves: only what MainActivity calls. An ad
 * loads at once and closes as soon as it is shown.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
