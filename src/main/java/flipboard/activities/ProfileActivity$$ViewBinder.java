/*
 * Binds ProfileActivity's toolbar and fragment container fields by id from the source and clears
 * them on unbind. bind casts the toolbar to FLToolbar, keeps the container as a plain View and
 * returns an InnerUnbinder tied to the target.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ViewBinder<T> {
  @Override
  public Unbinder  bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Both ids are required, so the lookup fails when the layout lacks either.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (FLToolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.fragment_container, "field 'fragmentContainer'");
    target.fragmentContainer = view;
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  public static class InnerUnbinder<T extends ProfileActivity> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T  target = this.target;
      // A second unbind finds the target already dropped and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbar = null;
      target.fragmentContainer = null;

      this.target = null;
    }
  }
}
