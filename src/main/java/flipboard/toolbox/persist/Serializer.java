package flipboard.toolbox.persist;

import java.io.File;
import java.lang.reflect.Type;

/**
 * The {@link Serializer} class is for implementing saving persisted data using a specific technique (like JSON
 * or Gson or Thrift or etc.).
 *
 */
public interface Serializer {
    /**
     * Implementations own the file format; loadAs and load read back what save wrote, by class or
     * by generic type.
     */
    void save(File file, Object object);
    <T> T loadAs(File file, Class<T> clazz);
    <T> T load(File file, Type type);
}
