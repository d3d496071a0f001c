/*
 * Exercises the colour curves through the 3D lookup tables they produce: blending and combining
 * LUTs, how LutMixer, MultiLut and Crossfade use their children, single-colour mappings of the
 * filter curves, and PixelUtils' helpers. Most LUT checks read the red output of one cell along
 * the red axis. There, index x of 0..31 holds input red x / 31 scaled to 0..65535, so an untouched
 * cell 15 reads 15 * 65535 / 31. Curves made by the red helper report themselves as not identity,
 * so the containers count them as real children.
 */
package com.cybera.pixeq.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cybera.pixeq.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurveTest {
    /**
     * A curve that maps every colour by the given change of its red channel.
     */
    private static RgbSampledCurve red(java.util.function.DoubleUnaryOperator change) {
        return new RgbSampledCurve() {
            @Override
            public void mapColor(float r, float g, float b, float[] rgb) {
                rgb[0] = (float) change.applyAsDouble(r);
                rgb[1] = g;
                rgb[2] = b;
            }

            @Override
            public boolean isIdentity() {
                return false;
            }
        };
    }

    /**
     * Reads the red output of the cell at red index x, with green and blue at 0, as an unsigned
     * 16-bit value. readRgbShort is given null here and its returned array is used.
     */
    private static int red(Lut3DBase lut, int x) {
        return Lut3D.toUnsigned(((Lut3D) lut).readRgbShort(x, 0, 0, null)[0]);
    }

    /**
     * Builds an identity LUT whose only change is the red output of cell (15, 0, 0), raised by
     * redOffset. Each blend below can then be checked as an offset from identity at that cell.
     */
    private static Lut3D shifted(int redOffset) {
        Lut3D lut = new Lut3D();
        lut.resetToIdentity();
        short[] rgb = lut.readRgbShort(15, 0, 0, null);
        rgb[0] = (short) (Lut3D.toUnsigned(rgb[0]) + redOffset);
        lut.writeRgbShort(15, 0, 0, rgb);
        return lut;
    }

    @Test
    public void lutsBlendTowardsAnotherAndCombineTheirOffsets() {
        // 15 * 65535 = 983025, and divided by 31 this truncates to 31710.
        int identity = 15 * 65535 / 31;
        Lut3D result = new Lut3D();
        Lut3D.blendLut(result, shifted(2000), 0);
        assertEquals(identity, red(result, 15));
        // Weight 0.5 moves halfway toward the +2000 LUT, giving +1000.
        Lut3D.blendLut(result, shifted(2000), 0.5f);
        assertEquals(identity + 1000, red(result, 15));
        Lut3D.blendLut(result, shifted(2000), 1);
        assertEquals(identity + 2000, red(result, 15));
        // Two weighted offsets add: 0.5 * 2000 + 0.25 * -4000 = 0, which is identity again.
        Lut3D.blendLuts(result, shifted(2000), 0.5f, shifted(-4000), 0.25f);
        assertEquals(identity, red(result, 15));
        // Combining adds the offsets of all its LUTs: 1000 + 1000 here, then 1000 + 1000 - 500.
        Lut3D.combineLuts(result, shifted(1000), shifted(1000));
        assertEquals(identity + 2000, red(result, 15));
        Lut3D.combineLuts(result, shifted(1000), shifted(1000), shifted(-500));
        assertEquals(identity + 1500, red(result, 15));
        // Four +30000 offsets would give 31710 + 120000 = 151710, so the result is expected to
        // clamp at 65535.
        Lut3D.combineLuts(result, shifted(30000), shifted(30000), shifted(30000), shifted(30000));
        assertEquals(65535, red(result, 15));
    }

    @Test
    public void aMixerAppliesItsChildrenInOrder() {
        LutMixer halveThenInvert = new LutMixer();
        halveThenInvert.addChild(red(r -> r / 2));
        halveThenInvert.addChild(red(r -> 1 - r));
        LutMixer invertThenHalve = new LutMixer();
        invertThenHalve.addChild(red(r -> 1 - r));
        invertThenHalve.addChild(red(r -> r / 2));
        // Red 0 halved stays 0 and then inverts to 1, which is 65535. Red 1 halves to 0.5 and
        // stays 0.5 when inverted. The reverse order gives 0.5 and 0 instead, and the tolerance of
        // 40 covers rounding in the table.
        assertEquals(65535, red(halveThenInvert.getLut(), 0), 40);
        assertEquals(32767, red(halveThenInvert.getLut(), 31), 40);
        assertEquals(32767, red(invertThenHalve.getLut(), 0), 40);
        assertEquals(0, red(invertThenHalve.getLut(), 31), 40);
        assertEquals(false, halveThenInvert.isIdentity());
        assertEquals(true, new LutMixer().isIdentity());
    }

    @Test
    public void aMultiLutPassesOneChildCombinesUpToFourAndRefusesFive() {
        // The MultiLut is compared against the identity LUT of the FilterPresets it is added to,
        // so an activity is created to supply those presets.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        FilterPresets presets = activity.filterPresets;
        MultiLut multi = new MultiLut("test");
        presets.addChild(multi);
        multi.addChild(new SaturationFilter());
        // With only a SaturationFilter at its defaults, getLut returns the presets' identity LUT
        // object itself.
        assertSame(presets.getIdentityLut(), multi.getLut());
        RgbSampledCurve first = red(r -> r + 0.1);
        multi.addChild(first);
        // With one non-identity child, that child's own LUT object is returned.
        assertSame(first.getLut(), multi.getLut());
        multi.addChild(red(r -> r + 0.1));
        // Two +0.1 red curves combine to +0.2, and 0.2 * 65535 = 13107 above identity at cell 15.
        assertEquals(15 * 65535 / 31 + 13107, red(multi.getLut(), 15), 40);
        for (int i = 0; i < 3; i++) {
            multi.addChild(red(r -> r));
        }
        // Six children have been added, yet the message counts five, the same as the number whose
        // isIdentity is false.
        try {
            multi.getLut();
            fail();
        } catch (RuntimeException e) {
            assertEquals("5 is not supported", e.getMessage());
        }
    }

    @Test
    public void aCrossfadePicksTheChildrenBesideItsAngleScaledByMagnitude() {
        Crossfade fade = new Crossfade();
        for (int i = 0; i < 4; i++) {
            float level = 0.2f * (i + 1);
            fade.addChild(red(r -> level));
        }
        // The four children set red to 0.2, 0.4, 0.6 and 0.8. Angle 0 gives the first child, 90
        // and -90 both give the second, and 180 gives the third.
        fade.setPolar(1, 0);
        assertEquals(0.2, red(fade.getLut(), 0) / 65535.0, 0.01);
        fade.setPolar(0, 1);
        assertEquals(0.4, red(fade.getLut(), 0) / 65535.0, 0.01);
        fade.setPolar(0, -1);
        assertEquals(0.4, red(fade.getLut(), 0) / 65535.0, 0.01);
        fade.setPolar(-1, 0);
        assertEquals(0.6, red(fade.getLut(), 0) / 65535.0, 0.01);
        // At 135 degrees, halfway between the second and third children, the blend is 0.5.
        // Magnitude 0.5 scales it toward identity, which is 0 at cell 0, giving 0.25. The
        // magnitude is expected to be 0.5, not the Euclidean length of about 0.707.
        fade.setPolar(-0.5f, 0.5f);
        assertEquals(0.5, fade.magnitude, 0.0001);
        assertEquals(135, fade.alpha, 0.01);
        assertEquals(0.25, red(fade.getLut(), 0) / 65535.0, 0.01);
        fade.setPolar(0, 0);
        assertEquals(true, fade.isIdentity());
    }

    @Test
    public void colourBalanceLevelsAndSaturationCurvesFollowThePoint() {
        float[] rgb = new float[3];
        ColorBalanceCurve balance = new ColorBalanceCurve();
        balance.setPolar(1, 1);
        balance.mapColor(0, 0, 0, rgb);
        assertEquals(0.425f, rgb[0], 0.0001f);
        balance.mapColor(1, 1, 1, rgb);
        assertEquals(0.5f, rgb[2], 0.0001f);
        balance.setPolar(-1, -1);
        balance.mapColor(0.8f, 0.4f, 0.2f, rgb);
        assertEquals("0.8 0.0 0.0", Math.round(rgb[0] * 100) / 100f + " " + rgb[1] + " " + rgb[2]);
        balance.mapColor(0.3f, 0.2f, 0.1f, rgb);
        assertEquals("0.0 0.0 0.0", rgb[0] + " " + rgb[1] + " " + rgb[2]);
        // An x of 0.005 with y at 1 is expected to count as identity.
        balance.setPolar(0.005f, 1);
        assertEquals(true, balance.isIdentity());

        ContrastGammaCurve light = new ContrastGammaCurve();
        light.setPolar(1, 0.5f);
        light.mapColor(0.3f, 0.6f, 0.1f, rgb);
        assertEquals("0.3 0.6 0.0", rgb[0] + " " + rgb[1] + " " + rgb[2]);

        LevelsCurve levels = new LevelsCurve();
        levels.setPolar(1, -1);
        // With point (1, -1), blue inputs 0, 0.25, 0.5, 0.75 and 1 are pulled toward the middle,
        // while red and green pass through unchanged.
        float[] expected = {0.15f, 0.4f, 0.5f, 0.6f, 0.85f};
        for (int i = 0; i < 5; i++) {
            levels.mapColor(0.3f, 0.6f, i / 4f, rgb);
            assertEquals(expected[i], rgb[2], 0.0001f);
        }
        assertEquals(0.3f, rgb[0], 0);
        assertEquals(0.6f, rgb[1], 0);
        assertEquals(1, levels.magnitude, 0);

        SaturationFilter saturation = new SaturationFilter();
        saturation.setPolar(1, 1);
        saturation.mapColor(0.3f, 0.25f, 0.9f, rgb);
        // Saturation at (1, 1) raises green from 0.25 to 0.5, but a green that is already full
        // stays at 1.
        assertEquals("0.3 0.5 0.9", rgb[0] + " " + rgb[1] + " " + rgb[2]);
        saturation.mapColor(0.3f, 1, 0.9f, rgb);
        assertEquals(1, rgb[1], 0);
    }

    @Test
    public void pixelUtilsConvertSampleNameAndFit() {
        float[] hsv = PixelUtils.rgbToHsv(200, 100, 50, new float[3]);
        // The HSV round trip returns the same bytes with alpha set: 0xC8, 0x64 and 0x32 are 200,
        // 100 and 50.
        assertEquals(0xFFC86432, PixelUtils.hsvToRgb(hsv[0], hsv[1], hsv[2]));
        // With saturation 0 the hue has no effect, and value 128/255 gives 0x80 in all three
        // channels.
        assertEquals(0xFF808080, PixelUtils.hsvToRgb(0.7f, 0, 128 / 255f));
        float[] curve = {0, 1, 0};
        // Three points spread over 0..1 put 0.25 halfway between the values 0 and 1, so the result
        // is 0.5. Inputs outside 0..1 are expected to give 0.
        assertEquals(0.5f, PixelUtils.sampleCurve(0.25f, curve), 0.0001f);
        assertEquals(0, PixelUtils.sampleCurve(-1, curve), 0);
        assertEquals(0, PixelUtils.sampleCurve(2, curve), 0);
        // 1.5 is exactly 3:2. 1.78 is near 16/9 = 1.777..., so its name carries a tilde. 1.2 gets
        // no name at all.
        assertEquals("3:2", PixelUtils.aspectName(1.5f));
        assertEquals("~16:9", PixelUtils.aspectName(1.78f));
        assertNull(PixelUtils.aspectName(1.2f));
        Rect fitted = new Rect();
        // The crop is fitted to the bitmap's aspect inside the frame and centred. A square bitmap
        // in a 200x100 frame gets x 50..150, and a 2:1 bitmap in a 100x200 frame gets y 75..125. A
        // frame that doesn't start at 0 keeps its offset.
        PixelUtils.fitCropRect(new Rect(0, 0, 200, 100), Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), fitted);
        assertEquals(new Rect(50, 0, 150, 100), fitted);
        PixelUtils.fitCropRect(new Rect(0, 0, 100, 200), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), fitted);
        assertEquals(new Rect(0, 75, 100, 125), fitted);
        PixelUtils.fitCropRect(new Rect(20, 10, 220, 110), Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), fitted);
        assertEquals(new Rect(70, 10, 170, 110), fitted);
        PixelUtils.fitCropRect(new Rect(20, 10, 120, 210), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), fitted);
        assertEquals(new Rect(20, 85, 120, 135), fitted);
    }
}
