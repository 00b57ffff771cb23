/*
 * Binds three views of an AttributionServiceInfo by resource id and returns an unbinder that later
 * clears them. bind looks up each required view in the source, casts it to the field's type and
 * assigns it. InnerUnbinder keeps the target so that unbind can null those same fields.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLTextView;

public class AttributionServiceInfo$$ViewBinder<T extends AttributionServiceInfo> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // The quoted field name is used only in the error message when the view is missing.
    View view1 = (View) finder.findRequiredView(source, R.id.attribution_caret, "field 'caretIcon'");
    target.caretIcon = finder.castView(view1, R.id.attribution_caret, "field 'caretIcon'");
    target.caretIconWrapper = (View) finder.findRequiredView(source, R.id.caret_wrapper, "field 'caretIconWrapper'");
    View view2 = (View) finder.findRequiredView(source, R.id.attribution_reason, "field 'reasonTextField'");
    target.reasonTextField = finder.castView(view2, R.id.attribution_reason, "field 'reasonTextField'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends AttributionServiceInfo> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind call fails here, because the first call nulls target below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.caretIcon = null;
      target.caretIconWrapper = null;
      target.reasonTextField = null;
      target = null;
    }
  }
}
