/*
 * Binds the required bottom_line view of a SectionHeaderView into bottomLineView and returns an
 * unbinder that clears that field. findRequiredView receives the field description used in its
 * error when the view is absent. Unbinding twice throws IllegalStateException, because the first
 * unbind nulls target.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class SectionHeaderView$$ViewBinder<T extends SectionHeaderView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view = (View) finder.findRequiredView(source, R.id.bottom_line, "field 'bottomLineView'");
        target.bottomLineView = view;
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    public static class InnerUnbinder<T extends SectionHeaderView> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.bottomLineView = null;
            target = null;
        }

    }
}
