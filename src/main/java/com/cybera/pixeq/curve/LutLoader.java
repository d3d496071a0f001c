/*
 * Loads LUTs and one JSON metadata object from the host activity's raw resources by name. loadLut
 * keeps each decoded LUT in a size-limited cache keyed by its id, and getMeta keeps the first
 * successful result. Both return null when anything fails.
 */
package com.cybera.pixeq.curve;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public final class LutLoader {

  /**
   * Read by LruMap on every put, so a new value takes effect at the next insert.
   */
  int cacheSize;
  private JSONObject meta;
  private ActivityHolder host;
  private LinkedHashMap cache;

  public LutLoader(ActivityHolder host) {
    super();
    cacheSize = 10;
    cache = new LruMap(this);
    this.host = host;
  }

  private InputStream openRaw(String lutId) {

    int resId = host.activity.getResources().getIdentifier(lutId, "raw", host.activity.getPackageName());

    return host.activity.getResources().openRawResource(resId);
  }

  public final Lut3DBase loadLut(String lutId) {
    try {

      Lut3DBase lut = null;

      if ((lut = (Lut3DBase) cache.get(lutId)) == null) {

        InputStream is = openRaw(lutId);

        DataInputStream dis = new DataInputStream(is);
        int count = dis.readInt();
        short[] raw = new short[count];
        for (int i = 0; i < count; ++i) {
          raw[i] = dis.readShort();
        }
        // The stream holds three shorts per entry, so a 32-cube has count 98304; 98304 / 3 is
        // 32768, whose cube root is 32.
        int size = (int) Math.round(Math.cbrt(count / 3));

        lut = new Lut3D(size, raw);
        lut.name = lutId;

        cache.put(lutId, lut);
        is.close();
      }

      return lut;

    } catch (Exception e) {
      return null;
    }
  }

  public final JSONObject getMeta() {
    if (meta != null) {
      return meta;
    }
    try {

      InputStream is = openRaw("meta");

      DataInputStream dis = new DataInputStream(is);
      // A 4-byte big-endian length comes first, then that many bytes of JSON text.
      int byteCount = dis.readInt();

      byte[] raw = new byte[byteCount];
      dis.readFully(raw);
      meta = new JSONObject(new String(raw));

      is.close();

      return meta;

    } catch (Exception e) {
      return null;
    }
  }
}
