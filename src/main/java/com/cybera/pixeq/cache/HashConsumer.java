/*
 * Turns one fetched image into perceptual hash values. It scales the image into the shared 32x32
 * bitmap and averages R, G and B into gray, then runs a 2D DCT. It compares the 8x8 low-frequency
 * coefficients with their mean to build one long. Bits lying close to the mean get both a 0 and a
 * 1 variant. The hashes are passed to ImageDatabase.addEntry. Each success, null or failure path
 * decrements HashLoader.activeCount and runs the callback.
 */
package com.cybera.pixeq.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.cybera.pixeq.PixeqApplication;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

import java.util.ArrayList;

final class HashConsumer
		extends BaseBitmapDataSubscriber {
	private Runnable callback;
	private Canvas canvas;
	private Uri sourceUri;
	private Bitmap bitmap;
	@Override
	protected void onNewResultImpl(Bitmap bitmap) {
		// Matches the increment in requestHash; every outcome, null bitmap and failure included,
		// lowers the count.
		HashLoader.activeCount.decrementAndGet();

		if (bitmap == null) {
			// 回调
			this.callback.run();
		} else {
			// 把加载到的图片缩放绘制到绑定的bitmap上
			this.canvas.drawBitmap(bitmap, null, HashLoader.rect, HashLoader.paint);
			// 整个的哈希过程是做DCT变换，来获得图像的二进制形式。
			DctTransform dct = new DctTransform();


			// Sized from the target bitmap, while the DCT loops read indices 0..31, so the target
			// bitmap must be at least 32x32.
			double[][] pixelArray = new double[this.bitmap.getHeight()][this.bitmap.getWidth()];
			double[][] coIndex;

			// 获取图像的灰度值
			for (int y = 0; y < this.bitmap.getHeight(); y++) {
				for (int x = 0; x < this.bitmap.getWidth(); x++) {
					int pix = this.bitmap.getPixel(x, y);
					int r = Color.red(pix);
					int g = Color.green(pix);
					int b = Color.blue(pix);
					int rgb = (r + g + b) ;
					// Plain channel mean: pure red (255, 0, 0) gives 85.0.
					double grayScaleValue = rgb / 3.0;
					pixelArray[y][x] = grayScaleValue;
				}
			}

			// Call to Dct
			int m = dct.N, n = dct.N;
			int i = 0, j = 0;
			double diff = 0;

			coIndex = new double[m][n];

			// Built once and then shared by every later image.
			if (DctTransform.cosTable == null) {
				DctTransform.cosTable = new double[n * n];

				for (i = 0; i < n; i++) {
					for (j = 0; j < n; j++) {
						DctTransform.cosTable[i * n + j] = Math.cos(
								(2 * j + 1) / (2.0 * n) * i * Math.PI);
					}
				}
			}

			double[] cosTable = DctTransform.cosTable;

			// Direct 2D DCT. Coefficient (i, j) sums all 32x32 pixels weighted by the row cosine
			// for k and the column cosine for l, which is about a million multiply-adds per image.
			for (i = 0; i < m; i++) {
				for (j = 0; j < n; j++) {
					coIndex[i][j] = 0;
					for (int k = 0; k < m; k++) {
						for (int l = 0; l < n; l++) {
							double f1 = cosTable[i * n + k];
							double f2 = cosTable[j * n + l];
							coIndex[i][j] += pixelArray[k][l] * f1 * f2;
						}
					}
					// Example: the DC term [0][0] ends up multiplied by 0.5 / 4 = 0.125.
					coIndex[i][j] *= dct.normalization[i][j] / 4.0;
				}
			}

			// trim coIndex to 8x8
			ArrayList<Long> hashes = new ArrayList<Long>();
			ArrayList<Integer> imperfectBits = new ArrayList<Integer>();

			double avg = 0.0;
			// The starting values only act as sentinels. min and max range over all 64
			// coefficients, DC included, while avg skips the DC term.
			double min = 100000.0, max = -100000.0;
			int bitCount = 0;
			long bits = 0;

			// 8*8低频DCT系数求和（不含直流分量），并求最小值和最大值
			for (i = 0; i < 8; i++) {
				for (j = 0; j < 8; j++) {
					if (j != 0 || i != 0) {
						avg += coIndex[i][j];
					}

					if (min > coIndex[i][j]) {
						min = coIndex[i][j];
					}
					if (max < coIndex[i][j]) {
						max = coIndex[i][j];
					}
				}
			}
			int m1 = 8;

			// 取值范围和均值
			diff = max - min;
			// Divides the sum of the 63 non-DC coefficients by 64.
			avg /= 64.0;

			// Diagonal i produces 2i+1 bits, because j>0 writes its bit twice. For i = 0..6 that
			// totals 49 bits, so bits never overflows a long.
			for (i = 0; i < m1 - 1; ++i) {
				for (j = i; j >= 0; j--) {
					long b = 0;
					// 对各个DCT系数和均值进行比较，大于均值为1，否则为0
					if (coIndex[i][j] > avg) {
						b = 1;
					}

					// A coefficient within 1% of the value range from the mean is recorded as
					// unreliable. bitCount has not been incremented yet, so the recorded value is
					// the bit's index in write order.
					if (Math.abs(coIndex[i][j] - avg) < (0.01 * diff)) {
						imperfectBits.add(bitCount);
					}

					bitCount++;

					// Shifting before the OR places the first bit written highest in the final
					// value.
					bits = bits << 1 | b;
					if (j > 0) {
						b = 0;
						if (coIndex[i][j] > avg) {
							b = 1;
						}

						if (Math.abs(coIndex[i][j] - avg) < (0.01 * diff)) {
							imperfectBits.add(bitCount);
						}

						bits = bits << 1 | b;
						bitCount++;
					}
				}
			}
			long leading = bits & 0x7fffffffffffffffL;

			// 接近均值的位不可靠，为每个这样的位分别生成置1和置0的哈希
			if (imperfectBits.size() == 0) {
				hashes.add(leading);
			} else {
				for (Integer bitID : imperfectBits) {
					// Bit number bitID was followed by 48 - bitID more shifts, so it sits at that
					// position: bitID 0 maps to 48, and bitID 48 maps to 0.
					int bitPos = 64 - 16 - bitID;

					long variant1 = leading | (1L << bitPos);
					// One of the two variants always equals leading, so one imperfect bit yields
					// two hashes. The contains checks stop leading from being added again for each
					// further imperfect bit.
					if (!hashes.contains(variant1))
						hashes.add(variant1);

					long variant0 = leading & ~(1L << bitPos);
					if (!hashes.contains(variant0))
						hashes.add(variant0);
				}
			}
			// 把哈希记录到图片数据库
			PixeqApplication.getImageDatabase().addEntry(this.sourceUri, hashes.toArray(new Long[hashes.size()]), bitmap.getWidth(), bitmap.getHeight());

			// 回调
			this.callback.run();
		}
	}

	@Override
	public void onFailure(DataSource dataSource) {
		HashLoader.activeCount.decrementAndGet();
		super.onFailure(dataSource);
		// Runs the callback after a failure as well, so the caller proceeds either way.
		this.callback.run();
	}

	@Override
	protected void onFailureImpl(DataSource dataSource) {
		// Releases the result reference that a failed source may still hold.
		CloseableReference.closeSafely((CloseableReference) dataSource.getResult());
	}

	/**
	 * The canvas must draw into the given bitmap. HashLoader passes the same pair in for every
	 * request.
	 */
	HashConsumer(Runnable callback, Canvas canvas, Bitmap bitmap, Uri sourceUri) {
		super();
		this.callback = callback;
		this.canvas = canvas;
		this.bitmap = bitmap;
		this.sourceUri = sourceUri;
	}
}
