/*
 * Renders a film-grain overlay: every pixel is set to white or black with an alpha taken from
 * noiseSource, then vertical scratches or short dust specks are stroked on top through a Canvas.
 * params.reverse chooses which of the two is drawn, and params.intensity sets how many. The
 * scratches and dusts lists persist between renders and only grow or shrink toward the target
 * until reset clears them, so changing intensity keeps existing marks.
 */
package com.cybera.pixeq.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cybera.pixeq.curve.PixelUtils;

import java.util.Random;
import java.util.Vector;

public final class NoiseEffect extends Effect
{
	private NoiseTable noiseSource = new NoiseTable();
	GaussianTable randomSource = new GaussianTable();
	private Vector scratches = new Vector();
	private Vector dusts = new Vector();

	public NoiseEffect(EffectFragment host)
	{
		super(host, "noise");
	}

	protected final void render(Bitmap out, Params parameters, int width, int height)
	{
		NoiseParams params = (NoiseParams) parameters;

		Random random = new Random(params.seed);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		int linePixels[] = new int[width];

		// Amount scales noise alpha: with amount 0.25, val_scale is 320, so a noise value of 50000
		// gives channel 160.
		int val_scale = Math.round(128 * params.amount * 10);

		for (int line = 0; line < height; line++)
		{
			reportProgress("Applying noise...", line, height);
				
			int rgb = 0;
			for (int i = 0; i < linePixels.length; i++)
			{
				int val = noiseSource.next();
				int channel = val_scale * val / 100000;

				int alpha;
				// Positive noise lightens with white and negative noise darkens with black; the
				// alpha is the magnitude clamped to 0 through 255.
				if (val >= 0)
				{
					alpha = PixelUtils.constrain(channel, 0, 255);
					rgb = 255;
				}
				else
				{
					alpha = PixelUtils.constrain(-channel, 0, 255);
					rgb = 0;
				}

				linePixels[i] = Color.argb(alpha, rgb, rgb, rgb);
			}

			out.setPixels(linePixels, 0, width, 0, line, width, 1);
		}

		int target_scratches;
		// Reverse mode draws only scratches, otherwise only dust; intensity 0.5 means 5 scratches
		// or 20 specks.
		if (params.reverse)
			target_scratches = Math.round(10 * params.intensity);
		else
			target_scratches = 0;

		if (scratches.size() < target_scratches)
		{
			// Scratches stay sorted by position. gap starts at twice the mean spacing (160 for
			// width 400 and 5 scratches) and shrinks by 10% per try; a new scratch goes before the
			// first, after the last, or into the first wide enough interior gap.
			float gap = 2 * ((float) width / target_scratches);
			int triesLeft = 20;
			while (scratches.size() < target_scratches)
			{
				Scratch s = new Scratch(width, random);

				if (scratches.size() >= 2)
				{
					Scratch firstsc = (Scratch) scratches.firstElement();
					Scratch lastsc = (Scratch) scratches.lastElement();

					if (firstsc.position > gap)
					{
						s.position = gap / 4 * random.nextFloat() + gap / 2;
						scratches.insertElementAt(s, 0);
					}
					else if (width - lastsc.position > gap)
					{
						s.position = lastsc.position + gap / 2 + gap / 4 * random.nextFloat();
						scratches.add(s);
					}
					else
					{
						for (int i = 0; i + 1 < scratches.size(); i++)
						{
							Scratch sc1 = (Scratch) scratches.get(i);
							Scratch sc2 = (Scratch) scratches.get(i + 1);

							if (Math.abs(sc1.position - sc2.position) > gap)
							{
								s.position = (sc1.position + sc2.position) / 2 + random.nextFloat() * gap / 4;
								scratches.insertElementAt(s, i + 1);
								break;
							}
						}
					}

					triesLeft--;
				}

				gap *= 0.9f;

				// With fewer than two scratches, or after more than 20 tries, the scratch is
				// placed at random and inserted where its position keeps the order.
				if (triesLeft < 0 || scratches.size() < 2)
				{
					s.position = width * random.nextFloat();

					boolean inserted = false;
					for (int i = 0; i + 1 < scratches.size(); i++)
					{
						Scratch sc1 = (Scratch) scratches.get(i);
						Scratch sc2 = (Scratch) scratches.get(i + 1);

						if (s.position >= sc1.position && s.position <= sc2.position)
						{
							scratches.insertElementAt(s, i + 1);
							inserted = true;
							break;
						}
					}

					if (!inserted)
					{
						if (scratches.size() == 0 || ((Scratch) scratches.get(0)).position > s.position)
							scratches.insertElementAt(s, 0);
						else
							scratches.add(s);
					}
				}
			}
		}
		else if (scratches.size() > target_scratches)
		{
			// Excess scratches are removed at random indices.
			while (scratches.size() > target_scratches)
				scratches.remove(Math.abs(random.nextInt()) % scratches.size());
		}

		float minSide = Math.min(width, height);
			
		Canvas outCanvas = new Canvas(out);
			
		for (int i = 0, im = scratches.size(); i < im; i++)
		{
			Scratch sc = (Scratch) scratches.get(i);

			reportProgress("Drawing scratches...", i, im);

			// Each scratch runs down the image in segments up to 10% of the shorter side, drifting
			// sideways. Its position and width are written back, so the scratch keeps that drift
			// in the next render.
			for (float y = 0; y < height; )
			{
				float depth = Math.abs(randomSource.nextFloat()) * minSide * 0.1f;
				float swing = 0.005f * minSide * randomSource.nextFloat();

				paint.setColor(Color.argb(Math.round(255 * sc.opacity), 0, 0, 0));
				paint.setStrokeWidth(sc.width);
				outCanvas.drawLine(sc.position, y, sc.position + swing, y += depth, paint);
			
				sc.position += swing;

				sc.width = PixelUtils.constrain(sc.width * 0.5f + sc.maxWidth / 2 * random.nextFloat(), 0, sc.maxWidth);
			}
		}

		int target_dusts;
		if (!params.reverse)
			target_dusts = Math.round(40 * params.intensity);
		else
			target_dusts = 0;

		// Each round tries 10 random points and keeps every one farther than distance from all
		// existing specks. Each rejection shrinks distance by 10%, for example 150 then 135 for a
		// 300-pixel side. A round can overshoot the target, and the trimming loop below corrects
		// that.
		while (dusts.size() < target_dusts)
		{
			float distance = minSide / 2;
			double factor = 0.9;
			for (int i = 10; i-- > 0; )
			{
				Dust dust = new Dust(this);
				dust.x = width * random.nextFloat();
				dust.y = height * random.nextFloat();

				boolean okay = true;
				for (int j = 0; j < dusts.size(); j++)
				{
					Dust dust2 = (Dust) dusts.elementAt(j);

					float dx = dust.x - dust2.x;
					float dy = dust.y - dust2.y;
					float dist = (float) Math.sqrt(dx * dx + dy * dy);

					if (dist < distance)
					{
						okay = false;
						break;
					}
				}

				if (okay)
				{
					dust.generate(width, height, random);
					dusts.add(dust);
				}
				else
				{
					distance *= factor;
				}
			}
		}

		while (dusts.size() > target_dusts)
			dusts.remove(Math.abs(random.nextInt()) % dusts.size());

		paint.setColor(0xff000000);
		for (int i = 0, im = dusts.size(); i < im; i++)
		{
			Dust dust = (Dust) dusts.elementAt(i);

			reportProgress("Drawing dust...", i, im);

			paint.setAlpha(Math.round(dust.alpha * 255));
			// A speck with n points has n - 1 segments, each stroked with a slightly jittered
			// width.
			for (int j = 0; j + 1 < dust.points.length / 2; j++)
			{
				paint.setStrokeWidth(dust.lineWidth * .75f + random.nextFloat() * .25f);
				int i2 = j << 1;
				outCanvas.drawLine(dust.points[i2], dust.points[i2 + 1], dust.points[i2 + 2], dust.points[i2 + 3], paint);
			}
		}
	}

	@Override
	protected final float getScale()
	{
		return 2;
	}

	public final boolean isIdentity()
	{
		// Pending params count as a change; otherwise amount and intensity both below 0.01 add
		// nothing visible.
		if (pendingParams != null)
			return false;

		NoiseParams applied = (NoiseParams) appliedParams;
		if (applied == null)
			return true;

		if (applied.amount < 0.01 && applied.intensity < 0.01)
			return true;

		return false;
	}

	@Override
	public final void setPolar(float x, float y)
	{
		super.setPolar(x, y);

		NoiseParams params = new NoiseParams();
		// Example: x 2 and y -0.5 give amount 0.5, intensity 0.5 and reverse mode, so 5 scratches.
		params.amount = Math.abs(x) / 4f;
		params.intensity = Math.abs(y);
		params.reverse = y < 0;

		setParams(params);
	}

	@Override
	public final synchronized void reset()
	{
		super.reset();

		// Clearing the marks makes the next render place new ones.
		scratches.clear();
		dusts.clear();
	}

	@Override
	public final int getKind()
	{
		return 7;
	}
}
