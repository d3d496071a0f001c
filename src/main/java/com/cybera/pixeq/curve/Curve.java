/*
 * Named adjustment driven by a two-axis control point, with an identity check.
 */
package com.cybera.pixeq.curve;

public interface Curve {

    void setPolar(float x, float y);

    boolean isIdentity();

    void setName(String name);
}
