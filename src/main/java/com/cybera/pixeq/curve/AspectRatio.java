/*
 * Pairs a width-to-height ratio with the label shown for it.
 */
package com.cybera.pixeq.curve;

final class AspectRatio {

	final float ratio;
	final String name;

	public AspectRatio(float ratio, String label) {
		this.ratio = ratio;
		name = label;
	}

}
