/*
 * Noise effect settings; seed is taken from the wall clock once, when the object is built, and is
 * then kept.
 */
package com.cybera.pixeq.fx;

/**
 * Parameters of the noise effect.
 */
final class NoiseParams extends Params
{
	/**
	 * amount scales the grain, intensity the number of scratches or dust.
	 */
	float amount;
	float intensity;
	boolean reverse;
	
	// kept in the parameters because we want it to change each time the
	// user alters the settings, but stay the same during one change
	long seed = System.currentTimeMillis();
}
