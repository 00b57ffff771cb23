package flipboard.activities;

import android.app.AlertDialog;

import flipboard.app.Strings;
import flipboard.gui.dialog.ThemedDialogBuilder;
import flipboard.widget.FlipboardWidgetManager;

/**
 * Picks the widget update interval in a dialog each time the activity resumes.
 */
public class WidgetConfigActivity extends FlipboardActivity {
    @Override
    protected void onResume() {
        super.onResume();
        // Result stays cancelled unless the choice listener changes it.
        setResult(RESULT_CANCELED);
        FlipboardWidgetManager instance = FlipboardWidgetManager.getInstance();
        long currentSelection = instance.getUpdateInterval();
        // Maps the stored interval to an option: zero becomes 0, a negative value or under 7200000
        // ms becomes 1, and anything longer becomes 2.
        int defaultSelection = currentSelection < 0 ? 1 : currentSelection == 0 ? 0 : currentSelection > 0 && currentSelection < 7200000 ? 1 : 2;
        AlertDialog.Builder builder = new ThemedDialogBuilder(WidgetConfigActivity.this);
        builder.setTitle(getResources().getString(Strings.widget_update_title));
        String[] options = {
                getResources().getString(Strings.widget_interval_zero),
                getResources().getString(Strings.widget_interval_short),
                getResources().getString(Strings.widget_interval_long)};
        builder.setSingleChoiceItems(options, defaultSelection,
                new WidgetChoiceListener(this, instance));
        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new WidgetDismissListener(this));
        showDialog(dialog);
    }

}
