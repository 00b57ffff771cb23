package flipboard.gui.section.header;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;

/**
 * Binds the topic header's title and follower count views by id; a missing id fails at bind time.
 */
public class TopicHeaderView$$ViewBinder<T extends TopicHeaderView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.topicTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.topic_header_tag, "field 'topicTextView'"), R.id.topic_header_tag, "field 'topicTextView'");
    target.followerCountTextView = (FLStaticTextView) finder.castView((View) finder.findRequiredView(source, R.id.topic_header_follower_count, "field 'followerCountTextView'"), R.id.topic_header_follower_count, "field 'followerCountTextView'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Keeps only the target; unbinding clears nothing.
   */
  public static class InnerUnbinder<T extends TopicHeaderView> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }
  }
}
