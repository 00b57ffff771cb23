/*
 * Binds one category tile's image, title and checkmark views onto a TileViewHolder, and routes
 * clicks on the tile root to the holder's onClick through a debounced listener. The returned
 * InnerUnbinder nulls those fields and detaches the listener; calling unbind a second time throws
 * because target is already cleared.
 */
package flipboard.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;

public class CategoryPickerFragment$CategoryViewAdapter$TileViewHolder$$ViewBinder<T extends CategoryPickerFragment.CategoryViewAdapter.TileViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.first_launch_category_tile_image, "field 'imageView'");
    target.imageView = (FLMediaView) finder.castView(view, R.id.first_launch_category_tile_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.first_launch_category_tile_title, "field 'titleTextView'");
    target.titleTextView = (TextView) finder.castView(view, R.id.first_launch_category_tile_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.first_launch_category_tile_checkmark, "field 'checkmarkView'");
    // checkmarkView is declared as a plain View, so no cast is needed.
    target.checkmarkView = view;
    // The click is bound to the tile's root id, so a tap anywhere on the tile toggles its
    // selection.
    view = finder.findRequiredView(source, R.id.first_launch_category_tile, "method 'onClick'");
    unbinder.clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends CategoryPickerFragment.CategoryViewAdapter.TileViewHolder> implements Unbinder {
    public T target;

    public View clickView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target is set to null at the end of unbind, so a repeated call ends up here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.imageView = null;
      target.titleTextView = null;
      target.checkmarkView = null;

      clickView.setOnClickListener(null);
      clickView = null;

      target = null;
    }
  }
}
