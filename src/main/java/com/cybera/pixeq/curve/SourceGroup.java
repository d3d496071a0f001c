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

  public final synchronized void addChild(LutSource arg0) {
    if (arg0.parent == null)
      arg0.parent = this;
    else
      throw new RuntimeException("LUTSource already has parent");
    children.add(arg0);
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
      LutSource cc = (LutSource) i.next();
      if (cc.isIdentity() == false)
        active.add(cc);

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
    LutSource[] scc = getChildren();

    for (int i = 0; i < scc.length; i++) {
      if (scc[i].isDirty())
        return true;
    }

    return false;
  }
}
