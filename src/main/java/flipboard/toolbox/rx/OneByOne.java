package flipboard.toolbox.rx;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Operator that turns each list from upstream into its items, emitted one at a time in list
 * order. A null list emits nothing.
 */
public class OneByOne<T> implements Observable.Operator<T, List<T>> {
    @Override
    public Subscriber<? super List<T>> call(final Subscriber<? super T> child) {
        Subscriber<List<T>> parent = new Subscriber<List<T>>() {
            @Override
            public void onNext(List<T> items) {
                if (items == null) {
                    return;
                }
                for (T item : items) {
                    if (child.isUnsubscribed()) {
                        return;
                    }
                    child.onNext(item);
                }
            }

            @Override
            public void onError(Throwable e) {
                child.onError(e);
            }

            @Override
            public void onCompleted() {
                child.onCompleted();
            }
        };
        child.add(parent);
        return parent;
    }
}
