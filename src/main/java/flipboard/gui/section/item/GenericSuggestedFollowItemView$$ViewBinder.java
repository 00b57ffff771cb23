/*
 * Assigns the four view fields of GenericSuggestedFollowItemView to children looked up by id
 * through a Finder, and returns an InnerUnbinder that later sets them back to null. bind must run
 * once the views exist in source; unbind may run only once, because it clears its own target as
 * well.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.swipe.SwipeableLinearLayout;

public class GenericSuggestedFollowItemView$$ViewBinder<T extends GenericSuggestedFollowItemView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails with the given field description when no view has the id, and
    // castView checks the found view against the field's type.
    target.suggestedUserList = (SwipeableLinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.suggested_users_list, "field 'suggestedUserList'"), R.id.suggested_users_list, "field 'suggestedUserList'");
    target.headerTitle = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.suggested_follow_title, "field 'headerTitle'"), R.id.suggested_follow_title, "field 'headerTitle'");
    target.backgroundImage = (FLMediaView) finder.castView((View) finder.findRequiredView(source, R.id.background_image, "field 'backgroundImage'"), R.id.background_image, "field 'backgroundImage'");
    target.rowContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.row_container, "field 'rowContainer'"), R.id.row_container, "field 'rowContainer'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  public static class InnerUnbinder<T extends GenericSuggestedFollowItemView> implements Unbinder {
    /**
     * Holds the bound view until unbind; null afterwards.
     */
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target marks the bindings as already cleared, so a second unbind throws instead of
      // passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.suggestedUserList = null;
      target.headerTitle = null;
      target.backgroundImage = null;
      target.rowContainer = null;
      target = null;
    }
  }
}
