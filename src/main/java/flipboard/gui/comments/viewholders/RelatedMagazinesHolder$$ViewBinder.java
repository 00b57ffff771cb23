/*
 * Connects RelatedMagazinesHolder to its item view. bind looks up the magazine grid by id and
 * stores it in gridView, failing if the id is absent. The returned unbinder clears that field
 * once; a second unbind throws IllegalStateException because target is already null.
 */
package flipboard.gui.comments.viewholders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.StaticMagazineGrid;

/**
 * View binder for {@link RelatedMagazinesHolder}.
 */
public class RelatedMagazinesHolder$$ViewBinder<T extends RelatedMagazinesHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.related_magazines_grid, "field 'gridView'");
        // castView converts the found view to the field's StaticMagazineGrid type and fails with
        // the description if the type does not match.
        target.gridView = finder.castView(view, R.id.related_magazines_grid, "field 'gridView'");

        return unbinder;
    }
    public InnerUnbinder<T> createUnbinder(T target)
    {
        return new InnerUnbinder<>(target);
    }
    public static class InnerUnbinder<T extends RelatedMagazinesHolder> implements Unbinder
    {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.gridView = null;
            target = null;
        }
    }
}
