/*
 * Connects ThreadOverflowHolder to its item view. bind stores the count text view and makes a
 * click on the overflow view call the holder's onClick, filtering clicks that come too close
 * together. The returned unbinder clears the text field and the stored target; a second unbind
 * throws IllegalStateException.
 */
package flipboard.gui.comments.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

/**
 * View binder for {@link ThreadOverflowHolder}.
 */
public class ThreadOverflowHolder$$ViewBinder<T extends ThreadOverflowHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        view = finder.findRequiredView(source, R.id.global_commentary_thread_overflow_count, "field 'threadOverflowCountDisplay'");
        // castView converts the found view to TextView and fails with the description if the type
        // does not match.
        target.threadOverflowCountDisplay = finder.castView(view, R.id.global_commentary_thread_overflow_count, "field 'threadOverflowCountDisplay'");


        // This view is looked up only for its click listener and is stored in no field of the
        // holder.
        view = finder.findRequiredView(source, R.id.global_commentary_thread_overflow_view, "method 'onClick'");
        unbinder.rootView=view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p1) {
                // target is captured as final, so the listener keeps calling the holder it was
                // bound with.
                target.onClick();
            }
        });
        return unbinder;
    }
    public InnerUnbinder<T> createUnbinder(T target)
    {
        return new InnerUnbinder<>(target);
    }
    public static class InnerUnbinder<T extends ThreadOverflowHolder> implements Unbinder
    {
        public T target;
        public View rootView;
        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.threadOverflowCountDisplay = null;
            target = null;
        }
    }
}
