package flipboard.toolbox.rx;

import rx.Observer;

/** An Observer that does nothing by default: override only the callbacks you need. */
public class ObserverAdapter<T> implements Observer<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
