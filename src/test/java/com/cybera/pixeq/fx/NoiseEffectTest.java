/*
 * Checks that NoiseEffect's point chooses scratches below the centre and dust above it, with the
 * amount of dust set by y. It does this by reading the sizes of the effect's private lists after
 * each render.
 */
package com.cybera.pixeq.fx;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class NoiseEffectTest {
    /**
     * Reads a private Vector field of the effect by name through reflection and returns its size.
     */
    private static int count(NoiseEffect noise, String list) throws Exception {
        Field field = NoiseEffect.class.getDeclaredField(list);
        field.setAccessible(true);
        return ((Vector) field.get(noise)).size();
    }

    @Test
    public void belowTheCentreScratchesAboveItDustByIntensity() throws Exception {
        NoiseEffect noise = new NoiseEffect(new EffectFragment());
        Bitmap out = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        noise.setPolar(1, -0.5f);
        noise.render(out, noise.pendingParams, 200, 150);
        assertEquals(5, count(noise, "scratches"));
        assertEquals(0, count(noise, "dusts"));
        noise.setPolar(1, 0.5f);
        noise.render(out, noise.pendingParams, 200, 150);
        assertEquals(0, count(noise, "scratches"));
        assertEquals(20, count(noise, "dusts"));
        // y at 0.5 gives 20 specks and y at 0.25 gives 10. Each render rebuilds the lists instead
        // of adding to them, which is why scratches drop to 0 above the centre.
        noise.setPolar(1, 0.25f);
        noise.render(out, noise.pendingParams, 200, 150);
        assertEquals(10, count(noise, "dusts"));
        noise.reset();
        assertEquals(0, count(noise, "dusts"));
    }
}
