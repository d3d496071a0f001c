/*
 * Passes hue and value through and maps saturation through a five-point curve fixed at 0 and 1 at
 * the ends, whose inner points onUpdate sets.
 */
package com.cybera.pixeq.curve;

public final class SaturationFilter extends PolarPointBase {

	private float[] curve;

	public SaturationFilter() {
		super();
		curve = new float[5];
		curve[4] = 1.0f;
	}

	public final void mapColor(float h, float s, float v, float out[]) {
		out[0] = h;
		out[2] = v;
		// only the saturation is remapped through the curve
		out[1] = PixelUtils.clamp01(PixelUtils.sampleCurve(s, curve));
	}

	public final boolean isIdentity() {
		return magnitude < 0.01f;
	}

	protected final void onUpdate(float key, float value) {
		super.onUpdate(key, value);
		// With key and value both 0 the points are 0.25, 0.5 and 0.75, a straight line that leaves
		// saturation unchanged.
		float a0 = 0.25f + 0.25f * key;
		float a1 = 0.75f + -.25f * value;
		curve[1] = a0;
		curve[2] = (a0 + a1) / 2.0f;
		curve[3] = a1;
	}
}
