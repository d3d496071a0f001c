/*
 * Builds one dust speck as a random wandering polyline starting at x, y, which the caller sets
 * before generate. Points are stored flat as x, y pairs, and each step moves by a velocity that is
 * halved and then nudged by the owner's randomSource, so the path bends smoothly.
 */
package com.cybera.pixeq.fx;

import com.cybera.pixeq.curve.PixelUtils;

import java.util.Random;

final class Dust
{
	private NoiseEffect owner;

	float x, y;
	float[] points;
	float lineWidth;
	float alpha;

	Dust(NoiseEffect owner)
	{
		this.owner = owner;
	}

	private void setPoint(int index, float x, float y)
	{
		points[index << 1] = x;
		points[(index << 1) + 1] = y;
	}

	public final void generate(int width, int height, Random random)
	{
		lineWidth = random.nextFloat() * 3f;
		alpha = .33f + .67f * random.nextFloat();

		int segments = Math.abs(random.nextInt()) % 15 + 1;

		// Step size scales with the shorter side: for 400 by 300 it is 0.5 to 2 times 3, so 1.5 to
		// 6.
		float scaleFactor = (random.nextFloat() * 1.5f + 0.5f) * Math.min(width, height) / 100;

		float curx = x;
		float cury = y;
		float curvx = scaleFactor * (random.nextFloat() - 0.5f);
		float curvy = scaleFactor * (random.nextFloat() - 0.5f);

		points = new float[(segments + 1) << 1];

		setPoint(0, x, y);

		for (int i = 0; i < segments; i++)
		{
			curx += curvx;
			cury += curvy;

			setPoint(i + 1, curx, cury);

			curvx = 0.5f * curvx + scaleFactor * PixelUtils.constrain(owner.randomSource.nextFloat(), -1f, 1f);
			curvy = 0.5f * curvy + scaleFactor * PixelUtils.constrain(owner.randomSource.nextFloat(), -1f, 1f);
		}
	}
}
