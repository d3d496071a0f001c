package com.cybera.pixeq.media;

import android.net.Uri;

import com.cybera.pixeq.PixeqApplication;
import com.cybera.pixeq.cache.CacheEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

// Root of the media model: holds every MediaFile keyed by URI, scans the file system for
// images and keeps the registry of all nodes

public final class MediaRoot extends MediaNode {

    // Registry of every MediaNode, keyed by id

    private static HashMap registry = new HashMap();

    // File extensions that are treated as images during a scan

    private static String[] imageExtensions = {
            "png", "gif", "jpeg", "jpg", "webp"
    };

    // All files, keyed by URI

    private HashMap filesByUri = new HashMap();

    // Sorted files and their cached array

    private ArrayList fileList = new ArrayList();

    /**
     * Cached array of fileList; null means it is stale and getChildren rebuilds it.
     */
    private MediaFile[] sortedFiles;

    private int sortType = SortMode.SORT_BY_DATE;

    // Folders holding the scanned files

    public final FolderCollection folders;

    // Groups built from the similarity cache

    public FolderCollection similarFolders;

    /**
     * Registers itself under the id "files" through the MediaNode constructor.
     */
    public MediaRoot() {
        super("files");
        new MediaRootSortTask(this);
        folders = new FolderCollection("folders");
        similarFolders = new FolderCollection("similar");
    }

    // ------------------------------------------------------------------
    // Registry
    // ------------------------------------------------------------------

    static synchronized void register(MediaNode node) {
        // A node whose id is already present replaces the earlier entry.
        registry.put(node.id, node);
    }

    // Resolves an id back into the live MediaNode

    public static synchronized MediaNode findById(String id) {
        return (MediaNode) registry.get(id);
    }

    // Sum of the sizes of all folders

    public long getSize() {
        long total = 0L;
        // Folder sizes are added as returned, including -1 from a folder whose size is unknown.
        for (MediaNode folder : folders.getChildren())
            total += folder.getSize();
        return total;
    }

    // ------------------------------------------------------------------
    // File lifecycle
    // ------------------------------------------------------------------

    private synchronized MediaFile getOrCreateFile(Uri uri, File file) {
        // Returns null when the file is null or no longer exists. Otherwise it returns one
        // MediaFile per URI, created on first request.
        MediaFile entry = null;
        if (file != null && file.exists()) {
            entry = (MediaFile) filesByUri.get(uri);
            if (entry == null) {
                entry = new MediaFile(this, uri, file);
                filesByUri.put(uri, entry);
                scheduleFlush();
            }
        }
        return entry;
    }

    // ------------------------------------------------------------------
    // MediaNode interface
    // ------------------------------------------------------------------

    public MediaNode getParent() {
        return null;
    }

    public synchronized MediaNode[] getChildren() {
        // Holds only what sortFiles last copied from filesByUri, so files added since then appear
        // after the next sortFiles.
        if (sortedFiles == null)
            sortedFiles = (MediaFile[]) fileList.toArray(new MediaFile[fileList.size()]);
        return sortedFiles;
    }

    // ------------------------------------------------------------------
    // Folder scanning
    // ------------------------------------------------------------------

    private synchronized MediaFile addToFolder(MediaFile entry, File file) {
        // Drops the cached root array; fileList itself is unchanged until sortFiles runs.
        sortedFiles = null;
        File parentFile = file.getParentFile();
        // The parent directory's absolute path is both the folder's lookup name and its registry
        // id.
        FolderNode folder = folders.getOrCreateFolder(parentFile.getAbsolutePath());
        folder.addChild(entry);
        return null;
    }

    // Recursively scans a directory for image files, skipping folders already in scannedFolders

    public final void scanDirectory(File directory, HashSet scannedFolders, ScanCancelFlag cancelFlag) {
        // Cancellation is checked once per directory, so the entries of the directory being listed
        // are finished before the scan stops.
        if (!cancelFlag.cancelled) {
            File[] fileList = directory.listFiles();
            // listFiles gives null for unreadable directories or I/O errors, and such a directory
            // is skipped.
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    File current = fileList[i];
                    if (current.isDirectory()) {
                        boolean recurse = true;
                        // Any setting other than Boolean.TRUE applies the filters below.
                        Object setting = PixeqApplication.getPreferences().getSetting(SettingKey.SearchSystemFolders);
                        if (!(setting instanceof Boolean) || !((Boolean) setting).booleanValue()) {
                            // Skip Android/data, hidden and .nomedia folders unless system folders are searched
                            String path = current.getAbsolutePath();
                            // These match substrings of the absolute path, so a hidden ancestor
                            // excludes the whole subtree.
                            recurse = path.indexOf("Android/data") < 0
                                    && path.indexOf("/.") < 0
                                    && !new File(current, ".nomedia").exists();
                        }
                        if (recurse) {
                            String canonical = null;
                            // A directory whose canonical path can't be resolved is not scanned.
                            try {
                                canonical = current.getCanonicalPath();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Folders are recognised by name, modification time and child count, not by path
                            FolderSignature signature = new FolderSignature(current);
                            // Directories with the same name, modification time and entry count
                            // are treated as one, so only the first is scanned. This also keeps a
                            // link back to a scanned directory from being scanned twice.
                            if (canonical != null && !scannedFolders.contains(signature)) {
                                scannedFolders.add(signature);
                                scanDirectory(current, scannedFolders, cancelFlag);
                            }
                            // A directory taken for recursion never reaches the image check below.
                            continue;
                        }
                    }
                    // Only readable files with an image extension become MediaFiles.
                    if (isImageFile(current) && current.canRead()) {
                        MediaFile entry = getOrCreateFile(Uri.fromFile(current), current);
                        if (entry != null)
                            addToFolder(entry, current);
                    }
                }
            }
        }
    }

    private static boolean isImageFile(File file) {
        boolean match = false;
        String name = file.getName();
        // Names starting with '.' are never treated as images.
        if (name.charAt(0) != '.') {
            // A name with no dot, such as "photo", is rejected.
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                // Only the text after the last dot counts, so "a.tar.JPG" gives "jpg".
                String ext = name.substring(dot + 1).toLowerCase();
                for (int i = 0; i < imageExtensions.length; i++) {
                    if (imageExtensions[i].equals(ext)) {
                        match = true;
                        break;
                    }
                }
            }
        }
        return match;
    }

    // ------------------------------------------------------------------
    // Sort comparators
    // ------------------------------------------------------------------

    static Comparator comparatorFor(int sortType) {
        // Any type other than date or path, including SORT_BY_NAME and unknown values, sorts by
        // name.
        Comparator comparator;
        if (sortType == SortMode.SORT_BY_DATE)
            comparator = new ModifiedDateComparator();
        else if (sortType == SortMode.SORT_BY_PATH)
            comparator = new PathComparator();
        else
            comparator = new NameComparator();
        return comparator;
    }

    // ------------------------------------------------------------------
    // Sorting
    // ------------------------------------------------------------------

    public final synchronized void sortFiles() {
        // Copies every known file, including those added while building similar groups, then drops
        // the cached array so getChildren rebuilds it in the new order.
        sortedFiles = null;
        Collection allFiles = filesByUri.values();
        fileList.clear();
        for (MediaFile file : (Collection<MediaFile>) allFiles)
            fileList.add(file);
        Comparator comparator = comparatorFor(sortType);
        Collections.sort(fileList, comparator);
        scheduleFlush();
    }

    // ------------------------------------------------------------------
    // Similarity group building (read from the similarity cache)
    // ------------------------------------------------------------------

    // Rebuilds the similarFolders collection from the groups of the similarity cache. Groups with
    // a single member are skipped.

    public final synchronized void rebuildSimilarGroups() {
        // Old groups are dropped first; clear schedules no flush of its own.
        similarFolders.clear();
        for (ArrayList group : PixeqApplication.getImageDatabase().getHashGroups()) {
            if (group.size() > 1) {
                // The group's folder is named after the first hash of its first entry
                String groupId = ((CacheEntry) group.get(0)).hashes[0].toString();
                FolderNode folder = similarFolders.getOrCreateFolder(groupId);
                for (CacheEntry entry : (ArrayList<CacheEntry>) group) {
                    // Entries whose file is gone from disk are left out, so a folder can end up
                    // with fewer than two children.
                    MediaFile file = getOrCreateFile(entry.uri, entry.file);
                    if (file != null) {
                        // A file that appears in several groups keeps only the last folder
                        // assigned.
                        file.folder = folder;
                        folder.addChild(file);
                    }
                }
            }
        }
        // Children take their place in a folder when it sorts.
        similarFolders.sortFolders();
    }
}
