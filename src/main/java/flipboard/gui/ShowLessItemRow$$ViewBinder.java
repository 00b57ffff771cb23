/*
 * Wires the two text views of a ShowLessItemRow to its fields and makes a click anywhere on the
 * row call onRowClicked. bind looks up both children by id, failing if either is missing or of the
 * wrong type, then puts a debouncing click listener on the row. The InnerUnbinder it returns
 * undoes both steps. A second unbind throws, because the first clears its target.
 */
package flipboard.gui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class ShowLessItemRow$$ViewBinder<T extends ShowLessItemRow> implements ViewBinder<T> {
    public static class InnerUnbinder<T extends ShowLessItemRow> implements Unbinder {
        public T target;

        public View rootView;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // target is set to null at the end of unbind, so a second call fails here instead of
            // touching cleared views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.showLessTextView = null;
            target.showLessTitleView = null;
            // rootView is the row itself, so clearing its listener stops clicks from reaching
            // onRowClicked after unbinding.
            rootView.setOnClickListener(null);
            rootView = null;
            target = null;
        }
    }

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> inner = createUnbinder(target);

        View view;
        // findRequiredView fails with the quoted field description when the id is not in the row's
        // layout.
        view = finder.findRequiredView(source, R.id.show_less_text, "field 'showLessTextView'");
        target.showLessTextView = (FLTextView) finder.castView(view, R.id.show_less_text, "field 'showLessTextView'");
        view = finder.findRequiredView(source, R.id.show_less_title, "field 'showLessTitleView'");
        target.showLessTitleView = (FLTextView) finder.castView(view, R.id.show_less_title, "field 'showLessTitleView'");

        // The click target is the row itself, not one of the found children.
        inner.rootView = target;
        target.setOnClickListener(
                new DebouncingOnClickListener() {
                    // DebouncingOnClickListener drops rapid repeated clicks, so one quick double
                    // tap does not toggle the row twice.
                    @Override
                    public void doClick(View v) {
                        target.onRowClicked();
                    }
                });

        return inner;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }
}
