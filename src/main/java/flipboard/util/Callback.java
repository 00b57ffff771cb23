package flipboard.util;

/**
 * A single-result callback, called with each item a visitor reaches.
 */
public interface Callback<T> {
    void call(T item);
}
