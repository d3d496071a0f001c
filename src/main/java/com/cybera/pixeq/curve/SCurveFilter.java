/*
 * Applies a fixed tone shift to each channel, moving each output three quarters of the way from
 * its input: a cubic S-curve on red, a softer quadratic one on green, and blue pressed toward 0.5.
 */
package com.cybera.pixeq.curve;

public final class SCurveFilter extends RgbSampledCurve {

	public SCurveFilter() {
		super();
	}

	public final void mapColor(float r, float g, float b, float out[]) {
		out[0] = 4.0f * (r < 0.5f ? r * r * r : (1.0f - r) * (1.0f - r) * (1.0f - r));
		out[0] = (r < 0.5f ? out[0] : 1.0f - out[0]);

		out[1] = 2.0f * (g < 0.5f ? g * g : (1.0f - g) * (1.0f - g));
		out[1] = (g < 0.5f ? out[1] : 1.0f - out[1]);

		out[2] = b * 0.5f + 0.25f;

		out[0] = (out[0] - r) * 0.75f + r;
		out[1] = (out[1] - g) * 0.75f + g;
		out[2] = (out[2] - b) * 0.75f + b;

	}

	public final boolean isIdentity() {
		return false;
	}

}
