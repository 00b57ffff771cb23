package flipboard.gui.column;

import butterknife.Unbinder;

/**
 * Holds the bound Banner; it does not clear its views.
 */
public class Banner$$ViewBinder$InnerUnbinder<T extends Banner> implements Unbinder {
  private T target;

  protected Banner$$ViewBinder$InnerUnbinder(T target) {
    this.target = target;
  }
}
