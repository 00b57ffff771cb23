/*
 * Binds the sub-tab fragment's views: bind finds the pager and the sliding tab layout by ID in the
 * source view, casts them into the fragment's fields and returns an unbinder that later clears
 * those fields again.
 */
package flipboard.gui.toc;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.tabs.SlidingTabLayout;

public class TocSubTabsFragment$$ViewBinder<T extends TocSubTabsFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field name only labels the error raised when a required view is missing.
    view = finder.findRequiredView(source, R.id.toc_sub_tab_pager, "field 'pager'");
    target.pager = (ViewPager) finder.castView(view, R.id.toc_sub_tab_pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.toc_sub_sliding_tabs, "field 'slidingTabLayout'");
    target.slidingTabLayout = (SlidingTabLayout) finder.castView(view, R.id.toc_sub_sliding_tabs, "field 'slidingTabLayout'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends TocSubTabsFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public void unbind() {
      // The target is nulled at the end of unbind, so a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.pager = null;
      target.slidingTabLayout = null;

      target = null;
    }
  }
}
