/*
 * Connects a StoryBoardItemView to four children of its inflated layout (pager, underline
 * indicator, text indicator and ad icon) by looking each one up by resource id in the source and
 * casting it to the field's type. bind returns an InnerUnbinder that holds the target, and its
 * unbind nulls the same four fields, so the two lists must be kept in step when a field is added.
 */
package flipboard.gui.item;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.viewpagerindicator.UnderlinePageIndicator;

import flipboard.cn.R;
import flipboard.gui.FLTextView;

public class StoryBoardItemView$$ViewBinder<T extends StoryBoardItemView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The quoted field name only labels the lookup in Butter Knife's error message when the
        // view is absent or of the wrong type.
        view = finder.findRequiredView(source, R.id.storyboard_pager, "field 'storyboardPager'");
        target.storyboardPager = finder.castView(view, R.id.storyboard_pager, "field 'storyboardPager'");
        view = finder.findRequiredView(source, R.id.storyboard_indicator, "field 'storyboardIndicator'");
        target.storyboardIndicator = finder.castView(view, R.id.storyboard_indicator, "field 'storyboardIndicator'");
        view = finder.findRequiredView(source, R.id.storyboard_text_indicator, "field 'storyboardTextIndicator'");
        target.storyboardTextIndicator = finder.castView(view, R.id.storyboard_text_indicator, "field 'storyboardTextIndicator'");
        view = finder.findRequiredView(source, R.id.iv_ad_icon, "field 'adIcon'");
        target.adIcon = finder.castView(view, R.id.iv_ad_icon, "field 'adIcon'");
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    public static class InnerUnbinder<T extends StoryBoardItemView> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second call throws, because the first call clears target below.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.storyboardPager = null;
            target.storyboardIndicator = null;
            target.storyboardTextIndicator = null;
            target.adIcon = null;
            target = null;
        }
    }
}
