/*
 * Wires a topic row holder to its layout: the four topic tag views are found by id in slot order,
 * cast to TopicTagView and stored, and the returned unbinder clears all four. The holder's
 * constructor depends on every field being set here, since it attaches click listeners to each one
 * right after binding.
 */
package flipboard.gui.firstrun;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.TopicTagView;

public class RelatedTopicsPickerCloud$TopicRowViewHolder$$ViewBinder<T extends RelatedTopicsPickerCloud.TopicRowViewHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // Slots 1 to 4 map to ids topic_1 to topic_4; the holder fills them in this order by each
        // topic's index within its row.
        view = finder.findRequiredView(source, R.id.topic_1, "field 'topicTextView1'");
        target.topicTextView1 = finder.castView(view, R.id.topic_1, "field 'topicTextView1'");
        view = finder.findRequiredView(source, R.id.topic_2, "field 'topicTextView2'");
        target.topicTextView2 = finder.castView(view, R.id.topic_2, "field 'topicTextView2'");
        view = finder.findRequiredView(source, R.id.topic_3, "field 'topicTextView3'");
        target.topicTextView3 = finder.castView(view, R.id.topic_3, "field 'topicTextView3'");
        view = finder.findRequiredView(source, R.id.topic_4, "field 'topicTextView4'");
        target.topicTextView4 = finder.castView(view, R.id.topic_4, "field 'topicTextView4'");
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    public static class InnerUnbinder<T extends RelatedTopicsPickerCloud.TopicRowViewHolder> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // Throws on a second call, because target is nulled at the end of the first.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.topicTextView1 = null;
            target.topicTextView2 = null;
            target.topicTextView3 = null;
            target.topicTextView4 = null;
            target = null;
        }
    }
}
