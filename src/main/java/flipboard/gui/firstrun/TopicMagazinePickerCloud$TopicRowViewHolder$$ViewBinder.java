/*
 * Binds the four topic tag views of a topic row holder from the ids topic_1 to topic_4, and
 * returns an unbinder that nulls them again. findRequiredView fails for any missing id, so the row
 * layout must contain all four tags even when a row shows fewer topics. The unbinder drops its
 * target after clearing, so it works once.
 */
package flipboard.gui.firstrun;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class TopicMagazinePickerCloud$TopicRowViewHolder$$ViewBinder<T extends TopicMagazinePickerCloud.TopicRowViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.topicTextView1 = finder.castView(finder.findRequiredView(source, R.id.topic_1, "field 'topicTextView1'"), R.id.topic_1, "field 'topicTextView1'");
    target.topicTextView2 = finder.castView(finder.findRequiredView(source, R.id.topic_2, "field 'topicTextView2'"), R.id.topic_2, "field 'topicTextView2'");
    target.topicTextView3 = finder.castView(finder.findRequiredView(source, R.id.topic_3, "field 'topicTextView3'"), R.id.topic_3, "field 'topicTextView3'");
    target.topicTextView4 = finder.castView(finder.findRequiredView(source, R.id.topic_4, "field 'topicTextView4'"), R.id.topic_4, "field 'topicTextView4'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends TopicMagazinePickerCloud.TopicRowViewHolder> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target means this unbinder already ran. Throwing here stops a second call from
      // writing into a holder that may have been bound again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.topicTextView1 = null;
      target.topicTextView2 = null;
      target.topicTextView3 = null;
      target.topicTextView4 = null;
      target = null;
    }
  }
}
