/*
 * Copies two boolean attributes from a view's XML styling into a HomeFeedCoverItem and keeps a set
 * of the views it has styled. The target is added to that set before the null check, so hasStyled
 * reports true even when no attributes were read.
 */
package flipboard.gui.section.cover;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class HomeFeedCoverItem$$Barbershop<T extends HomeFeedCoverItem> implements Barber.IBarbershop<T> {
    public WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T target, AttributeSet attrs, int[] styles, int defStyleAttr, int defStyleRes) {
        lastStyledTargets.add(target);
        if (attrs == null) return ;

        TypedArray typedArray = target.getContext().obtainStyledAttributes(attrs, styles, defStyleAttr, defStyleRes);
        // Indexes follow the order of the styles array passed in; an attribute missing from the
        // XML leaves the field at its current value.
        if (typedArray.hasValue(0)) {
            target.inverted = typedArray.getBoolean(0, false);
        }

        if (typedArray.hasValue(1)) {
            target.showLogo = typedArray.getBoolean(1, false);
        }

        typedArray.recycle();
    }

    public boolean hasStyled(T target) {
        return lastStyledTargets.contains(target);
    }
}
