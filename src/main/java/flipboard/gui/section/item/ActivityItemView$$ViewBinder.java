/*
 * Connects an ActivityItemView to its avatar, icon, title, comment and bottom divider by required
 * resource id. It then reads the two spacing dimensions that setIcon later applies as text
 * margins. The returned InnerUnbinder holds the target so unbind can null the five view fields,
 * while the spacing ints keep their values.
 */
package flipboard.gui.section.item;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLTextView;

public class ActivityItemView$$ViewBinder<T extends ActivityItemView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.avatarImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.activity_item_avatar, "field 'avatarImageView'"), R.id.activity_item_avatar, "field 'avatarImageView'");
    target.iconImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.activity_item_icon, "field 'iconImageView'"), R.id.activity_item_icon, "field 'iconImageView'");
    target.titleTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.activity_item_title, "field 'titleTextView'"), R.id.activity_item_title, "field 'titleTextView'");
    target.commentTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.activity_item_comment, "field 'commentTextView'"), R.id.activity_item_comment, "field 'commentTextView'");
    // The divider is kept as a plain View and needs no cast, but a missing id still fails here.
    target.bottomDividerView = (View) finder.findRequiredView(source, R.id.activity_item_divider_bottom, "field 'bottomDividerView'");

    // Both spacings are pixel sizes from the source context's resources, and they are in place
    // once onFinishInflate has bound the view, ahead of any setIcon call.
    Resources resources = finder.getContext(source).getResources();
    target.itemSpace = resources.getDimensionPixelSize(R.dimen.item_space);
    target.itemSpaceSmall = resources.getDimensionPixelSize(R.dimen.item_space_small);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends ActivityItemView> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind throws, since the target is already null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.avatarImageView = null;
      target.iconImageView = null;
      target.titleTextView = null;
      target.commentTextView = null;
      target.bottomDividerView = null;
      target = null;
    }
  }
}
