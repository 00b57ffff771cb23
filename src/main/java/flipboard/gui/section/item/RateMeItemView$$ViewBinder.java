/*
 * Binds the rate-me card's views and sends clicks on the yes, no and support views to rateMe,
 * noThanks and support through debounced listeners. Each clickable view is also kept on the
 * unbinder. That way, after unbind nulls the target's six fields, it can still reach the views to
 * detach their listeners. A second unbind throws because target is then null.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class RateMeItemView$$ViewBinder<T extends RateMeItemView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.rate_me_yes_button, "field 'yesButton' and method 'rateMe'");
    // The yes button is both a target field and an unbinder field, and the unbinder copy is what
    // unbind uses to clear the listener.
    target.yesButton = view;
    unbinder.yesButtonView = view;
    // The library's debouncing listener ignores rapid repeat taps, so rateMe does not start the
    // rating page twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rateMe();
      }
    });
    view = finder.findRequiredView(source, R.id.rate_me_no_button, "field 'noButton' and method 'noThanks'");
    target.noButton = view;
    unbinder.noButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.noThanks();
      }
    });
    view = finder.findRequiredView(source, R.id.rate_me_message, "field 'messageView'");
    target.messageView = view;
    view = finder.findRequiredView(source, R.id.rate_me_after_top, "field 'afterTopTextView'");
    target.afterTopTextView = finder.castView(view, R.id.rate_me_after_top, "field 'afterTopTextView'");
    view = finder.findRequiredView(source, R.id.rate_me_after_bottom, "field 'afterBottomTextView'");
    target.afterBottomTextView = finder.castView(view, R.id.rate_me_after_bottom, "field 'afterBottomTextView'");
    view = finder.findRequiredView(source, R.id.rate_me_support_button, "field 'supportText' and method 'support'");
    // The support view is cast to the field's type for the target, while the unbinder keeps it as
    // a plain View.
    target.supportText = finder.castView(view, R.id.rate_me_support_button, "field 'supportText'");
    unbinder.supportButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.support();
      }
    });
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends RateMeItemView> implements Unbinder {
    public T target;

    public View yesButtonView;
    public View noButtonView;
    public View supportButtonView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Both cleanup steps assume a completed bind; a repeated call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.yesButton = null;
      target.noButton = null;
      target.messageView = null;
      target.afterTopTextView = null;
      target.afterBottomTextView = null;
      target.supportText = null;
      // Listeners are removed through the unbinder's own references, which are still set after the
      // target's fields have been nulled above.
      yesButtonView.setOnClickListener(null);
      yesButtonView = null;
      noButtonView.setOnClickListener(null);
      noButtonView = null;
      supportButtonView.setOnClickListener(null);
      supportButtonView = null;
      target = null;
    }
  }
}
