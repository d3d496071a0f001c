package com.cybera.pixeq.media;

import java.util.Comparator;

// Orders files by modification date, newest first

final class ModifiedDateComparator implements Comparator {

    public final int compare(Object a, Object b) {
        MediaFile file1 = (MediaFile) a;
        MediaFile file2 = (MediaFile) b;

        // Most recent modification date first
        long lastModified1 = file1.file.lastModified();
        long lastModified2 = file2.file.lastModified();
        // Returns 1 when a is older, which puts newer files first. Equal times keep their order
        // because Collections.sort is stable.
        return (lastModified1 == lastModified2) ? 0 : (lastModified1 < lastModified2) ? 1 : -1;
    }
}
