package flipboard.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type for JSON parsing: create an anonymous subclass, e.g.
 * {@code new TypeDescriptor<List<String>>() {}}, and getType() returns List&lt;String&gt;.
 */
public abstract class TypeDescriptor<T> {
    private final Type type;

    protected TypeDescriptor() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
