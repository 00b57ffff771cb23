/*
 * Reads a PanningImageView's drawable and pan duration attributes into its fields when Barber
 * styles it, and records each styled view in a weak set. PanningImageView.applyStyle then hands
 * any drawable found to setImage.
 */
package flipboard.gui;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class PanningImageView$$Barbershop<T extends PanningImageView> implements Barber.IBarbershop<T> {

    public WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T target, AttributeSet attrs, int[] styleable, int defStyleAttr, int defStyleRes) {
        lastStyledTargets.add(target);
        if (attrs == null) {
            return;
        }
        TypedArray ta = target.getContext().obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
        if (ta.hasValue(0)) {
            target.pendingDrawable = ta.getDrawable(0);
        }
        if (ta.hasValue(1)) {
            // When unset, panDuration keeps its previous value.
            target.panDuration = ta.getInt(1, -1);
        }
        ta.recycle();
    }

    public boolean hasStyled(T target) {
        return lastStyledTargets.contains(target);
    }
}
