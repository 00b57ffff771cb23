package flipboard.toolbox.rx;

import com.trello.rxlifecycle.ActivityEvent;

import rx.Observable;

/**
 * The {@link LifecycleActivity} interface is used by {@link BindTransformer}.
 */
public interface LifecycleActivity {
    /**
     * Must emit ActivityEvent.DESTROY for BindTransformer.bindActivity to end subscriptions.
     */
    Observable<ActivityEvent> lifecycleEvents();
}
