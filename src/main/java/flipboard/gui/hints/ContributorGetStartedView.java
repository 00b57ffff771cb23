/*
 * Shows a hint view whose button, bound in onFinishInflate, opens the default create-magazine flow
 * tagged "group_edu". One second later it dismisses the hosting activity's bottom sheet on the
 * main thread. The view assumes that its context is a FlipboardActivity.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.ActivityUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ContributorGetStartedView extends FLRelativeLayout {

    public FLTextView message;

    public ContributorGetStartedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void onGetStartedButtonClick() {
        // The cast throws ClassCastException when the view is inflated with any other context.
        final FlipboardActivity activity = (FlipboardActivity) getContext();
        ActivityUtil.INSTANCE.openCreateMagazineDefault(activity, "group_edu", true);
        // Nach einer Sekunde den Hinweis der Activity schließen
        (Observable.timer(1, TimeUnit.SECONDS)).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Object>() {
                    // Runs once, when the one-second timer emits. The no-op ObserverAdapter exists
                    // only to subscribe, which is what starts the timer.
                    @Override
                    public void call(Object m) {
                        activity.bottomSheetLayout.dismissSheet();
                    }
                }).subscribe(new ObserverAdapter<Long>());
    }
}
