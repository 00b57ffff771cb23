package flipboard.util;

/**
 * A single-result callback, called with each item a visitor reaches. Callers name it call or
 * onResult; an implementation overrides one of them, and both reach it.
 */
public interface Callback<T> {
    default void call(T item) {
        onResult(item);
    }

    default void onResult(T item) {
    }
}
