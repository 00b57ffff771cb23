package flipboard.toolbox.rx;

import com.trello.rxlifecycle.FragmentEvent;

import rx.Observable;

/**
 * The {@link LifecycleFragment} interface is used by {@link BindTransformer}.
 */
public interface LifecycleFragment {
    /**
     * Must emit FragmentEvent.DESTROY for BindTransformer.bindFragment to end subscriptions.
     */
    Observable<FragmentEvent> lifecycleEvents();
}
