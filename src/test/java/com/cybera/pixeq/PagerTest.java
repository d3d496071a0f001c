/*
 * Drives the full-screen pager through a user's steps. Four images are written, and clicking the
 * gallery item at position 2 opens the pager. The test then switches pages, taps to toggle the
 * bars, and types a width that switches zoom to a fixed size stored in preferences. Back then
 * returns to the gallery. ZoomTest reuses the static helpers page and openPager, so their lookups
 * by file name and by adapter position must keep working for other tests.
 */
package com.cybera.pixeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.MediaFile;
import com.cybera.pixeq.media.MediaNode;
import com.cybera.pixeq.media.SettingKey;
import com.cybera.pixeq.media.ZoomInfo;
import com.cybera.pixeq.media.ZoomMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {
    private File folder = Screens.newStorageFolder();

    @After
    public void removeImages() {
        Screens.delete(folder);
    }

    /**
     * Searches only the pager children that are laid out, so the image must be at or beside the
     * current item. A page matches when its name label equals the file name, and a miss fails the
     * test with an AssertionError.
     */
    static View page(ImagePagerFragment fragment, MediaNode image) {
        for (int i = 0; i < fragment.pager.getChildCount(); i++) {
            View page = fragment.pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.name)).getText().toString().equals(((MediaFile) image).file.getName())) {
                return page;
            }
        }
        throw new AssertionError("no page for " + image);
    }

    static ImagePagerFragment openPager(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // findViewByPosition returns null for an item that is not laid out, so the position must
        // be on screen. The 200 ms idle lets the click's fragment change run on the main looper.
        list.getLayoutManager().findViewByPosition(position).performClick();
        Screens.idle(200);
        return (ImagePagerFragment) activity.getCurrentFragment();
    }

    @Test
    public void pagesThroughImagesInFullScreenWithAFixedSize() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Widths 60 to 63 and the color vary with the index, so each file differs from the
            // others.
            Screens.writeImage(new File(folder, "p" + i + ".png"), 60 + i, 40, 0xFF204080 + i * 0x200000);
        }
        MainActivity activity = Screens.start();
        MediaNode[] images = PixeqApplication.getMediaRoot().getChildren();
        ImagePagerFragment fragment = openPager(activity, 2);
        // The pager opens on the clicked position, so gallery order must match getChildren order;
        // the images array indexing below relies on that.
        assertEquals(2, fragment.pager.getCurrentItem());
        View bottomBar = activity.findViewById(R.id.bottom_bar);
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        View page = page(fragment, images[2]);
        assertEquals(((MediaFile) images[2]).file.getParent(), ((TextView) page.findViewById(R.id.path)).getText().toString());
        // Only the unit suffix is checked, since the exact size text depends on the encoded PNG
        // length.
        assertTrue(((TextView) page.findViewById(R.id.size)).getText().toString().endsWith("B"));

        fragment.pager.setCurrentItem(3);
        Screens.idle(200);
        assertSame(images[3], fragment.currentItem);
        page = page(fragment, images[3]);
        // The first tap hides the bottom bar and leaves the info group INVISIBLE rather than GONE;
        // the second tap restores both.
        page.findViewById(R.id.image_main).performClick();
        assertEquals(View.GONE, bottomBar.getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.image_info_group).getVisibility());
        page.findViewById(R.id.image_main).performClick();
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.image_info_group).getVisibility());

        // Fit is chosen first, so typing a width is what switches the mode to fixed size, as the
        // selected zoom_size button shows.
        activity.findViewById(R.id.zoom_fit).performClick();
        ((EditText) activity.findViewById(R.id.width_input)).setText("300");
        Screens.idle(100);
        assertTrue(activity.findViewById(R.id.zoom_size).isSelected());
        ViewGroup.LayoutParams size = page.findViewById(R.id.image_main).getLayoutParams();
        assertEquals(300, size.width);
        // The choice must persist as a FIXED_SIZE ZoomInfo carrying the typed width.
        ZoomInfo kept = (ZoomInfo) PixeqApplication.getPreferences().getSetting(SettingKey.ImageZoom);
        assertEquals(ZoomMode.FIXED_SIZE, kept.mode);
        assertEquals(300, kept.width);

        activity.onBackPressed();
        Screens.idle(200);
        assertTrue(activity.getCurrentFragment() instanceof GalleryFragment);
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(View.GONE, bottomBar.getVisibility());

        // Opens a pager for a file URI with no file behind it and presses a zoom button there;
        // back must still reach the gallery.
        Bundle gone = new Bundle();
        gone.putString("data", "file:///gone.png");
        activity.showFragment(new ImagePagerFragment(), gone, true);
        Screens.idle(200);
        activity.findViewById(R.id.zoom_fill).performClick();
        activity.onBackPressed();
        Screens.idle(200);
        assertTrue(activity.getCurrentFragment() instanceof GalleryFragment);
    }
}
