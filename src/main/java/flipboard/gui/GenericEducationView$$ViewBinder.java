/*
 * Binds the five child views of a GenericEducationView to its public fields by resource id and
 * returns an unbinder that later sets them back to null. bind must run after the layout holding
 * those ids has been inflated into source. Each lookup is required, so a missing id or a view of
 * the wrong type makes the finder fail rather than leave a null field. The unbinder keeps the
 * target only until unbind runs.
 */
package flipboard.gui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class GenericEducationView$$ViewBinder<T extends GenericEducationView> implements ViewBinder<T> {

    /**
     * Holds the target; unbind() clears the bound views and the listeners set in bind.
     */
    public static class InnerUnbinder<T extends GenericEducationView> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind finds target already null and throws, so each unbinder can be used
            // only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.titleTextView = null;
            target.bodyTextView = null;
            target.backgroundImageView = null;
            target.buttonView = null;
            target.headerIconView = null;
            target = null;
        }
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // Each line looks up the view by id and casts it to the field's type; the quoted field
        // name only labels the error message.
        target.titleTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.edu_module_title, "field 'titleTextView'"), R.id.edu_module_title, "field 'titleTextView'");
        target.bodyTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.edu_module_body, "field 'bodyTextView'"), R.id.edu_module_body, "field 'bodyTextView'");
        target.backgroundImageView = (FLMediaView) finder.castView((View) finder.findRequiredView(source, R.id.edu_module_background, "field 'backgroundImageView'"), R.id.edu_module_background, "field 'backgroundImageView'");
        target.buttonView = (FLButton) finder.castView((View) finder.findRequiredView(source, R.id.edu_module_button, "field 'buttonView'"), R.id.edu_module_button, "field 'buttonView'");
        target.headerIconView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.edu_module_header_icon, "field 'headerIconView'"), R.id.edu_module_header_icon, "field 'headerIconView'");
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }
}
