/*
 * Binds the cover activity's views from a layout source. Each view is looked up by id and cast
 * into its public field on the target, and three views get debounced click listeners that call
 * onClickSignIn, onClickCover and onClickContinue. bind returns an InnerUnbinder that keeps those
 * three clickable views, so unbind can detach their listeners and null the target's fields; a
 * second unbind throws.
 */
package flipboard.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.PanningImageView;

/**
 * Accepts any subclass of FirstLaunchCoverActivity, since every field and handler it touches is
 * declared there.
 */
public class FirstLaunchCoverActivity$$ViewBinder<T extends FirstLaunchCoverActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // One local is reused for every lookup, so each view that gets a listener is copied into
        // the unbinder before the local is overwritten.
        View view;
        // findRequiredView fails when the id is absent from the source, and the description string
        // names the field or method that needed it.
        view = (View) finder.findRequiredView(source, R.id.first_launch_cover_image, "field 'coverImageView'");
        target.coverImageView = finder.castView(view, R.id.first_launch_cover_image, "field 'coverImageView'");
        // The sign-in view is both a field and a click target, so its description lists both.
        view = (View) finder.findRequiredView(source, R.id.first_launch_cover_sign_in, "field 'signInTextView' and method 'onClickSignIn'");
        target.signInTextView = finder.castView(view, R.id.first_launch_cover_sign_in, "field 'signInTextView'");
        unbinder.signInView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSignIn();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.first_launch_cover_introduction, "field 'introTextView'");
        target.introTextView = finder.castView(view, R.id.first_launch_cover_introduction, "field 'introTextView'");
        view = (View) finder.findRequiredView(source, R.id.tos_and_privacy_policy, "field 'tosAndPrivacyTextView'");
        target.tosAndPrivacyTextView = finder.castView(view, R.id.tos_and_privacy_policy, "field 'tosAndPrivacyTextView'");
        // The tap target and continue views are never stored on the activity; only their listeners
        // matter, so only the unbinder keeps them.
        view = (View) finder.findRequiredView(source, R.id.first_launch_cover_tap_target, "method 'onClickCover'");
        unbinder.tapTargetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCover();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.first_launch_cover_continue, "method 'onClickContinue'");
        unbinder.continueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickContinue();
            }
        });
        return unbinder;
    }

    /**
     * Being public and non-final, this can be overridden by a subclass of this binder to return
     * its own unbinder.
     */
    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    public static class InnerUnbinder<T extends FirstLaunchCoverActivity> implements Unbinder {
        public View signInView;
        public View continueView;
        public View tapTargetView;
        public T target;
        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A null target marks bindings as already released, so unbind can succeed only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.coverImageView = null;
            target.signInTextView = null;
            target.introTextView = null;
            target.tosAndPrivacyTextView = null;
            signInView.setOnClickListener(null);
            signInView = null;
            tapTargetView.setOnClickListener(null);
            tapTargetView = null;
            continueView.setOnClickListener(null);
            continueView = null;
            // Clearing target last is what makes a later unbind call hit the check above.
            target = null;
        }
    }
}
