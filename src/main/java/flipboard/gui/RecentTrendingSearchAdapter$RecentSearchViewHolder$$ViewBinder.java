/*
 * Wires the clear-recent-search view of a header row's view holder and releases it again. bind
 * looks up the required view by id, casts it into the holder's field and returns an unbinder that
 * holds the holder until unbind nulls that field.
 */
package flipboard.gui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class RecentTrendingSearchAdapter$RecentSearchViewHolder$$ViewBinder<T extends RecentTrendingSearchAdapter.RecentSearchViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field in the error the library raises when the layout lacks
    // this id.
    view = finder.findRequiredView(source, R.id.clear_recent_search, "field 'clearRecentSearch'");
    target.clearRecentSearch = finder.castView(view, R.id.clear_recent_search, "field 'clearRecentSearch'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends RecentTrendingSearchAdapter.RecentSearchViewHolder> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind call fails here, because the first one already dropped the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.clearRecentSearch = null;
      target = null;
    }
  }
}
