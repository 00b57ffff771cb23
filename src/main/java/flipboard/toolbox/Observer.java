package flipboard.toolbox;

/**
 * Receives the messages an {@link Observable} sends: the object that changed, what happened and
 * an optional value that goes with the message.
 */
public interface Observer<T, M, D> {
    void onStateChanged(T target, M message, D data);
}
