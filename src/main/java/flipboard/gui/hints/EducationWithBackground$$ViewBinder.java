/*
 * Binds the two required children of an EducationWithBackground, background and main, by resource
 * id and returns an InnerUnbinder holding the target. Both are stored as plain Views with no cast,
 * so users such as the pager adapter cast them to the types they expect.
 */
package flipboard.gui.hints;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class EducationWithBackground$$ViewBinder<T extends EducationWithBackground> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.education_contributor_background, "field 'background'");
    target.background = view;
    view = finder.findRequiredView(source, R.id.education_contributor_main, "field 'main'");
    target.main = view;
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends EducationWithBackground> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Unbinding twice throws, since the first call clears target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.background = null;
      target.main = null;
      target = null;
    }
  }
}
