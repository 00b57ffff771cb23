/*
 * Adapts the Serializer interface to JsonSerializationWrapper's file methods. Loads return null
 * when the file does not exist, and read or parse failures also yield null because the wrapper
 * catches them.
 */
package flipboard.json;

import flipboard.toolbox.persist.Serializer;

import java.io.File;
import java.lang.reflect.Type;

public class FlipboardSerializer implements Serializer {

    @Override
    public <T> T load(File file, Type type) {
        if (file.exists()) {
            return JsonSerializationWrapper.readFileAsType(file, type);
        } else {
            return null;
        }
    }

    @Override
    public <T> T loadAs(File file, Class<T> type) {
        if (file.exists()) {
            return JsonSerializationWrapper.readFromFile(file, type);
        }

        return null;
    }

    @Override
    public void save(File file, Object object) {
        JsonSerializationWrapper.writeToFile(object, file);
    }
}
