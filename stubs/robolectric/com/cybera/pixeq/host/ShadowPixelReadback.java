/*
 * Stand-in for the GPU under Robolectric: glReadPixels hands back the texture that
 * GLUtils.texImage2D last uploaded, bottom row first as GL does.
 */
package com.cybera.pixeq.host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@Implements(GLES20.class)
public class ShadowPixelReadback extends ShadowGLES20 {
    /**
     * Ignores x, y, format and type, which real GLES20 honours, and copies the last uploaded
     * bitmap instead of the framebuffer.
     */
    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        ByteBuffer out = (ByteBuffer) pixels;
        synchronized (ShadowTextureUpload.class) {
            ByteBuffer in = ShadowTextureUpload.pixels;
            if (in == null) {
                return;
            }
            int rowBytes = Math.min(width, ShadowTextureUpload.width) * 4;
            int rows = Math.min(height, in.capacity() / (ShadowTextureUpload.width * 4));
            for (int row = 0; row < rows; row++) {
                int source = (rows - 1 - row) * ShadowTextureUpload.width * 4;
                for (int i = 0; i < rowBytes; i++) {
                    out.put(row * width * 4 + i, in.get(source + i));
                }
            }
        }
    }
}
