/*
 * Orders media files by absolute path with String.compareTo, which is case-sensitive, so "/B"
 * sorts before "/a".
 */
package com.cybera.pixeq.media;

import java.util.Comparator;

// Orders files alphabetically by absolute path

final class PathComparator implements Comparator {

    public final int compare(Object a, Object b) {
        MediaFile file1 = (MediaFile) a;
        MediaFile file2 = (MediaFile) b;

        String path1 = file1.file.getAbsolutePath();
        String path2 = file2.file.getAbsolutePath();
        return path1.compareTo(path2);
    }
}
