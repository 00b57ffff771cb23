/*
 * Binds the child views of a HomeFeedTuningMenuList to its fields through ButterKnife, and
 * connects the two clickable rows to their handlers. bind looks up each required view in source
 * and stores it on the target. For the mute and report rows, it also keeps the view in the
 * returned unbinder, so that unbind can later detach their click listeners. The unbinder works
 * only once: it nulls the target's fields and its own references, and a second unbind throws.
 */
package flipboard.gui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class HomeFeedTuningMenuList$$ViewBinder<T extends HomeFeedTuningMenuList> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails with the quoted description if the id is missing, so the layout
        // must contain this row.
        view = finder.findRequiredView(source, R.id.tuning_mute_row, "field 'muteRow' and method 'onMuteSource'");
        target.muteRow = view;
        unbinder.muteRowView = view;
        // The debouncing listener filters rapid repeated clicks before it calls doClick, so a
        // double tap does not open the mute options twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMuteSource();
            }
        });

        target.muteSourceTextView = finder.castView(finder.findRequiredView(source, R.id.tuning_mute_source, "field 'muteSourceTextView'"), R.id.tuning_mute_source, "field 'muteSourceTextView'");
        view = finder.findRequiredView(source, R.id.tuning_report_row, "field 'reportRow' and method 'onReport'");
        target.reportRow = view;
        unbinder.reportRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReport();
            }
        });
        return unbinder;
    }

    public InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder(target);
    }

    public static class InnerUnbinder<T extends HomeFeedTuningMenuList> implements Unbinder {
        public T target;

        public View muteRowView;

        public View reportRowView;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A null target means unbind has already run, and a repeat call is rejected.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.muteRow = null;

            target.muteSourceTextView = null;

            target.reportRow = null;

            // Listeners are cleared through the views kept here, because the target's fields were
            // already nulled above.
            muteRowView.setOnClickListener(null);
            muteRowView = null;
            reportRowView.setOnClickListener(null);
            reportRowView = null;

            target = null;
        }
    }
}
