/*
 * Holds the named nodes of one effect chain. The map is filled from the presets' sources plus two
 * Effect passes, LomoEffect and NoiseEffect. computeOrder builds the order array, and every node
 * is then reset to polar (0, 0). applyPass runs one named pass at full strength over an entire
 * bitmap and resets it afterwards. getPasses and release synchronize on the stack.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.cybera.pixeq.curve.Curve;
import com.cybera.pixeq.curve.FilterPresets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public final class FilterStack {
    FilterPresets sourceSet;
    /**
     * Raw map from name to node. resetAll and applyPass cast every value to Curve, so sources and
     * passes alike must be Curves.
     */
    HashMap nodes = new HashMap();
    String[] order;
    private ArrayList passes = new ArrayList();

    public FilterStack(FilterPresets presets, EffectFragment panel) {
        sourceSet = presets;
        for (String name : presets.getSourceNames()) {
            nodes.put(name, presets.getSource(name).source);
        }
        addPass(new LomoEffect(panel));
        addPass(new NoiseEffect(panel));
        // Must run after both addPass calls because computeOrder reads passes, and resetAll then
        // needs every name in order to be present in nodes.
        order = computeOrder();
        resetAll();
    }

    // preset names, with each pass inserted at its own position
    private String[] computeOrder() {
        Vector result = new Vector();
        for (String existing : sourceSet.getSourceNames()) {
            result.add(existing);
        }
        for (Effect e : (ArrayList<Effect>)passes) {
            // getKind is the insertion index, and inserts happen in pass order, so a later pass at
            // the same or a lower index pushes an earlier one right. For example, sources [A, B,
            // C] with kinds 1 and 1 end up as [A, Q, P, B, C]. An index larger than the current
            // size makes insertElementAt throw.
            int index = e.getKind();
            result.insertElementAt(e.name, index);
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    private void addPass(Effect pass) {
        passes.add(pass);
        nodes.put(pass.name, pass);
    }

    public final void resetAll() {
        for (String name : order) {
            Curve effect = (Curve) nodes.get(name);
            effect.setPolar(0f, 0f);
        }
    }

    public final synchronized Effect[] getPasses() {
        Effect[] array = new Effect[passes.size()];
        return (Effect[]) passes.toArray(array);
    }

    public final synchronized void release()
    {
        for( Effect p : (ArrayList<Effect>)passes )
            p.reset();
    }


    public final boolean applyPass( String name, Bitmap bitmap )
    {
        // A name that is missing or maps to a non-Effect node fails the instanceof test, and the
        // method returns false.
        Curve node = (Curve)nodes.get(name);
        if( node instanceof Effect )
        {
            Effect active = (Effect) node;
            // Sets the pass to full strength, draws it over the whole bitmap, and resets it so the
            // pass leaves no state behind.
            active.setPolar(1f, 0f);
            active.draw(new Canvas(bitmap), new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() ), true);
            active.reset();
            return true;
        }
        return false;
    }
}
