package flipboard.toolbox;

/**
 * Receives the messages an {@link Observable} sends: the object that changed, what happened and
 * an optional value that goes with the message. The screens name the callback onChanged2,
 * onChanged or onStateChanged; an observer overrides one of them, and the message reaches it
 * through {@link #onChanged2}, which the Observable calls.
 */
public interface Observer<T, M, D> {
    default void onChanged2(T target, M message, D data) {
        onChanged(target, message, data);
    }

    default void onChanged(T target, M message, D data) {
        onStateChanged(target, message, data);
    }

    default void onStateChanged(T target, M message, D data) {
    }
}
