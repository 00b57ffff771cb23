/*
 * Binds the zoomable image and title fields of an ImageDetailView from a view finder. It returns
 * an unbinder that clears both fields later.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLTextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageDetailView$$ViewBinder<T extends ImageDetailView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // Both views are required: a missing id is an error naming the quoted field instead of
        // leaving the field null.
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = finder.<ImageViewTouch>castView(view, R.id.image, "field 'image'");
        view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
        // The cast is to FLTextView, so the title id must refer to that view type.
        target.titleView = finder.<FLTextView>castView(view, R.id.title, "field 'titleView'");
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    public static class InnerUnbinder<T extends ImageDetailView> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Unbinding twice fails, because the first call clears the target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            // Both bound fields are cleared so the view no longer holds its children through them.
            target.image = null;
            target.titleView = null;

            target = null;
        }
    }
}
