package flipboard.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;

/**
 * Binds the toolbar and contributorsListView from the fragment layout; findRequiredView fails if
 * either id is missing, so the layout must keep both ids.
 */
public class MagazineContributorsFragment$$ViewBinder<T extends MagazineContributorsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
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
   * Keeps only the target reference; it clears no fields on unbind.
   */
  public static class InnerUnbinder<T extends MagazineContributorsFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }
  }
}
