/*
 * A Curve that can also hand out its adjustment as a Lut3DBase.
 */
package com.cybera.pixeq.curve;

public interface LutCurve extends Curve {

    Lut3DBase getLut();


}
