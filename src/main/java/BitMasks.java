/**
 * Single-bit masks, and a set of flags packed into one of them.
 */
public final class BitMasks {
    public static final int[] bits = new int[32];

    static {
        for (int i = 0; i < 32; i++) {
            bits[i] = 1 << i;
        }
    }

    /**
     * bit i is set for every flags[i] that is true.
     */
    public static int pack(boolean[] flags) {
        int mask = 0;
        for (int i = 0; i < flags.length && i < 32; i++) {
            if (flags[i]) {
                mask |= bits[i];
            }
        }
        return mask;
    }
}
