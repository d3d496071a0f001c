/*
 * Bare RecyclerView holder that only wraps the cell view and adds no fields.
 */
package com.cybera.pixeq;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class GalleryViewHolder extends RecyclerView.ViewHolder {
    GalleryViewHolder(View view) {
        super(view);
    }
}
