package flipboard.toolbox.rx;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * Buffers items of a shared source and emits each batch as a list when the boundary
 * derived from that source with the given time span signals.
 */
public class DebouncedBuffer {

    /**
     * The source is shared once so that the boundary and the buffer see the same emissions without
     * subscribing to the source twice.
     */
    public static <T> Observable<List<T>> bufferDebounced(Observable<T> source, final int timeSpan, final TimeUnit timeUnit) {
        return source.publish(new Func1<Observable<T>, Observable<List<T>>>() {
            @Override
            public Observable<List<T>> call(Observable<T> shared) {
                // A batch closes when the boundary built from the shared stream with timeSpan and
                // timeUnit emits, and everything received since the previous batch is emitted as
                // one list.
                return shared.buffer(shared.debounce(timeSpan, timeUnit));
            }
        });
    }

    /**
     * Reusable form of bufferDebounced for use with compose, holding a fixed time span and unit.
     */
    public static class Transformer<T> implements Observable.Transformer<T, List<T>> {
        public final int timeSpan;
        public final TimeUnit timeUnit;

        public Transformer(int timeSpan, TimeUnit timeUnit) {
            this.timeSpan = timeSpan;
            this.timeUnit = timeUnit;
        }

        @Override
        public Observable<List<T>> call(Observable<T> source) {
            return bufferDebounced(source, timeSpan, timeUnit);
        }
    }
}
