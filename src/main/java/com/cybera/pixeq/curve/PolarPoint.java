/*
 * Base curve whose setPolar runs the onUpdate hook first, then sets dirty to true.
 */
package com.cybera.pixeq.curve;

public abstract class PolarPoint extends RgbSampledCurve implements LutCurve
{
	@Override
	public final void setPolar(float x, float y) 
	{
		onUpdate(x, y);
		dirty = true;
	}

	protected void onUpdate( float x, float y )
	{
		// nothing here
	}
	

}
