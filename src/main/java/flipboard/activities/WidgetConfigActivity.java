/*
 * Configures an app widget's update interval with a single-choice dialog. The result is set to
 * cancelled up front; picking an option stores the matching interval with the widget manager and
 * returns the widget id as a success, and closing the dialog in any way finishes the activity.
 */
package flipboard.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;

import flipboard.app.Strings;
import flipboard.gui.dialog.ThemedDialogBuilder;
import flipboard.widget.FlipboardWidgetManager;

public class WidgetConfigActivity extends FlipboardActivity {
    @Override
    protected void onResume() {
        super.onResume();
        // Set before the dialog shows, so leaving without picking reports the setup as cancelled.
        setResult(RESULT_CANCELED);
        FlipboardWidgetManager instance = FlipboardWidgetManager.getInstance();
        long currentSelection = instance.getUpdateInterval();
        // Maps the stored interval to a row: 0 picks "zero", a negative value or anything under
        // two hours (7200000 ms), e.g. 1800000, picks "short", and two hours or more picks "long".
        int defaultSelection = currentSelection < 0 ? 1 : currentSelection == 0 ? 0 : currentSelection > 0 && currentSelection < 7200000 ? 1 : 2;
        AlertDialog.Builder builder = new ThemedDialogBuilder(WidgetConfigActivity.this);
        builder.setTitle(getResources().getString(Strings.widget_update_title));
        // The option order must match the intervals array in WidgetChoiceListener, since the
        // chosen row index selects the interval.
        String[] options = {
                getResources().getString(Strings.widget_interval_zero),
                getResources().getString(Strings.widget_interval_short),
                getResources().getString(Strings.widget_interval_long)};
        builder.setSingleChoiceItems(options, defaultSelection,
                new WidgetChoiceListener(this, instance));
        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new WidgetDismissListener(this));
        // This runs in onResume, so each return to the screen builds and shows a new dialog.
        showCancelable(dialog);
    }

    /** The options are never, every 30 minutes and every 2 hours; the pick is stored and rescheduled. */
    static class WidgetChoiceListener implements DialogInterface.OnClickListener {
        static final int[] intervals = {0, (int) AlarmManager.INTERVAL_HALF_HOUR, 2 * (int) AlarmManager.INTERVAL_HOUR};
        final WidgetConfigActivity activity;
        final FlipboardWidgetManager manager;

        WidgetChoiceListener(WidgetConfigActivity activity, FlipboardWidgetManager manager) {
            this.activity = activity;
            this.manager = manager;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The row index chosen is used directly as the index into intervals.
            manager.setUpdateInterval(intervals[which]);
            // The widget id from the launching intent is echoed back, or INVALID_APPWIDGET_ID if
            // it was absent.
            activity.setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    activity.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)));
            dialog.dismiss();
        }
    }

    /** The screen exists only for the dialog, so it closes with it. */
    static class WidgetDismissListener implements DialogInterface.OnDismissListener {
        final WidgetConfigActivity activity;

        WidgetDismissListener(WidgetConfigActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            activity.finish();
        }
    }
}
