/*
 * Binds the child views and dimension values that a PostItemPhone reads from its inflated layout.
 * bind looks up each required child by resource id in the source, casts it to the field's type and
 * assigns it straight to the target's public fields. It then reads five pixel dimensions from the
 * context's resources and returns an unbinder that only keeps a reference to the target.
 */
package flipboard.gui.section.item;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLMediaViewGroup;
import flipboard.gui.FLStaticTextView;

public class PostItemPhone$$ViewBinder<T extends PostItemPhone> implements ViewBinder<T> {
  /**
   * Every lookup here is required. A layout that lacks one of these ids, or holds a view of a
   * different class, fails during binding with the quoted field name in the message, so no field
   * is left null.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    Resources res = finder.getContext(source).getResources();
    target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    target.excerpt = (FLStaticTextView) finder.castView((View) finder.findRequiredView(source, R.id.excerpt, "field 'excerpt'"), R.id.excerpt, "field 'excerpt'");
    target.image = (FLMediaViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'");
    target.imageAttribution = (FLStaticTextView) finder.castView((View) finder.findRequiredView(source, R.id.post_image_attribution, "field 'imageAttribution'"), R.id.post_image_attribution, "field 'imageAttribution'");
    target.viewDetailViewStub = (ViewStub) finder.castView((View) finder.findRequiredView(source, R.id.view_detail_stub, "field 'viewDetailViewStub'"), R.id.view_detail_stub, "field 'viewDetailViewStub'");
    target.videoContainerViewStub = (ViewStub) finder.castView((View) finder.findRequiredView(source, R.id.video_container_viewstub, "field 'videoContainerViewStub'"), R.id.video_container_viewstub, "field 'videoContainerViewStub'");
    // These three fields are declared as plain View, so they are assigned without a type-checking
    // cast.
    target.gradient = (View) finder.findRequiredView(source, R.id.gradient, "field 'gradient'");
    target.gradientTopHalf = (View) finder.findRequiredView(source, R.id.gradient_top_half, "field 'gradientTopHalf'");
    target.caretWrapper = (View) finder.findRequiredView(source, R.id.caret_wrapper, "field 'caretWrapper'");
    target.caretIcon = (FLChameleonImageView) finder.castView((View) finder.findRequiredView(source, R.id.post_caret, "field 'caretIcon'"), R.id.post_caret, "field 'caretIcon'");
    target.space = res.getDimensionPixelSize(R.dimen.item_space);
    // space and topicTagPaddingBottom are both read from the same item_space dimension.
    target.topicTagPaddingBottom = res.getDimensionPixelSize(R.dimen.item_space);
    target.actionBarHeight = res.getDimensionPixelSize(R.dimen.action_bar_height);
    target.itemSpaceMini = res.getDimensionPixelSize(R.dimen.item_space_mini);
    target.itemSpaceSmall = res.getDimensionPixelSize(R.dimen.item_space_small);
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends PostItemPhone> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second call throws because the first call set target to null. Only this reference is
     * dropped; the fields already assigned on the target keep their views.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
