package flipboard.toolbox.rx;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * An event bus on RxJava: events posted from any thread go to every subscriber of events(),
 * optionally only those of the given types.
 */
public class RxBus<E extends RxBus.Event<M>, M> {
    /** An event that says which type of message it carries. */
    public interface Event<M> {
        M getType();
    }

    private final Subject<E, E> subject = new SerializedSubject<>(PublishSubject.<E>create());

    public void post(E event) {
        subject.onNext(event);
    }

    /** The posted events whose type is one of types, or all of them when no type is given. */
    @SafeVarargs
    public final Observable<E> events(M... types) {
        if (types == null || types.length == 0) {
            return subject;
        }
        final List<M> wanted = Arrays.asList(types);
        return subject.filter(new Func1<E, Boolean>() {
            @Override
            public Boolean call(E event) {
                return wanted.contains(event.getType());
            }
        });
    }
}
