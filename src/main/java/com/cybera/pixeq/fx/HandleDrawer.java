/*
 * Decorator that does nothing while an exporter is set. Otherwise it draws the effects into
 * cropRect, then draws targetBitmap as a square handleSize wide, centred on the selected position,
 * and refreshes the indicator.
 */
package com.cybera.pixeq.fx;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.cybera.pixeq.CustomView;
import com.cybera.pixeq.Decorator;

final class HandleDrawer implements Decorator {
    private EffectFragment panel;

    HandleDrawer(EffectFragment panel) {
        this.panel = panel;
    }


    @Override
    public final void draw(Canvas canvas, CustomView view) {
        boolean exporting = panel.exporter != null;
        if (!exporting) {
            panel.drawEffects(canvas, panel.cropRect);
            float halfSize = panel.handleSize / 2.0f;
            PointF p = panel.positions[panel.selectedIndex];
            // Positions are fractions of the surface. For example, (0.5, 0.25) on 800x600 with
            // handleSize 40 gives the square (380, 130, 420, 170).
            float px = panel.surfaceWidth * p.x;
            float py = p.y * panel.surfaceHeight;
            panel.previewRect.set(px - halfSize, py - halfSize, px + halfSize, py + halfSize);
            canvas.drawBitmap(panel.targetBitmap, null, panel.previewRect, panel.paint);
            panel.updateIndicator(panel.selectedIndex);
        }
    }
}
