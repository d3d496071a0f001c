/*
 * Stand-in for the GPU under Robolectric, where GLSurfaceView never calls its Renderer: the
 * renderer runs on a thread of its own on requestRender and when the view's size changes
 * (onSurfaceCreated once, onSurfaceChanged for a new size, then onDrawFrame).
 */
package com.cybera.pixeq.host;

import android.opengl.GLSurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

@Implements(GLSurfaceView.class)
public class ShadowRenderThread extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });
    private final AtomicBoolean requested = new AtomicBoolean();
    private boolean created;
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        view.addOnLayoutChangeListener(this::onLayoutChange);
    }

    /**
     * Ignored: frames come only from requestRender and size changes, even where GLSurfaceView
     * would redraw continuously.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        if (renderer != null && requested.compareAndSet(false, true)) {
            thread.execute(this::drawFrame);
        }
    }

    private void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            requestRender();
        }
    }

    private void drawFrame() {
        requested.set(false);
        if (!created) {
            created = true;
            // The renderer gets null for GL10 and EGLConfig here, unlike GLSurfaceView.
            renderer.onSurfaceCreated(null, null);
        }
        if (view.getWidth() != width || view.getHeight() != height) {
            width = view.getWidth();
            height = view.getHeight();
            renderer.onSurfaceChanged(null, width, height);
        }
        renderer.onDrawFrame(null);
    }
}
