/*
 * Checks that images of the same scene group together as similar and that their hashes survive a
 * restart. a.png and b.jpg hold one scene at two sizes and formats, and c.png holds the same scene
 * turned over. After scanning and hashing, the test reads the groups through ourGroups and opens
 * the group from the navigation. It then restarts the app: no new hash task may complete, and
 * every file must already have a database entry.
 */
package com.cybera.pixeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;

import com.cybera.pixeq.cache.HashLoader;
import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.MediaFile;
import com.cybera.pixeq.media.MediaNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimilarTest {
    private File folder = Screens.newStorageFolder();

    @After
    public void removeImages() {
        Screens.delete(folder);
    }

    /**
     * The groups that hold any of this test's files, each as its sorted file names.
     */
    private List<List<String>> ourGroups() {
        // Files from other folders under /storage can join the same groups, so each group is cut
        // down to this test's files. Groups left empty are dropped.
        List<List<String>> groups = new ArrayList<>();
        for (MediaNode group : PixeqApplication.getMediaRoot().similarFolders.getChildren()) {
            List<String> names = new ArrayList<>();
            for (MediaNode file : group.getChildren()) {
                if (folder.equals(((MediaFile) file).file.getParentFile())) {
                    names.add(((MediaFile) file).file.getName());
                }
            }
            // Sorted so the comparison does not depend on order within a group.
            names.sort(null);
            if (!names.isEmpty()) {
                groups.add(names);
            }
        }
        return groups;
    }

    @Test
    public void alikeImagesFormOneGroupAndTheirHashesAreKept() throws Exception {
        Screens.write(Screens.scene(160, 120, false), new File(folder, "a.png"));
        Screens.write(Screens.scene(320, 240, false), new File(folder, "b.jpg"));
        Screens.write(Screens.scene(160, 120, true), new File(folder, "c.png"));
        Screens.freshStart();
        // The controller is kept instead of calling Screens.start so the activity can be torn down
        // later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Screens.waitForScan(activity);
        Screens.waitForHashing(activity);
        assertEquals(Arrays.asList(Arrays.asList("a.png", "b.jpg")), ourGroups());

        activity.findViewById(R.id.nav_similar).performClick();
        Screens.idle(100);
        assertSame(PixeqApplication.getMediaRoot().similarFolders, ((GalleryFragment) activity.getCurrentFragment()).media);
        // The group is found through a.png's folder, and its index in the adapter gives the
        // position to click.
        MediaNode group = ((MediaFile) PixeqApplication.getMediaRoot().findById(Uri.fromFile(new File(folder, "a.png")).toString())).folder;
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        list.getLayoutManager().findViewByPosition(Arrays.asList(((GalleryAdapter) list.getAdapter()).images).indexOf(group)).performClick();
        Screens.idle(100);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());

        // Tearing down and draining background work first lets pending hashes finish, so the
        // completed-task count read next is final.
        controller.pause().stop().destroy();
        Screens.drainBackground();
        long hashed = HashLoader.executor.getCompletedTaskCount();
        // Runs the application's onCreate again before a new activity, as a fresh process would.
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity restarted = Screens.start();
        Screens.waitForHashing(restarted);
        for (String name : new String[]{"a.png", "b.jpg", "c.png"}) {
            assertNotNull(name, PixeqApplication.getImageDatabase().getEntry(Uri.fromFile(new File(folder, name))));
        }
        // An unchanged count means the restart hashed nothing again and took every hash from the
        // database.
        assertEquals(hashed, HashLoader.executor.getCompletedTaskCount());
        assertEquals(Arrays.asList(Arrays.asList("a.png", "b.jpg")), ourGroups());
    }
}
