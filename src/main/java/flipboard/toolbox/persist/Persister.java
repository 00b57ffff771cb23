package flipboard.toolbox.persist;

import java.lang.reflect.Type;

/**
 * The {@link Persister} class is for implementing saving persisted data using a specific Serializer.
 *
 */
public interface Persister {
    /**
     * Keys are free-form strings; implementations decide how they map to storage.
     */
    void save(String key, Object object);
    <T> T load(String key, Class<T> clazz);
    <T> T loadWithType(String key, Type type);
    void remove(String key);
}
