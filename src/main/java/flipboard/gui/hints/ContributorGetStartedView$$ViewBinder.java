/*
 * Binds ContributorGetStartedView for Butter Knife. bind finds the message text view and the
 * button by id, stores the text view on the target and routes button clicks to
 * onGetStartedButtonClick. It returns an InnerUnbinder that keeps the button and the target, so
 * unbind can detach the listener and clear both references. The finder throws if a required id is
 * missing from the source.
 */
package flipboard.gui.hints;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLTextView;

public class ContributorGetStartedView$$ViewBinder<T extends ContributorGetStartedView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.education_contributor_message, "field 'message'");
    target.message = (FLTextView) finder.castView(view, R.id.education_contributor_message, "field 'message'");
    view = finder.findRequiredView(source, R.id.education_contributor_button, "method 'onGetStartedButtonClick'");
    unbinder.button = view;
    // The debouncing listener drops rapid repeat clicks before calling the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onGetStartedButtonClick(
        );
      }
    });
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends ContributorGetStartedView> implements Unbinder {
    public View button;

    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind throws because the first one already cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.message = null;

      button.setOnClickListener(null);
      button = null;

      target = null;
    }
  }
}
