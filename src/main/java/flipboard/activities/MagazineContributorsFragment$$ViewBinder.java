/*
 * Binds the fragment's toolbar and contributor list from a view tree. bind looks up each view by
 * id as required, casts it to the field's type and stores it on the target. It then returns an
 * unbinder that holds the target. unbind nulls both fields and drops the target, so calling it a
 * second time throws.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;

public class MagazineContributorsFragment$$ViewBinder<T extends MagazineContributorsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field name is the text the finder uses in its error when the view is missing or
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (FLToolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.magazine_contributors_list, "field 'contributorsListView'");
    target.contributorsListView = (ListView) finder.castView(view, R.id.magazine_contributors_list, "field 'contributorsListView'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends MagazineContributorsFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target is nulled at the end of unbind, so a repeat call reaches this check and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbar = null;
      target.contributorsListView = null;
      target = null;
    }
  }
}
