/*
 * Settings screen for the daydream's item refresh policy, which is stored under
 * "daydream_fetch_items" as the name of an UpdateType. The list has a blank header row and one
 * clickable row whose footer shows the current choice. Tapping that row opens a single-choice
 * dialog built from updateTypeLabels, and picking an item saves it, updates updateType and
 * refreshes the list. Label positions and UpdateType ordinals are used interchangeably, so the two
 * must stay in the same order.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bytedance.applog.tracker.Tracker;

import flipboard.gui.actionbar.FLToolbar;
import flipboard.cn.R;
import flipboard.gui.FLTextIntf;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;

public class FlipboardDreamSettings extends FlipboardActivity implements AdapterView.OnItemClickListener {

    public Adapter adapter;

    /**
     * Declaration order matters: ordinals index updateTypeLabels, and dialog positions map back
     * through values().
     */
    public enum UpdateType {
        WIFI_ONLY,
        ALWAYS,
        NEVER,
    }

    public UpdateType updateType;

    /**
     * Built once per instance; index i holds the label for the UpdateType with ordinal i.
     */
    public final int[] updateTypeLabels;

    public FlipboardDreamSettings() {
        updateTypeLabels = getUpdateTypeLabels();
    }

    public static UpdateType getSavedUpdateType() {
        // Defaults to WIFI_ONLY when nothing is saved; valueOf throws for a stored string that
        // matches no constant name.
        return UpdateType.valueOf(FlipboardManager.instance.settingsPrefs.getString("daydream_fetch_items",
                UpdateType.WIFI_ONLY.name()));
    }

    public static int[] getUpdateTypeLabels() {
        // Only the Wi-Fi label differs between the two builds; ALWAYS and NEVER use the same
        // strings.
        return FlipboardManager.isChinaBuild ? new int[]{
                R.string.settings_daydream_auto_update_wifi_china,
                R.string.settings_daydream_auto_update_always,
                R.string.widget_config_never,
        } : new int[]{
                R.string.settings_daydream_auto_update_wifi,
                R.string.settings_daydream_auto_update_always,
                R.string.widget_config_never,
        };
    }

    @Override
    public String getPageName() {
        return "daydream_settings";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before the adapter is attached, because getView reads updateType.ordinal().
        updateType = getSavedUpdateType();

        setContentView(R.layout.settings_screen);
        ((FLToolbar) findViewById(R.id.toolbar)).setTitle(getText(R.string.settings_daydream));
        ListView listView = (ListView) findViewById(R.id.settings_listview);
        adapter = new Adapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        // Clicks are ignored while the manager reports busy.
        if (flipboardManager.isBusy()) {
            return;
        }
        // Row 0 is the header and opens nothing.
        if (adapter.getItemViewType(position) == 0) {
            return;
        }
        FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
        String[] labels = new String[updateTypeLabels.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getResources().getString(updateTypeLabels[i]);
        }
        // The current choice is preselected by ordinal; for example, ALWAYS preselects item 1.
        dialogFragment.setItems(labels, updateType.ordinal());
        dialogFragment.setResponse(new FLDialogAdapter() {
            @Override
            public void onItemClicked(DialogFragment dialogFragment, int which) {
                // which is the dialog position; for example, 2 becomes NEVER.
                updateType = UpdateType.values()[which];
                // Saved by name so getSavedUpdateType can restore it with valueOf.
                flipboardManager.prefs.edit().putString("daydream_fetch_items", updateType.name()).apply();
                // Redraws row 1 so its footer shows the new label.
                adapter.notifyDataSetChanged();
                dialogFragment.dismiss();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "daydream_update");
    }

    /**
     * Fixed two-row list: position 0 is a header and position 1 is the refresh setting; no row has
     * a data object.
     */
    public class Adapter extends BaseAdapter {

        @Override
        public int getItemViewType(int position) {
            return (position == 0) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (position == 0) {
                // The header layout is reused when the list hands one back, since only position 0
                // has view type 0.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.settings_row_header, parent, false);
                }
                FLTextIntf sectionHeaderView = (FLTextIntf) convertView.findViewById(R.id.title);
                sectionHeaderView.setText("");
            } else if (position == 1) {
                // Row 1 is inflated on every call, ignoring convertView.
                convertView = getLayoutInflater().inflate(R.layout.settings_click_row, parent, false);
                FLTextIntf settingText = (FLTextIntf) convertView.findViewById(R.id.settings_click_row_text);
                FLTextIntf settingFooter = (FLTextIntf) convertView.findViewById(R.id.settings_click_row_footer);

                settingText.setText(getResources().getString(R.string.settings_daydream_auto_update));
                // Example: WIFI_ONLY (ordinal 0) shows updateTypeLabels[0], the Wi-Fi label for
                // the current build.
                settingFooter.setText(getResources().getString(updateTypeLabels[updateType.ordinal()]));
                settingFooter.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
