/*
 * Shows one media node as a scrolling grid or list and lets the user change the column count.
 * onCreateView finds the node from the 'data' argument, falling back to the similar groups, and
 * sets the toolbar title. It then picks a view mode: a default by node type, replaced by any mode
 * saved for that type. setZoomState saves a new mode and rebuilds the layout. The adapter reads
 * the same static mode to choose its cell layout, so the mode must be set before cells are
 * created.
 */
package com.cybera.pixeq;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybera.pixeq.cache.CacheEntry;
import com.cybera.pixeq.free.R;
import com.cybera.pixeq.media.FolderCollection;
import com.cybera.pixeq.media.FolderNode;
import com.cybera.pixeq.media.MediaFile;
import com.cybera.pixeq.media.MediaNode;
import com.cybera.pixeq.media.MediaRoot;
import com.cybera.pixeq.media.SettingKey;
import com.cybera.pixeq.media.ZoomHost;

import java.io.File;

public final class GalleryFragment extends Fragment implements ZoomHost {
    /**
     * Static, so every instance shares it and getCellLayout can read it; the last fragment to
     * create its view or change zoom decides the mode.
     */
    private static ViewMode viewMode;
    LayoutInflater inflater;
    private GalleryAdapter adapter;
    MainActivity activity;
    MediaNode media;
    private RecyclerView recyclerView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.inflater = layoutInflater;
        this.activity = (MainActivity) getActivity();
        View view = layoutInflater.inflate(R.layout.fragment_group_scroll, viewGroup, false);
        BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.placeholder_sq);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        this.media = MediaRoot.findById(getArguments().getString("data"));
        if (this.media == null) {
            this.media = PixeqApplication.getMediaRoot().similarFolders;
        }
        this.adapter = new GalleryAdapter(this, this.media);
        this.recyclerView.setAdapter(this.adapter);
        String title;
        if (this.media instanceof FolderNode) {
            String folderName = ((FolderNode) this.media).folderName;
            title = folderName.substring(folderName.lastIndexOf('/') + 1);
        } else {
            title = "Pixeq";
        }
        this.activity.toolbar.setTitle(title);
        // By default the media root opens in five columns, a folder collection in two, and any
        // other node in three.
        viewMode = this.media instanceof MediaRoot ? ViewMode.COL5 : this.media instanceof FolderCollection ? ViewMode.COL2 : ViewMode.COL3;
        Long savedMode = PixeqApplication.getPreferences().getLong(getListViewModeType());
        if (savedMode != null) {
            // The stored value is a mode's ordinal as written by setZoomState, so it indexes
            // straight into ViewMode.values().
            viewMode = ViewMode.values()[savedMode.intValue()];
        }
        updateLayoutManager();
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Unregisters the adapter's listener, so node changes no longer reach an adapter whose
        // view is gone.
        this.adapter.list.removeListener(this.adapter.listener);
    }

    /**
     * Each node type has its own setting key, so the root, folder collections and other nodes each
     * remember their own mode.
     */
    private SettingKey getListViewModeType() {
        return this.media instanceof MediaRoot ? SettingKey.ListViewModeGallery : this.media instanceof FolderCollection ? SettingKey.ListViewModeFolders : SettingKey.ListViewModeFiles;
    }

    @Override
    public final ViewMode getZoomState() {
        return viewMode;
    }

    @Override
    public final void setZoomState(ViewMode mode) {
        // Choosing the current mode again does nothing; neither the preference nor the layout is
        // touched.
        if (viewMode != mode) {
            viewMode = mode;
            PixeqApplication.getPreferences().putSetting(getListViewModeType(), Long.valueOf(mode.ordinal()));
            updateLayoutManager();
        }
    }

    private void updateLayoutManager() {
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        // Remembers the first visible position so the list stays in about the same place after the
        // switch; -1 means there was no layout yet.
        int firstVisible = -1;
        if (layoutManager != null) {
            if (layoutManager instanceof GridLayoutManager) {
                firstVisible = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else {
                firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
        }
        switch (viewMode) {
            case DETAILS:
                this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                break;
            case COL1:
                this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
                break;
            case COL2:
                this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
                break;
            case COL3:
                this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
                break;
            case COL4:
                this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
                break;
            case COL5:
                this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
                break;
        }
        // Clears the stored values so binds use the 256 default until setCellSize reports new
        // ones.
        this.adapter.cellWidth = -1;
        this.adapter.cellHeight = -1;
        // Detaching and reattaching the adapter drops the views inflated with the old cell layout,
        // so new cells call getCellLayout for the new mode.
        this.recyclerView.setAdapter(null);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.getAdapter().notifyDataSetChanged();
        if (firstVisible >= 0) {
            this.recyclerView.getLayoutManager().scrollToPosition(firstVisible);
        }
    }

    /**
     * Fills a cell's path, name, hash and size views, skipping any view the layout lacks. The file
     * comes from the node itself if it is a file, otherwise from the cache entry, and with neither
     * the node id is shown as the path.
     */
    public static void bindItemViews(MediaNode mediaNode, View view, CacheEntry cacheEntry) {
        String parent;
        File file;
        TextView pathView = (TextView) view.findViewById(R.id.path);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        if (mediaNode instanceof MediaFile) {
            file = ((MediaFile) mediaNode).file;
        } else if (cacheEntry != null) {
            file = cacheEntry.file;
        } else {
            file = null;
        }
        if (pathView != null && nameView != null) {
            if (file != null) {
                parent = file.getParent();
            } else {
                parent = mediaNode.id;
            }
            // Drops the 16-character prefix, so '/storage/sdcard0/DCIM' shows as '/DCIM'.
            pathView.setText(parent.startsWith("/storage/sdcard0") ? parent.substring(16) : parent);
            if (file != null) {
                nameView.setText(file.getName());
            }
            nameView.setVisibility(file != null ? View.VISIBLE : View.GONE);
        }
        TextView hashView = (TextView) view.findViewById(R.id.hash);
        if (hashView != null) {
            hashView.setVisibility(View.GONE);
        }
        TextView sizeView = (TextView) view.findViewById(R.id.size);
        if (sizeView != null) {
            long size = mediaNode.getSize();
            // Uses integer division: 3,500,000 bytes shows '3MB', 5,000 shows '4KB', 900 shows
            // '900B', and 0 shows nothing.
            sizeView.setText(size > 1048576 ? (size / 1048576) + "MB" : size > 1024 ? (size / 1024) + "KB" : size > 0 ? size + "B" : "");
        }
    }

    /**
     * Only DETAILS uses the row layout; every column mode shares the grid cell layout.
     */
    static int getCellLayout() {
        switch (viewMode) {
            case DETAILS:
                return R.layout.cell_details;
        }
        return R.layout.cell_group_in_scroller;
    }
}
