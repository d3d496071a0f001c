/*
 * Robolectric tests of the effect editor: opening it from the pager, the bitmap's reference count
 * after loading, the effect strip's names and a grey b/w thumbnail, a drag that darkens the image
 * corners, the info overlay and Back, toggling the tools and the cropper, and per-effect points
 * kept between selections. The helpers open the editor, send single touch events and sample the
 * overlay's pixels.
 */
package com.cybera.pixeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.cybera.pixeq.cache.HashLoader;
import com.cybera.pixeq.free.R;
import com.cybera.pixeq.fx.EffectFragment;
import com.cybera.pixeq.fx.Editors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private File folder = Screens.newStorageFolder();

    @After
    public void removeImages() {
        Screens.delete(folder);
    }

    /**
     * Opens the pager on the image, unless it is open, and the editor from the pager's action button.
     */
    static EffectFragment openEditor(MainActivity activity, File image) {
        // From a gallery, the pager is opened at the image's index in the adapter; from the pager,
        // the action button is pressed directly.
        if (activity.getCurrentFragment() instanceof GalleryFragment) {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
            // Media nodes are looked up by the file URI string, the same id that goes into the
            // "data" argument.
            PagerTest.openPager(activity, Arrays.asList(((GalleryAdapter) list.getAdapter()).images).indexOf(PixeqApplication.getMediaRoot().findById(android.net.Uri.fromFile(image).toString())));
        }
        activity.findViewById(R.id.action_button).performClick();
        Screens.idle(100);
        EffectFragment editor = (EffectFragment) activity.getCurrentFragment();
        Screens.waitFor(() -> Editors.ready(editor));
        return editor;
    }

    static void touch(View view, int action, float x, float y) {
        // downTime and metaState are 0; the event is recycled after dispatch because obtain takes
        // it from a pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void editsTheImageWithEffects() throws Exception {
        File image = new File(folder, "edit.png");
        Screens.write(Screens.scene(200, 150, false), image);
        MainActivity activity = Screens.start();
        EffectFragment editor = openEditor(activity, image);
        // The editor's source keeps the full 200 pixel width of the written image.
        assertEquals(200, Editors.source(editor).getWidth());
        // Waits on an empty task on HashLoader's executor before counting references; the image
        // must then hold exactly one.
        HashLoader.executor.submit(() -> { }).get();
        assertEquals(1, Editors.image(editor).getUnderlyingReferenceTestOnly().getRefCountTestOnly());

        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.fx_mode);
        String[] names = Editors.names(editor);
        // One strip child per effect name, with lomo first.
        assertEquals(names.length, strip.getChildCount());
        assertEquals("lomo", names[0]);
        ImageView bw = (ImageView) strip.getChildAt(Arrays.asList(names).indexOf("b/w")).findViewById(R.id.preview);
        Screens.waitFor(() -> bw.getDrawable() instanceof BitmapDrawable);
        // Pixel (40, 64) of the b/w thumbnail must be grey, with red and blue within 2, while the
        // source pixel at (60, 70) has unequal red and blue.
        int thumb = ((BitmapDrawable) bw.getDrawable()).getBitmap().getPixel(40, 64);
        int source = Editors.source(editor).getPixel(60, 70);
        assertNotEquals(Color.red(source), Color.blue(source));
        assertEquals(Color.red(thumb), Color.blue(thumb), 2);

        View surface = activity.findViewById(R.id.gl_view);
        View overlay = activity.findViewById(R.id.position_view);
        // Before any drag the corner is not dark; a drag from the centre to 95% of the width must
        // darken it.
        assertFalse(isDarkCorner(editor, overlay));
        touch(surface, MotionEvent.ACTION_DOWN, surface.getWidth() / 2f, surface.getHeight() / 2f);
        touch(surface, MotionEvent.ACTION_MOVE, surface.getWidth() * 0.95f, surface.getHeight() / 2f);
        touch(surface, MotionEvent.ACTION_UP, surface.getWidth() * 0.95f, surface.getHeight() / 2f);
        Screens.waitFor(() -> isDarkCorner(editor, overlay));
    }

    @Test
    public void overlayToolsCentreToggleCropperAndBack() throws Exception {
        File image = new File(folder, "controls.png");
        Screens.write(Screens.scene(200, 150, false), image);
        MainActivity activity = Screens.start();
        // With the setting removed, the info overlay is shown after 1.5 s.
        PixeqApplication.getPreferences().getSettings().remove("fx_info_overlay");
        EffectFragment editor = openEditor(activity, image);
        Screens.idle(1500);
        assertTrue(Editors.overlay(editor).isShown());
        // The first Back only closes the overlay; the editor stays current.
        activity.onBackPressed();
        assertEquals(null, Editors.overlay(editor));
        assertSame(editor, activity.getCurrentFragment());

        View tools = activity.findViewById(R.id.tools_group);
        // The tools button toggles the tools group between VISIBLE and GONE.
        activity.findViewById(R.id.tools_button).performClick();
        assertEquals(View.VISIBLE, tools.getVisibility());
        activity.findViewById(R.id.tools_button).performClick();
        assertEquals(View.GONE, tools.getVisibility());

        View surface = activity.findViewById(R.id.gl_view);
        // Drag to (0.8, 0.3) of the surface; one click on lomo then reads the point as the centre,
        // and a second click brings back 0.8 and 0.3.
        touch(surface, MotionEvent.ACTION_DOWN, surface.getWidth() / 2f, surface.getHeight() / 2f);
        touch(surface, MotionEvent.ACTION_MOVE, surface.getWidth() * 0.8f, surface.getHeight() * 0.3f);
        touch(surface, MotionEvent.ACTION_UP, surface.getWidth() * 0.8f, surface.getHeight() * 0.3f);
        View lomo = ((LinearLayout) activity.findViewById(R.id.fx_mode)).getChildAt(0);
        lomo.performClick();
        assertEquals("0.5 0.5", Editors.point(editor).x + " " + Editors.point(editor).y);
        lomo.performClick();
        assertEquals(0.8f, Editors.point(editor).x, 0.01f);
        assertEquals(0.3f, Editors.point(editor).y, 0.01f);

        activity.findViewById(R.id.tools_button).performClick();
        activity.findViewById(R.id.crop).performClick();
        View cropper = activity.findViewById(R.id.cropper_group);
        assertEquals(View.VISIBLE, cropper.getVisibility());
        // Back closes the cropper before it leaves the editor; the second Back returns to the
        // pager.
        activity.onBackPressed();
        assertEquals(View.GONE, cropper.getVisibility());
        activity.onBackPressed();
        Screens.idle(100);
        assertTrue(activity.getCurrentFragment() instanceof ImagePagerFragment);

        editor = openEditor(activity, image);
        Screens.idle(1500);
        // Got it dismisses the overlay, and the choice is remembered: a reopened editor shows
        // none.
        Editors.overlay(editor).findViewById(R.id.got_it).performClick();
        assertEquals(null, Editors.overlay(editor));
        activity.onBackPressed();
        Screens.idle(100);
        editor = openEditor(activity, image);
        Screens.idle(1500);
        assertEquals(null, Editors.overlay(editor));
    }

    /**
     * Draws the effects overlay onto white and looks at a corner and the middle of the image.
     */
    static boolean isDarkCorner(EffectFragment editor, View overlay) {
        // The overlay is drawn over white so untouched pixels stay white; the corner is sampled 2
        // px inside the image rect, and the middle a quarter of the height below the centre.
        Bitmap shot = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.WHITE);
        overlay.draw(new Canvas(shot));
        android.graphics.Rect image = Editors.imageRect(editor);
        int corner = shot.getPixel(image.left + 2, image.top + 2);
        int middle = shot.getPixel(image.centerX(), image.centerY() + image.height() / 4);
        // Dark means the corner's red is below half of the middle's red: with a middle of 255, a
        // corner of 100 counts and 150 does not.
        return Color.red(corner) < Color.red(middle) / 2;
    }
}
