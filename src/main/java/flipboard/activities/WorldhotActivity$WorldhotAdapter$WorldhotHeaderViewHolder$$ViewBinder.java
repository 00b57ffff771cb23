/*
 * Binds the single header text view of a Worldhot header view holder and returns an unbinder that
 * clears it. bind must run before the holder reads its header field, which the holder's
 * constructor does right after binding.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLTextView;

public class WorldhotActivity$WorldhotAdapter$WorldhotHeaderViewHolder$$ViewBinder<T extends WorldhotActivity.WorldhotAdapter.WorldhotHeaderViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.worldhot_header, "field 'header'");
    target.header = finder.castView(view, R.id.worldhot_header, "field 'header'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends WorldhotActivity.WorldhotAdapter.WorldhotHeaderViewHolder> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Clearing twice is rejected, because target is null after the first unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.header = null;

      target = null;
    }
  }
}
