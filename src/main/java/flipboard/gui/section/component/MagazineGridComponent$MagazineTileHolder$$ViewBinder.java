/*
 * Looks up the four required views of a magazine tile in the source, casts them into the holder's
 * fields, and returns an unbinder that clears those same fields. findRequiredView fails when a
 * view id is absent and names the field in its message.
 */
package flipboard.gui.section.component;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class MagazineGridComponent$MagazineTileHolder$$ViewBinder<T extends MagazineGridComponent.MagazineTileHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.magazine_tile_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.magazine_tile_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.magazine_tile_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.magazine_tile_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.magazine_tile_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.magazine_tile_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.magazine_tile_type, "field 'typeTextView'");
    target.typeTextView = finder.castView(view, R.id.magazine_tile_type, "field 'typeTextView'");
    return unbinder;
  }

  /**
   * Builds the unbinder that holds the target; bind calls it before any view lookup.
   */
  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends MagazineGridComponent.MagazineTileHolder> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind call fails, because the first one drops the target reference.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.imageView = null;
      target.titleTextView = null;
      target.icon = null;
      target.typeTextView = null;
      target = null;
    }

  }
}
