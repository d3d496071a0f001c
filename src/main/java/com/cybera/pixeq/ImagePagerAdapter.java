/*
 * Builds the image pager's pages from a media node. Each page is an inflated cell whose drawee
 * view loads the matching file through Fresco, with its name and info views bound and the
 * fragment's info visibility applied. The child array is a snapshot taken here, and an
 * ItemObserver registered on the node replaces it and refreshes the pager. The fragment
 * unregisters that observer when its view is destroyed. Each page view is itself the key object
 * the pager tracks.
 */
package com.cybera.pixeq;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.MediaFile;
import com.cybera.pixeq.media.MediaNode;
import com.cybera.pixeq.media.NodeListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

final class ImagePagerAdapter extends PagerAdapter {

    final ImagePagerFragment fragment;
    MediaNode items;
    /**
     * Children of items; the observer replaces this array on each node change. A null array is
     * counted as one page.
     */
    MediaNode[] itemArray;
    /**
     * Kept so the fragment can unregister it in onDestroyView.
     */
    NodeListener observer;

    public ImagePagerAdapter(ImagePagerFragment fragment, MediaNode items) {
        this.fragment = fragment;
        this.items = items;
        this.itemArray = items.getChildren();
        this.observer = new ItemObserver(this, items);
        items.addListener(observer);
    }

    @Override
    public final int getCount() {
        int count = itemArray != null ? itemArray.length : 1;
        // Never returns zero: a null or empty child array still yields one page, e.g. 0 children
        // give a count of 1.
        return count > 0 ? count : 1;
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = fragment.inflater.inflate(R.layout.cell_image, container, false);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image_main);
        // A node that is itself a file is shown at every position. Otherwise the child at that
        // position is used only if it exists and is a file, and else the page stays blank.
        MediaFile file = items instanceof MediaFile ?
                (MediaFile) items :
                itemArray.length > position ? itemArray[position] instanceof MediaFile ? (MediaFile) itemArray[position] : null : null;
        if (file != null) {
            ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(file.uri);
            int w = container.getWidth();
            int h = container.getHeight();
            // Before layout the container may report a zero size; a 256 by 256 request is used
            // then.
            if (w <= 0 || h <= 0)
                w = h = 256;
            request.setProgressiveRenderingEnabled(true);
            request.setResizeOptions(new ResizeOptions(w, h));
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setControllerListener(new ImageLoadListener(this, view));
            builder.setOldController(image.getController());
            DisplayMetrics metrics = fragment.activity.getResources().getDisplayMetrics();
            // This replaces the container-based resize set above, so the decode size is the
            // display size.
            request.setResizeOptions(new ResizeOptions(metrics.widthPixels, metrics.heightPixels));
            builder.setImageRequest(request.build());
            image.setController(builder.build());
            image.setOnClickListener(new ImageClickListener(this));
            ((TextView) view.findViewById(R.id.name)).setText(file.id);
            // Fills the item views with the image-database entry looked up by the file's URI.
            GalleryFragment.bindItemViews(file, view, PixeqApplication.getImageDatabase().getEntry(file.uri));
            ImagePagerFragment.setInfoVisible(view, fragment.infoVisible);
        }
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
