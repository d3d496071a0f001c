package com.cybera.pixeq.curve;

public abstract class Lut3DBase {

    public final int size;

    public float[] scratchRgb = new float[3];

    public Lut3DBase(int size) {
        this.size = size;
    }

    // trilinear lookup of a normalized (0..1) color in the grid
    public final float[] interpolate(float tmpE, float tmpF, float tmpG, float[] val) {
        // Inputs are expected in 0..1 and are scaled to grid coordinates 0..size-1.
        tmpE *= size - 1;
        tmpF *= size - 1;
        tmpG *= size - 1;
        if (val == null) {
            val = new float[3];
        }
        float[] abc = new float[3],
                acc = new float[3],
                abd = new float[3],
                add = new float[3],
                bac = new float[3],
                bcc = new float[3],
                bad = new float[3],
                bdd = new float[3];

        float[] cdd = new float[3];
        float[] ced = new float[3];
        float[] cfd = new float[3];
        float[] gdd = new float[3];

        int e = (int) Math.round(Math.floor(tmpE));
        float
                tmpA = tmpE - e;
        int f = (int) Math.round(Math.floor(tmpF));
        float tmpB = tmpF - f;
        int g = (int) Math.round(Math.floor(tmpG));
        float tmpC = tmpG - g;
        // Upper neighbors are clamped, so an input of exactly 1.0 reads the last cell twice
        // instead of going past the grid.
        int h = Math.min(e + 1, size - 1),
                j = Math.min(f + 1, size - 1),
                k = Math.min(g + 1, size - 1);
        readRgbFloat(e, f, g, abc);
        readRgbFloat(h, f, g, acc);
        readRgbFloat(e, j, g, abd);
        readRgbFloat(h, j, g, add);
        readRgbFloat(e, j, k, bac);
        readRgbFloat(h, j, k, bcc);
        readRgbFloat(e, f, k, bad);
        readRgbFloat(h, f, k, bdd);
        // Interpolation runs along x on four edges, then along y on two, then along z once.
        cdd = lerpVec(cdd, tmpA, abc, acc);
        ced = lerpVec(ced, tmpA, bad, bdd);
        cfd = lerpVec(cfd, tmpA, abd, add);
        gdd = lerpVec(gdd, tmpA, bac, bcc);
        cdd = lerpVec(cdd, tmpB, cdd, cfd);
        ced = lerpVec(ced, tmpB, ced, gdd);
        val = lerpVec(val, tmpC, cdd, ced);
        return val;
    }

    private static float[] lerpVec(float[] result, float mix, float[] a,
                                   float[] b) {
        for (int i = 0; i < 3; i++) {
            float a2 = a[i];
            float range = (b[i] - a2);
            // result may alias a, which is safe because each element reads a[i] before writing
            // result[i].
            result[i] = a2 + range * mix;
        }
        return result;
    }

    abstract float[] readRgbFloat(int x, int y, int z, float[] rgb);

    abstract void writeRgbFloat(int x, int y, int z, float[] rgb);

    final int index(int x, int y, int z) {
        // x varies fastest: with size 32, (1,0,0) gives 3, (0,1,0) gives 96 and (0,0,1) gives
        // 3072.
        return (size * z * size + size * y + x) * 3;
    }

    public abstract void resetToIdentity();

    String name;

    @Override
    public String toString() {
        return name;
    }


    /**
     * Adds intensity times delta's offset from identity to each cell, so an identity delta leaves
     * the LUT unchanged.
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
