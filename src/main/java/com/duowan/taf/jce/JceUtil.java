/*
 * Null-tolerant equality and hashing helpers for struct fields; a null object hashes to 37 rather
 * than 0.
 */
package com.duowan.taf.jce;

/**
 * Field comparison and hashing for the generated structs.
 */
public final class JceUtil {

    private static final int PRIME = 37;

    private JceUtil() {
    }

    public static boolean equals(Object l, Object r) {
        return l == null ? r == null : l.equals(r);
    }

    public static boolean equals(long l, long r) {
        return l == r;
    }

    public static boolean equals(int l, int r) {
        return l == r;
    }

    public static int hashCode(Object o) {
        return o == null ? PRIME : o.hashCode();
    }

    public static int hashCode(long l) {
        // Folds the high 32 bits into the low 32 by XOR before the cast, so 1L << 32 becomes (2^32
        // + 1) and hashes to 1.
        return (int) (l ^ (l >>> 32));
    }

    public static int hashCode(int i) {
        return i;
    }
}
