/*
 * Connects an AudioView's view fields to the child views of its inflated layout, and later clears
 * them. bind looks up each of the nine fields by resource id through the ButterKnife Finder and
 * casts it to the field's type. It returns an InnerUnbinder that holds the same target, and unbind
 * on that object nulls the same nine fields. bind must run before any code reads these fields, and
 * unbind can succeed only once per bind.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;

/**
 * Binds the views of an {@link AudioView}.
 *
 */
public class AudioView$$ViewBinder<T extends AudioView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // The unbinder only keeps a reference to the target, so creating it before the lookups
        // does not affect which fields get set.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // Each lookup uses the required form, so a layout without one of these ids fails the bind.
        // The quoted field name is the description passed along for that failure.
        target.titleView = finder.castView((View) finder.findRequiredView(source, R.id.item_title, "field 'titleView'"), R.id.item_title, "field 'titleView'");
        target.durationView = finder.castView((View) finder.findRequiredView(source, R.id.item_duration, "field 'durationView'"), R.id.item_duration, "field 'durationView'");
        target.subtitleView = finder.castView((View) finder.findRequiredView(source, R.id.item_subtitle, "field 'subtitleView'"), R.id.item_subtitle, "field 'subtitleView'");
        target.imageView = finder.castView((View) finder.findRequiredView(source, R.id.item_image, "field 'imageView'"), R.id.item_image, "field 'imageView'");
        target.attributionService = finder.castView((View) finder.findRequiredView(source, R.id.attribution_service, "field 'attributionService'"), R.id.attribution_service, "field 'attributionService'");
        target.itemActionBar = finder.castView((View) finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'"), R.id.item_action_bar, "field 'itemActionBar'");
        target.playOverlay = finder.castView((View) finder.findRequiredView(source, R.id.item_play_overlay, "field 'playOverlay'"), R.id.item_play_overlay, "field 'playOverlay'");
        target.centerContainer = finder.castView((View) finder.findRequiredView(source, R.id.audio_item_center_container, "field 'centerContainer'"), R.id.audio_item_center_container, "field 'centerContainer'");
        target.contentContainer = finder.castView((View) finder.findRequiredView(source, R.id.content_container, "field 'contentContainer'"), R.id.content_container, "field 'contentContainer'");
        return unbinder;
    }

    /**
     * Public and non-final, so a subclass of this binder can return its own InnerUnbinder for the
     * same target.
     */
    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Simple unbinder implementation.
     *
     * @param <T> The view type to unbind.
     */
    public static class InnerUnbinder<T extends AudioView> implements Unbinder {
        /**
         * Cleared at the end of unbind. A null here marks the bindings as already released.
         */
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind finds target null and throws instead of writing to a released view.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.titleView = null;
            target.durationView = null;
            target.subtitleView = null;
            target.imageView = null;
            target.attributionService = null;
            target.itemActionBar = null;
            target.playOverlay = null;
            target.centerContainer = null;
            target.contentContainer = null;
            target = null;
        }
    }
}
