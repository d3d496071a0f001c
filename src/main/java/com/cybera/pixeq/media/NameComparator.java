package com.cybera.pixeq.media;

import java.util.Comparator;

// Orders files alphabetically by filename

final class NameComparator implements Comparator {

    public final int compare(Object a, Object b) {
        MediaFile file1 = (MediaFile) a;
        MediaFile file2 = (MediaFile) b;

        // Case-sensitive string comparison on the file names
        String name1 = file1.file.getName();
        String name2 = file2.file.getName();
        // Compares by character code, so uppercase sorts first: "Zoo.png" comes before
        // "apple.png".
        return name1.compareTo(name2);
    }
}
