/*
 * Wires the introduction row holder to its layout: the title and subtitle text views are found by
 * id, cast and stored on the holder, and the returned unbinder nulls both fields again.
 */
package flipboard.gui.firstrun;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class RelatedTopicsPickerCloud$HeaderRowViewHolder$$ViewBinder<T extends RelatedTopicsPickerCloud.HeaderRowViewHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails if the inflated row lacks this id; the quoted field name is what
        // the error message reports.
        view = finder.findRequiredView(source, R.id.picker_introduction_row_title, "field 'titleTextView'");
        target.titleTextView = finder.castView(view, R.id.picker_introduction_row_title, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.picker_introduction_row_subtitle, "field 'subtitleTextView'");
        target.subtitleTextView = finder.castView(view, R.id.picker_introduction_row_subtitle, "field 'subtitleTextView'");
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    public static class InnerUnbinder<T extends RelatedTopicsPickerCloud.HeaderRowViewHolder> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Guards against a repeated unbind: after the first call target is null, so the next
            // call throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.titleTextView = null;
            target.subtitleTextView = null;
            target = null;
        }
    }
}
