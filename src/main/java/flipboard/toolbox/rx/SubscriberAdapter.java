package flipboard.toolbox.rx;

import rx.Subscriber;

/** A Subscriber that does nothing by default: override only the callbacks you need. */
public class SubscriberAdapter<T> extends Subscriber<T> {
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
