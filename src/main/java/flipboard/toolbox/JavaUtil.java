/*
 * Stateless static helpers for numbers, strings, lists, JSON-like maps, files and hash digests.
 * Many methods are aliases that forward to a single implementation, such as clampInt to clamp or
 * the hash names to md5, so a change to that implementation reaches all of its aliases. Most
 * string and map helpers tolerate null by returning null, a fallback or an empty value, while
 * equalsIgnoreSpacesAndCase and the digest methods need non-null text.
 */
package flipboard.toolbox;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import flipboard.json.JsonSerializationWrapper;

/** Small helpers for plain Java values, streams and files. */
public class JavaUtil {
    public static int clamp(int value, int min, int max) {
        // When min is greater than max the result is min, because Math.max is applied last.
        return Math.max(min, Math.min(max, value));
    }

    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The smallest power of two that is at least value (1 for values below 2). */
    public static int nextPowerOfTwo(int value) {
        // Doubles from 1 until value is reached: 5 goes 1, 2, 4, 8 and returns 8, and an exact
        // power such as 8 is returned as is.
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
        // listFiles gives null for a missing path or a plain file, which ends the call without
        // deleting anything.
        File[] children = directory != null ? directory.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Subdirectories are emptied first because File.delete only removes empty directories;
            // a failed delete is ignored.
            if (child.isDirectory()) {
                clearDirectory(child);
            }
            child.delete();
        }
    }

    public static int clampInt(int value, int min, int max) {
        return clamp(value, min, max);
    }

    public static int maxOf(int... values) {
        // With no arguments the result is Integer.MIN_VALUE.
        int max = Integer.MIN_VALUE;
        for (int value : values) {
            max = Math.max(max, value);
        }
        return max;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    /** Empty or only white space. */
    public static boolean isBlank(CharSequence text) {
        // trim removes every character up to U+0020, so tabs and newlines also count as blank.
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean objectsEqual(Object a, Object b) {
        // Two nulls are equal; a null and a non-null value never are.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean stringsEqual(String a, String b) {
        return objectsEqual(a, b);
    }

    public static boolean notEqual(Object a, Object b) {
        return !objectsEqual(a, b);
    }

    public static boolean anyNull(Object... values) {
        for (Object value : values) {
            if (value == null) {
                return true;
            }
        }
        return false;
    }

    /** Equal once spaces are removed and case is ignored. */
    public static boolean equalsIgnoreSpacesAndCase(String a, String b) {
        // Both arguments must be non-null, and only the space character is removed, not tabs: "New
        // York" equals "newyork".
        return a.replace(" ", "").equalsIgnoreCase(b.replace(" ", ""));
    }

    public static String capitalize(String text) {
        if (isEmpty(text)) {
            return text;
        }
        // Only the first char is upper-cased, using the default locale; the rest keeps its case.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String toStringOrNull(Object value) {
        return value == null ? null : value.toString();
    }

    public static String toNonNullString(Object value) {
        return value == null ? "" : value.toString();
    }

    /** At most max characters, the last of them an ellipsis when the text was cut. */
    public static String ellipsize(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        // Keeps max-1 characters so the ellipsis brings the total to max: "abcdefg" with max 5
        // gives "abcd" followed by the ellipsis.
        return text.substring(0, Math.max(0, max - 1)) + "\u2026";
    }

    public static String truncate(String text, int max) {
        // Unlike ellipsize, the text is cut to exactly max characters with no marker.
        return text == null || text.length() <= max ? text : text.substring(0, max);
    }

    public static String replace(String text, String target, String replacement) {
        return text == null ? null : text.replace(target, replacement);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        // Copied into an ArrayList so the result can grow, unlike the fixed-size Arrays.asList
        // view.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> List<T> asList(T[] items) {
        return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
    }

    public static <T> List<T> asList(List<T> items) {
        // A non-null list comes back as the same instance, not a copy, so changes to it reach the
        // caller's list.
        return items == null ? new ArrayList<>() : items;
    }

    public static <T> List<T> toList(T[] items) {
        // Read-only view that stays backed by the array: writes through the list throw, but later
        // changes to the array show through it.
        return Collections.unmodifiableList(Arrays.asList(items));
    }

    /** The string at the key of a JSON-like map, or the fallback when it is missing or no string. */
    public static String getString(Map<String, ?> map, String key, String fallback) {
        Object value = map == null ? null : map.get(key);
        // A value of another type, such as a number, yields the fallback just as a missing key
        // does.
        return value instanceof String ? (String) value : fallback;
    }

    public static boolean getBoolean(Map<String, ?> map, String key, boolean fallback) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        // Any Map is cast without checking its key or value types.
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(Map<String, ?> map, String key, T fallback) {
        Object value = map == null ? null : map.get(key);
        // The cast is unchecked, so a value of the wrong type only fails with ClassCastException
        // where the caller uses it; only a missing or null value yields the fallback.
        return value != null ? (T) value : fallback;
    }

    public static String toJson(Object value) {
        return JsonSerializationWrapper.toJsonString(value);
    }

    public static String prettyPrint(Object value) {
        return toJson(value);
    }

    /** Deletes the file, or the directory with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted depth first so a directory is empty when its own delete runs; the
        // returned result reflects only that last delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    private static String hex(String algorithm, String text) {
        try {
            // The text is hashed as UTF-8 bytes; null text throws NullPointerException.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x formats a negative Byte as its unsigned value, so each byte gives exactly
                // two digits: MD5 yields 32 characters and SHA-1 yields 40.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and SHA-1 are algorithms every Java platform must provide, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** The MD5 of the UTF-8 text, in lower-case hex. */
    public static String md5(String text) {
        return hex("MD5", text);
    }

    public static String md5Hex(String text) {
        return md5(text);
    }

    public static String digest(String text) {
        return md5(text);
    }

    public static String hash(String text) {
        return md5(text);
    }

    public static String sha1(String text) {
        return hex("SHA-1", text);
    }

    /** Turns the escapes \\n, \\t, \\", \\\\ and \\uXXXX back into their characters. */
    public static String unescapeJava(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A plain character, or a backslash that is the last character, is copied as is.
            if (c != '\\' || i + 1 >= text.length()) {
                sb.append(c);
                continue;
            }
            // The index moves past the escape letter here, so the loop's own increment continues
            // after it.
            char next = text.charAt(++i);
            switch (next) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (i + 4 < text.length()) {
                        sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                        i += 4;
                    } else {
                        sb.append("\\u");
                    }
                    break;
                // Any other escaped character, including a quote or a second backslash, is kept
                // without its backslash.
                default: sb.append(next);
            }
        }
        return sb.toString();
    }
}
