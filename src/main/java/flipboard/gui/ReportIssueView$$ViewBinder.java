/*
 * Connects a ReportIssueView to its child views. bind looks up each required child by resource id
 * in the source, casts it to the field's type and stores it in the matching field of the target,
 * then returns an unbinder that holds that target. Calling unbind on that object clears the same
 * eleven fields and drops its own reference, so it can succeed only once for each bind.
 */
package flipboard.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import flipboard.cn.R;

public class ReportIssueView$$ViewBinder<T extends flipboard.gui.ReportIssueView> implements ViewBinder<T> {
    /**
     * The quoted text passed with each id names the field when a lookup or cast fails. The spinner
     * fields are labelled with short names such as 'type' rather than typeSpinner, so failures
     * read with those names.
     */
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = new InnerUnbinder<T>(target);
        View view;
        view = finder.findRequiredView(source, R.id.debug_username_loading, "field 'reporterLoading'");
        target.reporterLoading = finder.castView(view, R.id.debug_username_loading, "field 'reporterLoading'");
        view = finder.findRequiredView(source, R.id.debug_username_status, "field 'reporterImage'");
        target.reporterImage = finder.castView(view, R.id.debug_username_status, "field 'reporterImage'");
        view = finder.findRequiredView(source, R.id.debug_reporter, "field 'reporter'");
        target.reporter = finder.castView(view, R.id.debug_reporter, "field 'reporter'");
        view = finder.findRequiredView(source, R.id.debug_type, "field 'type'");
        target.typeSpinner = finder.castView(view, R.id.debug_type, "field 'type'");
        view = finder.findRequiredView(source, R.id.debug_priority, "field 'priority'");
        target.prioritySpinner = finder.castView(view, R.id.debug_priority, "field 'priority'");
        view = finder.findRequiredView(source, R.id.debug_area, "field 'area'");
        target.areaSpinner = finder.castView(view, R.id.debug_area, "field 'area'");
        view = finder.findRequiredView(source, R.id.debug_repro, "field 'repro'");
        target.reproSpinner = finder.castView(view, R.id.debug_repro, "field 'repro'");
        view = finder.findRequiredView(source, R.id.debug_locale, "field 'locale'");
        target.localeSpinner = finder.castView(view, R.id.debug_locale, "field 'locale'");
        view = finder.findRequiredView(source, R.id.debug_summary, "field 'summary'");
        target.summary = finder.castView(view, R.id.debug_summary, "field 'summary'");
        view = finder.findRequiredView(source, R.id.debug_description, "field 'description'");
        target.description = finder.castView(view, R.id.debug_description, "field 'description'");
        view = finder.findRequiredView(source, R.id.debug_attachment, "field 'attachment'");
        target.attachment = finder.castView(view, R.id.debug_attachment, "field 'attachment'");
        return unbinder;
    }

    /**
     * Remembers the view that was bound so unbind clears exactly the fields bind filled. A null
     * target means the bindings are already cleared.
     */
    protected static class InnerUnbinder<T extends flipboard.gui.ReportIssueView> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override public void unbind() {
            // A second unbind finds target null here and throws, because the previous call set it
            // to null below.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.reporterLoading = null;
            target.reporterImage = null;
            target.reporter = null;
            target.typeSpinner = null;
            target.prioritySpinner = null;
            target.areaSpinner = null;
            target.reproSpinner = null;
            target.localeSpinner = null;
            target.summary = null;
            target.description = null;
            target.attachment = null;

            // Dropping the reference releases the view and makes any later unbind fail the null
            // check above.
            this.target = null;
        }
    }
}
