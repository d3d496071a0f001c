/*
 * Wraps a public, reassignable reference to the MainActivity given at construction.
 */
package com.cybera.pixeq.curve;

import com.cybera.pixeq.MainActivity;

public final class ActivityHolder {
    public MainActivity activity;

    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
