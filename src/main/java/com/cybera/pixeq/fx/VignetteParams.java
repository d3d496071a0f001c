/*
 * LomoEffect settings: radii in units of half the image diagonal, flare density as an alpha
 * factor, and a mask-flare flag.
 */
package com.cybera.pixeq.fx;

public final class VignetteParams extends Params {
	float vignetteRin=0.0f;
	float vignetteRout=0.0f;
	
	float flareRadius=0.0f;
	float flareDensity=0.0f;
	
	@Override
	public String toString() { return "VignetteParams{vignetteRin="+vignetteRin+", vignetteRout="+vignetteRout+", flareRadius="+flareRadius+", flareDencity="+flareDensity+"}"; }
	
	boolean useLomoMask;
}
