/*
 * Assigns each child field of PostItemViewNarrow by looking up its view id in the source and
 * casting the found view to the field's type. findRequiredView fails when an id is absent, and the
 * quoted field description names the field in that failure. The returned unbinder keeps the target
 * and sets the same six fields back to null.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.AttributionSmall;

public class PostItemViewNarrow$$ViewBinder<T extends PostItemViewNarrow> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.post_item_narrow_title, "field 'title'");
    target.title = finder.castView(view, R.id.post_item_narrow_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.post_item_narrow_excerpt, "field 'excerpt'");
    target.excerpt = finder.castView(view, R.id.post_item_narrow_excerpt, "field 'excerpt'");
    view = finder.findRequiredView(source, R.id.post_item_narrow_image, "field 'image'");
    target.image = finder.castView(view, R.id.post_item_narrow_image, "field 'image'");
    // caretWrapper is a plain View, so the found view is assigned without a cast.
    target.caretWrapper = finder.findRequiredView(source, R.id.post_item_narrow_caret_wrapper, "field 'caretWrapper'");
    view = finder.findRequiredView(source, R.id.post_item_narrow_post_caret, "field 'caretIcon'");
    target.caretIcon = finder.castView(view, R.id.post_item_narrow_post_caret, "field 'caretIcon'");
    view = finder.findRequiredView(source, R.id.post_item_narrow_attribution_small, "field 'smallAttribution'");
    target.smallAttribution = finder.castView(view, R.id.post_item_narrow_attribution_small, "field 'smallAttribution'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  public static class InnerUnbinder<T extends PostItemViewNarrow> implements Unbinder {
    /**
     * Cleared by unbind, and that null is what marks the bindings as released.
     */
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public void unbind() {
      // A second unbind call throws, because the first one nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.title = null;
      target.excerpt = null;
      target.image = null;
      target.caretWrapper = null;
      target.caretIcon = null;
      target.smallAttribution = null;

      // Dropping the reference lets the target be collected and arms the check above.
      target = null;
    }
  }
}
