/*
 * Binds a MagazineHolder tile. bind finds the cover image and title views under the source and
 * casts them into the holder's fields, with no listeners or resources involved. The returned
 * unbinder nulls both fields and then its own target, so unbind works once and throws on any later
 * call.
 */
package flipboard.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class SocialInfoFragment$MagazineHolder$$ViewBinder<T extends SocialInfoFragment.MagazineHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    SocialInfoFragment$MagazineHolder$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.magazine_tile_image, "field 'coverImage'");
    target.coverImage = finder.castView(view, R.id.magazine_tile_image, "field 'coverImage'");
    view = finder.findRequiredView(source, R.id.magazine_tile_title, "field 'title'");
    target.title = finder.castView(view, R.id.magazine_tile_title, "field 'title'");
    return unbinder;
  }

  /**
   * createUnbinder is public and not final, so a subclass binder can return its own unbinder type
   * from bind.
   */
  public SocialInfoFragment$MagazineHolder$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
    return new SocialInfoFragment$MagazineHolder$$ViewBinder.InnerUnbinder(target);
  }

  public static class InnerUnbinder<T extends SocialInfoFragment.MagazineHolder> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.coverImage = null;
      target.title = null;
      target = null;
    }
  }
}
