package com.cybera.pixeq.curve;

public abstract class PolarPoint extends RgbSampledCurve implements LutCurve
{
	@Override
	public final void setPolar(float x, float y) 
	{
		float d = (float) Math.sqrt(x*x + y*y);
		float angle = (float) Math.toDegrees(Math.acos(x/d));
		float dd = Math.max(Math.abs(x), Math.abs(y));
		// Subclasses react through onUpdate, and dirty is raised only after that hook returns.
		onUpdate(x, y);
		dirty = true;
	}

	protected void onUpdate( float x, float y )
	{
		// nothing here
	}
	

}
