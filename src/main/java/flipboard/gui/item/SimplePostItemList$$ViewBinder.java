/*
 * Binds the required toolbar view of a SimplePostItemList to its toolbar field and copies two
 * dimension resources into toolBarHeight and itemHeight, which the list needs before sizing its
 * rows. The returned unbinder clears only the toolbar reference, and a second unbind throws
 * IllegalStateException.
 */
package flipboard.gui.item;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;

public class SimplePostItemList$$ViewBinder<T extends SimplePostItemList>
    implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the layout lacks simple_post_item_toolbar, so the inflated
    // layout must contain it.
    view = finder.findRequiredView(source, R.id.simple_post_item_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.simple_post_item_toolbar, "field 'toolbar'");

    Resources res = finder.getContext(source).getResources();
    target.toolBarHeight = res.getDimensionPixelSize(R.dimen.action_bar_height);
    target.itemHeight = res.getDimensionPixelSize(R.dimen.section_simple_post_item_height);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends SimplePostItemList> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbar = null;
      target = null;
    }
  }
}
