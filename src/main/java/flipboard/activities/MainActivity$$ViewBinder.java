/*
 * Wires MainActivity's views into its public fields and clears them again. bind looks up each
 * required view by id in the source and casts the pager and tab strip to their types. It keeps the
 * two dot views as plain Views and returns an InnerUnbinder holding the target.
 */
package flipboard.activities;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.tabs.SlidingTabLayout;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
  @Override
  public Unbinder  bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when an id is absent, so all four ids must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.main_activity_pager, "field 'pager'");
    target.pager = (ViewPager) finder.castView(view, R.id.main_activity_pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.main_activity_sliding_tabs, "field 'slidingTabLayout'");
    target.slidingTabLayout = (SlidingTabLayout) finder.castView(view, R.id.main_activity_sliding_tabs, "field 'slidingTabLayout'");
    view = finder.findRequiredView(source, R.id.circle_dot, "field 'circleDot'");
    target.circleDot = view;
    view = finder.findRequiredView(source, R.id.v_my_dot, "field 'v_my_dot'");
    target.v_my_dot = view;
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  public static class InnerUnbinder<T extends MainActivity> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T  target = this.target;
      // unbind may run only once: the target reference is dropped at the end, so a second call
      // finds null and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.pager = null;
      target.slidingTabLayout = null;
      target.circleDot = null;
      target.v_my_dot = null;

      this.target = null;
    }
  }
}
