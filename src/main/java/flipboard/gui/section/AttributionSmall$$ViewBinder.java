/*
 * Connects an AttributionSmall to its layout: bind looks up the three child views by id as
 * required views, casts each to its field's type and stores it on the target. The returned
 * unbinder only clears its own reference to the target and leaves the bound fields in place.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.TopicTagView;

public class AttributionSmall$$ViewBinder<T extends AttributionSmall> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // A required lookup fails with the quoted field description if the id is absent from the
    // source, so the layout must contain all three ids.
    target.titleTextView = finder.castView((View) finder.findRequiredView(source, R.id.attribution_title, "field 'titleTextView'"), R.id.attribution_title, "field 'titleTextView'");
    target.topicTagView = finder.castView((View) finder.findRequiredView(source, R.id.attribution_topic_tag, "field 'topicTagView'"), R.id.attribution_topic_tag, "field 'topicTagView'");
    target.flipButton = finder.castView((View) finder.findRequiredView(source, R.id.item_action_bar_flip_button, "field 'flipButton'"), R.id.item_action_bar_flip_button, "field 'flipButton'");

    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends AttributionSmall> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      target = null;
    }
  }
}
