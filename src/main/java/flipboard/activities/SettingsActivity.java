/*
 * Hosts settings preference fragments in one container. Each section request, arriving by the
 * launch intent or by the fl_settings_change broadcast, pushes a new FLPreferenceFragment onto the
 * fragment back stack. Every push uses the section number as both its fragment tag and its back
 * stack name, and getCurrentFragment relies on that match to find the top fragment. Back presses,
 * including those sent by the fl_settings_back broadcast, pop one section at a time and close the
 * activity when only the first section remains.
 */
package flipboard.activities;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.toolbox.usage.UsageEvent;

public class SettingsActivity extends FlipboardActivity {

    /**
     * When set, the next back press that pops a fragment delivers pendingRequestCode and
     * pendingResultCode to the fragment underneath, then clears this flag.
     */
    public boolean hasPendingResult = false;
    public int pendingRequestCode = -1;
    public int pendingResultCode = -1;
    public BroadcastReceiver receiver;
    public final IntentFilter filter = new IntentFilter();

    /** The cache sizes offered on the cache screen, and the one used until another is picked. */
    public static final String[] cacheSizes = {"50MB", "100MB", "200MB", "500MB"};
    public static final String defaultCacheSize = "100MB";

    @Override
    public String getPageName() {
        return "settings";
    }

    public FLToolbar toolbar;

    @Override
    public void onBackPressed() {
        // One entry means only the first section is showing, so back closes the screen instead of
        // leaving an empty container.
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            getFragmentManager().popBackStack();
            if (hasPendingResult) {
                // popBackStack is asynchronous; running the pending pop first makes
                // getCurrentFragment return the revealed fragment rather than the one being
                // removed.
                getFragmentManager().executePendingTransactions();
                getCurrentFragment().onActivityResult(pendingRequestCode, pendingResultCode, null);
                hasPendingResult = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_with_toolbar_inverted);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.settings_vc_title);
        filter.addAction("fl_settings_change");
        filter.addAction("fl_settings_back");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(@NonNull Context context, @NonNull Intent intent) {
                if ("fl_settings_change".equals(intent.getAction())) {
                    showFragmentFromIntent(intent);
                } else {
                    onBackPressed();
                }
            }
        };

        // After recreation the fragment manager restores the back stack itself, so pushing again
        // would add a duplicate section.
        if (savedInstanceState == null) {
            showFragmentFromIntent(getIntent());
        }

        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general);
        event.set(UsageEvent.CommonEventData.type, "settings");
        event.submit();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered in onResume and removed here, so section broadcasts are only
        // handled while the activity is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(receiver, filter);
    }

    public final FLPreferenceFragment getCurrentFragment() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        // Reads the name of the top back stack entry and finds the fragment tagged with it; an
        // empty stack returns null.
        FragmentManager.BackStackEntry backStackEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
        String tag = backStackEntry.getName();
        return (FLPreferenceFragment) getFragmentManager().findFragmentByTag(tag);
    }

    public void showFragmentFromIntent(Intent intent) {
        // Without a pref_section_key extra, section 0 is shown; a pref_dialog extra, when present,
        // is passed on to the fragment as well.
        int settingsSection = 0;
        if (intent.hasExtra("pref_section_key")) {
            settingsSection = intent.getIntExtra("pref_section_key", -1);
        }

        String prefDialog = null;
        if (intent.hasExtra("pref_dialog")) {
            prefDialog = intent.getStringExtra("pref_dialog");
        }

        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, FLPreferenceFragment.newInstance(settingsSection, prefDialog),
                        String.valueOf(settingsSection))
                .addToBackStack(String.valueOf(settingsSection))
                .commit();
    }
}
