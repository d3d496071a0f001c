/*
 * Binds the children of one media node to grid or list cells. Each cell loads a resized preview
 * through Fresco, sized from the last dimensions any image view reported through setCellSize, and
 * GalleryFragment.bindItemViews fills in its path, name and size. The children array is read once
 * here and replaced by MediaChangeListener whenever the node reports a change.
 * GalleryFragment.onDestroyView removes the listener registered here.
 */
package com.cybera.pixeq;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybera.pixeq.cache.CacheEntry;
import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.FolderNode;
import com.cybera.pixeq.media.MediaFile;
import com.cybera.pixeq.media.MediaNode;
import com.cybera.pixeq.media.NodeListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

final class GalleryAdapter extends RecyclerView.Adapter implements CellSizeListener {
    /**
     * Last width and height reported by a cell's image view; -1 means not yet known, and binds
     * then request 256 pixels on that side.
     */
    int cellWidth = -1;
    int cellHeight = -1;
    final GalleryFragment fragment;
    /**
     * Snapshot of the node's children; getItemCount and binding index into it, so it must be
     * replaced before the adapter is notified.
     */
    MediaNode[] images;
    MediaNode list;
    NodeListener listener;

    public GalleryAdapter(GalleryFragment galleryFragment, MediaNode mediaNode) {
        this.fragment = galleryFragment;
        this.list = mediaNode;
        this.images = this.list.getChildren();
        // Kept in a field so the fragment can unregister this exact instance when its view is
        // destroyed.
        this.listener = new MediaChangeListener(this, this.list);
        this.list.addListener(this.listener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GalleryViewHolder(this.fragment.inflater.inflate(GalleryFragment.getCellLayout(), viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MediaFile mediaFile;
        View view = holder.itemView;
        MyDraweeView image = (MyDraweeView) view.findViewById(R.id.image_main);
        // Each image view reports back to this adapter through setCellSize.
        image.sizeListener = this;
        boolean isFile = true;
        MediaNode mediaNode = this.images[i];
        if (mediaNode instanceof MediaFile) {
            mediaFile = (MediaFile) mediaNode;
        } else {
            // A node that is not a file previews its first child if that child is a file;
            // otherwise the cell's image is cleared and the node's own path and size are shown.
            isFile = false;
            mediaFile = null;
            if (mediaNode.getChildren().length > 0) {
                MediaNode first = mediaNode.getChildren()[0];
                if (first instanceof MediaFile) {
                    mediaFile = (MediaFile) first;
                }
            }
        }
        if (mediaFile != null) {
            CacheEntry entry = PixeqApplication.getImageDatabase().getEntry(mediaFile.uri);
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(mediaFile.uri);
            requestBuilder.setProgressiveRenderingEnabled(true);
            requestBuilder.setLocalThumbnailPreviewsEnabled(true);
            requestBuilder.setRequestPriority(Priority.HIGH);
            // With no reported size the request is 256 by 256; once a cell reports 180 by 240,
            // later binds request 180 by 240.
            requestBuilder.setResizeOptions(new ResizeOptions(cellWidth > 0 ? cellWidth : 256, cellHeight > 0 ? cellHeight : 256));
            ImageRequest request = requestBuilder.build();
            // Passing the old controller lets Fresco reuse it when a recycled view is bound again.
            image.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(image.getController()).build());
            GenericDraweeHierarchy hierarchy = image.getHierarchy();
            hierarchy.setPlaceholderImage(new ColorDrawable(-14540254));
            GalleryFragment.bindItemViews(mediaNode, view, entry);
        } else {
            // Clearing the controller keeps a recycled cell from showing the previous item's
            // image.
            image.setController(null);
            GalleryFragment.bindItemViews(mediaNode, view, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.main_text);
        if (textView != null) {
            textView.setVisibility(isFile ? View.GONE : View.VISIBLE);
            if (!isFile) {
                if (mediaNode instanceof FolderNode) {
                    String name = ((FolderNode) mediaNode).folderName;
                    // Keeps only the last path segment, so the folder 'a/b/Camera' with 12
                    // children reads 'Camera (12)'.
                    name = name.substring(name.lastIndexOf('/') + 1);
                    textView.setText(name + " (" + mediaNode.getChildren().length + ")");
                } else {
                    textView.setText(mediaNode.getChildren().length + " images");
                }
            }
        }
        // A new listener on each bind captures this position and node, so a recycled view opens
        // the item it currently shows.
        view.setOnClickListener(new GalleryItemClickListener(this, i, mediaNode));
    }

    @Override
    public final int getItemCount() {
        return this.images.length;
    }

    @Override
    public final void setCellSize(int width, int height) {
        this.cellWidth = width;
        this.cellHeight = height;
    }
}
