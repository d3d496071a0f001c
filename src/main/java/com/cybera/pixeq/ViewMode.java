/*
 * Ordering: DETAILS is ordinal 0, and COLn sits at ordinal n.
 */
package com.cybera.pixeq;

/**
 * The list layouts. The ordinal is what the settings keep, so the order stays.
 */
public enum ViewMode {
    DETAILS,
    COL1,
    COL2,
    COL3,
    COL4,
    COL5
}
