/*
 * Static helpers for the color and image code: clamping, linear sampling of a curve table, HSV and
 * RGB conversion, fitting or center-cropping a bitmap into a rectangle, a SHA-1 hex digest and
 * lookup of a known aspect-ratio label. The shared paint filters bitmaps, and the ratio table is
 * filled once in the static block, widest first.
 */
package com.cybera.pixeq.curve;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public final class PixelUtils {

	public static final Paint paint;
	private static ArrayList aspectRatios;

	static {
		paint = new Paint();
		paint.setFilterBitmap(true);
		aspectRatios = new ArrayList();
		// aspectName returns the first entry within tolerance, so this widest-to-narrowest order
		// settles near ties.
		registerAspect(2.0f, "2:1");
		registerAspect(1.7777778f, "16:9");
		registerAspect(1.6f, "16:10");
		registerAspect(1.5f, "3:2");
		registerAspect(1.3333334f, "4:3");
		registerAspect(1.0f, "1:1");
		registerAspect(0.75f, "3:4");
		registerAspect(0.6666667f, "2:3");
		registerAspect(0.625f, "10:16");
		registerAspect(0.5625f, "9:16");
		registerAspect(0.5f, "1:2");
	}

	public static int constrain(int a, int min, int max) {
		return a >= min ? (a > max ? max : a) : min;
	}

	public static float constrain(float a, float min, float max) {
		// Written as !(a < min), so a NaN input passes both tests and is returned unchanged.
		return !(a < min) ? (a > max ? max : a) : min;
	}

	public static double clampRange(double value) {
		double r = 3;
		return value < -r ? -r : (value > r ? r : value);
	}

	public static float clamp01(float v) {
		return v < 0 ? 0 : (v > 1 ? 1 : v);
	}

	// curve sampler
	public static float sampleCurve(float byx, float[] g) {
		// special: flat values
		if (byx <= 0.0f) {
			return g[0];

		} else if (byx >= 1.0f) {
			return g[g.length - 1];

		} else {
			// p goes from 0 to the last vector index
			float p = (byx * (float) (g.length - 1));
			int pf = (int) Math.floor(p);
			float pfOffset = (p - (float) pf); // used for interpolation
			float pfValue = g[pf];
			float pffValue = g[pf + 1];
			return (pfValue * (1.0f - pfOffset)) + (pffValue * pfOffset);

		}

	}

	public static int hsvToRgb(float h, float s, float v) {
		int r = 0;
		int g = 0;
		int b = 0;

		if (s == 0) {
			// achromatic (grey)
			r = g = b = (int) (v * 255.0f + 0.5f);

		} else {

			// Only the fractional part counts, so h of 1.25 acts like 0.25 and, times 6, lands in
			// sector 1.
			h = (h - (float) Math.floor(h)) * 6f; // sector 0 to 5
			float i = (float) Math.floor(h);
			float f = h - (float) Math.floor(h); // fractional part of h
			float p = v * (1.0f - s);
			float q = v * (1.0f - s * f);
			float t = v * (1.0f - s * (1.0f - f));
			int ii = (int) i;
			switch (ii) {

			case 0:
				r = (int) (255.0f * v + 0.5f);
				g = (int) (255.0f * t + 0.5f);
				b = (int) (255.0f * p + 0.5f);
				break;

			case 1:
				r = (int) (255.0f * q + 0.5f);
				g = (int) (255.0f * v + 0.5f);
				b = (int) (255.0f * p + 0.5f);
				break;

			case 2:
				r = (int) (255.0f * p + 0.5f);
				g = (int) (255.0f * v + 0.5f);
				b = (int) (255.0f * t + 0.5f);
				break;

			case 3:
				r = (int) (255.0f * p + 0.5f);
				g = (int) (255.0f * q + 0.5f);
				b = (int) (255.0f * v + 0.5f);
				break;

			case 4:
				r = (int) (255.0f * t + 0.5f);
				g = (int) (255.0f * p + 0.5f);
				b = (int) (255.0f * v + 0.5f);
				break;

			case 5:
				r = (int) (255.0f * v + 0.5f);
				g = (int) (255.0f * p + 0.5f);
				b = (int) (255.0f * q + 0.5f);
				break;

			}
		}

		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	/**
	 * For channel values 0..255 it fills hsv with h in [0, 1) and s, v in [0, 1]; grey input
	 * leaves h and s at 0.
	 */
	public static float[] rgbToHsv(int r, int g, int b, float[] hsv) {
		float h = 0;
		float s = 0;
		float v = 0;

		int max = r > g ? r : g;
		max = max > b ? max : b;

		int min = r < g ? r : g;
		min = min < b ? min : b;

		v = max / 255.0f;
		s = max != 0 ? (float) (max - min) / (float) max : 0;

		if (s != 0) {
			float delta = max - min;

			float rc = (max - r) / delta;
			float gc = (max - g) / delta;
			float bc = (max - b) / delta;

			// Pure red gives rc 0 and gc = bc = 1, so h is 0; pure blue takes the last branch, 4 +
			// 1 - 1 = 4, which divided by 6 is 0.667.
			if (r == max) {
				h = bc - gc;
			} else if (g == max) {
				h = 2 + rc - bc;
			} else {
				h = 4 + gc - rc;
			}

			h /= 6;

			if (h < 0) {
				h = 1 + h;
			}

		}

		hsv[0] = h;
		hsv[1] = s;
		hsv[2] = v;

		return hsv;
	}

	public static float lerp(float a, float b, float factor) {
		return (factor * (b - a)) + a;
	}

	/**
	 * Centers the bitmap's aspect ratio inside selectArea and writes the result to r: a 400x200
	 * area and a 100x100 bitmap give a 200-wide rect 100 px in.
	 */
	public static void fitCropRect(Rect selectArea, Bitmap forBitmap, Rect r) {
		int selectW = selectArea.width();
		int selectH = selectArea.height();
		float bmpARatio = (float) (forBitmap.getWidth()) / (float) (forBitmap.getHeight());

		float canvasRatio = (float) selectW / (float) selectH;

		if (canvasRatio > bmpARatio) {
			// fill the page height
			int canvasactualW = Math.round(bmpARatio * (float) selectH);
			int extraH = (selectW - canvasactualW) / 2;
			Rect dst1 = new Rect(selectArea.left + extraH, selectArea.top, selectArea.left + extraH + canvasactualW, selectArea.bottom);
			r.set(dst1);

		} else {

			int canvasactualH = Math.round((float) selectW / bmpARatio);
			int extraW = (selectH - canvasactualH) / 2;
			Rect dst1 = new Rect(selectArea.left, selectArea.top + extraW, selectArea.right, selectArea.top
					+ extraW + canvasactualH);
			r.set(dst1);

		}

	}

	/**
	 * Draws a centered, nearly square region into 128x128 at the origin; a 300x200 bitmap uses
	 * source columns 50 to 250.
	 */
	public static void drawCenterCrop(Canvas canvas, Bitmap bitmap) {
		float bmpARatio = (float) (bitmap.getWidth()) / (float) (bitmap.getHeight());

		float canvasRatio = 1f;

		if (canvasRatio > bmpARatio) {
			// fill the page width
			int canvasactualW = bitmap.getWidth();
			int extraH = (bitmap.getHeight() - canvasactualW) / 2;
			Rect dst1 = new Rect(0, 0, 128, 128);
			Rect src = new Rect(0, extraH, bitmap.getWidth(), bitmap.getHeight() - extraH);
			canvas.drawBitmap(bitmap, src, dst1, paint);

		} else {

			int canvasactualH = bitmap.getHeight();
			int extraW = (bitmap.getWidth() - canvasactualH) / 2;
			Rect dst1 = new Rect(0, 0, 128, 128);
			Rect src = new Rect(extraW, 0, bitmap.getWidth() - extraW, bitmap.getHeight());
			canvas.drawBitmap(bitmap, src, dst1, paint);

		}

	}

	public static String sha1Hex(String fromStr) throws UnsupportedEncodingException, NoSuchAlgorithmException {

		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		// ISO-8859-1 encodes each char as one byte, so length() covers the whole encoding.
		digest.update(fromStr.getBytes("iso-8859-1"), 0, fromStr.length());
		byte[] sha1hash = digest.digest();

		StringBuilder hexString = new StringBuilder();
		int length = sha1hash.length;
		int index = 0;

		char c;
		for (; index < length; ++index) {
			byte byteV = sha1hash[index];
			// Each byte yields two lowercase hex digits, high nibble first; the loop runs twice,
			// so 0x3f appends '3' then 'f'.
			int msb = (byteV & 240) >>> 4;
			int i = 0;

			do {
				if (msb >= 0 && msb <= 9) {
					c = (char) ('0' + msb);

				} else {
					c = (char) ('a' + (msb - 10));
				}
				
				hexString.append(c);
				msb = byteV & 15;
				int prevI = i;
				i = i + 1;
				if (prevI > 0)
					break; // last loop elem
			} while (true);

		}

		return hexString.toString();
	}

	private static void registerAspect(float aspectRatio, String name) {
		aspectRatios.add(new AspectRatio(aspectRatio, name));
	}

	/**
	 * Returns the label within 0.001, a "~" label within 0.03, or null; 1.34 yields "~4:3".
	 */
	public static String aspectName(float sReal) {

		for (int i = 0; i < aspectRatios.size(); i++) {
			AspectRatio r = (AspectRatio) aspectRatios.get(i);
			float diff = Math.abs(sReal - r.ratio);
			if (diff < 0.001) {
				return r.name;

			} else if (diff < 0.03) {
				return "~" + r.name;
			}
		}

		return null;
	}

}
