/*
 * Builds a value key from a directory's modification time, entry count and name, so a scan can
 * recognise a folder it has already visited; equals and hashCode use exactly these three fields.
 */
package com.cybera.pixeq.media;

import java.io.File;

// Identifies a directory by its name, modification time and child count

final class FolderSignature {

    private long lastModified;
    private int childCount;
    private String name;

    public FolderSignature(File dir) {
        lastModified = dir.lastModified();
        File[] children = dir.listFiles();
        // listFiles returns null when the path is not a readable directory, and that case counts
        // as zero entries.
        childCount = (children != null) ? children.length : 0;
        name = dir.getName();
    }

    public final boolean equals(Object other) {
        boolean result = true;
        if (this != other) {
            if ((other == null) || (getClass() != other.getClass())) {
                result = false;
            } else {
                FolderSignature sig = (FolderSignature) other;
                if (lastModified != sig.lastModified) {
                    result = false;
                } else if (childCount != sig.childCount) {
                    result = false;
                } else if (name != null ? !name.equals(sig.name) : sig.name != null) {
                    result = false;
                }
            }
        }
        return result;
    }

    public final int hashCode() {
        // Folds the 64-bit time into an int by XOR of its high and low 32 bits.
        int result = (int) (lastModified ^ (lastModified >>> 32));
        result = result * 31 + childCount;
        result = result * 31 + (name != null ? name.hashCode() : 0);
        return result;
    }
}
