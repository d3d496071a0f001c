/*
 * Static GLES 3.0 helpers; like any GL call, they must run on the thread that holds the current GL
 * context.
 */
package com.cybera.pixeq.fx;

import android.opengl.GLES30;
import android.util.Log;

/**
 * The renderer's GL helpers: shader compiling, the error check after a GL call and the filtering
 * of the 3D LUT texture.
 */
final class GlHelper {
    private GlHelper() {
    }

    /**
     * glGetError returns one error flag per call, so this logs only one pending error and leaves
     * any others queued.
     */
    static void checkGlError(String op) {
        int error = GLES30.glGetError();
        if (error != GLES30.GL_NO_ERROR) {
            Log.e("GlHelper", op + ": glError " + error);
        }
    }

    /**
     * Compiles one shader and returns it, or 0 when compiling fails.
     */
    static int loadShader(int shaderType, String source) {
        // glCreateShader returns 0 on failure, and that 0 is returned unchanged.
        int shader = GLES30.glCreateShader(shaderType);
        if (shader != 0) {
            GLES30.glShaderSource(shader, source);
            GLES30.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e("GlHelper", "Could not compile shader " + shaderType + ": " + GLES30.glGetShaderInfoLog(shader));
                // The failed shader is deleted here, so a caller only needs to test for 0 and has
                // nothing to free.
                GLES30.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * The LUT has no mipmaps, so the bound 3D texture samples linearly.
     */
    static void setLutFiltering() {
        // Applies to whatever texture is bound to GL_TEXTURE_3D, so the LUT must be bound first.
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_3D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
    }
}
