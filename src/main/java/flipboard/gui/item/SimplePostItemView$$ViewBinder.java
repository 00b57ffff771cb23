/*
 * Wires a SimplePostItemView to the child views of its inflated layout and to its two click
 * handlers, then returns an unbinder that undoes exactly that wiring. bind looks up each required
 * view by id, casts it into the matching public field of the target, and attaches debounced
 * listeners to the flip button and to the target itself. Both listener owners are recorded in the
 * InnerUnbinder so unbind can detach them. The unbinder can be used once: after unbind clears its
 * target, a second call throws.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class SimplePostItemView$$ViewBinder<T extends SimplePostItemView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // Each lookup goes through findRequiredView, so a layout lacking one of these ids fails
        // during binding instead of leaving a null field; the quoted text only labels the field in
        // that failure message.
        view = finder.findRequiredView(source, R.id.simple_post_item_image, "field 'imageView'");
        target.imageView = finder.castView(view, R.id.simple_post_item_image, "field 'imageView'");
        view = finder.findRequiredView(source, R.id.simple_post_item_title, "field 'titleTextView'");
        target.titleTextView = finder.castView(view, R.id.simple_post_item_title, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.simple_post_item_publisher, "field 'publisher'");
        target.publisher = finder.castView(view, R.id.simple_post_item_publisher, "field 'publisher'");
        view = finder.findRequiredView(source, R.id.simple_post_item_commentary_icon,
                "field 'commentaryIcon'");
        target.commentaryIcon = finder.castView(view, R.id.simple_post_item_commentary_icon, "field 'commentaryIcon'"
        );
        view = finder
                .findRequiredView(source, R.id.simple_post_item_commentary_count, "field 'commentaryCount'");
        target.commentaryCount = finder
                .castView(view, R.id.simple_post_item_commentary_count, "field 'commentaryCount'");
        view = finder.findRequiredView(source, R.id.simple_post_item_separator, "field 'commentarySeparator'");
        target.commentarySeparator = finder
                .castView(view, R.id.simple_post_item_separator, "field 'commentarySeparator'");
        view = finder.findRequiredView(source, R.id.simple_post_item_topic_flip_button,
                "field 'flipButtonView' and method 'onFlipClicked'");
        target.flipButtonView = finder.castView(view, R.id.simple_post_item_topic_flip_button,
                "field 'flipButtonView'");
        // The flip button is kept on the unbinder because unbind must later remove the listener
        // set on the next line.
        unbinder.flipButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFlipClicked();
            }
        });
        // The touch-feedback field is a plain View, so no cast is needed.
        view = finder.findRequiredView(source, R.id.simple_post_item_touch_feedback, "field 'touchFeedbackView'");
        target.touchFeedbackView = view;
        // The listener goes on the target itself, so a tap anywhere on the item calls onClick,
        // while the flip button handles its own taps.
        unbinder.boundView = target;
        target.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Holds the target and both views that received listeners, which is everything unbind needs to
     * reverse bind.
     */
    public static class InnerUnbinder<T extends SimplePostItemView> implements Unbinder {

        public T target;
        public View flipButton;
        public View boundView;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A null target marks bindings as already cleared, which makes a repeated unbind call
            // an error.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.imageView = null;
            target.titleTextView = null;
            target.publisher = null;
            target.commentaryIcon = null;
            target.commentaryCount = null;
            target.commentarySeparator = null;
            target.flipButtonView = null;
            target.touchFeedbackView = null;
            // Listeners are removed before the references are dropped, because both anonymous
            // listeners capture target and would otherwise keep reaching it.
            flipButton.setOnClickListener(null);
            flipButton = null;
            boundView.setOnClickListener(null);
            boundView = null;
            target = null;
        }

    }
}
