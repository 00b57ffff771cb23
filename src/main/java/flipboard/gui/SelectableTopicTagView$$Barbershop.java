/*
 * Reads the styled attributes that control how a SelectableTopicTagView looks when selected and
 * when not, and stores them in the view's public fields. A target the parent styler has not yet
 * styled is handed to the parent's style and nothing more runs in that call. Otherwise the target
 * is recorded in lastStyledTargets and three indexed attributes are read, each with a drawable or
 * color fallback.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import flipboard.cn.R;

public class SelectableTopicTagView$$Barbershop<T extends SelectableTopicTagView> extends FLTextView$$Barbershop<T> {
    @Override
    public boolean hasStyled(T target) {
        // A target counts as styled by this class only once style() has added it to
        // lastStyledTargets.
        return lastStyledTargets.contains(target);
    }

    @Override
    public void style(T target, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        boolean parentHasStyled = super.hasStyled(target);
        if (!parentHasStyled) {
            super.style(target, attrs, styleable, defStyleAttr, defStyleRes);
            return;
        }
        // The target is recorded even when attrs is null, and then its three fields keep their
        // Java default of 0.
        lastStyledTargets.add(target);
        if (attrs == null) {
            return;
        }
        Context context = target.getContext();
        Resources res = context.getResources();
        TypedArray a = target.getContext().obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
        // Index 0 is the selected background; without a value it falls back to R.drawable.picked.
        target.selectedBackgroundRes = a.getResourceId(0, R.drawable.picked);
        if (a.hasValue(1)) {
            target.selectedTextColor = a.getColor(1, 0xffffffff);
        } else {
            // With no value at index 1, the white color resource is used, so the 0xffffffff
            // default above is only a formality.
            target.selectedTextColor = res.getColor(R.color.white);
        }
        target.unselectedBackgroundRes = a.getResourceId(2, R.drawable.tag);
        // Recycling returns the TypedArray for reuse, so it must come after the last read.
        a.recycle();
    }
}
