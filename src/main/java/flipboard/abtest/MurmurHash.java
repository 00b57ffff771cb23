/*
 * Maps values to 32-bit ints. hashObject dispatches by type: numbers go to hashLong through their
 * integer value or raw bit pattern, strings go to hashBytes through their bytes, and other objects
 * are hashed through toString(). hashBytes calls hashBytesWithSeed with the full length and a seed
 * of -1. Every step uses int multiplication that wraps on overflow, and that wrapping is part of
 * the mixing.
 */
package flipboard.abtest;

/**
 * Murmur hash is an int based hash function.
 */
public class MurmurHash {

    /**
     * A null object hashes to 0. An Integer and a Long with the same value hash alike, because
     * both widen to the same long.
     */
    public static int hashObject(Object object) {
        if (object == null) {
            return 0;
        }
        if (object instanceof Long) {
            return hashLong((Long) object);
        } else if (object instanceof Integer) {
            return hashLong((Integer) object);
        } else if (object instanceof Double) {
            return hashLong(Double.doubleToRawLongBits((Double) object));
        } else if (object instanceof Float) {
            // The int bit pattern is sign-extended to long before hashing.
            return hashLong(Float.floatToRawIntBits((Float) object));
        } else if (object instanceof String) {
            return hashBytes(((String) object).getBytes());
        } else {
            return hashObject(object.toString());
        }
    }

    public static int hashBytesWithSeed(byte[] bytes, int length, int seed) {
        int m = 0x5bd1e995;

        int h = seed ^ length;
        // The loop reads length/4 four-byte blocks, lowest byte first. For example, 7 bytes give
        // one block of bytes 0..3 and a tail of 3.
        int length4 = length >> 2;

        for (int i = 0; i < length4; i++) {
            int i4 = i << 2;
            int k = (int) (((long) (bytes[i4 + 3]) << 24) | (long) ((bytes[i4 + 2] & 0xff) << 16) | (long) ((bytes[i4 + 1] & 0xff) << 8) | (long) (bytes[i4] & 0xff));
            k *= m;
            k ^= k >>> 24;
            k *= m;
            h *= m;
            h ^= k;
        }

        // The 0 to 3 leftover bytes are XORed in at bit offsets 16, 8 and 0, followed by a single
        // multiply.
        int tail = length - (length4 << 2);

        if (tail != 0) {
            if (tail >= 3) {
                h = (int) (h ^ (long) (bytes[length - 3] << 16));
            }
            if (tail >= 2) {
                h = (int) (h ^ (long) (bytes[length - 2] << 8));
            }
            if (tail >= 1) {
                h = (int) (h ^ (long) (bytes[length - 1]));
            }
            h *= m;
        }

        // The final shifts and multiply spread bits across the whole word, so a small change in
        // the input alters the entire result.
        h ^= h >>> 13;
        h *= m;
        h ^= h >>> 15;

        return h;
    }

    public static int hashBytes(byte[] bytes) {
        return hashBytesWithSeed(bytes, bytes.length, -1);
    }

    public static int hashLong(long n) {
        int m = 0x5bd1e995;

        // The low and high 32-bit halves of n are mixed separately and then folded into h.
        int k1 = ((int) n) * m;
        k1 ^= k1 >>> 24;
        k1 *= m;

        int k2 = ((int) (n >> 32)) * m;
        k2 ^= k2 >>> 24;
        k2 *= m;

        int h = 0;
        h *= m;
        h ^= k1;
        h *= m;
        h ^= k2;

        h ^= h >>> 13;
        h *= m;
        h ^= h >>> 15;
        return h;
    }
}
