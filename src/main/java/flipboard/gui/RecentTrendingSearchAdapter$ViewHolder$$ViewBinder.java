/*
 * Fills the title view of a suggestion row's view holder from its layout and clears it again on
 * unbind. bind finds the required view by id, casts it into itemTitle and hands back an unbinder
 * that keeps the holder only until unbind runs.
 */
package flipboard.gui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class RecentTrendingSearchAdapter$ViewHolder$$ViewBinder<T extends RecentTrendingSearchAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If the row layout has no view with this id, the lookup fails and the string identifies the
    // field in that error.
    view = finder.findRequiredView(source, R.id.recent_trending_search_item_text, "field 'itemTitle'");
    target.itemTitle = finder.castView(view, R.id.recent_trending_search_item_text, "field 'itemTitle'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends RecentTrendingSearchAdapter.ViewHolder> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Unbinding twice is rejected, since the target reference is nulled at the end of the first
      // call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.itemTitle = null;
      target = null;
    }
  }
}
