/*
 * Fills PageboxPaginatedCarousel's title view, darkening overlay, background pager and carousel
 * from the inflated views by resource id. bind creates the unbinder first, then assigns each field
 * through a required lookup. Every lookup except the plain View overlay also checks the view's
 * type with castView. The returned unbinder nulls exactly those four fields and its own target, so
 * a second unbind call throws.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.CarouselView;
import flipboard.gui.FLTextView;
import flipboard.gui.SyncedViewPager;

public class PageboxPaginatedCarousel$$ViewBinder<T extends PageboxPaginatedCarousel> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // The quoted field name only labels the failure raised when the id is missing or the view
        // has the wrong type.
        target.pageboxCarouselTitleView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.carousel_title, "field 'pageboxCarouselTitleView'"), R.id.carousel_title, "field 'pageboxCarouselTitleView'");
        // The darkening overlay is used as a plain View, so no cast is needed.
        target.backgroundDarkeningView = (View) finder.findRequiredView(source, R.id.carousel_background_darkening, "field 'backgroundDarkeningView'");
        target.backgroundPager = (SyncedViewPager) finder.castView((View) finder.findRequiredView(source, R.id.carousel_background_pager, "field 'backgroundPager'"), R.id.carousel_background_pager, "field 'backgroundPager'");
        target.carouselView = (CarouselView) finder.castView((View) finder.findRequiredView(source, R.id.carousel, "field 'carouselView'"), R.id.carousel, "field 'carouselView'");
        return unbinder;
    }

    /**
     * Unbinding clears the bound fields and drops the target reference.
     */
    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    public static class InnerUnbinder<T extends PageboxPaginatedCarousel> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // target is nulled at the end of the first unbind, which makes any later call fail
            // here.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.pageboxCarouselTitleView = null;
            target.backgroundDarkeningView = null;
            target.backgroundPager = null;
            target.carouselView = null;
            target = null;
        }
    }
}
