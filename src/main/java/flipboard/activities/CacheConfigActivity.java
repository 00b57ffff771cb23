/*
 * Lets the user choose where the cache lives and how large it may grow, then apply those choices.
 * onCreate reads both values from preferences into working fields, and the list adapter shows
 * them. The location and size dialogs change only those fields and refresh the list. Nothing is
 * stored until OK in the confirmation dialog, which writes both preferences, clears the cache and
 * finishes. Pressing Back while the fields differ from the stored values, or after the clear row
 * was tapped, shows that confirmation instead of leaving.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import android.widget.ListView;

import flipboard.app.LayoutIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLTextView;
import flipboard.gui.dialog.AlertDialogBuilder;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.util.Load;

public class CacheConfigActivity extends FlipboardActivity implements AdapterView.OnItemClickListener{

    CacheOptionsAdapter cacheAdapter;
    /**
     * Set once the clear row is tapped, so Back asks for confirmation even when location and size
     * are unchanged.
     */
    boolean changed;
    /**
     * Working copy of the location: "internal" is shown as internal and any other value as
     * external; it is written to preferences only on confirm.
     */
    String cacheLocation;
    /**
     * Working copy of the size, matched by string equality against SettingsActivity.cacheSizes.
     */
    String cacheSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These defaults are the same ones onBackPressed uses, so with nothing stored, that
        // comparison still sees no change.
        cacheLocation = flipboardManager.prefs.getString("cache_location", "external");
        cacheSize = flipboardManager.prefs.getString("cache_size", SettingsActivity.defaultCacheSize);

        setContentView(LayoutIds.cache_config);

        FLActionBar actionBar = (FLActionBar) findViewById(ViewIds.action_bar);
        actionBar.showUpButton(true, true);

        FLTextView title = (FLTextView) findViewById(ViewIds.cache_config_title);
        title.setText(getText(StringIds.cache_settings));

        ListView list = (ListView) findViewById(ViewIds.cache_config_list);
        cacheAdapter = new CacheOptionsAdapter(this);
        list.setAdapter(cacheAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps are ignored while the manager reports it is busy.
        if (flipboardManager.isBusy()) {
            return;
        }

        AlertDialogBuilder builder;

        // The cases follow the adapter's row order; position 0 is the title row and falls through
        // with no action.
        switch (position) {
            case 1:
                builder = new AlertDialogBuilder();
                builder.setTitle(StringIds.cache_location_title);
                // Preselects index 0 for "internal" and 1 for anything else, the same mapping
                // CacheLocationListener uses in reverse.
                builder.setItems(new String[]{getResources().getString(StringIds.cache_location_internal), getResources().getString(StringIds.cache_location_external)}, cacheLocation.equals("internal") ? 0 : 1);
                builder.setListener(new CacheLocationListener(this));
                builder.show(getSupportFragmentManager(), "cache_location");
                break;
            case 2:
                builder = new AlertDialogBuilder();
                builder.setTitle(StringIds.cache_size_title);
                String[] cacheSizes = SettingsActivity.cacheSizes;
                // Stays -1 when the current size matches no entry in cacheSizes.
                int selected = -1;

                for(int i = 0; i < cacheSizes.length; i ++){
                    if(cacheSizes[i].equals(cacheSize)){
                        selected = i;
                        break;
                    }
                }

                builder.setItems(cacheSizes, selected);
                // The listener gets the same array, so a clicked index maps back to the exact
                // string shown.
                builder.setListener(new CacheSizeListener(this, cacheSizes));
                builder.show(getSupportFragmentManager(), "cache_size");
                break;
            case 3:
                // Marking the screen changed means a later Back also ends in the confirmation
                // rather than closing directly.
                changed = true;
                showConfirmDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes directly only if clear was never tapped and both working values equal the
        // stored ones; for example, changing the size and then picking the old size again leaves
        // flag true.
        boolean flag = !changed && cacheLocation.equals(flipboardManager.prefs.getString("cache_location", "external")) && cacheSize.equals(flipboardManager.prefs.getString("cache_size", SettingsActivity.defaultCacheSize));
        if (flag) {
            super.onBackPressed();
            return;
        } else {
            showConfirmDialog();
        }
    }

    /**
     * CacheConfirmListener handles only the positive button, so every save goes through OK here.
     */
    private void showConfirmDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder();
        builder.setTitle(StringIds.cache_settings);
        builder.setMessage(StringIds.cache_confirmation_message);
        builder.setPositiveButton(StringIds.ok);
        builder.setNegativeButton(StringIds.cancel);
        builder.setListener(new CacheConfirmListener(this));
        builder.show(getSupportFragmentManager(), "cache_confirmation");
    }

    /** Rows: the title, the cache location, the cache size, and clearing the cache; the second line shows the picked value. */
    static class CacheOptionsAdapter extends ArrayAdapter<Integer> {
        final CacheConfigActivity activity;

        CacheOptionsAdapter(CacheConfigActivity activity) {
            super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, new Integer[]{StringIds.cache_settings, StringIds.cache_location_title, StringIds.cache_size_title, flipboard.cn.R.string.settings_content_cache_confirm});
            this.activity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base view is reused, and text1 is then set by hand from the string resource id,
            // because ArrayAdapter's own text would be the Integer's toString.
            View row = super.getView(position, convertView, parent);
            ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position));
            // Row 1 shows the localized location, row 2 the raw size string, and the other rows
            // get null; setting null also clears a subtitle left in a recycled row.
            String value = position == 1 ? activity.getString(activity.cacheLocation.equals("internal") ? StringIds.cache_location_internal : StringIds.cache_location_external) : position == 2 ? activity.cacheSize : null;
            ((TextView) row.findViewById(android.R.id.text2)).setText(value);
            return row;
        }
    }

    static class CacheLocationListener extends FLDialogAdapter {
        final CacheConfigActivity activity;

        CacheLocationListener(CacheConfigActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClicked(DialogFragment dialog, int index) {
            // Same order as the dialog's items: 0 is internal, 1 is external.
            activity.cacheLocation = index == 0 ? "internal" : "external";
            // Refreshing makes getView run again, so row 1's subtitle shows the new choice.
            activity.cacheAdapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }

    static class CacheSizeListener extends FLDialogAdapter {
        final CacheConfigActivity activity;
        final String[] cacheSizes;

        CacheSizeListener(CacheConfigActivity activity, String[] cacheSizes) {
            this.activity = activity;
            this.cacheSizes = cacheSizes;
        }

        @Override
        public void onItemClicked(DialogFragment dialog, int index) {
            // The index comes from a dialog built from this same array, so it names one of its
            // entries.
            activity.cacheSize = cacheSizes[index];
            activity.cacheAdapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }

    /** OK stores the picked location and size, clears the cache so it is rebuilt with them, and leaves. */
    static class CacheConfirmListener extends FLDialogAdapter {
        final CacheConfigActivity activity;

        CacheConfirmListener(CacheConfigActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPositiveClicked(DialogFragment dialog) {
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background, so the new values are readable by the time clearCache runs.
            activity.flipboardManager.prefs.edit().putString("cache_location", activity.cacheLocation).putString("cache_size", activity.cacheSize).apply();
            Load.clearCache();
            activity.finish();
        }
    }
}
