/*
 * Connects a TopicHeaderView to its topic title and follower count views. bind looks each one up
 * by required id, casts it to the field's type and assigns it, then returns an InnerUnbinder
 * holding the target.
 */
package flipboard.gui.section.header;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;

public class TopicHeaderView$$ViewBinder<T extends TopicHeaderView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // A missing id or a mismatched view type fails here with a message naming the field.
    target.topicTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.topic_header_tag, "field 'topicTextView'"), R.id.topic_header_tag, "field 'topicTextView'");
    target.followerCountTextView = (FLStaticTextView) finder.castView((View) finder.findRequiredView(source, R.id.topic_header_follower_count, "field 'followerCountTextView'"), R.id.topic_header_follower_count, "field 'followerCountTextView'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target; unbind() clears the bound views and the listeners set in bind.
   */
  public static class InnerUnbinder<T extends TopicHeaderView> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // unbind nulls both view fields and then the target, so a second call throws instead of
      // touching released views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.topicTextView = null;
      target.followerCountTextView = null;
      target = null;
    }
  }
}
