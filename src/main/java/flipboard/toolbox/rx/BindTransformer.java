package flipboard.toolbox.rx;

import android.view.View;

import androidx.annotation.UiThread;

import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;

public class BindTransformer {
    /**
     * To be used in View based subscriptions, binding them to the lifetime of the given view.
     * The binding must be done on the UI thread.
     */
    @UiThread
    public static <T> Observable.Transformer<T, T> bindView(View view) {
        // Ties the subscription to the view's attach state, which must be read on the UI thread.
        return RxLifecycle.bindView(view);
    }

    public static <T> Observable.Transformer<T, T> bindActivity(LifecycleActivity lifecycleActivity) {
        // Unsubscribes when the activity emits DESTROY, so the activity's lifecycleEvents must
        // emit that event or the subscription outlives it.
        return RxLifecycle.bindUntilEvent(lifecycleActivity.lifecycleEvents(), ActivityEvent.DESTROY);
    }

    public static <T> Observable.Transformer<T, T> bind(LifecycleActivity lifecycleActivity) {
        return bindActivity(lifecycleActivity);
    }

    public static <T> Observable.Transformer<T, T> bindFragment(LifecycleFragment lifecycleFragment) {
        return RxLifecycle.bindUntilEvent(lifecycleFragment.lifecycleEvents(), FragmentEvent.DESTROY);
    }
}
