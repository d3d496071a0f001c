package com.cybera.pixeq.curve;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A node in the LUT tree. Each child may belong to only one group.
 */
public abstract class SourceGroup extends LutSource {

  private ArrayList children;
  private LutSource[] childCache;

  public SourceGroup() {
    super();
    children = new ArrayList();
  }

  public final synchronized void addChild(LutSource child) {
    if (child.parent == null)
      child.parent = this;
    else
      throw new RuntimeException("LUTSource already has parent");
    children.add(child);
    // Dropping the cached array makes getChildren rebuild it. Setting dirty forces the next getLut
    // to recompute.
    childCache = null;
    dirty = true;
  }

  /**
   * Returns the shared cached array, so callers must not modify it.
   */
  public final synchronized LutSource[] getChildren() {
    if (childCache == null)
      childCache = (LutSource[]) children.toArray(new LutSource[children.size()]);
    return childCache;
  }

  /**
   * only child elements which aren't identity luts
   */
  public final synchronized LutSource[] getActiveChildren() {

    // Builds a new array on every call, keeping insertion order and skipping identity children.
    ArrayList active = new ArrayList();
    for (Iterator i = children.iterator(); i.hasNext();) {
      LutSource child = (LutSource) i.next();
      if (!child.isIdentity())
        active.add(child);

    }

    return (LutSource[]) active.toArray(new LutSource[active.size()]);

  }

  /**
   * Dirtiness propagates upward: a dirty child at any depth makes every enclosing group dirty.
   */
  public final boolean isDirty() {
    // dirty if this group or one of the source LUTs is dirty
    if (dirty)
      return true;

    // loop through the source luts -> check if one has changed
    LutSource[] sources = getChildren();

    for (int i = 0; i < sources.length; i++) {
      if (sources[i].isDirty())
        return true;
    }

    return false;
  }
}
