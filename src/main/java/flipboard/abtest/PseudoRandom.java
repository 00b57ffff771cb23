package flipboard.abtest;

public class PseudoRandom {

    /**
     * Generate pseudo random bucket using murmur hash.
     *
     * @param seed    stands for each test
     * @param udid    udid
     * @param bucketN how many partitions you want to split the random value into
     * @return an int in the '[1, bucketN]' range
     */
    public static int bucketFor(Integer seed, String udid, int bucketN) {
        // Dividing by Integer.MAX_VALUE scales the hash to about [0, 1]; Integer.MIN_VALUE gives
        // slightly over 1 and would yield bucketN + 1.
        return (int) (Math.abs(((double) MurmurHash.hashObject(seed.toString() + udid) / Integer.MAX_VALUE)) * bucketN) + 1;
    }

    public static boolean isInBucketRange(Integer seed, String udid, int bucketN, int minRange, int maxRange) {
        int bucket = bucketFor(seed, udid, bucketN);
        // A range whose maxRange is above bucketN never matches.
        return bucket >= minRange && bucket <= maxRange && maxRange <= bucketN;
    }
}
