/*
 * Reads the attributes at indexes 0 and 1 of the declared styleable into contextualHelpId and
 * titleColor of a FLPreference. It records each styled component so hasStyled can report it.
 */
package flipboard.gui.settings;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class FLPreference$$Barbershop<T extends FLPreference> implements Barber.IBarbershop<T> {

  @Override public void style(T component, AttributeSet attrs, int[] declaredStyleables, int defStyleAttr, int defStyleRes) {
    // Recorded before the null check, so hasStyled is true even when no attributes were read.
    lastStyledTargets.add(component);
    if (attrs == null) { return; }
    android.content.Context context = component.getContext();
    TypedArray ta = context.obtainStyledAttributes(attrs, declaredStyleables, defStyleAttr, defStyleRes);
    if (ta.hasValue(0)) component.contextualHelpId = ta.getString(0);
    // The default -1 is the same value FLPreference.onBindView treats as no title color.
    if (ta.hasValue(1)) component.titleColor = ta.getColor(1, -1);
    // The TypedArray must not be used after it is recycled.
    ta.recycle();
  }

  public boolean hasStyled(T component) { return lastStyledTargets.contains(component); }

  public WeakHashSet lastStyledTargets = new WeakHashSet();
}
