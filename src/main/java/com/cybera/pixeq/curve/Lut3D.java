/*
 * Stores a cubic color lookup table as unsigned 16-bit channel triples in a short array, and
 * combines tables cell by cell. Reads and writes go through Lut3DBase.index, and reads past the
 * end return black. blendLut scales one table's offset from identity, blendLuts weights two
 * offsets, and combineLuts adds two to four offsets, each clamping to 0..65535 and writing into
 * result.
 */
package com.cybera.pixeq.curve;

public final class Lut3D extends Lut3DBase {

    /**
     * Highest grid index per axis; 31 for the default 32-cell table.
     */
    private int maxIndex = 31;
    /**
     * Three shorts per cell holding unsigned 0..65535 values; read them through 0xFFFF masking,
     * since values above 32767 are stored as negatives.
     */
    public final short[] data;
    /**
     * Grid spacing in 16-bit units: 65535 / 31 = 2114 for the default size; lerpRgbShort divides
     * its phase by this.
     */
    final int stepSize;
    static final short[] c000 = new short[3];
    static final short[] c100 = new short[3];
    static final short[] c010 = new short[3];
    static final short[] c110 = new short[3];
    static final short[] c011 = new short[3];
    static final short[] c111 = new short[3];
    static final short[] c001 = new short[3];
    static final short[] c101 = new short[3];
    static final short[] c00 = new short[3];
    static final short[] c01 = new short[3];
    static final short[] c10 = new short[3];
    static final short[] c11 = new short[3];
    static final short[] c0 = new short[3];
    static final short[] c1 = new short[3];
    public static int toUnsigned(short value) {
        return 0xFFFF & value;
    }

    private static float toUnit(short value) {
        return (0xFFFF & value) / 65535.f;
    }

    /**
     * Scales to 0..65535 and clamps before narrowing to short, so 1.2 gives 65535 and -0.1 gives
     * 0.
     */
    private static short toShort(float value) {
        int c = (int) (65535f * value);
        c = c <= 0xFFFF ? (c < 0 ? 0 : c) : 0xFFFF;
        return (short) c;
    }

    public Lut3D() {
        super(32);
        // 32 x 32 x 32 cells x 3 channels = 98304, matching super(32).
        data = new short[98304];
        stepSize = 0xFFFF / maxIndex;
    }

    /**
     * Keeps the given array as is; it needs size^3 * 3 entries for every cell to be readable, and
     * size must be at least 2 or the stepSize division throws ArithmeticException.
     */
    public Lut3D(int size, short[] data) {
        super(size);
        maxIndex = size - 1;
        this.data = data;
        stepSize = 0xFFFF / maxIndex;
    }


    @Override
    final float[] readRgbFloat(int x, int y, int z, float rgb[]) {
        int position = index(x, y, z);


        // A cell's triple fits only while position + 2 is a valid index, that is position < length
        // - 2; cells beyond that read as black rather than throwing.
        if (position >= data.length - 2) {
            rgb[0] = rgb[1] = rgb[2] = 0;
        } else {
            rgb[0] = toUnit(data[position]);
            rgb[1] = toUnit(data[position + 1]);
            rgb[2] = toUnit(data[position + 2]);
        }
        return rgb;
    }


    final short[] readRgbShort(int x, int y, int z, short rgb[]) {
        // A null buffer gets a fresh array; otherwise the caller's array is filled and returned.
        if (rgb == null) rgb = new short[3];
        int position = index(x, y, z);

        if (position >= data.length - 2) {
            rgb[0] = rgb[1] = rgb[2] = 0;
        } else {
            rgb[0] = data[position];
            rgb[1] = data[position + 1];
            rgb[2] = data[position + 2];
        }
        return rgb;
    }


    @Override
    final void writeRgbFloat(int x, int y, int z, float rgb[]) {
        // Unlike the reads, writes have no end check, so a cell outside the array throws
        // ArrayIndexOutOfBoundsException.
        int position = index(x, y, z);

        data[position] = toShort(rgb[0]);
        data[position + 1] = toShort(rgb[1]);
        data[position + 2] = toShort(rgb[2]);

    }


    /**
     * Stores the raw shorts as given, with no scaling or clamping.
     */
    public final void writeRgbShort(int x, int y, int z, short rgb[]) {
        int position = index(x, y, z);

        data[position] = rgb[0];
        data[position + 1] = rgb[1];
        data[position + 2] = rgb[2];

    }


    @Override
    public final void resetToIdentity() {

        // Each cell maps to its own coordinates, x * 65535 / (size - 1), so for size 32 index 1
        // gives 2114 and index 31 gives 65535.
        int stepDown = 0xFFFF;
        int size2 = size - 1;
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    int one = x * stepDown / size2, two = y * stepDown / size2, three = z * stepDown / size2;
                    int position = index(x, y, z);
                    // The cast keeps the low 16 bits, which unsigned reads turn back into the same
                    // 0..65535 value.
                    data[position] = (short) one;
                    data[position + 1] = (short) two;
                    data[position + 2] = (short) three;

                }

            }
        }
    }


    /**
     * Steps linearly from a toward b per channel, with phase in 16-bit units over one grid step:
     * phase 0 gives a, phase stepSize gives b and half of it lands midway. The result is clamped
     * and written into the given array.
     */
    public final short[] lerpRgbShort(short[] result, int phase, short[] a, short[] b) {
        for (int i = 0; i < 3; i++) {
            int a2 = 0xFFFF & a[i];
            int r = a2 + (((0xFFFF & b[i]) - a2) * phase / stepSize);
            if (r < 0) r = 0;
            else if (r > 65535) r = 65535;
            result[i] = (short) r;
        }
        return result;
    }

    /**
     * Writes identity plus strength times other's offset from identity, per channel: strength 0
     * gives identity, 1 gives other, and values outside 0..1 extrapolate before clamping. All
     * tables must share result's size, since each is indexed with its own size over result's loop.
     * Each cell is read before it is written and no other cell is read, so result may be other
     * itself.
     */
    public static void blendLut(Lut3D result, Lut3D other, float strength) {
        int size = result.size;
        // Strength in 16-bit fixed point: 0.5 rounds to 32768.
        int fixedStrength = Math.round(65535.0f * strength);
        int size1 = size - 1;
        short[] rgbA = new short[3];
        short[] rgbC = new short[3];
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    other.readRgbShort(x, y, z, rgbA);
                    // identityX is the value resetToIdentity stores at this index, so offsets are
                    // measured from an untouched table.
                    long identityX = 0xFFFF * x / size1, r, identityY = 0xFFFF * y / size1, g;
                    long identityZ = 0xFFFF * z / size1, b;
                    r = identityX - (rgbA[0] & 0xFFFF);
                    g = identityY - (rgbA[1] & 0xFFFF);
                    b = identityZ - (rgbA[2] & 0xFFFF);

                    // Example at index 31 with other at 0 and strength 0.5: 65535 - 65535 * 32768
                    // / 65535 = 32767.
                    r = identityX - r * fixedStrength / 0xFFFF;
                    if (r < 0) r = 0;
                    else if (r > 65535) r = 65535;
                    rgbC[0] = (short) r;
                    g = identityY - g * fixedStrength / 0xFFFF;
                    if (g < 0) g = 0;
                    else if (g > 65535) g = 65535;
                    rgbC[1] = (short) g;
                    b = identityZ - b * fixedStrength / 0xFFFF;
                    if (b < 0) b = 0;
                    else if (b > 65535) b = 65535;
                    rgbC[2] = (short) b;
                    result.writeRgbShort(x, y, z, rgbC);
                }
            }
        }
    }

    /**
     * Writes identity plus strengthA times a's offset plus strengthB times b's offset; each term
     * is divided separately, so truncation can drop a unit per term. Strengths of 1 and 1 add both
     * offsets as combineLuts does.
     */
    public static void blendLuts(Lut3D result, Lut3D a, float strengthA, Lut3D b, float strengthB) {
        int size = result.size;
        int fixedStrengthA = Math.round(65535.0f * strengthA);
        int fixedStrengthB = Math.round(65535.0f * strengthB);
        int size1 = size - 1;
        short[] rgbA = new short[3];
        short[] rgbB = new short[3];
        short[] rgbC = new short[3];
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    a.readRgbShort(x, y, z, rgbA);
                    b.readRgbShort(x, y, z, rgbB);
                    long identityX = 0xFFFF * x / size1, r, identityY = 0xFFFF * y / size1, g;
                    long identityZ = 0xFFFF * z / size1, b2;
                    long rA = (rgbA[0] & 0xFFFF) - identityX;
                    long gA = (rgbA[1] & 0xFFFF) - identityY;
                    long bA = (rgbA[2] & 0xFFFF) - identityZ;
                    long rB = (rgbB[0] & 0xFFFF) - identityX;
                    long gB = (rgbB[1] & 0xFFFF) - identityY;
                    long bB = (rgbB[2] & 0xFFFF) - identityZ;

                    // Example: offsets +1000 and -400 with strengths 0.5 and 1 give identity + 500
                    // - 400 = identity + 100.
                    r = identityX + (rA * fixedStrengthA / 0xFFFFL) + (fixedStrengthB * rB / 0xFFFFL);
                    if (r < 0) r = 0;
                    else if (r > 65535) r = 65535;
                    rgbC[0] = (short) r;
                    g = identityY + (gA * fixedStrengthA / 0xFFFFL) + (fixedStrengthB * gB / 0xFFFFL);
                    if (g < 0) g = 0;
                    else if (g > 65535) g = 65535;
                    rgbC[1] = (short) g;
                    b2 = identityZ + (bA * fixedStrengthA / 0xFFFFL) + (fixedStrengthB * bB / 0xFFFFL);
                    if (b2 < 0) b2 = 0;
                    else if (b2 > 65535) b2 = 65535;
                    rgbC[2] = (short) b2;
                    result.writeRgbShort(x, y, z, rgbC);
                }
            }
        }
    }


    /**
     * Adds a's and b's offsets from identity at each cell and clamps, so two tables that each lift
     * red by 1000 lift it by 2000. This sums the adjustments rather than feeding one table's
     * output into the other, so swapping a and b gives the same result.
     */
    public static void combineLuts(Lut3D result, Lut3D a, Lut3D b) {
        int size = result.size;

        int size1 = size - 1;
        short[] rgbA = new short[3];
        short[] rgbB = new short[3];
        short[] rgbC = new short[3];
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    a.readRgbShort(x, y, z, rgbA);
                    b.readRgbShort(x, y, z, rgbB);


                    long tmp = 0, identityX = 0xFFFF * x / size1, identityY = 0xFFFF * y / size1;
                    long identityZ = 0xFFFF * z / size1;


                    tmp = tmp + ((rgbA[0] & 0xFFFFL) - identityX);
                    tmp = tmp + ((rgbB[0] & 0xFFFFL) - identityX);
                    tmp = identityX + tmp;
                    if (tmp < 0) tmp = 0;
                    else if (tmp > 65535) tmp = 65535;
                    rgbC[0] = (short) tmp;

                    tmp = 0;
                    tmp = tmp + ((rgbA[1] & 0xFFFFL) - identityY);
                    tmp = tmp + ((rgbB[1] & 0xFFFFL) - identityY);
                    tmp = identityY + tmp;
                    if (tmp < 0) tmp = 0;
                    else if (tmp > 65535) tmp = 65535;
                    rgbC[1] = (short) tmp;

                    tmp = 0;
                    tmp = tmp + ((rgbA[2] & 0xFFFFL) - identityZ);
                    tmp = tmp + ((rgbB[2] & 0xFFFFL) - identityZ);
                    tmp = identityZ + tmp;
                    if (tmp < 0) tmp = 0;
                    else if (tmp > 65535) tmp = 65535;
                    rgbC[2] = (short) tmp;


                    result.writeRgbShort(x, y, z, rgbC);
                }
            }
        }
    }

    /**
     * Same offset sum over three tables; result may alias any input, since only the current cell
     * is read before it is written.
     */
    public static void combineLuts(Lut3D result, Lut3D a, Lut3D b, Lut3D c) {
        int size = result.size;

        int size1 = size - 1;
        short[] rgbA = new short[3];
        short[] rgbB = new short[3];
        short[] rgbC = new short[3];
        short[] rgbD = new short[3];
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    a.readRgbShort(x, y, z, rgbA);
                    b.readRgbShort(x, y, z, rgbB);
                    c.readRgbShort(x, y, z, rgbC);

                    long tmp, identityX = 0xFFFF * x / size1, identityY = 0xFFFF * y / size1;
                    long identityZ = 0xFFFF * z / size1;


                    // Expanded, this is a + b + c - 2 * identity per channel.
                    tmp = identityX + ((rgbA[0] & 0xFFFFL) - identityX) + ((rgbB[0] & 0xFFFFL) - identityX) + ((rgbC[0] & 0xFFFFL) - identityX);
                    if (tmp < 0) tmp = 0;
                    else if (tmp > 65535) tmp = 65535;
                    rgbD[0] = (short) tmp;


                    tmp = identityY + ((rgbA[1] & 0xFFFFL) - identityY) + ((rgbB[1] & 0xFFFFL) - identityY) + ((rgbC[1] & 0xFFFFL) - identityY);
                    if (tmp < 0) tmp = 0;
                    else if (tmp > 65535) tmp = 65535;
                    rgbD[1] = (short) tmp;


                    tmp = identityZ + ((rgbA[2] & 0xFFFFL) - identityZ) + ((rgbB[2] & 0xFFFFL) - identityZ) + ((rgbC[2] & 0xFFFFL) - identityZ);
                    if (tmp < 0) tmp = 0;
                    else if (tmp > 65535) tmp = 65535;
                    rgbD[2] = (short) tmp;


                    result.writeRgbShort(x, y, z, rgbD);
                }
            }

        }
    }

    /**
     * Same offset sum over four tables; stacked offsets past the range end at 0 or 65535, for
     * example four +20000 lifts at identity 40000 clamp to 65535.
     */
    public static void combineLuts(Lut3D result, Lut3D a, Lut3D b, Lut3D c, Lut3D d) {
        int size = result.size;

        int size1 = size - 1;
        short[] rgbA = new short[3];
        short[] rgbB = new short[3];
        short[] rgbC = new short[3];
        short[] rgbD = new short[3];
        short[] rgbE = new short[3];
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    a.readRgbShort(x, y, z, rgbA);
                    b.readRgbShort(x, y, z, rgbB);
                    c.readRgbShort(x, y, z, rgbC);
                    d.readRgbShort(x, y, z, rgbD);

                    long tmp, identityX = 0xFFFF * x / size1, identityY = 0xFFFF * y / size1;
                    long identityZ = 0xFFFF * z / size1;


                    tmp = identityX + ((rgbA[0] & 0xFFFFL) - identityX) + ((rgbB[0] & 0xFFFFL) - identityX) + ((rgbC[0] & 0xFFFFL) - identityX) + ((rgbD[0] & 0xFFFFL) - identityX);
                    if (tmp < 0) tmp = 0;
                    else if (tmp > 65535) tmp = 65535;
                    rgbE[0] = (short) tmp;


                    tmp = identityY + ((rgbA[1] & 0xFFFFL) - identityY) + ((rgbB[1] & 0xFFFFL) - identityY) + ((rgbC[1] & 0xFFFFL) - identityY) + ((rgbD[1] & 0xFFFFL) - identityY);
                    if (tmp < 0) tmp = 0;
                    else if (tmp > 65535) tmp = 65535;
                    rgbE[1] = (short) tmp;


                    tmp = identityZ + ((rgbA[2] & 0xFFFFL) - identityZ) + ((rgbB[2] & 0xFFFFL) - identityZ) + ((rgbC[2] & 0xFFFFL) - identityZ) + ((rgbD[2] & 0xFFFFL) - identityZ);
                    if (tmp < 0) tmp = 0;
                    else if (tmp > 65535) tmp = 65535;
                    rgbE[2] = (short) tmp;

                    result.writeRgbShort(x, y, z, rgbE);
                }
            }
        }
    }

}
