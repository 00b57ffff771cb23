package flipboard.gui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

/**
 * Binds the partner logo of the road block view and clears it on unbind. bind finds the required
 * view by id, casts it to ImageView into serviceLogo and returns an unbinder that holds the view
 * until unbind nulls the field.
 */
public class RoadBlock$$ViewBinder<T extends RoadBlock> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field in the error raised when the view is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.road_block_logo, "field 'serviceLogo'");
    target.serviceLogo = finder.<ImageView>castView(view, R.id.road_block_logo, "field 'serviceLogo'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends RoadBlock> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Unbind may run only once; the target is dropped at its end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.serviceLogo = null;
      target = null;
    }
  }
}
