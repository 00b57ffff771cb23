/*
 * Copies a MetricBar's XML attributes into its public fields when Barber styles it, and records
 * each styled view in a weak set. Indexes 0 to 9 follow the styleable array that
 * MetricBar.applyStyle passes in. When the attribute is unset, divider thickness and both text
 * colors fall back to resource values, while every other field keeps its initializer.
 */
package flipboard.gui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import flipboard.cn.R;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class MetricBar$$Barbershop<T extends MetricBar> implements Barber.IBarbershop<T> {

    /**
     * Holds its entries weakly, so recording a view here does not keep it alive; hasStyled reads
     * this set.
     */
    public WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T target, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        // Recorded before the null check, so a view built without attributes still counts as
        // styled.
        lastStyledTargets.add(target);
        if (attrs == null) {
            return;
        }
        Resources rsrcs = target.getContext().getResources();
        TypedArray ta = target.getContext().obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
        if (ta.hasValue(0)) {
            target.dividerThickness = ta.getDimensionPixelSize(0, -1);
        } else {
            target.dividerThickness = rsrcs.getDimensionPixelSize(R.dimen.item_divider_thickness);
        }
        if (ta.hasValue(1)) {
            target.showTopDivider = ta.getBoolean(1, false);
        }
        if (ta.hasValue(2)) {
            target.showSeparators = ta.getBoolean(2, false);
        }
        // Needs no hasValue check because getResourceId returns the given drawable when the
        // attribute is absent.
        target.itemBackgroundRes = ta.getResourceId(3, R.drawable.rich_item_grey_selector);
        if (ta.hasValue(4)) {
            target.nameFont = ta.getString(4);
        }
        if (ta.hasValue(5)) {
            target.nameColor = ta.getColor(5, -1);
        } else {
            target.nameColor = rsrcs.getColor(R.color.text_black);
        }
        if (ta.hasValue(6)) {
            target.nameTextSize = ta.getInt(6, -1);
        }
        if (ta.hasValue(7)) {
            target.valueFont = ta.getString(7);
        }
        if (ta.hasValue(8)) {
            target.valueColor = ta.getColor(8, -1);
        } else {
            target.valueColor = rsrcs.getColor(R.color.text_black);
        }
        if (ta.hasValue(9)) {
            target.valueTextSize = ta.getInt(9, -1);
        }
        // Recycling hands the TypedArray back, so it must not be read after this.
        ta.recycle();
    }

    public boolean hasStyled(T target) {
        return lastStyledTargets.contains(target);
    }
}
