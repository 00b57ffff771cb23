/*
 * Folds ints left to right as ret * 31 + value, so hash(1, 2) is 33 and an empty call gives 0.
 */
package flipboard.toolbox;

public class HashUtil {
    public static int hash(int ...values) {
        int ret = 0;
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, len = values.length; i < len; ++i)
            ret = ret * 31 + values[i];
        return ret;
    }
}
