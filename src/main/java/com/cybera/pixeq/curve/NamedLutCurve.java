/*
 * Fetches its lookup table from the given LutLoader by name on every getLut call, and never
 * reports itself as identity.
 */
package com.cybera.pixeq.curve;

public final class NamedLutCurve extends LutSource {
    private LutLoader source;

    public NamedLutCurve(LutLoader source, String name) {
        this.source = source;
        this.name = name;
    }

    @Override
    public final Lut3DBase getLut() {
        return source.loadLut(name);
    }

    @Override
    public final boolean isIdentity() {
        return false;
    }
}
