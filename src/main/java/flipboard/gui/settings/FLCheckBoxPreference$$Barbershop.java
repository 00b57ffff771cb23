/*
 * Reads the attribute at index 0 of the declared styleable into contextualHelpId of a
 * FLCheckBoxPreference. It also records every component passed to style, so hasStyled can report
 * it later.
 */
package flipboard.gui.settings;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class FLCheckBoxPreference$$Barbershop<T extends FLCheckBoxPreference> implements Barber.IBarbershop<T> {

  @Override public void style(T component, AttributeSet attrs, int[] declaredStyleables, int defStyleAttr, int defStyleRes) {
    // The component is recorded before the null check, so hasStyled returns true even when attrs
    // was null and nothing was read.
    lastStyledTargets.add(component);
    if (attrs == null) { return; }
    android.content.Context context = component.getContext();
    TypedArray ta = context.obtainStyledAttributes(attrs, declaredStyleables, defStyleAttr, defStyleRes);
    // Index 0 is the first entry of declaredStyleables. The field is written only when the
    // attribute is set, so otherwise it keeps its current value.
    if (ta.hasValue(0)) component.contextualHelpId = ta.getString(0);
    // The TypedArray is returned to the framework here and must not be read after this call.
    ta.recycle();
  }

  public boolean hasStyled(T component) { return lastStyledTargets.contains(component); }

  public WeakHashSet lastStyledTargets = new WeakHashSet();
}
