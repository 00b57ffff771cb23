/*
 * Looks up the icon and text child views of an IconButton through ButterKnife and assigns them to
 * its fields; it fails if either id is missing or the view has the wrong type. No listeners are
 * attached, so the returned unbinder only clears those two fields and then its own target. Calling
 * unbind a second time throws IllegalStateException.
 */
package flipboard.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class IconButton$$ViewBinder<T extends IconButton> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        target.iconImageView = finder.castView(finder.findRequiredView(source, R.id.icon_button_icon, "field 'iconImageView'"), R.id.icon_button_icon, "field 'iconImageView'");
        target.textView = finder.castView(finder.findRequiredView(source, R.id.icon_button_text, "field 'textView'"), R.id.icon_button_text, "field 'textView'");
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder(target);
    }

    public static class InnerUnbinder<T extends IconButton> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.iconImageView = null;
            target.textView = null;
            target = null;
        }
    }
}
