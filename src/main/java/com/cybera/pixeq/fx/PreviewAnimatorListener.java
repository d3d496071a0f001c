/*
 * Listens for repeats of the editor's preview animation and posts the owner's slideshow step to
 * the main thread.
 */
package com.cybera.pixeq.fx;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.cybera.pixeq.PixeqApplication;

/**
 * Each time the demo point finishes its round, the running slideshow moves on to the next effect.
 */
final class PreviewAnimatorListener extends AnimatorListenerAdapter {
    private EffectFragment owner;

    PreviewAnimatorListener(EffectFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        // Checked on every repeat, so clearing slideshowRunning stops the steps without removing
        // the listener.
        if (owner.mainActivity.slideshowRunning) {
            PixeqApplication.post(owner.slideshow);
        }
    }
}
