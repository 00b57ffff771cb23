/*
 * Copies IconButton attributes from XML into the button's fields for the Barber styling library.
 * style adds each target to a weak set, so hasStyled can report it without keeping the view alive.
 * When attributes exist, it then reads indices 0 to 7 of the given styleable array. A missing
 * value leaves its field unchanged, except text color and pressed color, which fall back to
 * resource colors.
 */
package flipboard.gui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import flipboard.cn.R;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class IconButton$$Barbershop<T extends IconButton> implements Barber.IBarbershop<T> {
    public WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T target, AttributeSet attrs, int[] barberStyleable, int defAttr, int defStyleRes) {
        this.lastStyledTargets.add(target);
        if (attrs != null) {
            TypedArray a;
            Resources resources = target.getContext().getResources();

            // The indices below follow the order of barberStyleable, so that array must list these
            // eight attributes in this order.
            a = target.getContext().obtainStyledAttributes(attrs, barberStyleable, defAttr, defStyleRes);
            if (a.hasValue(0)) {
                target.textSize = a.getDimensionPixelSize(0, -1);
            }
            if (a.hasValue(1)) {
                target.textColor = a.getColor(1, -1);
            } else {
                target.textColor = resources.getColor(R.color.white);
            }
            if (a.hasValue(2)) {
                target.icon = a.getDrawable(2);
            }
            if (a.hasValue(3)) {
                target.text = a.getString(3);
            }
            if (a.hasValue(4)) {
                target.allCaps = a.getBoolean(4, false);
            }
            if (a.hasValue(5)) {
                target.centerIconAndText = a.getBoolean(5, false);
            }
            if (a.hasValue(6)) {
                target.fontName = a.getString(6);
            }
            if (a.hasValue(7)) {
                target.pressedColor = a.getColor(7, -1);
            } else {
                target.pressedColor = resources.getColor(R.color.rich_item_white_pressed_color);
            }
            // Recycling returns the TypedArray to the system, so it must not be read after this.
            a.recycle();
        }
    }

    public boolean hasStyled(T target) {
        return this.lastStyledTargets.contains(target);
    }
}
