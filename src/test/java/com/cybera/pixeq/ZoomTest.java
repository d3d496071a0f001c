/*
 * Tests NumberSpinner on its own, with a text field and plus and minus buttons built here and a
 * maximum of 500. It then tests each zoom mode of the image pager on two real images. The
 * spinner's listener appends every reported value to reported, which the first test inspects. The
 * last test reads each page image's layout size and scale type after setZoomInfo.
 */
package com.cybera.pixeq;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.MediaNode;
import com.cybera.pixeq.media.ZoomInfo;
import com.cybera.pixeq.media.ZoomMode;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZoomTest {
    private final List<Integer> reported = new ArrayList<>();
    private final EditText input = new EditText(RuntimeEnvironment.getApplication());
    private final Button minus = new Button(RuntimeEnvironment.getApplication());
    private final Button plus = new Button(RuntimeEnvironment.getApplication());
    /**
     * 500 is the upper bound; values typed above it are clamped to it.
     */
    private final NumberSpinner spinner = new NumberSpinner(500, minus, plus, input);

    {
        // The instance initializer runs for each test after the fields, so every test starts with
        // an empty list wired to the spinner.
        spinner.listener = reported::add;
    }

    private String typed(String text) {
        input.setText(text);
        // The looper is idled before the text is read back, giving the spinner time to correct it.
        Screens.idle(10);
        return input.getText().toString();
    }

    @Test
    public void typedValuesAreClampedAndTextThatIsNoNumberGoesBackTo100() {
        // 900 clamps to 500 and 0 clamps to 1. Text that is not a number resets to 100, which is
        // also the last value reported.
        assertEquals("500", typed("900"));
        assertEquals("500", typed("700"));
        assertEquals("1", typed("0"));
        assertEquals("100", typed("abc"));
        assertEquals(100, spinner.value);
        assertEquals(Integer.valueOf(100), reported.get(reported.size() - 1));
        // The first report is the clamp of 900 to 500.
        assertEquals(500, (int) reported.get(0));
    }

    private static void touch(View view, int action) {
        // Coordinates are 0,0; only the action matters to the buttons.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void holdingPlusStepsFasterUntilReleasedAndMinusStepsBack() {
        // Holding plus takes one step at once, 100 to 101. Steps then come faster: +2 over the
        // next 300 ms, then +3 and +5 over the next two 100 ms spans.
        touch(plus, MotionEvent.ACTION_DOWN);
        Screens.idle(10);
        assertEquals(101, spinner.value);
        Screens.idle(300);
        assertEquals(103, spinner.value);
        Screens.idle(100);
        assertEquals(106, spinner.value);
        Screens.idle(100);
        assertEquals(111, spinner.value);
        // After release, the value must stay put however long the looper runs.
        touch(plus, MotionEvent.ACTION_UP);
        Screens.idle(1000);
        assertEquals(111, spinner.value);
        // A tap on minus takes exactly one step down, and the text follows the value.
        touch(minus, MotionEvent.ACTION_DOWN);
        touch(minus, MotionEvent.ACTION_UP);
        Screens.idle(1000);
        assertEquals(110, spinner.value);
        assertEquals("110", input.getText().toString());
    }

    @Test
    public void eachZoomModeSizesThePageAndFixedZoomWaitsForTheImageSize() throws Exception {
        File folder = Screens.newStorageFolder();
        try {
            Screens.writeImage(new File(folder, "z.png"), 50, 40, 0xFF808080);
            Screens.writeImage(new File(folder, "tall.png"), 40, 60, 0xFF808080);
            MainActivity activity = Screens.start();
            MediaNode z = PixeqApplication.getMediaRoot().findById(Uri.fromFile(new File(folder, "z.png")).toString());
            ImagePagerFragment fragment = PagerTest.openPager(activity, Arrays.asList(PixeqApplication.getMediaRoot().getChildren()).indexOf(z));
            View page = PagerTest.page(fragment, z);
            View tall = PagerTest.page(fragment, PixeqApplication.getMediaRoot().findById(Uri.fromFile(new File(folder, "tall.png")).toString()));
            SimpleDraweeView image = (SimpleDraweeView) page.findViewById(R.id.image_main);
            SimpleDraweeView tallImage = (SimpleDraweeView) tall.findViewById(R.id.image_main);
            // Sizes depend on the loaded images, so both drawees must show an image first.
            Screens.waitFor(() -> image.getHierarchy().hasImage() && tallImage.getHierarchy().hasImage());
            // The page tag carries what was loaded, and clearing it shows how FIXED_ZOOM behaves
            // before the image size is known.
            Object loaded = page.getTag();
            String[] expected = {
                    "FIT_IN -1x-1 fit_center", "FILL -1x-1 center_crop", "FIXED_SIZE 120x90 fit_xy",
                    "FIXED_ZOOM 120x90 fit_xy"};
            ZoomMode[] modes = {ZoomMode.FIT_IN, ZoomMode.FILL, ZoomMode.FIXED_SIZE, ZoomMode.FIXED_ZOOM};
            page.setTag(null);
            for (int i = 0; i < modes.length; i++) {
                // With no size known, FIXED_ZOOM falls back to the 120 by 90 of FIXED_SIZE. FIT_IN
                // and FILL use -1 by -1, which is MATCH_PARENT.
                fragment.setZoomInfo(new ZoomInfo(modes[i], 120, 90, 150));
                assertEquals(expected[i], describe(modes[i], image));
            }
            page.setTag(loaded);
            // With the tag back, zoom 150 scales the image size: 50 by 40 gives 75 by 60, and the
            // 40 by 60 image gives 60 by 90.
            fragment.setZoomInfo(new ZoomInfo(ZoomMode.FIXED_ZOOM, 120, 90, 150));
            assertEquals("FIXED_ZOOM 75x60 fit_xy", describe(ZoomMode.FIXED_ZOOM, image));
            assertEquals("FIXED_ZOOM 60x90 fit_xy", describe(ZoomMode.FIXED_ZOOM, tallImage));
        } finally {
            Screens.delete(folder);
        }
    }

    /**
     * Joins the mode, the layout width by height and the scale type into one comparable string.
     */
    private static String describe(ZoomMode mode, SimpleDraweeView image) {
        ViewGroup.LayoutParams size = image.getLayoutParams();
        ScalingUtils.ScaleType type = image.getHierarchy().getActualImageScaleType();
        return mode + " " + size.width + "x" + size.height + " " + type;
    }
}
