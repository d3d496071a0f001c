/*
 * Runs the editor end to end on a 400 by 300 scene. It crops by dragging the crop frame's right
 * edge, darkens the image with a drag on the GL surface, saves a JPEG into the output folder, and
 * shares it through a chooser. It then checks that sharing reports an error when the output folder
 * can't be written, and that back shows an interstitial ad once. External storage is pointed at
 * the test's folder, so every saved file lands there and removeImages deletes it.
 */
package com.cybera.pixeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cybera.pixeq.free.R;
import com.cybera.pixeq.fx.EffectFragment;
import com.cybera.pixeq.fx.Editors;
import com.google.android.gms.ads.AdListener;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SaveTest {
    private File folder = Screens.newStorageFolder();

    @After
    public void removeImages() {
        Screens.delete(folder);
    }

    /**
     * Sums the three channels, 0 to 765, so two colors compare by overall lightness.
     */
    private static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void cropsSavesAndSharesTheEditedImage() throws Exception {
        File image = new File(folder, "shot.png");
        Screens.write(Screens.scene(400, 300, false), image);
        ShadowEnvironment.setExternalStoragePublicDirectory(folder.toPath());
        MainActivity activity = Screens.start();
        PixeqApplication.getPreferences().getSettings().put("fx_info_overlay", true);
        EffectFragment editor = EditorTest.openEditor(activity, image);

        activity.findViewById(R.id.tools_button).performClick();
        activity.findViewById(R.id.crop).performClick();
        Screens.idle(50);
        View cropper = activity.findViewById(R.id.cropper);
        // Draws the cropper once into a throwaway bitmap, so its drawing code has run before the
        // crop frame is read on the next line.
        cropper.draw(new Canvas(Bitmap.createBitmap(cropper.getWidth(), cropper.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect frame = new Rect(Editors.cropFrame(editor));
        // Drags from 5 px inside the frame's right edge leftward by a tenth of the cropper width.
        // The expected result is 280 by 240, shown with its ratio 280 / 240 = 1.1667 rounded to
        // three decimals.
        EditorTest.touch(cropper, MotionEvent.ACTION_DOWN, frame.right - 5, frame.centerY());
        EditorTest.touch(cropper, MotionEvent.ACTION_MOVE, frame.right - 5 - cropper.getWidth() / 10f, frame.centerY());
        EditorTest.touch(cropper, MotionEvent.ACTION_UP, frame.right - 5 - cropper.getWidth() / 10f, frame.centerY());
        assertEquals("280 x 240\n1.167", ((TextView) activity.findViewById(R.id.crop_info)).getText().toString());
        activity.findViewById(R.id.crop_action).performClick();
        // The crop is polled until the editor's source bitmap reaches the cropped width, so it may
        // finish off the main thread.
        Screens.waitFor(() -> Editors.source(editor).getWidth() == 280);
        assertEquals(240, Editors.source(editor).getHeight());
        assertEquals(View.GONE, activity.findViewById(R.id.cropper_group).getVisibility());
        // The corner pixel before the effect, kept to compare against the saved output.
        int sourceCorner = Editors.source(editor).getPixel(2, 2);

        View surface = activity.findViewById(R.id.gl_view);
        View overlay = activity.findViewById(R.id.position_view);
        // A drag from the center to 95 % of the width must darken the image. The test waits until
        // the position overlay shows a dark corner.
        EditorTest.touch(surface, MotionEvent.ACTION_DOWN, surface.getWidth() / 2f, surface.getHeight() / 2f);
        EditorTest.touch(surface, MotionEvent.ACTION_MOVE, surface.getWidth() * 0.95f, surface.getHeight() / 2f);
        EditorTest.touch(surface, MotionEvent.ACTION_UP, surface.getWidth() * 0.95f, surface.getHeight() / 2f);
        Screens.waitFor(() -> EditorTest.isDarkCorner(editor, overlay));
        activity.findViewById(R.id.save).performClick();
        // The output name is the source's base name with .pixeq.jpg. It must lie under folder
        // because of the storage directory set above.
        File saved = new File(PixeqApplication.getOutputDir(), "shot.pixeq.jpg");
        assertTrue(saved.getPath().startsWith(folder.getPath()));
        Screens.waitFor(() -> saved.exists() && !Editors.exporting(editor));
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(280, result.getWidth());
        assertEquals(240, result.getHeight());
        // The saved corner must be under half the source corner's brightness; for example, a
        // source sum of 400 needs a saved sum below 200.
        assertTrue(brightness(result.getPixel(2, 2)) < brightness(sourceCorner) / 2);
        // The new file must also appear in the media tree under its file URI.
        Screens.waitFor(() -> PixeqApplication.getMediaRoot().findById(Uri.fromFile(saved).toString()) != null);

        activity.findViewById(R.id.share).performClick();
        Screens.waitFor(() -> !Editors.exporting(editor) && shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Putting a plain file where the output folder was makes the next export fail. That
        // failure must show a toast and start no activity.
        Screens.delete(saved.getParentFile());
        assertTrue(saved.getParentFile().createNewFile());
        activity.findViewById(R.id.share).performClick();
        Screens.waitFor(() -> !Editors.exporting(editor));
        assertEquals("Can't save file", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // A one-element array lets the anonymous listener count closes. The listener also calls
        // afterAdClosed because it replaces whatever listener the activity had set.
        int[] closed = new int[1];
        activity.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closed[0]++;
                activity.afterAdClosed();
            }
        });
        activity.onBackPressed();
        Screens.idle(100);
        // Back must show the ad and close it exactly once, after which another ad is loaded.
        assertEquals(1, closed[0]);
        assertTrue(activity.interstitialAd.isLoaded());
    }
}
