/*
 * Holds a LUT curve with a fixed weight plus gain and bias that can be changed, which start at 1
 * and 0.
 */
package com.cybera.pixeq.curve;

public final class WeightedSource {
  public final float weight;
  public final LutCurve source;
  public float gain;
  public float bias;

  public WeightedSource(LutCurve source, float weight){
    super();
    gain = 1f;
    bias = 0f;
    this.source = source;
    this.weight = weight;
  }

}
