/*
 * Gives tests in other packages static getters for EffectFragment's package-private fields; each
 * getter returns the live field rather than a snapshot.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Test access to the editor's package-private state.
 */
public final class Editors {
    private Editors() {
    }

    /**
     * The source has arrived, the surface has its size and the loading dialog is gone.
     */
    public static boolean ready(EffectFragment editor) {
        return editor.sourceBitmap != null && editor.surfaceWidth > 0 && !editor.progressDialog.isShowing();
    }

    /**
     * The reference that keeps the loaded image's bitmap.
     */
    public static com.facebook.common.references.CloseableReference<?> image(EffectFragment editor) {
        return editor.closeable;
    }

    public static Bitmap source(EffectFragment editor) {
        return editor.sourceBitmap;
    }

    public static String[] names(EffectFragment editor) {
        // The effect names, in the primary chain's order.
        return editor.effectRenderer.primaryChain.order;
    }

    public static android.graphics.PointF point(EffectFragment editor) {
        // Throws ArrayIndexOutOfBoundsException if selectedIndex is outside positions.
        return editor.positions[editor.selectedIndex];
    }

    public static int selected(EffectFragment editor) {
        return editor.selectedIndex;
    }

    public static android.view.View overlay(EffectFragment editor) {
        return editor.overlayView;
    }

    public static boolean exporting(EffectFragment editor) {
        return editor.exportStarted;
    }

    public static Rect cropFrame(EffectFragment editor) {
        return editor.cropper.rect;
    }

    public static Rect imageRect(EffectFragment editor) {
        // Returns the editor's cropRect field, not the Cropper's rect that cropFrame returns.
        return editor.cropRect;
    }
}
