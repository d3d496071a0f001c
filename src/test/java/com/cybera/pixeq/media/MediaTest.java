/*
 * Tests the media tree built from a temporary folder: which files a scan keeps, how MediaRoot's
 * comparators order files, and how folder and root sizes add up file lengths. It also checks that
 * Preferences values survive into a new instance. Files are real, made with a chosen byte count,
 * so their sizes and modification times come from the file system. The shared SearchSystemFolders
 * setting is restored in a finally block.
 */
package com.cybera.pixeq.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.cybera.pixeq.PixeqApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Creates the file under the temporary root, with any missing parent folders, filled with the
     * given number of zero bytes.
     */
    private File file(String path, int bytes) throws IOException {
        File file = new File(temp.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Expects every node to be a MediaFile; a folder node would fail the cast.
     */
    private static List<String> names(MediaNode[] nodes) {
        List<String> names = new ArrayList<>();
        for (MediaNode node : nodes) {
            names.add(((MediaFile) node).file.getName());
        }
        return names;
    }

    @Test
    public void scanKeepsImagesSkipsSystemFoldersUnlessAskedAndStopsWhenCancelled() throws IOException {
        file("pics/a.jpg", 1);
        file("pics/b.PNG", 1);
        file("pics/c.txt", 1);
        file("pics/photo", 1);
        file("pics/.d.jpg", 1);
        file(".hidden/e.gif", 1);
        file("Android/data/f.webp", 1);
        file("quiet/g.jpeg", 1);
        file("quiet/.nomedia", 0);
        MediaRoot root = new MediaRoot();
        ScanCancelFlag cancelled = new ScanCancelFlag();
        cancelled.cancelled = true;
        // A flag that is already cancelled before the scan starts must add nothing.
        root.scanDirectory(temp.getRoot(), new HashSet(), cancelled);
        root.sortFiles();
        assertEquals(0, root.getChildren().length);
        // Only a.jpg and b.PNG are kept, so the extension check ignores case. The text file, the
        // file with no extension, the dot-file, the dot-folder, the Android folder and the folder
        // holding .nomedia are all skipped.
        root.scanDirectory(temp.getRoot(), new HashSet(), new ScanCancelFlag());
        root.sortFiles();
        List<String> found = names(root.getChildren());
        Collections.sort(found);
        assertEquals(Arrays.asList("a.jpg", "b.PNG"), found);

        // With system folders searched, the dot-folder, Android folder and .nomedia folder are
        // included, but .d.jpg still isn't. Rescanning the same root lists a and b once each, not
        // twice.
        PixeqApplication.getPreferences().putSetting(SettingKey.SearchSystemFolders, true);
        try {
            root.scanDirectory(temp.getRoot(), new HashSet(), new ScanCancelFlag());
        } finally {
            PixeqApplication.getPreferences().putSetting(SettingKey.SearchSystemFolders, false);
        }
        root.sortFiles();
        found = names(root.getChildren());
        Collections.sort(found);
        assertEquals(Arrays.asList("a.jpg", "b.PNG", "e.gif", "f.webp", "g.jpeg"), found);
    }

    @Test
    public void filesSortByNameDateAndPath() throws IOException {
        MediaRoot root = new MediaRoot();
        File[] files = {file("b/apple.png", 1), file("a/Zoo.png", 1), file("c/mid.png", 1)};
        // The times are whole seconds, so a file system that keeps only seconds still orders the
        // files the same way.
        long[] times = {3000000, 1000000, 2000000};
        List<MediaFile> list = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            files[i].setLastModified(times[i]);
            list.add(new MediaFile(root, Uri.fromFile(files[i]), files[i]));
        }
        // Name order is case-sensitive, putting Zoo before apple. Date order puts the newest
        // first, and path order follows the folders a, b, c.
        Collections.sort(list, MediaRoot.comparatorFor(SortMode.SORT_BY_NAME));
        assertEquals(Arrays.asList("Zoo.png", "apple.png", "mid.png"), names(list.toArray(new MediaNode[0])));
        Collections.sort(list, MediaRoot.comparatorFor(SortMode.SORT_BY_DATE));
        assertEquals(Arrays.asList("apple.png", "mid.png", "Zoo.png"), names(list.toArray(new MediaNode[0])));
        Collections.sort(list, MediaRoot.comparatorFor(SortMode.SORT_BY_PATH));
        assertEquals(Arrays.asList("Zoo.png", "apple.png", "mid.png"), names(list.toArray(new MediaNode[0])));
    }

    @Test
    public void folderAndRootSizesAddUpAndFollowNewChildren() throws IOException {
        file("one/a.png", 3);
        file("one/b.png", 5);
        file("two/c.png", 7);
        MediaRoot root = new MediaRoot();
        root.scanDirectory(temp.getRoot(), new HashSet(), new ScanCancelFlag());
        // After sorting, getOrCreateFolder with the scanned path is expected to return the folder
        // the scan filled, holding 3 + 5 bytes. The root totals 3 + 5 + 7.
        root.folders.sortFolders();
        FolderNode one = root.folders.getOrCreateFolder(new File(temp.getRoot(), "one").getAbsolutePath());
        assertEquals(8, one.getSize());
        assertEquals(15, root.getSize());

        File added = file("one/d.png", 11);
        // A child added after the scan counts at once: 8 + 11 = 19.
        one.addChild(new MediaFile(root, Uri.fromFile(added), added));
        one.sortChildren();
        assertEquals(19, one.getSize());
    }

    @Test
    public void settingsAreWrittenAndReadBack() {
        Preferences preferences = PixeqApplication.getPreferences();
        preferences.putSetting(SettingKey.ListViewModeFiles, 3L);
        preferences.putSetting(SettingKey.ImageZoom, new ZoomInfo(ZoomMode.FIXED_SIZE, 300, 200, 150));
        preferences.putSetting(SettingKey.DashBoardName, "mine");
        preferences.sync();

        // A new Preferences instance must see the values that were written and synced through the
        // application's instance.
        Preferences read = new Preferences();
        assertEquals(Long.valueOf(3), read.getLong(SettingKey.ListViewModeFiles));
        ZoomInfo zoom = (ZoomInfo) read.getSetting(SettingKey.ImageZoom);
        assertEquals(ZoomMode.FIXED_SIZE + " 300x200 150", zoom.mode + " " + zoom.width + "x" + zoom.height + " " + zoom.zoomLevel);
        assertEquals("mine", read.getSetting(SettingKey.DashBoardName));
        // A key that was never written reads as null from getLong, while AGPSAutoUpdateInterval
        // falls back to its default.
        assertNull(read.getLong(SettingKey.FileViewMode));
        assertEquals(43200000L, read.getSetting(SettingKey.AGPSAutoUpdateInterval));
    }
}
