/*
 * Stand-in for the GPU under Robolectric: GLUtils.texImage2D keeps the pixels it uploads, so that
 * glReadPixels (ShadowPixelReadback) can hand them back. No shader is emulated.
 */
package com.cybera.pixeq.host;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(GLUtils.class)
public class ShadowTextureUpload {
    static ByteBuffer pixels;
    static int width;

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        ByteBuffer bytes = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(bytes);
        synchronized (ShadowTextureUpload.class) {
            pixels = bytes;
            width = bitmap.getWidth();
        }
    }
}
