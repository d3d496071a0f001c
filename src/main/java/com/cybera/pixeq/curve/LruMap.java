/*
 * Caps the loader's LUT cache: after each put, the oldest inserted entry is dropped once size
 * exceeds cacheSize.
 */
package com.cybera.pixeq.curve;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruMap extends LinkedHashMap {

    private LutLoader owner;

    LruMap(LutLoader owner) {
      super();
      this.owner = owner;
    }

    protected final boolean removeEldestEntry(Map.Entry eldest) {
      return size() > owner.cacheSize;
    }
  }
