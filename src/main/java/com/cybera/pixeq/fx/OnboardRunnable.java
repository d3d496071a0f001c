/*
 * Shows the onboarding overlay only while the panel is untouched and fx_info_overlay is not set.
 * It inflates the overlay into the fragment's root view, pulses seven hint views on staggered
 * starts, wires got_it to OverlayDismissListener, and makes the overlay consume every touch so the
 * controls beneath stay blocked until it is dismissed.
 */
package com.cybera.pixeq.fx;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.cybera.pixeq.PixeqApplication;
import com.cybera.pixeq.free.R;

final class OnboardRunnable implements Runnable {
    private EffectFragment panel;

    OnboardRunnable(EffectFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        // show the onboarding overlay only once
        if (!panel.untouched || PixeqApplication.getPreferences().getSettings().optBoolean("fx_info_overlay", false)) {
            return;
        }
        ViewGroup container = (ViewGroup) panel.getView();
        // With attachToRoot true, inflate returns the container, so findViewById searches the
        // container for the overlay.
        panel.overlayView = panel.layoutInflater.inflate(R.layout.overlay_onboard, container, true).findViewById(R.id.onboard_overlay);
        View[] hints = {
            panel.overlayView.findViewById(R.id.left),
            panel.overlayView.findViewById(R.id.up),
            panel.overlayView.findViewById(R.id.right),
            panel.overlayView.findViewById(R.id.down),
            panel.overlayView.findViewById(R.id.tools_arrow),
            panel.overlayView.findViewById(R.id.eff_right),
            panel.overlayView.findViewById(R.id.eff_left)
        };
        for (int i = 0; i < hints.length; i++) {
            View hint = hints[i];
            // Of the 14 keyframes only the first step grows to 1.5 and back; the rest hold 1. Each
            // 3500ms cycle therefore gives a short pulse and then a rest, and a repeat count of 10
            // plays the cycle 11 times.
            ObjectAnimator sx = ObjectAnimator.ofFloat(hint, "scaleX",
                1f, 1.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f);
            ObjectAnimator sy = ObjectAnimator.ofFloat(hint, "scaleY",
                1f, 1.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f);
            sx.setRepeatCount(10);
            sy.setRepeatCount(10);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(sx, sy);
            set.setDuration(3500L);
            // Multiplication binds tighter than the shift, so the delay is (i × 250) << 1 = i ×
            // 500ms, putting the seventh hint at 3000ms.
            set.setStartDelay((long) (i * 250 << 1));
            set.start();
        }
        panel.overlayView.findViewById(R.id.got_it).setOnClickListener(new OverlayDismissListener(panel));
        panel.overlayView.setOnTouchListener(new ConsumeTouchListener());
    }
}
