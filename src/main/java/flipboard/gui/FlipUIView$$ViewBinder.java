/*
 * Connects FlipUIView's five view fields to its children with the flip_ui_* ids through
 * ButterKnife: bind looks up each id as a required view, casts it to the field's type and returns
 * an InnerUnbinder that can later null those fields.
 */
package flipboard.gui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class FlipUIView$$ViewBinder<T extends FlipUIView> implements ViewBinder<T> {

    /**
     * Public and overridable, so a subclass can supply its own unbinder type.
     */
    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    /**
     * findRequiredView fails when an id is missing from source, and the quoted field name is used
     * in that failure message.
     */
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, flipboard.cn.R.id.flip_ui_header, "field 'header'");
        target.header = finder.castView(view, flipboard.cn.R.id.flip_ui_header, "field 'header'");
        view = finder.findRequiredView(source, flipboard.cn.R.id.flip_ui_commentary, "field 'commentary'");
        target.commentary = finder.castView(view, flipboard.cn.R.id.flip_ui_commentary, "field 'commentary'");
        view = finder.findRequiredView(source, flipboard.cn.R.id.flip_ui_grid, "field 'magazineGrid'");
        target.magazineGrid = finder.castView(view, flipboard.cn.R.id.flip_ui_grid, "field 'magazineGrid'");
        view = finder.findRequiredView(source, flipboard.cn.R.id.flip_ui_share_twitter, "field 'twitterShareToggle'");
        target.twitterShareToggle = finder.castView(view, flipboard.cn.R.id.flip_ui_share_twitter, "field 'twitterShareToggle'");
        view = finder.findRequiredView(source, flipboard.cn.R.id.flip_ui_share_facebook, "field 'facebookShareToggle'");
        target.facebookShareToggle = finder.castView(view, flipboard.cn.R.id.flip_ui_share_facebook, "field 'facebookShareToggle'");
        return unbinder;
    }

    /**
     * Holds the target; unbind() clears the bound views and the listeners set in bind.
     */
    public static class InnerUnbinder<T extends FlipUIView> implements Unbinder {
        /**
         * Set to null by unbind, which marks the bindings as cleared.
         */
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind throws, because the first cleared target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.header = null;
            target.commentary = null;
            target.magazineGrid = null;
            target.twitterShareToggle = null;
            target.facebookShareToggle = null;
            target = null;
        }
    }
}
