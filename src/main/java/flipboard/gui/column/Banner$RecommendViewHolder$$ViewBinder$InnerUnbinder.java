package flipboard.gui.column;

import butterknife.Unbinder;

/**
 * Holds the target; unbind() clears the bound views and the listeners set in bind.
 */
public class Banner$RecommendViewHolder$$ViewBinder$InnerUnbinder<T extends Banner$RecommendViewHolder> implements Unbinder {
  private T target;

  protected Banner$RecommendViewHolder$$ViewBinder$InnerUnbinder(T target) {
    this.target = target;
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.image = null;
    target.title = null;
    target.subtitle = null;
    target.text = null;
    target = null;
  }
}
