/*
 * Wires a SocialInfoFragment to its inflated layout. bind finds the toolbar, refresh layout and
 * list views under the source, casts each into the matching field, and reads the tile spacing
 * dimension in pixels from the source's resources. It returns an unbinder that holds the target;
 * unbind nulls the three view fields and then its own target reference.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class SocialInfoFragment$$ViewBinder<T extends SocialInfoFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    SocialInfoFragment$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh_layout, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    // spacing is a plain int rather than a view, so unbind leaves it untouched.
    target.spacing = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.dynamic_grid_view_tile_spacing);
    return unbinder;
  }

  public SocialInfoFragment$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new SocialInfoFragment$$ViewBinder.InnerUnbinder(target);
  }

  public static class InnerUnbinder<T extends SocialInfoFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // The target is nulled at the end of the first call, so a second unbind throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbar = null;
      target.refreshLayout = null;
      target.recyclerView = null;
      target = null;
    }
  }
}
