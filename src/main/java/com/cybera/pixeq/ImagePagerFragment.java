/*
 * Full-screen image pager for one media node, looked up from the "data" argument. onCreateView
 * picks the start page, wires the adapter and listeners, loads saved zoom settings and switches
 * the activity's bars. onDestroyView restores the bars and unregisters the adapter's observer. As
 * a ZoomProvider it holds one ZoomInfo for all pages. setZoomInfo copies new settings in, saves
 * them and reapplies them to every live page, and ImageLoadListener calls applyZoom as each image
 * finishes. PageChangeListener writes the swipe fields, and BackgroundOverlay reads them.
 */
package com.cybera.pixeq;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.MediaNode;
import com.cybera.pixeq.media.MediaRoot;
import com.cybera.pixeq.media.SettingKey;
import com.cybera.pixeq.media.ZoomInfo;
import com.cybera.pixeq.media.ZoomMode;
import com.cybera.pixeq.media.ZoomProvider;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public final class ImagePagerFragment extends Fragment implements ZoomProvider {

    /**
     * Kept for the adapter, which inflates page cells with it.
     */
    LayoutInflater inflater;
    MainActivity activity;

    MediaNode items;
    /**
     * Node of the last paused or selected page. It outlives view recreation, so onCreateView can
     * restore that page.
     */
    MediaNode currentItem;
    ViewPager pager;
    ImagePagerAdapter pagerAdapter;
    /**
     * The one zoom state shared by all pages; these defaults apply until saved settings are copied
     * in.
     */
    private ZoomInfo zoom = new ZoomInfo(ZoomMode.FIT_IN, 256, 256, 100);
    /**
     * These stay -1 until an image loads. They hold the size of the last loaded image; each page
     * keeps its own image's ImageInfo as its tag for FIXED_ZOOM.
     */
    int imageWidth = -1;
    int imageHeight = -1;
    boolean fullScreen = false;
    /**
     * True while the pager scrolls between two files of the same folder; cleared when scrolling
     * goes idle.
     */
    public boolean inSharedSwipe;
    /**
     * Latest pager offset toward the next page, from 0 up to below 1.
     */
    float swipeOffset;
    private Paint paint = new Paint();
    /**
     * Drawn by BackgroundOverlay on the swipe indicator.
     */
    GradientDrawable backgroundDrawable;
    CustomView swipeIndicator;
    private Decorator backgroundOverlay = new BackgroundOverlay(this);
    private ViewPager.PageTransformer pageTransformer = new PageFadeTransformer(this);
    private ViewPager.OnPageChangeListener pageListener = new PageChangeListener(this);
    /**
     * The opposite of fullScreen once that is toggled; new pages copy it.
     */
    boolean infoVisible = true;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activity = (MainActivity) getActivity();
        this.inflater = inflater;

        View fragmentView = inflater.inflate(R.layout.fragment_images, container, false);
        swipeIndicator = (CustomView) fragmentView.findViewById(R.id.swipe_indicator);
        swipeIndicator.decorator = backgroundOverlay;

        // The start page is picked in up to three steps, each later one overriding. First comes
        // the id saved in the state bundle, then the node held in currentItem, which resets the
        // index even when not found. Last is the "currentItem" argument when the index is still
        // negative. E.g. a saved id matching child 3 plus a currentItem no longer among the
        // children gives -1, so the argument is used.
        String currentId = null;
        int currentIndex = -1;
        items = MediaRoot.findById(getArguments().getString("data"));
        if (savedInstanceState != null)
            currentId = savedInstanceState.getString("currentId", null);
        if (currentId != null && items != null) {
            MediaNode[] children = items.getChildren();
            for (int i = 0; i < children.length; i++) {
                if (children[i].id.equals(currentId)) {
                    currentIndex = i;
                    break;
                }
            }
        }
        if (currentItem != null && items != null) {
            currentIndex = -1;
            MediaNode[] children = items.getChildren();
            for (int i = 0; i < children.length; i++) {
                if (children[i] == currentItem) {
                    currentIndex = i;
                    break;
                }
            }
        }
        if (currentIndex < 0)
            currentIndex = getArguments().getInt("currentItem");

        if (items != null) {
            pager = (ViewPager) fragmentView.findViewById(R.id.viewpager);
            pagerAdapter = new ImagePagerAdapter(this, items);

            // replace the pager's adapter, dropping the pages of the previous one
            pager.setAdapter(pagerAdapter);
            // The transformer keeps the forward drawing order.
            pager.setPageTransformer(false, pageTransformer);
            if (currentIndex >= 0) {
                // Jumps now, and again without animation through ScrollTask after a 10 ms post.
                PixeqApplication.postDelayed(new ScrollTask(this, currentIndex), 10);
                pager.setCurrentItem(currentIndex);
            }
            // Registered after the initial setCurrentItem, so that jump is not reported to
            // PageChangeListener.
            pager.addOnPageChangeListener(pageListener);
        }

        ZoomInfo zoomSettings = (ZoomInfo) PixeqApplication.getPreferences().getSetting(SettingKey.ImageZoom);
        // Copied into the existing object, so anything already holding the result of getZoomInfo
        // sees the saved values.
        if (zoomSettings != null)
            zoom.copyFrom(zoomSettings);

        paint.setColor(getResources().getColor(R.color.colorAccent));
        paint.setAntiAlias(true);
        backgroundDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.gradient_background_accent);

        // Entering the pager hides the top bar, goes fullscreen and shows the bottom bar;
        // onDestroyView reverses all three.
        activity.setTopBarVisible(false);
        activity.setFullscreen(true);
        activity.setBottomBarVisible(true);

        return fragmentView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Leaves full-screen mode first, so the bar calls below set the final bar state.
        setFullScreen(false);
        if (pagerAdapter != null)
            pagerAdapter.items.removeListener(pagerAdapter.observer);
        activity.setTopBarVisible(true);
        activity.setFullscreen(false);
        activity.setBottomBarVisible(false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Without a node there is no pager and no page to remember.
        if (pager == null)
            return;
        int position = pager.getCurrentItem();
        MediaNode[] children = items.getChildren();
        // An out-of-range position, e.g. 0 with an empty child list, leaves currentItem null.
        currentItem = position >= 0 && position < children.length ? children[position] : null;
    }

    @Override
    public final int getViewWidth() {
        // -1 until an image has loaded.
        return imageWidth;
    }

    @Override
    public final int getViewHeight() {
        return imageHeight;
    }

    @Override
    public final ZoomInfo getZoomInfo() {
        return zoom;
    }

    @Override
    public final void setZoomInfo(ZoomInfo info) {
        // Compared before the copy overwrites the old mode; the result decides whether applyZoom
        // logs an event.
        boolean modeChanged = info.mode != zoom.mode;
        zoom.copyFrom(info);
        // Saved so the next onCreateView restores it.
        PixeqApplication.getPreferences().putSetting(SettingKey.ImageZoom, info);
        // Only pages the pager currently holds are updated; later pages get the zoom once their
        // image loads.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            applyZoom(pager.getChildAt(i), modeChanged);
        }
    }

    private int percentOf(int value) {
        // Integer math that truncates: zoomLevel 150 on 333 gives 150 * 333 / 100 = 499.
        return zoom.zoomLevel * value / 100;
    }

    static void setInfoVisible(View view, boolean visible) {
        // INVISIBLE rather than GONE keeps the info group's space in the layout.
        view.findViewById(R.id.image_info_group).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    final void setFullScreen(boolean newValue) {
        // Does nothing when the state is unchanged, so repeated calls leave the bars alone.
        if (fullScreen != newValue) {
            fullScreen = newValue;
            // Full screen hides the bottom bar and the info group of every live page.
            activity.setBottomBarVisible(!newValue);
            infoVisible = !newValue;
            for (int i = 0; i < pager.getChildCount(); i++) {
                setInfoVisible(pager.getChildAt(i), infoVisible);
            }
        }
    }

    final void applyZoom(View view, boolean logEvent) {
        SimpleDraweeView zoomableImage = (SimpleDraweeView) view.findViewById(R.id.image_main);
        // FIT_IN and FILL match the parent and fit or crop the image. FIXED_SIZE sets the layout
        // to the zoom width and height and stretches the image. FIXED_ZOOM sizes it as a
        // percentage of the page's own image size.
        switch (zoom.mode) {
            case FIT_IN: {
                ViewGroup.LayoutParams p = zoomableImage.getLayoutParams();
                p.width = p.height = ViewGroup.LayoutParams.MATCH_PARENT;
                zoomableImage.setLayoutParams(p);
                zoomableImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                break;
            }
            case FILL: {
                ViewGroup.LayoutParams p = zoomableImage.getLayoutParams();
                p.width = p.height = ViewGroup.LayoutParams.MATCH_PARENT;
                zoomableImage.setLayoutParams(p);
                zoomableImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                break;
            }
            case FIXED_SIZE: {
                ViewGroup.LayoutParams p = zoomableImage.getLayoutParams();
                p.width = zoom.width;
                p.height = zoom.height;
                zoomableImage.setLayoutParams(p);
                zoomableImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                break;
            }
            case FIXED_ZOOM:
                // Until the page's image size is known, the layout size is left as it was.
                ImageInfo info = (ImageInfo) view.getTag();
                if (info != null && info.getWidth() > 0 && info.getHeight() > 0) {
                    ViewGroup.LayoutParams p = zoomableImage.getLayoutParams();
                    // E.g. zoom 50 on a 4000 by 3000 image gives a 2000 by 1500 layout.
                    p.width = percentOf(info.getWidth());
                    p.height = percentOf(info.getHeight());
                    zoomableImage.setLayoutParams(p);
                }
                zoomableImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                break;
        }
        // Rotation is reset to 0 in every mode.
        zoomableImage.setRotation(0);
        if (logEvent) {
            // The event name comes from the mode, e.g. FIXED_SIZE gives set_zoom_fixed_size.
            String eventName = "set_zoom_" + zoom.mode.name().toLowerCase();
            HashMap<String, String> params = new HashMap<>();
            // All three values are logged whatever the mode.
            params.put("zoom", Integer.toString(zoom.zoomLevel));
            params.put("width", Integer.toString(zoom.width));
            params.put("height", Integer.toString(zoom.height));
            FlurryAgent.logEvent(eventName, params);
        }
    }

}
