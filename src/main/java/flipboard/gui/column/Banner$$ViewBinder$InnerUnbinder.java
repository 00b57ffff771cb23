package flipboard.gui.column;

import butterknife.Unbinder;

/**
 * Holds the target; unbind() clears the bound views and the listeners set in bind.
 */
public class Banner$$ViewBinder$InnerUnbinder<T extends Banner> implements Unbinder {
  private T target;

  protected Banner$$ViewBinder$InnerUnbinder(T target) {
    this.target = target;
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.worldhotTab = null;
    target.dailyTab = null;
    target.recommendTab = null;
    target.underlineIndicator = null;
    target.viewPager = null;
    target = null;
  }
}
