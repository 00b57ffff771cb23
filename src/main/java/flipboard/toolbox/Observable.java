package flipboard.toolbox;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of {@link Observer}s that are told, in the order they were added, of each message sent
 * with notifyObservers. Subclasses pass themselves as the target; a {@link Proxy} passes the
 * object it was made for.
 */
public class Observable<T, M, D> {
    private final List<Observer<T, M, D>> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Observer<T, M, D> observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(Observer<T, M, D> observer) {
        observers.remove(observer);
    }

    public void removeAllObservers() {
        observers.clear();
    }

    public int countObservers() {
        return observers.size();
    }

    @SuppressWarnings("unchecked")
    protected T getTarget() {
        return (T) this;
    }

    public void notifyObservers(M message, D data) {
        T target = getTarget();
        for (Observer<T, M, D> observer : observers) {
            observer.onChanged(target, message, data);
        }
    }

    /** An Observable for an object that cannot extend Observable itself. */
    public static class Proxy<T, M, D> extends Observable<T, M, D> {
        private final T target;

        public Proxy(T target) {
            this.target = target;
        }

        @Override
        protected T getTarget() {
            return target;
        }
    }
}
