/*
 * Starts the app over three small images of different widths in a fresh folder. It checks that the
 * gallery adapter lists each of them and that every item has a view. It also checks that the
 * summary counts all scanned images and that the toolbar shows the app title.
 */
package com.cybera.pixeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.MediaFile;
import com.cybera.pixeq.media.MediaNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private File folder;

    @Before
    public void writeImages() throws Exception {
        folder = Screens.newStorageFolder();
        for (int i = 0; i < 3; i++) {
            Screens.writeImage(new File(folder, "start" + i + ".png"), 40 + i * 10, 30, 0xFF2050A0 + i * 0x300000);
        }
    }

    @After
    public void removeImages() {
        Screens.delete(folder);
    }

    @Test
    public void startShowsEveryScannedImageInAllFiles() {
        MainActivity activity = Screens.start();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        GalleryAdapter adapter = (GalleryAdapter) list.getAdapter();
        int ours = 0;
        // Other folders under /storage may add images, so only MediaFiles whose parent is this
        // folder are counted.
        for (MediaNode node : adapter.images) {
            if (node instanceof MediaFile && folder.equals(((MediaFile) node).file.getParentFile())) {
                ours++;
            }
        }
        assertEquals(3, ours);
        // Every item must be laid out as a child, which holds only while the whole list fits on
        // screen.
        assertEquals(adapter.getItemCount(), list.getChildCount());
        String summary = ((TextView) activity.findViewById(R.id.textView)).getText().toString();
        // The summary starts with the count of top-level media nodes, e.g. "3 images" when only
        // these files exist.
        assertTrue(summary, summary.startsWith(PixeqApplication.getMediaRoot().getChildren().length + " images"));
        assertEquals("Pixeq", activity.toolbar.getTitle());
    }
}
