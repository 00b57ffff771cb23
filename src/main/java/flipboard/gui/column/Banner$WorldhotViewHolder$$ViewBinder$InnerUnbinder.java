package flipboard.gui.column;

import butterknife.Unbinder;

/**
 * Holds the bound view holder; it does not clear its views.
 */
public class Banner$WorldhotViewHolder$$ViewBinder$InnerUnbinder<T extends Banner$WorldhotViewHolder> implements Unbinder {
  private T target;

  protected Banner$WorldhotViewHolder$$ViewBinder$InnerUnbinder(T target) {
    this.target = target;
  }
}
