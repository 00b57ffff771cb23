/*
 * Wires a category header row holder to its layout. bind finds the background image and title
 * views by id, casts them to the holder's field types and stores them. It returns an unbinder that
 * later clears those fields. The holder's ButterKnife.bind call in its constructor runs this
 * binding.
 */
package flipboard.gui.firstrun;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;

public class RelatedTopicsPickerCloud$CategoryHeaderRowViewHolder$$ViewBinder<T extends RelatedTopicsPickerCloud.CategoryHeaderRowViewHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails if the inflated row lacks this id; the quoted field name is what
        // that error reports.
        view = finder.findRequiredView(source, R.id.related_topics_picker_category_header_background, "field 'backgroundImageView'");
        target.backgroundImageView = finder.castView(view, R.id.related_topics_picker_category_header_background, "field 'backgroundImageView'");
        view = finder.findRequiredView(source, R.id.related_topics_picker_category_header_text, "field 'titleView'");
        target.titleView = finder.castView(view, R.id.related_topics_picker_category_header_text, "field 'titleView'");
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    public static class InnerUnbinder<T extends RelatedTopicsPickerCloud.CategoryHeaderRowViewHolder> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind finds target already null and throws, so each binding can be
            // released only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.backgroundImageView = null;
            target.titleView = null;
            target = null;
        }
    }
}
