package com.cybera.pixeq.media;

import com.cybera.pixeq.PixeqApplication;

import java.util.ArrayList;

// Base for all nodes in the media model (MediaRoot, FolderCollection, FolderNode, MediaFile).
// Identified by a string id, maintains a listeners list, and notifies changes later via a
// shared task

public abstract class MediaNode {

    // The global pending-flush queue; drained by NodeFlushTask
    private static final ArrayList pendingNodes = new ArrayList();

    /**
     * A single shared task, posted only when the queue goes from empty to non-empty.
     */
    private static Runnable flushTask = new NodeFlushTask();

    // Key of this node in the registry
    public final String id;

    // Observers notified when this node changes
    private ArrayList listeners = new ArrayList();

    public MediaNode(String id) {
        this.id = id;
        // Every node is registered under its id on construction, whether or not it is ever placed
        // in a tree.
        MediaRoot.register(this);
    }

    // -- Lifecycle / change dispatch ---------------------------------------

    public final synchronized boolean addListener(NodeListener listener) {
        // Returns true if the listener was already present, false if it was just added.
        boolean result;
        if (listeners.contains(listener)) {
            result = true;
        } else {
            listeners.add(listener);
            result = false;
        }
        return result;
    }

    public final synchronized boolean removeListener(NodeListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Drains newest first. Listeners fire outside the queue lock so they can schedule further
     * flushes, and nodes queued during the drain, parents included, are handled in the same call.
     * Returns how many nodes fired.
     */
    public static int flushPending() {
        int count = 0;
        while (true) {
            MediaNode node;
            synchronized (pendingNodes) {
                int size = pendingNodes.size();
                if (size == 0)
                    break;
                node = (MediaNode) pendingNodes.remove(size - 1);
            }

            if (node != null) {
                node.fireChanged();
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Listeners run while this node's lock is held. The parent is then queued and fires later in
     * the same drain.
     */
    private synchronized void fireChanged() {
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            NodeListener listener = (NodeListener) listeners.get(i);
            listener.onChanged();
        }

        // Notify the parent chain; MediaRoot returns null
        MediaNode parent = getParent();
        if (parent != null)
            parent.scheduleFlush();
    }

    public final void scheduleFlush() {
        boolean shouldPost = false;
        synchronized (pendingNodes) {
            // Posts only on the first entry, because a post already pending will drain anything
            // added meanwhile.
            if (pendingNodes.size() == 0)
                shouldPost = true;
            // A node already queued is not added twice, so several changes before a flush fire its
            // listeners once.
            if (!pendingNodes.contains(this))
                pendingNodes.add(this);
        }
        // The short delay lets changes made together be fired in one pass.
        if (shouldPost)
            PixeqApplication.postDelayed(flushTask, 10);
    }

    // Parent node that is told of changes, or null
    public abstract MediaNode getParent();

    // Child nodes
    public abstract MediaNode[] getChildren();

    /**
     * A negative value means the size is unknown.
     */
    public abstract long getSize();
}
