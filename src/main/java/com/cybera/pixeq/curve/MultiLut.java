/*
 * Combines the children that are not identity into one LUT, rebuilt only while this group or a
 * child is dirty. No active child gives the identity LUT, one child's LUT is passed through as is,
 * and two to four are combined into a reused buffer; five or more throw.
 */
package com.cybera.pixeq.curve;

public final class MultiLut extends SourceGroup {

  private Lut3DBase cachedResult;
  private Lut3D buffer;

  public MultiLut(String name) {
    super();
    this.name = name;
    buffer = new Lut3D();
  }

  public final Lut3DBase getLut() {

    if (isDirty()) {

      LutSource[] factors = getActiveChildren();

      if (factors.length == 0) {

        // handy no-op handling
        cachedResult = getIdentityLut();

      } else if (factors.length == 1) {

        // a single child is passed through
        cachedResult = factors[0].getLut();

      } else if (factors.length == 2) {

        Lut3D a = (Lut3D) factors[0].getLut();
        Lut3D b = (Lut3D) factors[1].getLut();
        // Each child must return a Lut3D for these casts. The same buffer is overwritten on every
        // rebuild, so an earlier returned result changes too.
        Lut3D.combineLuts(buffer, a, b);
        cachedResult = buffer;

      } else if (factors.length == 3) {

        // 3x lut joining
        Lut3D a = (Lut3D) factors[0].getLut();
        Lut3D b = (Lut3D) factors[1].getLut();
        Lut3D c = (Lut3D) factors[2].getLut();

        Lut3D.combineLuts(buffer, a, b, c);

        cachedResult = buffer;

      } else if (factors.length == 4) {

        // 4x lut joining
        Lut3D a = (Lut3D) factors[0].getLut();
        Lut3D b = (Lut3D) factors[1].getLut();
        Lut3D c = (Lut3D) factors[2].getLut();
        Lut3D d = (Lut3D) factors[3].getLut();

        Lut3D.combineLuts(buffer, a, b, c, d);

        cachedResult = buffer;

      } else {

        throw new RuntimeException(factors.length + " is not supported");

      }

      dirty = false;

    }

    return cachedResult;

  }

  public final boolean isIdentity() {
    LutSource[] children = getActiveChildren();
    return children.length == 0;
  }

}
