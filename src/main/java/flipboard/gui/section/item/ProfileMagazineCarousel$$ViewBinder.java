/*
 * Binds the profile magazine carousel's four child views from a view hierarchy into its public
 * fields, and returns an unbinder that clears them. bind looks up each id with findRequiredView
 * and uses castView wherever the field type is narrower than View. The returned InnerUnbinder
 * holds the target so that unbind can null the same four fields.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class ProfileMagazineCarousel$$ViewBinder<T extends ProfileMagazineCarousel> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.magazine_background_container, "field 'backgroundContainer'");
    // backgroundContainer is declared as a plain View, so the found view is assigned without
    // castView.
    target.backgroundContainer = view;
    view = finder.findRequiredView(source, R.id.magazine_background_pager, "field 'magazineCoverPager'");
    target.magazineCoverPager = finder.castView(view, R.id.magazine_background_pager, "field 'magazineCoverPager'");
    view = finder.findRequiredView(source, R.id.magazine_carousel, "field 'magazineCarouselView'");
    target.magazineCarouselView = finder.castView(view, R.id.magazine_carousel, "field 'magazineCarouselView'");
    view = finder.findRequiredView(source, R.id.empty_state_text, "field 'emptyStateTextView'");
    target.emptyStateTextView = finder.castView(view, R.id.empty_state_text, "field 'emptyStateTextView'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends ProfileMagazineCarousel> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // unbind nulls target as its last step, so a second call lands here and throws instead of
      // passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.backgroundContainer = null;
      target.magazineCoverPager = null;
      target.magazineCarouselView = null;
      target.emptyStateTextView = null;
      target = null;
    }
  }
}
