package com.cybera.pixeq.curve;

import java.util.LinkedHashMap;

/**
 * Applies its active children in sequence: each child's LUT is looked up at the previous child's
 * output, and the result is written into a size-cubed buffer.
 */
public class LutMixer extends SourceGroup {

	private int size;
	private boolean fastPath;
	private Lut3DBase cachedResult;
	private LinkedHashMap sources;
	private Lut3DBase buffer;

	public LutMixer() {
		super();
		sources = new LinkedHashMap();
		fastPath = true;
		// This must equal the buffer's edge, because both loops index every axis from 0 to size -
		// 1.
		size = 32;
		buffer = new Lut3D();
	}

	/**
	 * Registers the curve with weight 1 and returns the wrapper so the caller can change gain and
	 * bias. A repeated key replaces the earlier entry.
	 */
	public final WeightedSource addSource(String key, LutCurve src) {

		WeightedSource tmp = new WeightedSource(src, 1f);
		sources.put(key, tmp);

		src.setName(key);

		return tmp;
	}

	public final void addWeightedSource(String key, LutCurve src, float weight) {
		sources.put(key, new WeightedSource(src, weight));

		src.setName(key);
	}

	/**
	 * Names come back in insertion order.
	 */
	public final String[] getSourceNames() {
		return (String[]) sources.keySet().toArray(new String[sources.size()]);
	}

	public final WeightedSource getSource(String name) {
		return (WeightedSource) sources.get(name);
	}

	/**
	 * Recomputes only while dirty. It returns the same buffer each time, so a recompute overwrites
	 * what earlier callers hold.
	 */
	public final Lut3DBase getLut() {

		if (isDirty()) {

			LutSource[] childSources = getActiveChildren();

			// With no active children, the result is whatever getIdentityLut returns.
			if (childSources.length == 0) {
				cachedResult = getIdentityLut();
			} else {

				int cpc = childSources.length;
				Lut3DBase childSrcLuts[] = new Lut3DBase[cpc];
				int c = -1;
				for (c = 0; c < cpc; c++) {
					childSrcLuts[c] = childSources[c].getLut();
				}

				// This path casts every child LUT to Lut3D. Any other Lut3DBase type throws
				// ClassCastException here.
				if (fastPath) {

					// colors travel between the layers as shorts
					short[] rgbShortBuffer = new short[3];
					Lut3D[] childLuts = new Lut3D[cpc];
					for (c = 0; c < cpc; c++) {
						childLuts[c] = (Lut3D) childSrcLuts[c];
					}
					Lut3D buf = (Lut3D) buffer;

					// for each entry of the buffer
					for (int x = 0; x < size; x++) {
						for (int y = 0; y < size; y++) {
							for (int z = 0; z < size; z++) {

								// loop through each layer lut
								for (c = 0; c < cpc; c++) {

									Lut3D chLut = childLuts[c];

									// The first layer is read straight at the grid point. Each
									// later layer is sampled at the color produced so far.
									if (c == 0) {
										chLut.readRgbShort(x, y, z, rgbShortBuffer);
									} else {

										// toUnsigned gives 0..65535. Multiplying by (size - 1)
										// scales the position by 65535, which stays within int for
										// any size below 32768.
										short chRs = rgbShortBuffer[0];
										short chGs = rgbShortBuffer[1];
										short chBs = rgbShortBuffer[2];

										// scaled position of the color in the child lut
										int tcx = Lut3D.toUnsigned(chRs) * (chLut.size - 1);
										int tcy = Lut3D.toUnsigned(chGs) * (chLut.size - 1);
										int tcz = Lut3D.toUnsigned(chBs) * (chLut.size - 1);
										// sub-entry weights
										int fx = tcx % 65535 / (chLut.size - 1);
										// fx, fy and fz are the remainders within a cell (65535
										// wide here), scaled to a step of stepSize, and become the
										// lerp weights. The floor index is the rest divided by
										// 65535.
										int fy = tcy % 65535 / (chLut.size - 1);
										int fz = tcz % 65535 / (chLut.size - 1);
										// floor position in the lut
										tcx -= fx;
										tcy -= fy;
										tcz -= fz;
										tcx /= 65535;
										tcy /= 65535;
										tcz /= 65535;
										// The upper neighbour is clamped to the last index, so the
										// top edge reads the same entry twice. The eight corner
										// arrays below are static fields of Lut3D.
										int u0 = Math.min(tcx + 1, chLut.size - 1);
										int v0 = Math.min(tcy + 1, chLut.size - 1);
										int w0 = Math.min(tcz + 1, chLut.size - 1);

										// the 8 neighbouring lut entries
										chLut.readRgbShort(tcx, tcy, tcz, Lut3D.c000);
										chLut.readRgbShort(u0, tcy, tcz, Lut3D.c100);
										chLut.readRgbShort(tcx, v0, tcz, Lut3D.c010);
										chLut.readRgbShort(u0, v0, tcz, Lut3D.c110);
										chLut.readRgbShort(tcx, v0, w0, Lut3D.c011);
										chLut.readRgbShort(u0, v0, w0, Lut3D.c111);
										chLut.readRgbShort(tcx, tcy, w0, Lut3D.c001);
										chLut.readRgbShort(u0, tcy, w0, Lut3D.c101);

										// X-axis interpolation
										chLut.lerpRgbShort(Lut3D.c00, fx, Lut3D.c000, Lut3D.c100);
										chLut.lerpRgbShort(Lut3D.c01, fx, Lut3D.c001, Lut3D.c101);
										chLut.lerpRgbShort(Lut3D.c10, fx, Lut3D.c010, Lut3D.c110);
										chLut.lerpRgbShort(Lut3D.c11, fx, Lut3D.c011, Lut3D.c111);

										// Y-axis interpolation
										chLut.lerpRgbShort(Lut3D.c0, fy, Lut3D.c00, Lut3D.c10);
										chLut.lerpRgbShort(Lut3D.c1, fy, Lut3D.c01, Lut3D.c11);

										// Z-axis interpolation
										chLut.lerpRgbShort(rgbShortBuffer, fz, Lut3D.c0, Lut3D.c1);

									}

								}

								// write the result to buffer
								buf.writeRgbShort(x, y, z, rgbShortBuffer);

							}
						}
					}

				} else {

					// The float path works for any Lut3DBase. It clamps the running color to 0..1
					// before each interpolate call.
					float[] rgbFloatBuffer = new float[3];

					// for each pixel of the buffer
					for (int y = 0; y < size; y++) { // y
						for (int z = 0; z < size; z++) { // z
							for (int x = 0; x < size; x++) { // x

								// loop through each layer lut
								for (c = 0; c < cpc; c++) {

									// obtain the corresponding pixel from child
									// luts....
									// .. and apply one on top of previous one

									Lut3DBase chLut = childSrcLuts[c];

									// The x, y and z loop order does not change the result, since
									// every grid point is computed independently.
									if (c == 0) {
										chLut.readRgbFloat(x, y, z, rgbFloatBuffer);
									} else {

										// look up the previous result in this child lut
										chLut.interpolate(clamp01(rgbFloatBuffer[0]), clamp01(rgbFloatBuffer[1]),
												clamp01(rgbFloatBuffer[2]), rgbFloatBuffer);

									}

								}

								// write the result to buffer
								buffer.writeRgbFloat(x, y, z, rgbFloatBuffer);

							}
						}
					}

				}

				// The mixer's own buffer becomes the result, not a child's LUT.
				cachedResult = buffer;

			} // endif

			// Only this group's flag is cleared here. Children clear theirs in their own getLut.
			dirty = false;

		}

		return cachedResult;
	}

	private static float clamp01(float v) {
		return v < 0 ? 0 : (v > 1 ? 1 : v);
	}

	public final boolean isIdentity() {
		return getActiveChildren().length == 0;
	}

}
