/*
 * Lists the push notification kinds named in the config as check rows and lets the user toggle
 * them. The adapter reads and writes the activity's NotificationSettings values map directly and
 * sets settingsChanged on each tap. The settings go back to the account only in onDestroy, and
 * only if something changed.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import flipboard.app.LayoutIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.service.FlipboardManager;
import flipboard.settings.NotificationSettings;
import flipboard.toolbox.JavaUtil;

public class NotificationSettingsActivity extends FlipboardActivity {
    boolean settingsChanged;
    NotificationSettings settings;
    private NotificationSettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.notification_settings);

        this.settings = FlipboardManager.instance.getAccount().getNotificationSettings();
        // With no stored settings, a new NotificationSettings is used; keys missing from its
        // values show unchecked.
        if (this.settings == null) {
            settings = new NotificationSettings();
        }

        FLActionBar actionBar = (FLActionBar) findViewById(ViewIds.action_bar);
        actionBar.showUpButton(true, true);
        FLLabelTextView actionBarTitle = (FLLabelTextView) findViewById(ViewIds.settings_title);
        actionBarTitle.setText(getText(StringIds.notification_settings_title));

        ListView lv = (ListView) findViewById(ViewIds.settings_list);
        adapter = new NotificationSettingsAdapter(this);
        lv.setAdapter(adapter);
        // The adapter serves both as the row source and as the click handler.
        lv.setOnItemClickListener(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing is written back unless a row was tapped.
        if (settingsChanged) {
            FlipboardManager.instance.getAccount().setNotificationSettings(settings);
        }
    }

    /** A check row for each push notification kind the config lists, titled by its dynamic string; a tap flips it. */
    static class NotificationSettingsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        final NotificationSettingsActivity activity;
        final List<String> keys;

        NotificationSettingsAdapter(NotificationSettingsActivity activity) {
            this.activity = activity;
            List<String> configured = FlipboardManager.instance.getConfigSetting().PushNotificationSettings;
            // A missing config list becomes an empty list, so no rows show.
            keys = configured != null ? configured : Collections.<String>emptyList();
        }

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public String getItem(int position) {
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one, else inflates the platform's multiple-choice
            // row.
            CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
            String key = keys.get(position);
            row.setText(FlipboardManager.instance.getDynamicString(key));
            // A key absent from values reads as false.
            row.setChecked(JavaUtil.getBoolean(activity.settings.values, key, false));
            return row;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String key = keys.get(position);
            // Flips the stored value, an absent key counting as false, so the first tap sets it
            // true.
            activity.settings.values.put(key, !JavaUtil.getBoolean(activity.settings.values, key, false));
            activity.settingsChanged = true;
            // Redraws the rows so the check mark follows the new value.
            notifyDataSetChanged();
        }
    }
}
