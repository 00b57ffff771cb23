package flipboard.activities;

import android.os.Bundle;
import android.widget.ListView;

import flipboard.app.LayoutIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.service.FlipboardManager;
import flipboard.settings.NotificationSettings;

public class NotificationSettingsActivity extends FlipboardActivity {
    boolean settingsChanged;
    NotificationSettings settings;
    private NotificationSettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.notification_settings);

        this.settings = FlipboardManager.instance.getAccount().getNotificationSettings();
        // An account with no stored notification settings starts from a new NotificationSettings
        // object.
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
        lv.setOnItemClickListener(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Settings are written back to the account only if something changed, and only when the
        // screen is destroyed.
        if (settingsChanged) {
            FlipboardManager.instance.getAccount().setNotificationSettings(settings);
        }
    }
}
