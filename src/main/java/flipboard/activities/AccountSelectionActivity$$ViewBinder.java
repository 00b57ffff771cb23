/*
 * Binds AccountSelectionActivity's title, subtitle, email and phone views by resource id. It also
 * attaches debounced click listeners that call onClickEmailButton and onClickPhoneButton. bind
 * returns an InnerUnbinder that keeps the two clickable views, so unbind can detach their
 * listeners and null every bound field. Each bind allows one unbind; a second call throws
 * IllegalStateException because target is already null.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class AccountSelectionActivity$$ViewBinder<T extends AccountSelectionActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.titleTextView = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.account_selection_title, "field 'titleTextView'"), R.id.account_selection_title, "field 'titleTextView'");
    target.subtitleTextView = (android.widget.TextView) finder.castView((android.view.View) finder.findRequiredView(source, R.id.account_selection_subtitle, "field 'subtitleTextView'"), R.id.account_selection_subtitle, "field 'subtitleTextView'");
    android.view.View view;
    // The same view is also kept in the unbinder so its listener can be removed later.
    view = (android.view.View) finder.findRequiredView(source, R.id.account_selection_email_button, "field 'emailButton' and method 'onClickEmailButton'");
    target.emailButton = (flipboard.gui.IconButton) finder.castView(view, R.id.account_selection_email_button, "field 'emailButton'");
    unbinder.emailView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClickEmailButton();
      }
    });
    view = (android.view.View) finder.findRequiredView(source, R.id.account_selection_phone_button, "field 'phoneButton' and method 'onClickPhoneButton'");
    // No cast is needed here because the field is a plain View.
    target.phoneButton = view;
    unbinder.phoneView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClickPhoneButton();
      }
    });
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  public static class InnerUnbinder<T extends flipboard.activities.AccountSelectionActivity> implements Unbinder {
    public T target;

    public View emailView;
    public View phoneView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target means unbind has already run.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.titleTextView = null;
      target.subtitleTextView = null;
      target.emailButton = null;
      target.phoneButton = null;

      // Removing the listeners releases the anonymous classes that hold the activity.
      emailView.setOnClickListener(null);
      emailView = null;

      phoneView.setOnClickListener(null);
      phoneView = null;

      target = null;
    }
  }
}
