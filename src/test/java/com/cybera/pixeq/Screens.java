/*
 * Shared helpers for the Robolectric tests. Each test gets its own folder under /storage, where
 * the app's scan finds it, and writes solid or patterned images into it. MainActivity is started
 * only after state kept in the JVM is cleared. Waits then advance the paused main looper while
 * polling a condition, mixing virtual time from idle with short real sleeps so background threads
 * can finish and post back.
 */
package com.cybera.pixeq;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import com.cybera.pixeq.free.R;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: images written under /storage, the program started as a user starts it, and the
 * main thread run until a condition holds.
 */
public final class Screens {
    private Screens() {
    }

    public static File newStorageFolder() {
        // A random name keeps each test's folder apart from leftovers and from other tests' images
        // under /storage.
        File folder = new File("/storage/pixeq-test-" + UUID.randomUUID());
        // mkdirs returns false both when the folder already exists and when creation fails; either
        // way the test stops here.
        if (!folder.mkdirs()) {
            throw new IllegalStateException("cannot write " + folder);
        }
        return folder;
    }

    public static void writeImage(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        write(bitmap, file);
    }

    /**
     * A scene of a few shapes at any size; the same scene at two sizes looks alike, a scene that
     * is turned over does not.
     */
    public static Bitmap scene(int width, int height, boolean turned) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (turned) {
            canvas.rotate(180, width / 2f, height / 2f);
        }
        Paint paint = new Paint();
        paint.setColor(0xFF2040C0);
        canvas.drawRect(0, 0, width, height / 2f, paint);
        paint.setColor(0xFF30A040);
        canvas.drawRect(0, height / 2f, width, height, paint);
        paint.setColor(0xFFE03020);
        canvas.drawCircle(width * 0.3f, height * 0.45f, height * 0.25f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(width * 0.6f, height * 0.1f, width * 0.9f, height * 0.3f, paint);
        return bitmap;
    }

    public static void write(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the extension. A .png name gives PNG, where the quality 90 is
            // ignored, and any other name gives JPEG at quality 90.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    public static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first because a folder must be empty before it can be deleted, and
        // failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Tests share one JVM: the settings file and the queue of node changes stay from the last
     * test, so a new start begins without them.
     */
    public static void freshStart() {
        com.cybera.pixeq.media.Preferences.PREFS_FILE.delete();
        com.cybera.pixeq.media.MediaNode.flushPending();
    }

    /**
     * Starts MainActivity and waits until the scan is done and its summary is shown.
     */
    public static MainActivity start() {
        freshStart();
        // setup() takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForScan(activity);
        return activity;
    }

    public static void waitForScan(MainActivity activity) {
        // The scan counts as done once the summary view has any text; 200 ms more let the
        // main-thread work it queued run.
        waitFor(() -> ((TextView) activity.findViewById(R.id.textView)).length() > 0);
        idle(200);
    }

    /**
     * Waits until the background work queued so far is done.
     */
    public static void drainBackground() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // The latch counts down only when the queued task runs. await has no timeout, so the
        // caller blocks until then.
        PixeqApplication.runInBackground(done::countDown);
        done.await();
    }

    /**
     * Waits until every scanned image is hashed and the progress view has faded.
     */
    public static void waitForHashing(MainActivity activity) {
        // Done when processedCount equals the number of top-level media nodes and the progress
        // view's fade has ended at alpha 0.
        waitFor(() -> activity.processedCount == PixeqApplication.getMediaRoot().getChildren().length && activity.progressView.getAlpha() == 0);
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void waitFor(BooleanSupplier condition) {
        // The 60 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass moves looper time by 20 ms and sleeps 5 ms of real time so background
            // threads get to run.
            idle(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
