package flipboard.util;

import java.lang.reflect.Field;

/**
 * Field access by reflection, for framework state that has no public setter.
 */
public class ReflectionUtils {
    /** Sets the field of that name, declared by the object's class or any superclass, even if private. */
    public static void setFieldValue(Object target, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
