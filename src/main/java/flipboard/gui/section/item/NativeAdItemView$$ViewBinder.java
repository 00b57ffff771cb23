/*
 * Binds NativeAdItemView's view fields by id, failing through findRequiredView when a required
 * view is absent. It also wires the call-to-action view's clicks to onCallToActionClick through a
 * debouncing listener. The returned InnerUnbinder keeps the target and that view so unbind can
 * null every bound field and detach the listener.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class NativeAdItemView$$ViewBinder<T extends NativeAdItemView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        target.promotedCaretWrapper = finder.findRequiredView(source, R.id.item_native_ad_promoted_caret_wrapper, "field 'promotedCaretWrapper'");
        target.promotedCaret = finder.castView(finder.findRequiredView(source, R.id.item_native_ad_promoted_caret, "field 'promotedCaret'"), R.id.item_native_ad_promoted_caret, "field 'promotedCaret'");
        target.promotedTextView = finder.castView(finder.findRequiredView(source, R.id.item_native_ad_promoted_text, "field 'promotedTextView'"), R.id.item_native_ad_promoted_text, "field 'promotedTextView'");
        // One view serves both a field and a click method, so the description passed for errors
        // names both.
        View view = finder.findRequiredView(source, R.id.item_native_ad_call_to_action, "field 'callToActionButton' and method 'onCallToActionClick'");
        target.callToActionButton = finder.castView(view, R.id.item_native_ad_call_to_action, "field 'callToActionButton'");
        // Kept by the unbinder so its click listener can be cleared in unbind.
        unbinder.callToActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCallToActionClick();
            }
        });
        target.container = finder.castView(finder.findRequiredView(source, R.id.item_native_ad_center_container, "field 'container'"), R.id.item_native_ad_center_container, "field 'container'");
        return unbinder;
    }

    /**
     * Public and non-final, so a subclass binder can return its own unbinder.
     */
    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    public static class InnerUnbinder<T extends NativeAdItemView> implements Unbinder {
        public T target;
        public View callToActionView;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // target is set to null at the end of unbind, so a second call throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.promotedCaretWrapper = null;
            target.promotedCaret = null;
            target.promotedTextView = null;
            target.callToActionButton = null;
            target.container = null;
            // The listener is removed before the reference is dropped, so the view no longer calls
            // into the target.
            callToActionView.setOnClickListener(null);
            callToActionView = null;
            target = null;
        }

    }
}
