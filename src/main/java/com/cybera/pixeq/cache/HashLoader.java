/*
 * Starts hashing of one image. requestHash checks the cancel flag, which setCancelFlag must set
 * first, and waits until few hashes are in flight. It then asks the Fresco pipeline for a decode
 * resized to 32x32 and subscribes a HashConsumer. The consumer's callbacks are delivered on a
 * one-thread executor, so they run one at a time. activeCount, paint and rect are shared with
 * HashConsumer, which decrements the counter and draws into rect with paint.
 */
package com.cybera.pixeq.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.cybera.pixeq.PixeqApplication;
import com.cybera.pixeq.media.ScanCancelFlag;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class HashLoader implements Runnable {
	private static ScanCancelFlag cancelFlag;
	/**
	 * Work queue of the executor, holding up to 100 queued consumer deliveries.
	 */
	private static ArrayBlockingQueue<Runnable> pending = new ArrayBlockingQueue<Runnable>(100);

	// 处理任务的线程池
	public static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 4, TimeUnit.SECONDS, pending);
	// 统计活跃数量
	static final AtomicInteger activeCount = new AtomicInteger();
	static Paint paint = new Paint();
	/**
	 * Destination rectangle that scales every image to the 32x32 DCT input.
	 */
	static Rect rect = new Rect(0, 0, 32, 32);
	static {
		// Filtering smooths the downscale that feeds the hash.
		paint.setFilterBitmap(true);
	}

	@Override
	public void run() {
	}

	/**
	 * Must be called before requestHash, which reads the flag without a null check.
	 */
	public static void setCancelFlag(ScanCancelFlag value) {
		cancelFlag = value;
	}

	/**
	 *
	 * @param imageUri 文件的Uri
	 * @param callback 加载完成后的回调
	 * @param decodeBitmap 用于计算哈希的bitmap
	 * @param decodeBitmapCanvas 绑定到decodeBitmap的Canvas
	 */
	public static void requestHash(Uri imageUri, Runnable callback, Bitmap decodeBitmap, Canvas decodeBitmapCanvas) {
		// 取消的话……就清理掉下次的任务
		if (cancelFlag.cancelled) {
			// Drops deliveries still queued on the executor. The callback for this request is not
			// run.
			pending.clear();
			return;
		}

		// 自旋等待，直到活跃任务不超过4个
		while (activeCount.intValue() > 4) {
			// Blocks the calling thread while more than 4 hashes are active. An interrupt is only
			// printed, and waiting continues.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri);
		requestBuilder.setResizeOptions(new ResizeOptions(32, 32));
		requestBuilder.setRequestPriority(Priority.MEDIUM);

		ImageRequest request = requestBuilder
				.build();
		// 开始拉取图片
		Fresco
				.getImagePipeline()
				.fetchDecodedImage(request, PixeqApplication.getContext())
				.subscribe(new HashConsumer(callback, decodeBitmapCanvas, decodeBitmap, imageUri), executor);

		// Counted after subscribing; HashConsumer undoes it on result or failure.
		activeCount.incrementAndGet();
	}
}
