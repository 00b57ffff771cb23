/*
 * Wires six child views of an EmailSubscriptionView to its fields by resource id, and clears them
 * again through the returned unbinder. For each field, bind finds the required view in the source
 * and then uses castView to convert it to the field's declared type. The quoted field descriptions
 * are passed to the finder with each id. The unbinder keeps the target until unbind nulls every
 * field and drops the target itself.
 */
package flipboard.gui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class EmailSubscriptionView$$ViewBinder<T extends EmailSubscriptionView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before any lookup and holds the same target whose fields are
        // assigned below. A subclass can override createUnbinder to supply its own.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.email_subscription_envelope_icon, "field 'iconImageView'");
        target.iconImageView = finder.castView(view, R.id.email_subscription_envelope_icon, "field 'iconImageView'");
        view = finder.findRequiredView(source, R.id.email_subscription_title, "field 'titleTextView'");
        target.titleTextView = finder.castView(view, R.id.email_subscription_title, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.email_subscription_body, "field 'bodyTextView'");
        target.bodyTextView = finder.castView(view, R.id.email_subscription_body, "field 'bodyTextView'");
        view = finder.findRequiredView(source, R.id.email_subscription_email_input, "field 'emailInputEditText'");
        target.emailInputEditText = finder.castView(view, R.id.email_subscription_email_input, "field 'emailInputEditText'");
        view = finder.findRequiredView(source, R.id.email_subscription_subscribe_button, "field 'subscribeButton'");
        target.subscribeButton = finder.castView(view, R.id.email_subscription_subscribe_button, "field 'subscribeButton'");
        view = finder.findRequiredView(source, R.id.email_subscription_terms_of_agreement, "field 'termsOfAgreement'");
        target.termsOfAgreement = finder.castView(view, R.id.email_subscription_terms_of_agreement, "field 'termsOfAgreement'");
        return unbinder;
    }

    /**
     * Protected hook: a subclass may return a subclass of InnerUnbinder that clears further
     * fields.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder(target);
    }

    /**
     * Holds the target; unbind() clears the bound views and the listeners set in bind.
     */
    protected static class InnerUnbinder<T extends EmailSubscriptionView> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // target is set to null below, so a second unbind throws instead of silently passing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.iconImageView = null;
            target.titleTextView = null;
            target.bodyTextView = null;
            target.emailInputEditText = null;
            target.subscribeButton = null;
            target.termsOfAgreement = null;
            target = null;
        }
    }
}
