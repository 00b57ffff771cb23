/*
 * Binds a header row's single title view. bind finds it by id, casts it to the text interface and
 * assigns it, then returns an unbinder that holds the row. unbind clears that field and the held
 * row, and throws if called again.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLTextIntf;

public class MagazineContributorsFragment$ContributorsAdapter$HeaderRow$$ViewBinder<T extends MagazineContributorsFragment.ContributorsAdapter.HeaderRow> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The title view becomes headerTextView, which the adapter fills with the header's display
    // name on each getView.
    view = finder.findRequiredView(source, R.id.title, "field 'headerTextView'");
    target.headerTextView = (FLTextIntf) finder.castView(view, R.id.title, "field 'headerTextView'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends MagazineContributorsFragment.ContributorsAdapter.HeaderRow> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.headerTextView = null;
      target = null;
    }
  }
}
