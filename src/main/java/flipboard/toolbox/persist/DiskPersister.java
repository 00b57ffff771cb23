/*
 * Maps string keys to files inside one directory and hands all reading and writing to a
 * Serializer. Before any save, load or remove, each key is URL-encoded into a file name, so a
 * given key always resolves to the same file in that directory.
 */
package flipboard.toolbox.persist;

import flipboard.toolbox.JavaUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * Convenience wrapper to combine a {@link Serializer} (to define serialization/deserialization) and a directory on disk.
 */
public class DiskPersister implements Persister {
    public final File directory;
    public final Serializer serializer;

    public DiskPersister(File directory, Serializer serializer) {
        this.directory = directory;
        this.serializer = serializer;
    }

    /**
     * Turns a key into one flat file name, e.g. "a/b c" becomes "a%2Fb+c", so separators cannot
     * create subdirectories; if encoding throws, the raw key is used.
     */
    public static String encodeKey(String key) {
        String encodedKey;
        try {
            encodedKey = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // This should never happen.
            e.printStackTrace();
            encodedKey = key;
        }
        return encodedKey;
    }

    @Override
    public void save(String key, Object object) {
        key = encodeKey(key);
        serializer.save(new File(directory, key), object);
    }

    @Override
    public <T> T load(String key, Class<T> clazz) {
        key = encodeKey(key);
        return serializer.loadAs(new File(directory, key), clazz);
    }

    @Override
    public <T> T loadWithType(String key, Type type) {
        key = encodeKey(key);
        return serializer.load(new File(directory, key), type);
    }

    @Override
    public void remove(String key) {
        key = encodeKey(key);
        // The boolean from delete is ignored, so removing a key that has no file does nothing and
        // reports nothing.
        new File(directory, key).delete();
    }

    public void clearDirectory() {
        JavaUtil.clearDirectory(directory);
    }
}
