/*
 * GL renderer that recolours a texture through a 3D lookup table. getLut returns the table of the
 * primary chain's presets. It keeps a primary and a secondary FilterStack, and it queues
 * EffectParams in pending through addParams. The constructor casts the context to MainActivity, so
 * it must be built with one.
 */
package com.cybera.pixeq.fx;

import android.content.Context;

import com.cybera.pixeq.MainActivity;
import com.cybera.pixeq.curve.FilterPresets;
import com.cybera.pixeq.curve.Lut3D;

import java.util.ArrayList;

public final class LutEffect extends GlRenderer {
    /**
     * addParams appends under a lock on the list itself.
     */
    final ArrayList pending = new ArrayList();
    private MainActivity activity;
    FilterStack primaryChain;
    FilterStack secondaryChain;

    @Override
    final String vertexShaderSource() {
        return "#version 300 es \nin vec4 a_position;\nin vec2 a_texcoord;\nout vec2 v_texcoord;\nout vec2 textureCoordinate;\nvoid main() {\n  gl_Position = a_position;\n  textureCoordinate = a_texcoord;\n}\n";
    }

    @Override
    final String fragmentShaderSource() {
        // The fragment shader uses each texel's RGB as 3D coordinates into lut_sampler. Texels
        // whose alpha is exactly 0 come out transparent black, and all others take the LUT sample
        // unchanged.
        return "#version 300 es \nprecision mediump float;\nuniform sampler2D tex_sampler;\nuniform lowp sampler3D lut_sampler;\nin vec2 textureCoordinate;\nout vec4 fragmentColor;\nvoid main() {\n  vec4 rawColor = texture(tex_sampler, textureCoordinate);  vec3 minColor = vec3( rawColor[0], rawColor[1], rawColor[2] );\n  vec4 r = texture( lut_sampler, minColor);\n  if( rawColor[3] == 0.0 ) r = vec4( 0.0, 0.0, 0.0, 0.0 ); ;\n  fragmentColor = r;\n}\n";
    }

    public LutEffect(EffectFragment fragment, Context ctx) {
        activity = (MainActivity) ctx;
        FilterPresets presets = activity.filterPresets;
        primaryChain = new FilterStack(presets, fragment);
        // The second chain gets a new preset set built from activity.lutLoader, so its curves are
        // separate from the primary chain's.
        FilterPresets presets2 = new FilterPresets(activity.lutLoader);
        secondaryChain = new FilterStack(presets2, fragment);
    }

    @Override
    public final void init() {
        super.init();
    }

    /**
     * Resets the passes of both chains, under the renderer's lock.
     */
    public final synchronized void flush() {
        primaryChain.release();
        secondaryChain.release();
    }

    public final void addParams(int index, float x, float y) {
        EffectParams params = new EffectParams(index, x, y);
        synchronized (pending) {
            pending.add(params);
        }
    }

    @Override
    public final Lut3D getLut() {
        return (Lut3D) primaryChain.sourceSet.getLut();
    }



}
