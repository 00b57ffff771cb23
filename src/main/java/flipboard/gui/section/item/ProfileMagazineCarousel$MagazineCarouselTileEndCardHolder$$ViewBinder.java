/*
 * Binds the carousel's end-card holder. It finds the "more" text view and attaches a debounced
 * click listener to the view-all button that calls onClickViewAll on the holder. The holder has no
 * field for the button, so the unbinder keeps the button itself. That lets unbind remove the
 * listener, drop the reference and clear moreTextView.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder$$ViewBinder<T extends ProfileMagazineCarousel.MagazineCarouselTileEndCardHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.magazine_tile_more, "field 'moreTextView'");
    target.moreTextView = finder.castView(view, R.id.magazine_tile_more, "field 'moreTextView'");
    view = finder.findRequiredView(source, R.id.view_all_button, "method 'onClickViewAll'");
    // This button reference is stored only here, and unbind depends on it to detach the listener.
    unbinder.viewAllButtonView = view;
    // The debouncing listener from the library drops rapid repeat clicks, so onClickViewAll is not
    // fired several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickViewAll();
      }
    });
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends ProfileMagazineCarousel.MagazineCarouselTileEndCardHolder> implements Unbinder {
    public T target;

    public View viewAllButtonView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A repeated unbind finds target already null and throws IllegalStateException.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.moreTextView = null;
      viewAllButtonView.setOnClickListener(null);
      viewAllButtonView = null;
      target = null;
    }
  }
}
