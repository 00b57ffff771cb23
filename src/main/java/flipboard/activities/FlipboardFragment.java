/*
 * Base fragment that publishes its lifecycle as FragmentEvent values through a BehaviorSubject, so
 * code using lifecycleEvents() can tie work to the fragment and unsubscribe at the matching
 * teardown event. Creation events are emitted after the framework callback and teardown events
 * before it, so subscribers stop while the fragment is still intact. It also routes toolbar menu
 * clicks to onOptionsItemSelected, tags started intents as launched from the app and tracks
 * whether it is detached.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle.FragmentEvent;

import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipTransitionBase;
import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.toolbox.rx.LifecycleFragment;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class FlipboardFragment extends Fragment implements LifecycleFragment {

    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so a late subscriber
     * still learns the current stage.
     */
    public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    /**
     * True from onDetach until the next onAttach(Context).
     */
    public boolean detached;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onDestroy() {
        // Emitted before super so subscribers tied to DESTROY unsubscribe first; the fragment is
        // then handed to the leak watcher.
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();

        FlipboardApplication.watchForLeaks(this);
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        detached = true;
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This emits START from onStart.
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        // Only fragments that declared an options menu get the listener, and a toolbar in the
        // fragment's own view takes precedence over the activity's.
        if (this.hasOptionsMenu()) {
            FLToolbar toolbar = (FLToolbar) view.findViewById(R.id.toolbar);
            if (toolbar == null) {
                toolbar = (FLToolbar) getFlipboardActivity().findViewById(R.id.toolbar);
            }
            if (toolbar != null) {
                toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return onOptionsItemSelected(item);
                    }
                });
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // An existing value, even false, is left untouched.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onAttach(Context context) {
        // androidx's onAttach(Context) calls the Activity overload when an activity hosts the
        // fragment, so detached is cleared before ATTACH is emitted.
        detached = false;
        super.onAttach(context);
    }

    @Nullable
    public FlipboardActivity getFlipboardActivity() {
        // Casts the host; null when the fragment is not attached.
        return (FlipboardActivity) getActivity();
    }

    @Nullable
    public FlipTransitionBase getFlipTransition() {
        // The base returns null, meaning no flip transition.
        return null;
    }

    @Override
    public Observable<FragmentEvent> lifecycleEvents() {
        return lifecycleSubject.asObservable();
    }
}
