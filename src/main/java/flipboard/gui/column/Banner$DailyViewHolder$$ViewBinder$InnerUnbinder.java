package flipboard.gui.column;

import butterknife.Unbinder;

/**
 * Holds the bound view holder; it does not clear its views.
 */
public class Banner$DailyViewHolder$$ViewBinder$InnerUnbinder<T extends Banner$DailyViewHolder> implements Unbinder {
  private T target;

  protected Banner$DailyViewHolder$$ViewBinder$InnerUnbinder(T target) {
    this.target = target;
  }
}
