/*
 * Looks up the name and value text views of one metric item by id in the source view and binds
 * them to a MetricItemViewHolder. It returns an unbinder that nulls them again.
 * MetricItemViewHolder's constructor starts this through ButterKnife.bind.
 */
package flipboard.gui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class MetricBar$MetricItemViewHolder$$ViewBinder<T extends MetricBar.MetricItemViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        MetricBar$MetricItemViewHolder$$ViewBinder.InnerUnbinder unbinder = createUnbinder(target);
        // findRequiredView throws when the id is absent, so the item layout must contain both
        // metric_name and metric_value.
        target.nameTextView = finder.castView((View) finder.findRequiredView(source, R.id.metric_name, "field \'nameTextView\'"), R.id.metric_name, "field \'nameTextView\'");
        target.valueTextView = finder.castView((View) finder.findRequiredView(source, R.id.metric_value, "field \'valueTextView\'"), R.id.metric_value, "field \'valueTextView\'");
        return unbinder;
    }

    public MetricBar$MetricItemViewHolder$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
        return new MetricBar$MetricItemViewHolder$$ViewBinder.InnerUnbinder(target);
    }

    /**
     * Holds the target; unbind() clears the bound views and the listeners set in bind.
     */
    public static class InnerUnbinder<T extends MetricBar.MetricItemViewHolder> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind call throws, because the first call set target to null.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.nameTextView = null;
            target.valueTextView = null;
            target = null;
        }
    }
}
