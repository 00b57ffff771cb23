/*
 * Binds the publisher icon and name views of a SectionGroupView.ProviderItemViewHolder by id,
 * casting them to FLMediaView and FLTextView. The returned unbinder nulls both fields and throws
 * if it is called a second time.
 */
package flipboard.gui.firstrun;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;

public class SectionGroupView$ProviderItemViewHolder$$ViewBinder<T extends SectionGroupView.ProviderItemViewHolder> implements ViewBinder<T> {
    @Override
    public final Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
        // findRequiredView throws when the id is absent, and castView reports the same description
        // if the view is not the expected type.
        target.publisherIcon = (FLMediaView) finder.castView(finder.findRequiredView(source, R.id.publisher_icon, "field 'publisherIcon'"), R.id.publisher_icon, "field 'publisherIcon'");
        target.publisherName = (FLTextView) finder.castView(finder.findRequiredView(source, R.id.publisher_name, "field 'publisherName'"), R.id.publisher_name, "field 'publisherName'");
        return unbinder;
    }

    protected static class InnerUnbinder<T extends SectionGroupView.ProviderItemViewHolder> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // The target is nulled at the end, so this check catches a repeated unbind.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.publisherIcon = null;
            target.publisherName = null;
            target = null;
        }
    }
}
