// Stand-in for the Oblatec SDK's internal long helpers (not the real SDK).
package io.oblatec.internal.primitives;

public final class LongUtils {
    private LongUtils() {
    }

    /** Same value as Long.hashCode(value): the two 32-bit halves XORed. */
    public static int hashCode(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
