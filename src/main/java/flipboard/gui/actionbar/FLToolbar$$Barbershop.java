/*
 * Copies the FLToolbar styleable attributes from XML into a toolbar's public fields, and records
 * each styled toolbar in a weak set that hasStyled checks. An attribute overwrites its field only
 * when it is present; otherwise the field keeps its initial value. The container margin is the
 * exception: when its attribute is absent, it falls back to the container_margin dimension.
 */
package flipboard.gui.actionbar;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import flipboard.cn.R;

import io.sweers.barber.Barber;
import io.sweers.barber.WeakHashSet;

public class FLToolbar$$Barbershop<T extends FLToolbar> implements Barber.IBarbershop<T> {
  /**
   * Held by weak reference, so a recorded toolbar can still be garbage collected.
   */
  public WeakHashSet lastStyledTargets = new WeakHashSet();

  @Override
  public void style(T target, AttributeSet set, int[] styleable, int defaultStyleRes,
      int defaultStyleAttr) {
    // Recorded before the null check, so hasStyled reports true even when no attribute set was
    // given.
    lastStyledTargets.add(target);
    if (set == null) {
      return;
    }
    Resources res = target.getContext().getResources();
    TypedArray attrs = target.getContext().obtainStyledAttributes(set, styleable, defaultStyleRes, defaultStyleAttr);
    if (attrs.hasValue(0)) {
      target.featureFlags = attrs.getInt(0, -1);
    }
    if (attrs.hasValue(1)) {
      target.dividerColor = attrs.getColor(1, -1);
    }
    if (attrs.hasValue(2)) {
      target.dividerEnabled = attrs.getBoolean(2, false);
    }
    if (attrs.hasValue(3)) {
      target.containerMargin = attrs.getDimensionPixelSize(3, -1);
    } else {
      target.containerMargin = res.getDimensionPixelSize(R.dimen.container_margin);
    }
    if (attrs.hasValue(4)) {
      target.showLogo = attrs.getBoolean(4, false);
    }
    if (attrs.hasValue(5)) {
      target.showBackButton = attrs.getBoolean(5, false);
    }
    if (attrs.hasValue(6)) {
      target.inverted = attrs.getBoolean(6, false);
    }
    if (attrs.hasValue(7)) {
      target.dimmed = attrs.getBoolean(7, false);
    }
    if (attrs.hasValue(8)) {
      target.titleText = attrs.getText(8);
    }
    // Releases the typed array; it must not be read after this.
    attrs.recycle();
  }

  public boolean hasStyled(T target) {
    return lastStyledTargets.contains(target);
  }
}
