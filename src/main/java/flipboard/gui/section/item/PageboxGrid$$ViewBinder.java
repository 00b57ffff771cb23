/*
 * Fills PageboxGrid's description, title and header fields from the inflated view tree by resource
 * id, and returns an unbinder that later clears those same three fields. bind creates the unbinder
 * before it assigns any field. Each lookup is required, so a missing id fails inside the Finder
 * call instead of leaving a null field. The unbinder works only once, because unbind nulls its
 * target reference.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLTextView;

public class PageboxGrid$$ViewBinder<T extends PageboxGrid> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder keeps a reference to the target, which is how unbind later reaches the
        // fields set below.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // castView checks that the found view is an FLTextView; the quoted field name is used only
        // in the failure message.
        target.descriptionView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.pagebox_grid_description, "field 'descriptionView'"), R.id.pagebox_grid_description, "field 'descriptionView'");
        target.titleTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.pagebox_grid_title, "field 'titleTextView'"), R.id.pagebox_grid_title, "field 'titleTextView'");
        // The header is kept as a plain View, so no cast step is needed.
        target.header = (View) finder.findRequiredView(source, R.id.header, "field 'header'");
        return unbinder;
    }

    /**
     * Unbinding clears the fields bound here and drops the held target reference.
     */
    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    public static class InnerUnbinder<T extends PageboxGrid> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind call hits this guard and throws, because the first call nulled
            // target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.descriptionView = null;
            target.titleTextView = null;
            target.header = null;
            target = null;
        }
    }
}
