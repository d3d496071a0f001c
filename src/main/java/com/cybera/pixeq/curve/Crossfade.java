package com.cybera.pixeq.curve;

/**
 * Blends the two children on either side of the angle alpha, scaled by magnitude.
 */
public final class Crossfade extends PolarCurve {
	private int size;
	private Lut3DBase buffer;

	public Crossfade() {
		super();
		size = 32;
		buffer = new Lut3D();
	}

	private LutSource pickLut(int index) {
		LutSource[] sources = getChildren();
		if (sources.length == 0)
			return null;

		// The index wraps, so pb equal to the child count selects the first child again.
		return sources[index % sources.length];
	}

	// blends the two child LUTs next to the current angle
	public final Lut3DBase getLut() {
		if (isDirty()) {

			LutSource[] sources = getChildren();

			// based on alpha we select a specific LUT
			float phase = sources.length * alpha / 360f;
			// For example, 4 children and alpha 135 give phase 1.5, so pa is 1, pb is 2 and shift
			// is 0.5. With no children, phase is 0 and both sides are null.
			int pa = (int) Math.round(Math.floor(phase));
			int pb = pa + 1;

			float shift = phase - pa;

			// Near either end of a cell, the other side is dropped so only one LUT is read.
			LutSource srcA = shift < 0.99f ? pickLut(pa) : null;
			LutSource srcB = shift > 0.01 ? pickLut(pb) : null;

			Lut3DBase fa = srcA != null ? srcA.getLut() : null;
			Lut3DBase fb = srcB != null ? srcB.getLut() : null;

			// The direct blend paths need child LUTs of this buffer's edge of 32. Otherwise it
			// falls back to identity plus weighted deltas.
			if (fa == null && fb != null && fb.size == size) {
				// interpolate the second LUT of this couple
				Lut3D.blendLut((Lut3D) buffer, (Lut3D) fb, magnitude * shift);

			} else if (fb == null && fa != null && fa.size == size) {

				// interpolate the first LUT of this couple
				Lut3D.blendLut((Lut3D) buffer, (Lut3D) fa, magnitude * (1f - shift));

			} else if (fa != null && fb != null && size == fa.size && size == fb.size) {

				Lut3D.blendLuts((Lut3D) buffer, (Lut3D) fa, magnitude * (1f - shift), (Lut3D) fb, magnitude * shift);

			} else {

				// non canonical usage where any LUT is missing

				buffer.resetToIdentity();

				if (fa != null) {
					buffer.applyDelta(fa, magnitude * (1f - shift));
				}

				if (fb != null) {
					buffer.applyDelta(fb, magnitude * shift);
				}

			}

			dirty = false;

		}

		return buffer;
	}

	/**
	 * Identity depends only on magnitude, whatever alpha is.
	 */
	public final boolean isIdentity() {
		return magnitude == 0;
	}

}
