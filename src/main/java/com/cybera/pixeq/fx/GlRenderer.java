/*
 * Draws one texture through an optional 3D lookup texture onto a quad that fills the view while
 * keeping the image's aspect ratio, and can copy the drawn pixels back into memory. init compiles
 * and links the shaders from vertexShaderSource and fragmentShaderSource, looks up their inputs
 * and builds the vertex buffers, so it must run with a current GL context before draw. setViewSize
 * and updateQuad size the quad from imageWidth, imageHeight and the view size, and draw binds both
 * textures and renders it.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.opengl.GLES30;

import com.cybera.pixeq.curve.Lut3D;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class GlRenderer {
    private int program;
    private int texSamplerLocation;
    private int lutSamplerLocation;
    private int texCoordLocation;
    private int positionLocation;

    /**
     * Pairs with positionCoords vertex by vertex; the bottom-left corner samples v = 1, so the
     * image's first row lands at the top of the view.
     */
    private static final float[] uvCoords = {
            0, 1, 1, 1, 0, 0, 1, 0
    };
    /**
     * Corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), covering
     * all of clip space until updateQuad shrinks them.
     */
    private static final float[] positionCoords = {
            -1, -1, 1, -1, -1, 1, 1, 1
    };

    private FloatBuffer uvBuffer, positionBuffer;
    int imageWidth, imageHeight;
    private int viewWidth, viewHeight;

    String vertexShaderSource() {
        return "attribute vec4 a_position;\n"
                + "attribute vec2 a_texcoord;\n"
                + "varying vec2 v_texcoord;\n"
                + "void main() {\n"
                + "  gl_Position = a_position;\n"
                + "  v_texcoord = a_texcoord;\n"
                + "}\n";
    }

    String fragmentShaderSource() {
        return "precision mediump float;\n"
                + "uniform sampler2D tex_sampler;\n"
                + "varying vec2 v_texcoord;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n"
                + "}\n";
    }

    public void init() {
        String vertexShaderSource = vertexShaderSource();
        String fragmentShaderSource = fragmentShaderSource();

        // A zero shader handle from either compile leaves program at 0; only a failed link throws,
        // after deleting the program, with the driver's info log in the message.
        int vertexShader = GlHelper.loadShader(GLES30.GL_VERTEX_SHADER, vertexShaderSource);
        if (vertexShader == 0) {
            program = 0;
        } else {
            int pixelShader = GlHelper.loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentShaderSource);
            if (pixelShader == 0) {
                program = 0;
            } else {
                program = GLES30.glCreateProgram();
                if (program != 0) {
                    GLES30.glAttachShader(program, vertexShader);
                    GlHelper.checkGlError("glAttachShader");
                    GLES30.glAttachShader(program, pixelShader);
                    GlHelper.checkGlError("glAttachShader");
                    GLES30.glLinkProgram(program);
                    int[] linkStatus = new int[1];
                    GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0);
                    if (linkStatus[0] != GLES30.GL_TRUE) {
                        String errorMessage = GLES30.glGetProgramInfoLog(program);
                        GLES30.glDeleteProgram(program);
                        throw new RuntimeException("Could not link program: " + errorMessage);
                    }
                }
            }
        }

        texSamplerLocation = GLES30.glGetUniformLocation(program, "tex_sampler");
        // The default fragment shader declares no lut_sampler, so this lookup gives -1 and GL
        // ignores the uniform set for it in draw; a shader that samples the lut must declare it
        // under this name.
        lutSamplerLocation = GLES30.glGetUniformLocation(program, "lut_sampler");
        texCoordLocation = GLES30.glGetAttribLocation(program, "a_texcoord");
        positionLocation = GLES30.glGetAttribLocation(program, "a_position");

        // GL reads client vertex arrays from direct buffers in native byte order, four bytes per
        // float; position(0) rewinds after the put so drawing starts at the first vertex.
        uvBuffer = ByteBuffer.allocateDirect(4 * uvCoords.length)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) uvBuffer.put(uvCoords)).position(0);

        positionBuffer = ByteBuffer.allocateDirect(4 * positionCoords.length)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) positionBuffer.put(positionCoords)).position(0);
    }

    /**
     * updateQuad does nothing until init has created positionBuffer, and init writes the full-view
     * quad, so the view size must be set after init.
     */
    public final void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateQuad();
    }

    /**
     * Draws the texture through the 3D lut into the view, optionally reading
     * the pixels back into the given buffer.
     */
    public final void draw(int textureId, int lutTextureId, ByteBuffer byteBuffer) {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

        GLES30.glUseProgram(program);
        GlHelper.checkGlError("glUseProgram");

        GLES30.glViewport(0, 0, viewWidth, viewHeight);
        GlHelper.checkGlError("glViewport");

        GLES30.glDisable(GLES30.GL_BLEND);

        GLES30.glVertexAttribPointer(texCoordLocation, 2, GLES30.GL_FLOAT, false, 0, uvBuffer);
        GLES30.glEnableVertexAttribArray(texCoordLocation);
        GLES30.glVertexAttribPointer(positionLocation, 2, GLES30.GL_FLOAT, false, 0,
                positionBuffer);
        GLES30.glEnableVertexAttribArray(positionLocation);
        GlHelper.checkGlError("vertex attribute setup");

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GlHelper.checkGlError("glActiveTexture");
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        GlHelper.checkGlError("glBindTexture");
        GLES30.glUniform1i(texSamplerLocation, 0);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GlHelper.checkGlError("glActiveTexture");
        GLES30.glBindTexture(GLES30.GL_TEXTURE_3D, lutTextureId);
        GlHelper.checkGlError("glBindTexture");
        GLES30.glUniform1i(lutSamplerLocation, 1);

        GLES30.glClearColor(0, 0, 0, 1);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        // Four vertices as a triangle strip form the quad's two triangles; the black clear fills
        // the bars updateQuad leaves around the image.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        GlHelper.checkGlError("glDrawArrays");

        if (byteBuffer != null) {
            ((Buffer) byteBuffer).rewind();
            // glFinish waits for the draw to complete. byteBuffer needs room for 4 * viewWidth *
            // viewHeight bytes and, because the row loop calls array(), an accessible backing
            // array.
            GLES30.glFinish();
            GLES30.glReadPixels(0, 0, viewWidth, viewHeight, GLES30.GL_RGBA,
                    GLES30.GL_UNSIGNED_BYTE, byteBuffer);
            GlHelper.checkGlError("glReadPixels");
            // glReadPixels stores the bottom row first. The loop below visits height / 2 rows,
            // reading each into lineBuffer and copying through the backing array, while holding
            // the buffer's lock so others that lock it never see it mid-copy. An underflow is
            // rethrown with position, limit, size, dimensions and row.
            synchronized (byteBuffer) {
                final int width = viewWidth;
                final int height = viewHeight;
                
                ((Buffer) byteBuffer).rewind();
                final byte[] lineBuffer = new byte[4 * width];

                for (int y = 0, ym = height / 2; y < ym; y++) {
                    try {
                        byteBuffer.get(lineBuffer);
                    } catch (final Exception e) {
                        final byte[] array = byteBuffer.array();
                        throw new RuntimeException("pos=" + byteBuffer.position() + ", limit="
                                + byteBuffer.limit() + ", size=" + array.length + ", width="
                                + width + ", height=" + height + ", i=" + (y + 1));
                    }

                    // swap y
                    final byte[] array = byteBuffer.array();
                    final int pos = byteBuffer.position();
                    final int limit = byteBuffer.limit();
                    System.arraycopy(array, limit - pos, array, pos - width * 4, width * 4);
                    System.arraycopy(lineBuffer, 0, array, limit - pos, width * 4);
                }

                ((Buffer) byteBuffer).rewind();
            }
        }
    }

    /**
     * Updates the quad's position coordinates so the image keeps its aspect
     * ratio inside the view.
     */
    final void updateQuad() {
        if (positionBuffer == null)
            return;

        /*
         * Either the view is relatively wider than the image (shrink
         * left/right) or not (shrink top/bottom).
         */

        final float aspect = (float) imageWidth / (float) imageHeight;
        final float viewAspect = (float) viewWidth / (float) viewHeight;
        // Example: a 400 by 200 image in a 300 by 300 view gives ratio 0.5, so the quad spans the
        // full width from top 0.5 to bottom -0.5. A 200 by 400 image gives ratio 2 and f 0.5, so
        // it runs from left -0.5 to right 0.5 at full height.
        final float ratio = viewAspect / aspect;

        float f = 1 / ratio;
        float left = -1, right = 1;
        float bottom, top;
        if (ratio > 1) {
            bottom = -1;
            top = 1;
            left = -f;
            right = f;
        } else {
            top = ratio;
            bottom = -top;
        }

        final float positionCoords[] = {
                left, bottom, right, bottom, left, top, right, top,
        };

        ((Buffer) positionBuffer.put(positionCoords)).position(0);
    }

    /**
     * Fixed defaults: no lut, no readback and no bitmap.
     */
    public Lut3D getLut() {
        return null;
    }

    public static boolean isReadbackEnabled() {
        return false;
    }

    public static Bitmap getBitmap() {
        return null;
    }
}
