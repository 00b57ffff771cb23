/*
 * Binds the carousel card ViewHolder's four view fields to views found by id in a source, and
 * clears them again through the returned unbinder. bind looks up each required view with the
 * Finder, casting three of them to their field types, and then returns an InnerUnbinder that holds
 * the target. Calling unbind sets every bound field to null and drops the target.
 */
package flipboard.gui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class CarouselCardPagerAdapter$ViewHolder$$ViewBinder<T extends CarouselCardPagerAdapter.ViewHolder> implements ViewBinder<T> {
    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = this.createUnbinder(target);
        target.carouselCardImageView = (FLMediaView) finder.castView((View) finder.findRequiredView(source, R.id.brickImage, "field 'carouselCardImageView'"), R.id.brickImage, "field 'carouselCardImageView'");
        target.carouselCardTitleTextView = (FLStaticTextView) finder.castView((View) finder.findRequiredView(source, R.id.brickTitle, "field 'carouselCardTitleTextView'"), R.id.brickTitle, "field 'carouselCardTitleTextView'");
        target.carouselCardSubheadTextView = (FLStaticTextView) finder.castView((View) finder.findRequiredView(source, R.id.brickAuthor, "field 'carouselCardSubheadTextView'"), R.id.brickAuthor, "field 'carouselCardSubheadTextView'");
        // The gradient field is a plain View, so it needs no cast.
        target.gradient = (View) finder.findRequiredView(source, R.id.brick_gradient, "field 'gradient'");
        return unbinder;
    }

    public static class InnerUnbinder<T extends CarouselCardPagerAdapter.ViewHolder> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind call fails here, because the first call set target to null.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.carouselCardImageView = null;
            target.carouselCardTitleTextView = null;
            target.carouselCardSubheadTextView = null;
            target.gradient = null;
            target = null;
        }
    }
}
