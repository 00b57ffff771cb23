/*
 * Binds the tile's child views to its fields by resource id and clears them again on unbind. bind
 * looks up each view in source through the Finder. Title, subtitle and white border are required,
 * while the promoted label, description and follow button are optional. The returned InnerUnbinder
 * keeps the target until unbind nulls every bound field and then drops the target.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;

public class PaginatedMagazineTile$$ViewBinder<T extends PaginatedMagazineTile> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = (FLTextView) finder.castView(view, R.id.title, "field 'titleView'");
    view = (View) finder.findRequiredView(source, R.id.sub_title, "field 'subTitleView'");
    target.subTitleView = (FLTextView) finder.castView(view, R.id.sub_title, "field 'subTitleView'");
    // Optional lookup: the tile guards this field with null checks, so a layout may leave out the
    // label.
    view = (View) finder.findOptionalView(source, R.id.promoted_label, null);
    target.promotedLabelView = (FLTextView) finder.castView(view, R.id.promoted_label, "field 'promotedLabelView'");
    view = (View) finder.findRequiredView(source, R.id.white_border, "field 'whiteBorderView'");
    target.whiteBorderView = view;
    view = (View) finder.findOptionalView(source, R.id.description, null);
    target.descriptionView = (FLTextView) finder.castView(view, R.id.description, "field 'descriptionView'");
    view = (View) finder.findOptionalView(source, R.id.follow_button, null);
    target.followButtonView = (FollowButton) finder.castView(view, R.id.follow_button, "field 'followButtonView'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends PaginatedMagazineTile> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public void unbind() {
      // Clearing target below makes unbind single-use, so a second call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.titleView = null;
      target.subTitleView = null;
      target.promotedLabelView = null;
      target.whiteBorderView = null;
      target.descriptionView = null;
      target.followButtonView = null;

      target = null;
    }
  }
}
