/*
 * Binds five child views of an ImageItemViewPhone to its public fields by resource id and returns
 * an unbinder that clears the same fields. bind creates the unbinder before any lookup, and each
 * lookup requires the view to exist. The three typed fields are also cast to the field's class.
 * unbind works once: it nulls the fields, then drops the target, so a second call throws
 * IllegalStateException.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.TopicTagView;
import flipboard.gui.section.AttributionSocial;
import flipboard.gui.section.ItemActionBar;

public class ImageItemViewPhone$$ViewBinder<T extends ImageItemViewPhone> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // 创建butterknife的unbinder
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // The two plain View fields skip the castView step that the typed fields below go through.
    target.topGradient = (View) finder.findRequiredView(source, R.id.gradient_top, "field 'topGradient'");
    target.bottomGradient = (View) finder.findRequiredView(source, R.id.gradient_bottom, "field 'bottomGradient'");
    target.itemActionBar = (ItemActionBar) finder.castView((View) finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'"), R.id.item_action_bar, "field 'itemActionBar'");
    target.attributionSocial = (AttributionSocial) finder.castView((View) finder.findRequiredView(source, R.id.attribution_social, "field 'attributionSocial'"), R.id.attribution_social, "field 'attributionSocial'");
    target.topicTagView = (TopicTagView) finder.castView((View) finder.findRequiredView(source, R.id.item_image_phone_topic_tag, "field 'topicTagView'"), R.id.item_image_phone_topic_tag, "field 'topicTagView'");
    return unbinder;
  }

  /**
   * This only wraps the target. Its fields are set afterwards in bind, and unbind later clears
   * them through this holder.
   */
  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends ImageItemViewPhone> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.topGradient = null;
      target.bottomGradient = null;
      target.itemActionBar = null;
      target.attributionSocial = null;
      target.topicTagView = null;
      target = null;
    }
  }
}
