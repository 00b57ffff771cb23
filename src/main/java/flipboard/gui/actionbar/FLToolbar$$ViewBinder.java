/*
 * Binds the toolbar's busyViewSize from the fltoolbar_busyview_size dimension, and returns the
 * empty unbinder because nothing needs releasing.
 */
package flipboard.gui.actionbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class FLToolbar$$ViewBinder<T extends FLToolbar> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    target.busyViewSize = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.fltoolbar_busyview_size);
    return Unbinder.EMPTY;
  }
}
