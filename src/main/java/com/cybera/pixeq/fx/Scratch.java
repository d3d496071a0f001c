/*
 * One vertical scratch: x position, opacity, and stroke width capped by maxWidth, under 8.
 */
package com.cybera.pixeq.fx;

import java.util.Random;

final class Scratch
{
	float opacity = 1;
	float position;
	float maxWidth;
	float width;

	Scratch(int width, Random random)
	{
		position = width * random.nextFloat();
		maxWidth = 8 * random.nextFloat();
		this.width = random.nextFloat() * maxWidth;
	}
}
