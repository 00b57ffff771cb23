package flipboard.gui.column;

import butterknife.Unbinder;

/**
 * Holds the bound view holder; it does not clear its views.
 */
public class Banner$RecommendViewHolder$$ViewBinder$InnerUnbinder<T extends Banner$RecommendViewHolder> implements Unbinder {
  private T target;

  protected Banner$RecommendViewHolder$$ViewBinder$InnerUnbinder(T target) {
    this.target = target;
  }
}
