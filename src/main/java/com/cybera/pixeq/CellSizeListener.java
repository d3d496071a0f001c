/*
 * A single callback through which a view reports its newly measured width and height.
 */
package com.cybera.pixeq;

/**
 * Receives the size of an image cell; GalleryAdapter stores it for its next image requests.
 */
public interface CellSizeListener {
    void setCellSize(int width, int height);
}
