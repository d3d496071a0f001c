package com.cybera.pixeq;

/**
 * Two-value callback; GalleryAdapter stores the values for its next image requests.
 */
public interface SpanChangeListener {
    void setVisibleRange(int first, int last);
}
