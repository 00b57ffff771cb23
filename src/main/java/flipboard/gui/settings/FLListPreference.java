/*
 * List preference that draws its title and summary in the app's normal typeface and shows its
 * choices in an FLAlertDialog instead of the framework dialog. showDialog looks up the current
 * value among the entry values to preselect it. On a pick, it passes the chosen value through
 * dispatchValueChange, and so through the change listener, before storing it with setValue. When
 * onCreateDialogView returns a view, that view is shown in place of the dialog message.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.gui.dialog.FLAlertDialog;
import flipboard.service.FlipboardManager;

import java.util.Arrays;
import java.util.List;

/**
 * A ListPreference that uses the app's typeface and shows its choices in an FLAlertDialog.
 */
public class FLListPreference extends ListPreference {
    /**
     * Kept so showDialog builds the dialog with the same context the preference was created with.
     */
    public final Context preferenceContext;

    public FLListPreference(Context context) {
        super(context);
        preferenceContext = context;
    }

    public FLListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferenceContext = context;
    }

    /**
     * Static bridge from the anonymous click listener to the protected callChangeListener. It
     * returns false when a registered listener rejects the value, and true when there is no
     * listener.
     */
    public static boolean dispatchValueChange(FLListPreference preference, Object newValue) {
        return preference.callChangeListener(newValue);
    }

    /**
     * This is a reimplementation of DialogPreference.onClick()/onPrepareDialogBuilder()/showDialog()
     * that uses a FLAlertDialog instead of an AlertDialog.
     */
    @Override
    public void showDialog(Bundle state) {
        String value = getValue();
        CharSequence[] entryValues = getEntryValues();
        int entryValueIndex = -1;
        if (entryValues != null) {
            List<CharSequence> entryValueList = Arrays.asList(entryValues);
            // indexOf yields -1 when the value is null or not listed. For example, values
            // {"a","b"} with value "b" give 1.
            entryValueIndex = entryValueList.indexOf(value);
        }
        final int finalEntryValueIndex = entryValueIndex;

        final FLAlertDialog.Builder dialogBuilder = new FLAlertDialog.Builder(preferenceContext);
        dialogBuilder.setTitle(getTitle());
        dialogBuilder.setIcon(getDialogIcon());
        // Entries are the labels shown and entry values are what gets stored; which indexes both,
        // so the two arrays must line up position by position.
        dialogBuilder.setSingleChoiceItems(getEntries(), finalEntryValueIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                Tracker.onClick(dialog, which);
                // The guard skips negative positions and the case of no entry values, so
                // entryValues[which] is only read with a real item position.
                if (which >= 0 && entryValues != null) {
                    String value = entryValues[which].toString();
                    // The value is stored only if the listener accepts it; a rejection leaves the
                    // saved value unchanged.
                    if (dispatchValueChange(FLListPreference.this, value)) {
                        setValue(value);
                    }
                }
            }
        });

        // DialogPreference returns null here when no dialog layout resource is set, and then the
        // dialog message is used instead.
        View contentView = onCreateDialogView();
        if (contentView != null) {
            onBindDialogView(contentView);
            dialogBuilder.setView(contentView);
        } else {
            dialogBuilder.setMessage(getDialogMessage());
        }

        // With no positive button, the dialog library dismisses the dialog after a choice.
        dialogBuilder.show();
    }

    @Override
    public void onBindView(@NonNull View view) {
        // Same styling as the other settings preferences: app typeface, and titles that may wrap
        // to two lines.
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTypeface(FlipboardManager.instance.normalTypeface);
        title.setSingleLine(false);
        title.setMaxLines(2);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setTypeface(FlipboardManager.instance.normalTypeface);
    }
}
