/*
 * Binds the child views of a SectionGroupView from their layout ids onto its fields and sets click
 * listeners on two further views. The fold view's handler has an empty body. The section-item
 * handler flips the target's selected flag, swaps the check-box background and animates the check
 * mark. The returned InnerUnbinder keeps the target and both click views; unbinding nulls the five
 * bound view fields.
 */
package flipboard.gui.firstrun;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class SectionGroupView$$ViewBinder<T extends SectionGroupView> implements ViewBinder<T> {
    @Override
    public final Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
        target.sectionGroupImage = (ImageView) finder.castView(finder.findRequiredView(source, R.id.section_group_image, "field 'sectionGroupImage'"), R.id.section_group_image, "field 'sectionGroupImage'");
        target.sectionGroupTitle = (TextView) finder.castView(finder.findRequiredView(source, R.id.section_group_title, "field 'sectionGroupTitle'"), R.id.section_group_title, "field 'sectionGroupTitle'");
        target.foldImage = (ImageView) finder.castView(finder.findRequiredView(source, R.id.fold_image, "field 'foldImage'"), R.id.fold_image, "field 'foldImage'");
        target.checkImage = (ImageView) finder.castView(finder.findRequiredView(source, R.id.check, "field 'check'"), R.id.check, "field 'check'");
        // Kept as a plain View because the click handler only changes its background.
        target.checkBox = finder.findRequiredView(source, R.id.check_box, "field 'checkBox'");
        unbinder.foldView = finder.findRequiredView(source, R.id.fold, "method 'onFoldClick'");
        unbinder.foldView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
            }
        });
        unbinder.sectionItemView = finder.findRequiredView(source, R.id.section_item, "method 'onSectionItemClick'");
        unbinder.sectionItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                // Toggles the flag: false becomes true and true becomes false, so every tap
                // alternates between the two branches below.
                boolean nowSelected = false;
                T t = target;
                if (!t.selected) {
                    nowSelected = true;
                }
                t.selected = nowSelected;
                if (t.selected) {
                    // Selecting: the check starts invisible at four times its size and shrinks to
                    // 1x while fading in over 300 ms; the overshoot interpolator makes it pass 1x
                    // slightly before settling.
                    t.checkBox.setBackgroundResource(R.drawable.checked_circle);
                    t.checkImage.setAlpha(0.0f);
                    t.checkImage.setScaleX(4.0f);
                    t.checkImage.setScaleY(4.0f);
                    t.checkImage.animate().setDuration(300).setInterpolator(t.overshootInterpolator).scaleX(1.0f).scaleY(1.0f).alpha(1.0f);
                } else {
                    // Deselecting: the check is reset to full size and opacity, then shrinks to
                    // half size while fading out; no duration is set here, so the view animator's
                    // current duration applies.
                    t.checkBox.setBackgroundResource(R.drawable.check_circle);
                    t.checkImage.setAlpha(1.0f);
                    t.checkImage.setScaleX(1.0f);
                    t.checkImage.setScaleY(1.0f);
                    t.checkImage.animate().setInterpolator(t.overshootInterpolator).scaleX(0.5f).scaleY(0.5f).alpha(0.0f);
                }
            }
        });
        return unbinder;
    }

    /**
     * Holds the click views so they stay reachable for as long as this unbinder is kept.
     */
    protected static class InnerUnbinder<T extends SectionGroupView> implements Unbinder {
        View foldView;
        private T target;
        View sectionItemView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind finds target already null and throws instead of silently doing
            // nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.sectionGroupImage = null;
            target.sectionGroupTitle = null;
            target.foldImage = null;
            target.checkImage = null;
            target.checkBox = null;
            target = null;
        }
    }
}
