/*
 * Binds the confirm-email header's four child views by resource id and hooks the confirm button so
 * a click calls confirmEmail on the target. The returned unbinder nulls those fields and detaches
 * the button's listener. Each unbinder can clear its bindings only once.
 */
package flipboard.gui.section.header;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class ConfirmEmailHeaderView$$ViewBinder<T extends ConfirmEmailHeaderView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.titleTextView = finder.castView(finder.findRequiredView(source, R.id.confirm_email_title, "field 'titleTextView'"), R.id.confirm_email_title, "field 'titleTextView'");
    target.messageTextView = finder.castView(finder.findRequiredView(source, R.id.confirm_email_message, "field 'messageTextView'"), R.id.confirm_email_message, "field 'messageTextView'");
    target.emailEditTextView = finder.castView(finder.findRequiredView(source, R.id.confirm_email_user_email, "field 'emailEditTextView'"), R.id.confirm_email_user_email, "field 'emailEditTextView'");
    // One lookup serves both the field and the click method, so the description names both in any
    // missing-view error.
    View view = finder.findRequiredView(source, R.id.confirm_email_confirm_button, "field 'confirmButtonView' and method 'confirmEmail'");
    target.confirmButtonView = finder.castView(view, R.id.confirm_email_confirm_button, "field 'confirmButtonView'");
    // The unbinder keeps the button view itself so it can remove the listener even after the
    // target field is nulled.
    unbinder.view = view;
    // The debouncing listener drops clicks that come too close together, which helps keep rapid
    // taps from sending several email updates.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmEmail();
      }
    });
    return unbinder;
  }
  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }
  public static class InnerUnbinder<T extends ConfirmEmailHeaderView>  implements Unbinder {
    public T target;
    public View view;
    public InnerUnbinder(T target) {
        this.target = target;
    }

    @Override
    public void unbind() {
      // target is nulled at the end, so a second unbind throws here instead of calling
      // setOnClickListener on a null view.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.titleTextView = null;
      target.messageTextView = null;
      target.emailEditTextView = null;
      target.confirmButtonView = null;
      view.setOnClickListener(null);
      view = null;
      target = null;
    }
    }
}
