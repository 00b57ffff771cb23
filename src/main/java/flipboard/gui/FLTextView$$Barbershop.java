/*
 * Copies FLTextFont attributes onto an FLTextView and remembers which views it has styled. style
 * adds the view to the weak set before anything else, so hasStyled is true even when attrs is null
 * and nothing was read. With attrs, index 0 replaces fontFamily only when present, and the raw
 * android:textStyle value is copied as is.
 */
package flipboard.gui;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class FLTextView$$Barbershop<T extends FLTextView> implements Barber.IBarbershop<T> {
    public WeakHashSet lastStyledTargets = new WeakHashSet();

    @Override
    public void style(T source, AttributeSet attrs, int[] styleable, int defaultStyle, int defaultStyleResId) {
        lastStyledTargets.add(source);
        if (attrs == null) {
            return;
        }
        // Process attributes listed by style name.
        TypedArray typedArray;
        typedArray = source.getContext().obtainStyledAttributes(attrs, styleable, defaultStyle, defaultStyleResId);
        if (typedArray.hasValue(0)) {
            source.fontFamily = typedArray.getString(0);
        }
        typedArray.recycle();
        source.textStyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
    }

    public boolean hasStyled(T source) {
        return this.lastStyledTargets.contains(source);
    }
}
