/*
 * Robolectric test of the demo: with one scanned image, the demo button opens the editor. The test
 * then advances the paused frame clock to check that the point moves, that the next effect is
 * selected and the slideshow ends after the run, and that a touch ends demo mode and freezes both
 * the point and the selection.
 */
package com.cybera.pixeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.cybera.pixeq.free.R;
import com.cybera.pixeq.fx.EffectFragment;
import com.cybera.pixeq.fx.Editors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {
    private File folder = Screens.newStorageFolder();

    @After
    public void removeImages() {
        Screens.delete(folder);
    }

    @Test
    public void theDemoMovesThePointAndAdvancesUntilTheUserTouches() throws Exception {
        Screens.write(Screens.scene(200, 150, false), new File(folder, "demo.png"));
        MainActivity activity = Screens.start();
        // Frames come only as the clock is moved on, so the demo's animation keeps its pace.
        ShadowChoreographer.setPaused(true);
        // Stored before the demo starts, so the setting is already present when the editor opens.
        PixeqApplication.getPreferences().getSettings().put("fx_info_overlay", true);
        activity.findViewById(R.id.demo).performClick();
        Screens.idle(100);
        EffectFragment editor = (EffectFragment) activity.getCurrentFragment();
        Screens.waitFor(() -> Editors.ready(editor));
        int first = Editors.selected(editor);
        assertTrue(activity.demoMode);
        assertTrue(activity.slideshowRunning);

        Screens.idle(1000);
        PointF moved = new PointF(Editors.point(editor).x, Editors.point(editor).y);
        // The point starts near the centre; after one second its x must be more than 0.05 away
        // from 0.5.
        assertNotEquals(0.5f, moved.x, 0.05f);
        Screens.idle(500);
        assertNotEquals(moved, Editors.point(editor));

        Screens.idle(12000);
        // After 12 s the selection has moved on by one, wrapping from the last effect to 0, and
        // the slideshow has stopped.
        assertEquals((first + 1) % Editors.names(editor).length, Editors.selected(editor));
        assertFalse(activity.slideshowRunning);

        View surface = activity.findViewById(R.id.gl_view);
        // A tap at (5, 5) ends demo mode; 13 s later the point and the selection are unchanged and
        // the editor is still shown.
        EditorTest.touch(surface, MotionEvent.ACTION_DOWN, 5, 5);
        EditorTest.touch(surface, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(activity.demoMode);
        PointF stopped = new PointF(Editors.point(editor).x, Editors.point(editor).y);
        int selected = Editors.selected(editor);
        Screens.idle(13000);
        assertEquals(stopped, Editors.point(editor));
        assertEquals(selected, Editors.selected(editor));
        assertSame(editor, activity.getCurrentFragment());
    }
}
