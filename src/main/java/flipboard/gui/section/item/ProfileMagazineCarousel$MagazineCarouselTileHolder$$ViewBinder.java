/*
 * Binds the regular carousel tile holder's title and subtitle text views by id, and returns an
 * unbinder that nulls both fields. No listeners are attached here, because the holder's own
 * constructor sets itself as the root view's click listener.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class ProfileMagazineCarousel$MagazineCarouselTileHolder$$ViewBinder<T extends ProfileMagazineCarousel.MagazineCarouselTileHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.sub_title, "field 'descriptionTextView'");
    target.descriptionTextView = finder.castView(view, R.id.sub_title, "field 'descriptionTextView'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends ProfileMagazineCarousel.MagazineCarouselTileHolder> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target is nulled at the end of unbind, so calling unbind twice throws here rather than
      // touching already-cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.titleTextView = null;
      target.descriptionTextView = null;
      target = null;
    }
  }
}
