package flipboard.toolbox;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/** Small helpers for plain Java values, streams and files. */
public class JavaUtil {
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The smallest power of two that is at least value (1 for values below 2). */
    public static int nextPowerOfTwo(int value) {
        int power = 1;
        while (power < value) {
            power <<= 1;
        }
        return power;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Deletes everything inside the directory, keeping the directory itself. */
    public static void clearDirectory(File directory) {
        File[] children = directory != null ? directory.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDirectory(child);
            }
            child.delete();
        }
    }
}
