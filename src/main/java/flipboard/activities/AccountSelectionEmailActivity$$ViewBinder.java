/*
 * Connects an AccountSelectionEmailActivity to its inflated layout and resources, and returns an
 * object that undoes that connection. bind looks up each view by id, casts it to the field's type
 * and stores it on the activity, then resolves two colors and an integer limit from resources. For
 * the two clickable views it also attaches click handlers and records the raw views on the
 * unbinder. Each unbinder can be used once: unbind clears the fields and listeners, then drops its
 * target, so a second call throws.
 */
package flipboard.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLEditText;
import flipboard.gui.IconButton;

public class AccountSelectionEmailActivity$$ViewBinder<T extends AccountSelectionEmailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created before the lookups so each clickable view can be recorded on it as soon as it is
    // found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.usernameOrEmailEditText = finder.castView(finder.findRequiredView(source, R.id.account_selection_username_or_email, "field 'usernameOrEmailEditText'"), R.id.account_selection_username_or_email, "field 'usernameOrEmailEditText'");
    target.fullNameEditText = finder.castView(finder.findRequiredView(source, R.id.account_selection_full_name, "field 'fullNameEditText'"), R.id.account_selection_full_name, "field 'fullNameEditText'");
    target.passwordEditText = finder.castView(finder.findRequiredView(source, R.id.account_selection_password, "field 'passwordEditText'"), R.id.account_selection_password, "field 'passwordEditText'");
    View view;
    // The label names both the field and the handler, so a failed lookup reports both bindings
    // that depend on this id.
    view = finder.findRequiredView(source, R.id.account_selection_help_link, "field 'helpLinkTextView' and method 'onClickHelpLink'");
    target.helpLinkTextView = finder.castView(view, R.id.account_selection_help_link, "field 'helpLinkTextView'");
    unbinder.helpLinkView = view;
    // The debouncing listener ignores taps that arrive in quick succession, so one burst of taps
    // calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHelpLink();
      }
    });
    view = finder.findRequiredView(source, R.id.account_selection_next_button, "field 'nextButton' and method 'onClickNext'");
    target.nextButton = finder.castView(view, R.id.account_selection_next_button, "field 'nextButton'");
    unbinder.nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
    // Colors are resolved against the activity's own theme, so theme-dependent color resources
    // match the screen.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.colorWhite = Utils.getColor(res, theme, R.color.white);
    target.colorWhite30 = Utils.getColor(res, theme, R.color.white_30);
    // Feeds the activity's full-name length validator.
    target.userFullNameMaxLength = res.getInteger(R.integer.user_full_name_max_length);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Keeps the two clickable views apart from the target's fields so their listeners can still be
   * removed after those fields are nulled.
   */
  public static class InnerUnbinder<T extends flipboard.activities.AccountSelectionEmailActivity> implements Unbinder {
    public T target;

    public View helpLinkView;

    public View nextButtonView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target means unbind already ran for this binding.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.usernameOrEmailEditText = null;
      target.fullNameEditText = null;
      target.passwordEditText = null;
      target.helpLinkTextView = null;
      target.nextButton = null;

      // Removing the listeners releases the anonymous handlers, which hold a reference to the
      // activity.
      helpLinkView.setOnClickListener(null);
      helpLinkView = null;
      nextButtonView.setOnClickListener(null);
      nextButtonView = null;

      target = null;
    }
  }
}
