/*
 * Process-wide singleton assigned in onCreate: every static getter and scheduling method
 * dereferences instance, so none may be used before Application.onCreate has run. It owns a
 * main-thread Handler for posting UI work and one single-thread executor, so background tasks run
 * one at a time in submission order. Fresco, the media root, the image database and the
 * preferences are each created once here.
 */
package com.cybera.pixeq;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.cybera.pixeq.cache.ImageDatabase;
import com.cybera.pixeq.media.MediaRoot;
import com.cybera.pixeq.media.Preferences;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the one media tree, image database and settings, and runs work on the
 * main thread or in the background.
 */
public class PixeqApplication extends Application {
    /**
     * Set once in onCreate; the static methods below use it without a null check.
     */
    private static PixeqApplication instance;
    private Handler mainHandler;
    private ExecutorService background;
    private MediaRoot mediaRoot;
    private ImageDatabase imageDatabase;
    private Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // One worker thread: saves and similar-group rebuilds queued here never run at the same
        // time.
        background = Executors.newSingleThreadExecutor();
        // Fresco must be initialized before any drawee view is inflated; Application.onCreate runs
        // before any activity.
        Fresco.initialize(this);
        mediaRoot = new MediaRoot();
        imageDatabase = new ImageDatabase();
        preferences = new Preferences();
    }

    public static Context getContext() {
        return instance;
    }

    public static MediaRoot getMediaRoot() {
        return instance.mediaRoot;
    }

    public static ImageDatabase getImageDatabase() {
        return instance.imageDatabase;
    }

    public static Preferences getPreferences() {
        return instance.preferences;
    }

    public static void post(Runnable runnable) {
        instance.mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        instance.mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runInBackground(Runnable runnable) {
        // Tasks run in submission order on the single worker.
        instance.background.execute(runnable);
    }

    /**
     * Returns null when memory runs out.
     */
    public static Bitmap tryCreateBitmap(int width, int height) {
        try {
            // ARGB_8888 takes 4 bytes per pixel, so 4000 by 3000 needs about 48 MB.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static File getOutputDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pixeq");
    }

    /**
     * Returns the application itself as the receiver of onResultsChanged.
     */
    public static PixeqApplication getResultListener() {
        return instance;
    }

    /**
     * The database found new hashes: the similar groups are built again in the background.
     */
    public final void onResultsChanged() {
        // Queued on the single executor, so a rebuild never overlaps another rebuild or a database
        // save.
        runInBackground(mediaRoot::rebuildSimilarGroups);
    }
}
