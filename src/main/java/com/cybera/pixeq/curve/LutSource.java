/*
 * Abstract base of the LUT tree: subclasses produce their own LUT, while the identity LUT is
 * always requested up the parent chain, so a node needs a parent before getIdentityLut is called.
 * setPolar does nothing at this level.
 */
package com.cybera.pixeq.curve;

/**
 * A node of the LUT tree. dirty marks a LUT that must be computed again; the identity LUT comes
 * from the root of the tree.
 */
public abstract class LutSource implements Curve {
    SourceGroup parent;
    boolean dirty;
    String name;

    public boolean isDirty() {
        return dirty;
    }

    public abstract Lut3DBase getLut();

    public Lut3DBase getIdentityLut() {
        return parent.getIdentityLut();
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setPolar(float x, float y) {
    }
}
