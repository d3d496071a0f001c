/*
 * Checks how TileProcessor splits a bitmap into overlapping tiles, and how Cropper turns touch
 * drags into edge insets and an image-space crop rect. The tile test stores each pixel's x in
 * green and y in blue, so a sampled colour shows which source pixel landed where. The crop test
 * drives the view with synthetic down, move and up events.
 */
package com.cybera.pixeq.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CropAndTileTest {
    @Test
    public void tilesCoverTheWholeImageAndCarryTheirMargin() {
        Bitmap source = Bitmap.createBitmap(250, 130, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 250; x++) {
            for (int y = 0; y < 130; y++) {
                // Because x < 250 and y < 130 each fit in one byte, every colour is unique.
                source.setPixel(x, y, 0xFF000000 | x << 8 | y);
            }
        }
        TileProcessor tiles = new TileProcessor(source, Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888), new File("unused"), false, null);
        // Each 128-pixel tile keeps a 14-pixel margin on each side, which leaves 100 new pixels
        // per tile. A width of 250 needs 3 columns and a height of 130 needs 2 rows, so there are
        // 6 tiles.
        assertEquals(14, tiles.margin);
        assertEquals(6, tiles.totalTiles);
        Set<String> corners = new HashSet<>();
        for (Tile tile = tiles.nextTile(); tile != null; tile = tiles.nextTile()) {
            corners.add(tile.x + "," + tile.y);
            // Pixel (14, 14) of a tile is its own origin, and pixel (0, 14) is margin taken from
            // 14 pixels to the left in the source.
            assertEquals(0xFF000000 | tile.x << 8 | tile.y, tile.bitmap.getPixel(14, 14));
            if (tile.x > 0) {
                assertEquals(0xFF000000 | (tile.x - 14) << 8 | tile.y, tile.bitmap.getPixel(0, 14));
            }
        }
        assertEquals(Set.of("0,0", "100,0", "200,0", "0,100", "100,100", "200,100"), corners);
        // Once all tiles are used, nextTile keeps returning null.
        assertNull(tiles.nextTile());
    }

    /**
     * Sends a down event at the start point, then move and up events at the end point, with
     * nothing in between.
     */
    private static void drag(Cropper cropper, float fromX, float fromY, float toX, float toY) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            boolean down = action == MotionEvent.ACTION_DOWN;
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, down ? fromX : toX, down ? fromY : toY, 0);
            cropper.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void theCropRectFollowsTheEdgeFractionsWithinTheDragLimits() {
        Cropper cropper = new Cropper(RuntimeEnvironment.getApplication());
        cropper.editor = new EffectFragment();
        cropper.editor.sourceBitmap = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        cropper.layout(0, 0, 600, 300);
        cropper.imageRect.set(0, 0, 600, 300);
        // The 1000x500 source starts with a crop inset by a tenth on every side, which is 60 view
        // pixels across the 600-pixel width.
        assertEquals(new Rect(100, 50, 900, 450), cropper.getCropRect(null));

        // Moving the right edge at 540 left by 50 makes the inset 110. In image space that is (600
        // - 110) / 600 * 1000 = 816.7, rounded to 817.
        drag(cropper, 530, 150, 480, 150);
        assertEquals(110, cropper.getInset(Edge.RIGHT));
        assertEquals(new Rect(100, 50, 817, 450), cropper.getCropRect(null));

        // A press at 530 still takes the right edge, now at 490. Dragging it far left stops when
        // the crop is 256 view pixels wide from the left edge at 60, leaving an inset of 284.
        drag(cropper, 530, 150, 100, 150);
        assertEquals(600 - 256 - 60, cropper.getInset(Edge.RIGHT));
        drag(cropper, 80, 150, 0, 150);
        assertEquals(0, cropper.getInset(Edge.LEFT));

        int width = 600 - cropper.getInset(Edge.LEFT) - cropper.getInset(Edge.RIGHT);
        // A press inside the crop moves the whole rect. It slides right only until the right inset
        // reaches 0, and keeps its width.
        drag(cropper, 150, 150, 600, 150);
        assertEquals(0, cropper.getInset(Edge.RIGHT));
        assertEquals(width, 600 - cropper.getInset(Edge.LEFT));
    }
}
