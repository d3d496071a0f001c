/*
 * Base for cubic color lookup tables with size cells per axis, storing three channels per cell
 * with x varying fastest, then y, then z. interpolate samples a table at any normalized color by
 * trilinear blending of the eight surrounding cells. applyDelta uses that to add another table's
 * offset from identity onto this one, so the two tables need not share a size. Subclasses supply
 * the cell reads and writes.
 */
package com.cybera.pixeq.curve;

public abstract class Lut3DBase {

    public final int size;

    public float[] scratchRgb = new float[3];

    public Lut3DBase(int size) {
        this.size = size;
    }

    // trilinear lookup of a normalized (0..1) color in the grid
    public final float[] interpolate(float x, float y, float z, float[] val) {
        // Example, size 32: 0.5 becomes 15.5, so x0 = 15, x1 = 16 and fx = 0.5; 1.0 becomes 31,
        // where x1 is clamped to 31 and fx is 0.
        x *= size - 1;
        y *= size - 1;
        z *= size - 1;
        if (val == null) {
            val = new float[3];
        }
        float[] c000 = new float[3],
                c100 = new float[3],
                c010 = new float[3],
                c110 = new float[3],
                c011 = new float[3],
                c111 = new float[3],
                c001 = new float[3],
                c101 = new float[3];

        float[] c00 = new float[3];
        float[] c01 = new float[3];
        float[] c10 = new float[3];
        float[] c11 = new float[3];

        int x0 = (int) Math.round(Math.floor(x));
        float fx = x - x0;
        int y0 = (int) Math.round(Math.floor(y));
        float fy = y - y0;
        int z0 = (int) Math.round(Math.floor(z));
        float fz = z - z0;
        int x1 = Math.min(x0 + 1, size - 1),
                y1 = Math.min(y0 + 1, size - 1),
                z1 = Math.min(z0 + 1, size - 1);
        readRgbFloat(x0, y0, z0, c000);
        readRgbFloat(x1, y0, z0, c100);
        readRgbFloat(x0, y1, z0, c010);
        readRgbFloat(x1, y1, z0, c110);
        readRgbFloat(x0, y1, z1, c011);
        readRgbFloat(x1, y1, z1, c111);
        readRgbFloat(x0, y0, z1, c001);
        readRgbFloat(x1, y0, z1, c101);
        c00 = lerpVec(c00, fx, c000, c100);
        c01 = lerpVec(c01, fx, c001, c101);
        c10 = lerpVec(c10, fx, c010, c110);
        c11 = lerpVec(c11, fx, c011, c111);
        // Blends along x first, then y, then z; writing c00 and c01 in place works because lerpVec
        // reads each element before writing it.
        c00 = lerpVec(c00, fy, c00, c10);
        c01 = lerpVec(c01, fy, c01, c11);
        val = lerpVec(val, fz, c00, c01);
        return val;
    }

    private static float[] lerpVec(float[] result, float mix, float[] a,
                                   float[] b) {
        for (int i = 0; i < 3; i++) {
            float a2 = a[i];
            float range = (b[i] - a2);
            result[i] = a2 + range * mix;
        }
        return result;
    }

    abstract float[] readRgbFloat(int x, int y, int z, float[] rgb);

    abstract void writeRgbFloat(int x, int y, int z, float[] rgb);

    final int index(int x, int y, int z) {
        // For size 32, (1,0,0) starts at 3, (0,1,0) at 96 and (0,0,1) at 3072.
        return (size * z * size + size * y + x) * 3;
    }

    public abstract void resetToIdentity();

    String name;

    @Override
    public String toString() {
        return name;
    }


    /**
     * Example: intensity 0.5 where delta maps red 0.5 to 0.7 adds 0.1 to this cell's red;
     * intensity 1 applies the full offset.
     */
    public final void applyDelta(Lut3DBase delta, float intensity) {
        float[] tmpRgb = new float[3];
        float[] tmpRgb2 = new float[3];
        float amount = size - 1;
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    readRgbFloat(x, y, z, tmpRgb);
                    float r = x / amount;
                    float g = y / amount;
                    float b = z / amount;
                    tmpRgb2 = delta.interpolate(r, g, b, tmpRgb2);
                    tmpRgb2[0] -= r;
                    tmpRgb2[1] -= g;
                    tmpRgb2[2] -= b;
                    for (int i = 0; i < tmpRgb.length; i++) {
                        tmpRgb[i] += tmpRgb2[i] * intensity;
                    }
                    writeRgbFloat(x, y, z, tmpRgb);
                }
            }
        }
    }
}
