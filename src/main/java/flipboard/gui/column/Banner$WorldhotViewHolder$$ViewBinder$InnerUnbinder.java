package flipboard.gui.column;

import butterknife.Unbinder;

/**
 * Holds the target; unbind() clears the bound views and the listeners set in bind.
 */
public class Banner$WorldhotViewHolder$$ViewBinder$InnerUnbinder<T extends Banner$WorldhotViewHolder> implements Unbinder {
  private T target;

  protected Banner$WorldhotViewHolder$$ViewBinder$InnerUnbinder(T target) {
    this.target = target;
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.image = null;
    target.title = null;
    target.dateline = null;
    target.coverlines = null;
    target = null;
  }
}
