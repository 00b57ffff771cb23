package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.app.LayoutIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLTextView;
import flipboard.gui.dialog.AlertDialogBuilder;
import flipboard.gui.actionbar.FLActionBar;

public class CacheConfigActivity extends FlipboardActivity implements AdapterView.OnItemClickListener{

    CacheOptionsAdapter cacheAdapter;
    boolean changed;
    String cacheLocation;
    String cacheSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These defaults must match the ones in onBackPressed, or a user with nothing stored would
        // always be asked to confirm.
        cacheLocation = prefs.getString("cache_location", "external");
        cacheSize = prefs.getString("cache_size", SettingsActivity.defaultCacheSize);

        setContentView(LayoutIds.cache_config);

        FLActionBar actionBar = (FLActionBar) findViewById(ViewIds.action_bar);
        actionBar.configure(true, true);

        FLTextView title = (FLTextView) findViewById(ViewIds.cache_config_title);
        title.setText(getText(StringIds.cache_settings));

        ListView list = (ListView) findViewById(ViewIds.cache_config_list);
        cacheAdapter = new CacheOptionsAdapter(this);
        list.setAdapter(cacheAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the manager is busy.
        if (flipboardManager.isBusy()) {
            return;
        }

        AlertDialogBuilder builder;

        // Only rows 1 to 3 act; position 0 and any later row fall through and do nothing.
        switch (position) {
            case 1:
                builder = new AlertDialogBuilder();
                builder.setTitle(StringIds.cache_location_title);
                // The item order here sets the index: "internal" checks 0, and any other value,
                // including the default "external", checks 1.
                builder.setItems(new String[]{getResources().getString(StringIds.cache_location_internal), getResources().getString(StringIds.cache_location_external)}, cacheLocation.equals("internal") ? 0 : 1);
                builder.setListener(new CacheLocationListener(this));
                builder.show(fragmentManager(), "cache_location");
                break;
            case 2:
                builder = new AlertDialogBuilder();
                builder.setTitle(StringIds.cache_size_title);
                String[] cacheSizes = SettingsActivity.cacheSizes;
                // Stays -1 when the stored size equals no entry in cacheSizes.
                int selected = -1;

                for(int i = 0; i < cacheSizes.length; i ++){
                    if(cacheSizes[i].equals(cacheSize)){
                        selected = i;
                        break;
                    }
                }

                builder.setItems(cacheSizes, selected);
                // The listener gets the same array, so a picked index maps back to the same size
                // string.
                builder.setListener(new CacheSizeListener(this, cacheSizes));
                builder.show(fragmentManager(), "cache_size");
                break;
            case 3:
                // Marks the screen as changed so a later back press also asks for confirmation.
                changed = true;
                showConfirmDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking only when the clear row was never tapped and both fields still
        // equal the stored preferences; any difference opens the confirmation instead.
        boolean flag = !changed && cacheLocation.equals(prefs.getString("cache_location", "external")) && cacheSize.equals(prefs.getString("cache_size", SettingsActivity.defaultCacheSize));
        if (flag) {
            super.onBackPressed();
            return;
        } else {
            showConfirmDialog();
        }
    }

    private void showConfirmDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder();
        builder.setTitle(StringIds.cache_settings);
        builder.setMessage(StringIds.cache_confirmation_message);
        builder.setPositiveButton(StringIds.ok);
        builder.setNegativeButton(StringIds.cancel);
        builder.setListener(new CacheConfirmListener(this));
        builder.show(fragmentManager(), "cache_confirmation");
    }
}
