/*
 * Tests the image database in two ways: with perceptual hashes that HashConsumer computes for
 * whole pictures, and with entries added by hand to check grouping, saving, loading and
 * cancellation. The hash helper runs the consumer synchronously and then reads the result from the
 * application-wide database, so these tests rely on HashConsumer storing its entry there under the
 * picture's URI.
 */
package com.cybera.pixeq.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;

import com.cybera.pixeq.PixeqApplication;
import com.cybera.pixeq.Screens;
import com.cybera.pixeq.media.ScanCancelFlag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageDatabaseTest {
    /**
     * Hashes a picture through HashConsumer, drawing into a fresh 32x32 scratch bitmap, then
     * returns the hashes stored for a file URI built from name. Distinct names keep the pictures'
     * entries apart.
     */
    private static Long[] hash(Bitmap picture, String name) {
        Bitmap small = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        Uri uri = Uri.parse("file:///pictures/" + name);
        int[] calls = new int[1];
        new HashConsumer(() -> calls[0]++, new Canvas(small), small, uri).onNewResultImpl(picture);
        // The consumer's callback must run exactly once per picture. A one-element array counts
        // the calls because the lambda can't change a local int.
        assertEquals(1, calls[0]);
        return PixeqApplication.getImageDatabase().getEntry(uri).hashes;
    }

    @Test
    public void aPictureAndItsResizedCopyShareAHashAndATurnedOneDoesNot() {
        Bitmap scene = Screens.scene(160, 120, false);
        List<Long> picture = Arrays.asList(hash(scene, "a.png"));
        Bitmap darker = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        Paint minus30 = new Paint();
        // A 4x5 colour matrix that keeps each channel, subtracts 30 from red, green and blue and
        // leaves alpha alone, so the copy is uniformly darker.
        minus30.setColorFilter(new ColorMatrixColorFilter(new float[]{1, 0, 0, 0, -30, 0, 1, 0, 0, -30, 0, 0, 1, 0, -30, 0, 0, 0, 1, 0}));
        new Canvas(darker).drawBitmap(scene, 0, 0, minus30);
        // A uniform brightness drop must leave the set of hashes the same, not merely overlapping.
        assertEquals(new HashSet<>(picture), new HashSet<>(Arrays.asList(hash(darker, "darker.png"))));
        HashSet<Long> shared = new HashSet<>(Arrays.asList(hash(Screens.scene(400, 300, false), "b.png")));
        shared.retainAll(picture);
        assertFalse(shared.isEmpty());
        // With its third argument true, the scene is the one the test name calls turned, and it
        // must share no hash at all.
        HashSet<Long> turned = new HashSet<>(Arrays.asList(hash(Screens.scene(160, 120, true), "c.png")));
        turned.retainAll(picture);
        assertTrue(turned.isEmpty());
    }

    /**
     * Finds the first group with an entry holding the hash and returns that group's last path
     * segments, sorted. Returns null when no entry has the hash.
     */
    private static List<String> group(ImageDatabase db, long hash) {
        for (ArrayList<CacheEntry> group : db.getHashGroups()) {
            for (CacheEntry entry : group) {
                if (Arrays.asList(entry.hashes).contains(hash)) {
                    List<String> names = new ArrayList<>();
                    for (CacheEntry member : group) {
                        names.add(member.uri.getLastPathSegment());
                    }
                    Collections.sort(names);
                    return names;
                }
            }
        }
        return null;
    }

    @Test
    public void entriesThatShareAHashMergeTransitivelyAndTheFirstAddStays() {
        ImageDatabase db = new ImageDatabase();
        db.addEntry(Uri.parse("file:///p/a"), new Long[]{1L, 2L}, 10, 10);
        db.addEntry(Uri.parse("file:///p/b"), new Long[]{3L}, 10, 10);
        db.addEntry(Uri.parse("file:///p/d"), new Long[]{9L}, 10, 10);
        assertEquals(Arrays.asList("a"), group(db, 1));
        // c shares 2 with a and 3 with b, so adding it joins all three into one group although a
        // and b share nothing directly.
        db.addEntry(Uri.parse("file:///p/c"), new Long[]{2L, 3L}, 10, 10);
        assertEquals(Arrays.asList("a", "b", "c"), group(db, 1));
        assertEquals(Arrays.asList("a", "b", "c"), group(db, 3));
        assertEquals(Arrays.asList("d"), group(db, 9));
        // Adding d again with hash 1 must change nothing: d stays alone and keeps its first
        // hashes, [9].
        db.addEntry(Uri.parse("file:///p/d"), new Long[]{1L}, 10, 10);
        assertEquals(Arrays.asList("d"), group(db, 9));
        assertEquals(Arrays.asList(9L), Arrays.asList(db.getEntry(Uri.parse("file:///p/d")).hashes));
    }

    @Test
    public void savedEntriesLoadBackWithTheirGroupsUnlessCancelled() {
        ImageDatabase db = PixeqApplication.getImageDatabase();
        db.addEntry(Uri.parse("file:///p/a"), new Long[]{1L, 2L}, 10, 10);
        db.addEntry(Uri.parse("file:///p/b"), new Long[]{2L, 5L}, 10, 10);
        db.save();

        ImageDatabase loaded = new ImageDatabase();
        loaded.load(new ScanCancelFlag());
        assertEquals(Arrays.asList(2L, 5L), Arrays.asList(loaded.getEntry(Uri.parse("file:///p/b")).hashes));
        // a and b share hash 2, so loading must rebuild them as one group, found here through a's
        // hash 1.
        assertEquals(Arrays.asList("a", "b"), group(loaded, 1));

        // A flag that is already cancelled before load must leave the new database empty.
        ScanCancelFlag cancelled = new ScanCancelFlag();
        cancelled.cancelled = true;
        ImageDatabase stopped = new ImageDatabase();
        stopped.load(cancelled);
        assertNull(stopped.getEntry(Uri.parse("file:///p/a")));
    }
}
