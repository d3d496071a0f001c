/*
 * Robolectric walkthrough of browsing: it writes three small PNGs into two subfolders, starts
 * MainActivity and waits for the scan, then checks the all-files root, the folder list with item
 * counts, opening a folder and going Back, a 4-column view mode that survives recreation, the
 * details row of one file, and that a drawer action run off the main thread after state is saved
 * completes.
 */
package com.cybera.pixeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.FolderNode;
import com.cybera.pixeq.media.MediaNode;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private File folder = Screens.newStorageFolder();

    @After
    public void removeImages() {
        Screens.delete(folder);
    }

    @Test
    public void allFilesFoldersAndViewModes() throws Exception {
        File trip = new File(folder, "trip");
        File home = new File(folder, "home");
        trip.mkdirs();
        home.mkdirs();
        Screens.writeImage(new File(trip, "beach.png"), 40, 30, 0xFF3060C0);
        Screens.writeImage(new File(trip, "hill.png"), 40, 30, 0xFF30C060);
        Screens.writeImage(new File(home, "cat.png"), 40, 30, 0xFFC06030);
        // Called after the images exist and before the activity is built, so the first scan sees
        // all three.
        Screens.freshStart();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Screens.waitForScan(activity);
        // On launch the gallery shows the media root itself.
        assertSame(PixeqApplication.getMediaRoot(), gallery(activity).media);

        // An empty folder is put into the tree directly, to check how a folder with zero items
        // binds.
        FolderNode empty = PixeqApplication.getMediaRoot().folders.getOrCreateFolder(new File(folder, "empty").getAbsolutePath());
        activity.findViewById(R.id.nav_folders).performClick();
        Screens.idle(100);
        MediaNode tripNode = PixeqApplication.getMediaRoot().folders.getOrCreateFolder(trip.getAbsolutePath());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // Positions come from the adapter's images array, so cells are found by node and not by
        // sort order.
        int position = Arrays.asList(((GalleryAdapter) list.getAdapter()).images).indexOf(tripNode);
        View cell = list.getLayoutManager().findViewByPosition(position);
        // Folder cells show the name and the item count; trip holds two images.
        assertEquals("trip (2)", ((TextView) cell.findViewById(R.id.main_text)).getText().toString());
        GalleryAdapter adapter = (GalleryAdapter) list.getAdapter();
        // Rebinding the same holder to the empty folder checks that old content is cleared: count
        // 0 and no drawee controller.
        adapter.onBindViewHolder(list.getChildViewHolder(cell), Arrays.asList(adapter.images).indexOf(empty));
        assertEquals("empty (0)", ((TextView) cell.findViewById(R.id.main_text)).getText().toString());
        assertNull(((SimpleDraweeView) cell.findViewById(R.id.image_main)).getController());
        // Bound back to trip so the click below opens trip.
        adapter.onBindViewHolder(list.getChildViewHolder(cell), position);

        // Clicking a folder cell opens that folder's gallery, titled with its name and showing its
        // two files.
        cell.performClick();
        Screens.idle(100);
        assertSame(tripNode, gallery(activity).media);
        assertEquals("trip", activity.toolbar.getTitle());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler)).getChildCount());

        // Back pops to the folders list, which is the root's folders node.
        activity.onBackPressed();
        Screens.idle(100);
        assertSame(PixeqApplication.getMediaRoot().folders, gallery(activity).media);

        // The view-mode choice must persist: after recreate, the new activity's grid still has 4
        // spans.
        chooseViewMode(activity, R.id.view_4col);
        assertEquals(4, spanCount(activity));
        // recreate replaces the activity, so later steps must use controller.get().
        controller.recreate();
        Screens.idle(100);
        assertEquals(4, spanCount(controller.get()));

        activity = controller.get();
        activity.findViewById(R.id.nav_all_files).performClick();
        Screens.idle(100);
        // In details mode a file row shows the name, the parent path and the byte size followed by
        // B.
        chooseViewMode(activity, R.id.view_details);
        list = (RecyclerView) activity.findViewById(R.id.recycler);
        int cat = Arrays.asList(((GalleryAdapter) list.getAdapter()).images).indexOf(((FolderNode) PixeqApplication.getMediaRoot().folders.getOrCreateFolder(home.getAbsolutePath())).getChildren()[0]);
        cell = list.getLayoutManager().findViewByPosition(cat);
        assertEquals("cat.png", ((TextView) cell.findViewById(R.id.name)).getText().toString());
        assertEquals(home.getAbsolutePath(), ((TextView) cell.findViewById(R.id.path)).getText().toString());
        assertEquals(new File(home, "cat.png").length() + "B", ((TextView) cell.findViewById(R.id.size)).getText().toString());

        // Opens the file, then stops the activity and saves its state before the drawer action
        // runs.
        cell.performClick();
        Screens.idle(200);
        controller.pause().stop().saveInstanceState(new Bundle());
        // Runs on a daemon thread with a 10 s join, so a blocking action fails the test instead of
        // hanging it.
        Thread choice = new Thread(new DrawerItemAction(activity, R.id.nav_folders));
        choice.setDaemon(true);
        choice.start();
        choice.join(10000);
        assertFalse(choice.isAlive());
    }

    private static GalleryFragment gallery(MainActivity activity) {
        return (GalleryFragment) activity.getCurrentFragment();
    }

    /**
     * Drives the popup through Robolectric's latest-popup shadow and calls its item listener
     * directly.
     */
    private static void chooseViewMode(MainActivity activity, int item) {
        activity.findViewById(R.id.view_mode).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Screens.idle(100);
    }

    private static int spanCount(MainActivity activity) {
        return ((GridLayoutManager) ((RecyclerView) activity.findViewById(R.id.recycler)).getLayoutManager()).getSpanCount();
    }
}
