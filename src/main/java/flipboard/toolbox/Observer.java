package flipboard.toolbox;

/**
 * Receives the messages an {@link Observable} sends: the object that changed, what happened and
 * an optional value that goes with the message. The Observable calls {@link #onChanged}, which by
 * default forwards to {@link #onStateChanged}; an observer overrides one of the two.
 */
public interface Observer<T, M, D> {
    default void onChanged(T target, M message, D data) {
        onStateChanged(target, message, data);
    }

    default void onStateChanged(T target, M message, D data) {
    }
}
