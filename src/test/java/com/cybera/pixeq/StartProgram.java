/*
 * Renders the start screen to a PNG for viewing. After the scan, looper time and real time are
 * advanced in turns so thumbnails can load; then every drawee's fade is turned off and the window
 * is drawn into a bitmap.
 */
package com.cybera.pixeq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under Robolectric (README): MainActivity scans /mnt and /storage, and the
 * window is saved as target/pixeq-start.png once the scan is done and the thumbnails are in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    public void start() throws Exception {
        MainActivity activity = Screens.start();
        // Runs 100 rounds of 30 ms looper time and a 20 ms real sleep, about 2 s of real waiting
        // for thumbnail loads.
        for (int i = 0; i < 100; i++) {
            Screens.idle(30);
            Thread.sleep(20);
        }
        View window = activity.getWindow().getDecorView();
        showWithoutFade(window);
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/pixeq-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree and sets each drawee's fade to 0, so the shot shows loaded images
     * without a partial fade.
     */
    private static void showWithoutFade(View view) {
        if (view instanceof SimpleDraweeView) {
            ((SimpleDraweeView) view).getHierarchy().setFadeDuration(0);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showWithoutFade(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
