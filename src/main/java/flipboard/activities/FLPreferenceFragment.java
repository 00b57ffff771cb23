/*
 * Builds and drives the settings screens: a section number passed through newInstance picks which
 * preference XML onCreate inflates and which setup method fills in dynamic entries, summaries and
 * defaults. Stored values live in the private redboard_settings SharedPreferences, which the
 * preference manager is pointed at too, and bindPreference routes changes through
 * preferenceChangeListener, which mirrors each value into its summary and triggers reloads or
 * restart prompts. Clicks arrive at onPreferenceTreeClick, which opens the matching dialog or
 * activity; dialogs write preferences directly and then refresh summaries through
 * updatePreferenceSummary or the listener. The isInitialized flag separates the initial binding
 * pass from later user changes, and push notification choices are kept in memory and saved only in
 * onDestroy.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.app.NotificationManagerCompat;

import com.bytedance.applog.tracker.Tracker;

import flipboard.FlDataRecovery;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLEditText;
import flipboard.gui.UrlDrawable;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.settings.FLCheckBoxPreference;
import flipboard.gui.settings.FLPreference;
import flipboard.gui.settings.FLSwitchPreference;
import flipboard.gui.settings.PreferenceDataModel;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigService;
import flipboard.model.SectionPageTemplate;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.User;
import flipboard.test.FlipboardDebugActivity;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

/**
 * FLPreferenceFragment displays the settings screens that are loaded from the xml preference resources.
 */
public class FLPreferenceFragment extends FLBasePreferenceFragment implements Preference.OnPreferenceChangeListener {
    // the base app version name is e.g. 3.x.y or 3.x instead of the full 3.x.y-override or 3.x.y-override-algo-cand-0
    // those last few words are added when the version is overridden from the tools page
    public static final String appVersionName = FlipboardApplication.getVersionName();
    /**
     * Group 1 is the leading run of digits and dots, group 2 any repeated -override suffix, group
     * 3 the rest of the dash tail. For example 3.4.5-override-algo-cand-0 gives 3.4.5, -override
     * and -algo-cand-0, 3.4.5-override gives 3.4.5, -override and no group 3, and 3.4.5-beta gives
     * 3.4.5, no group 2 and -beta.
     */
    public static final Pattern appVersionPattern = Pattern.compile("([0-9\\.]+)(-override)*(-.*)*");
    /**
     * Set once in the static block from group 1 of the pattern; showAppVersionDialog compares
     * typed input against it to tell whether the entered version is the build's own base version.
     */
    public static final String baseVersionName;

    /**
     * Only checked for emptiness in updateDebugPreferences, where an empty array disables the labs
     * entry.
     */
    public static final String[] labKeys = {"always_allow_rotation", "detail_to_detail_on_phone", "pref_key_test_activity_lab"};
    /**
     * Only checked for emptiness in updateDebugPreferences, where an empty array disables the
     * experiments entry.
     */
    public static final String[] experimentKeys = {"pref_key_first_launch_experiment_override", "pref_key_wipe_persistent_hints_usage"};
    // keys for server base urls we show in a dialog when asking for server base url
    public static final HashSet<String> defaultServerUrls = new HashSet<String>(Arrays.asList("https://prod.acme.example", "https://dev.acme.example", "https://qa.acme.example", "https://cn.acme.example","https://staging.acme.example"));
    /**
     * Merged into the ad host picker alongside custom hosts saved under ad_server_base_urls;
     * because the merge happens on every open, Reset clears only the custom ones and these always
     * stay listed.
     */
    public static final HashSet<String> defaultAdServerUrls = new HashSet<String>(Arrays.asList("https://ad-beta.acme.example", "https://ad.acme.example"));

    static {
        // split version name as eg. 3.4.5-override and 3.4.5 as 3.4.5
        Matcher buildVersionMatcher = appVersionPattern.matcher(appVersionName);
        // matches() has to run before group() can be read, since a Matcher exposes groups only
        // after a match; matches() also requires the whole name to fit the pattern, not just a
        // prefix.
        buildVersionMatcher.matches();
        baseVersionName = buildVersionMatcher.group(1);
    }

    /**
     * Static, so the choice outlives this fragment and is shared by every instance, but it is
     * never written to preferences and is lost when the process ends. Set by
     * showForcedSectionDialog and shown by updatePreferenceSummary.
     */
    public static SectionPageTemplate forcedSectionTemplate;

    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Same object as activity, cast in onCreate; the cast requires the hosting activity to be a
     * FlipboardActivity.
     */
    public FlipboardActivity flipboardActivity;
    /**
     * Opened in onCreate on the redboard_settings file, the same file the preference manager is
     * told to use, so values written here and values persisted by XML preferences are the same
     * entries.
     */
    public SharedPreferences sharedPreferences;
    public Activity activity;
    /**
     * False while onCreate runs the setup methods and their initial bindPreference calls, true
     * afterwards; preferenceChangeListener checks it so the initial pass neither stores values
     * again nor shows restart prompts.
     */
    public boolean isInitialized = false;
    /**
     * Set when the fragment was opened with a dialog argument; the data usage and content guide
     * flows then finish the host with RESULT_OK once a choice is applied.
     */
    public boolean finishOnResult = false;
    /**
     * Starts false so the first pref_font_size callback, which comes from bindPreference, only
     * applies the scale; every later callback also reloads the activity.
     */
    public boolean fontSizeChanged = false;
    /**
     * Handle of the watched content guide file, paired with the observer below; loadContentGuides
     * replaces both and onDestroy unregisters the observer.
     */
    public RemoteWatchedFile contentGuideFile;
    public RemoteWatchedFile.Observer contentGuideObserver;
    /**
     * Working copy of the user's push settings keyed by setting name; checkbox clicks edit it and
     * onDestroy writes it back when notificationSettingsChanged is set.
     */
    public Map<String, Boolean> notificationSettings;
    public boolean notificationSettingsChanged; // flag for checking whether the notification settings need to be saved


    // locale override options
    public static final String[] localeOptions = new String[] {
            "System Provided",
            "en_US",
            "en_UK",
            "en_AU",
            "en_CA",
            "fr_FR",
            "de_DE",
            "es_ES",
            "it_IT",
            "nl_NL",
            "ja_JP",
            "zh_CN",
            "zh_TW",
            "zh_HK",
            "ko_KR",
            "pt_BR",
            "pt_PT",
            "Custom..."
    };
    /**
     * Order matters: showLocationDialog treats index 0 as clearing the location override and index
     * 1 as setting it.
     */
    public static final String[] locationOptions = new String[] {"No Override", "China"};

    /**
     * The section key picks the XML in onCreate (0 general, 1 notifications, 4 tools, 5 labs, 6
     * logs, 7 experiments); dialog, when not null, is a preference key whose click onCreate
     * simulates right after setup.
     */
    public static FLPreferenceFragment newInstance(int updateSectionKey, @Nullable String dialog) {
        FLPreferenceFragment fragment = new FLPreferenceFragment();
        Bundle args = new Bundle(1);
        args.putInt("pref_section_key", updateSectionKey);
        args.putString("pref_dialog", dialog);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The override dialogs share one pattern: a PreferenceDataModel naming the stored key with an
     * empty default is passed to showSettingDialog, whose callback refreshes that key's summary
     * through refreshSummary. Here the key is full_page_ad_override with a fixed title.
     */
    public final void showFullPageAdOverride() {

        final PreferenceDataModel<String> model =
                new PreferenceDataModel<String>(sharedPreferences, "Fullpage ad override",
                        "Fullpage ad override", "full_page_ad_override", "", String.class);
        FLPreferenceFragmentKt.showSettingDialog(FLPreferenceFragment.this, model, (s) -> {
            refreshSummary(FLPreferenceFragment.this, model);
            return Unit.INSTANCE;
        });
    }

    /**
     * Same override pattern for order_override, with title and prompt taken from a string
     * resource.
     */
    public final void showOrderOverride(){

        final PreferenceDataModel<String> model =
                new PreferenceDataModel<String>(sharedPreferences, getString(R.string.internal_order_override),
                        getString(R.string.internal_order_override), "order_override", "", String.class);
        FLPreferenceFragmentKt.showSettingDialog(FLPreferenceFragment.this, model, (s) -> {
            refreshSummary(FLPreferenceFragment.this, model);
            return Unit.INSTANCE;
        });
    }

    /**
     * Same override pattern for splash_ad_override, with title and prompt taken from a string
     * resource.
     */
    public final void showSplashAdOverride() {

        final PreferenceDataModel<String> model =
                new PreferenceDataModel<String>(sharedPreferences, getString(R.string.splash_ad_override),
                        getString(R.string.splash_ad_override), "splash_ad_override", "", String.class);
        FLPreferenceFragmentKt.showSettingDialog(FLPreferenceFragment.this, model, (s) -> {
            refreshSummary(FLPreferenceFragment.this, model);
            return Unit.INSTANCE;
        });

    }

    /** Add preferences to the general preference screen for the services that the user has accounts with. */
    public final void addAccountPreferences() {
        // The cast assumes the general XML holds this category; onCreate calls this method only
        // for section 0.
        PreferenceCategory accountsCategory = (PreferenceCategory) findPreference("pref_cat_account_settings");

        List<ConfigService> services = null;
        // A logged-in service is kept only when a settings class named after it can be loaded: its
        // id with the first letter upper-cased is appended to a fixed package prefix, so id abc is
        // looked up as class Abc there. A missing class just skips the service.
        for (ConfigService service : flipboardManager.getLoggedInServices()) {
            // Only add the ones that have settings classes
            String settingsClassName = Format.format("flipboard.settings.%s%s", service.id.substring(0, 1)
                    .toUpperCase(), service.id.substring(1));
            try {
                Class.forName(settingsClassName);
                // The list is created lazily, so services stays null when no class is found; the
                // check below treats null and empty the same way.
                if (services == null) {
                    services = new ArrayList<ConfigService>();
                }
                services.add(service);
            } catch (ClassNotFoundException ignore) {
            }
        }
        // If every loadable service has the id skipped below, the category stays on screen but
        // receives no dynamic entries.
        if (services != null && !services.isEmpty()) {
            for (final ConfigService s : services) {
                if (!"flipboard".equals(s.id)) {    // ignore flipboard since there is a separate preference
                    // The account is looked up per service so the entry can show its username and
                    // pass its profile image to the settings screen.
                    final Account account = flipboardManager.getUser().getAccountForService(s.id);
                    Preference pref = new FLPreference(activity);
                    // Not persistent because the entry only links to another screen and stores no
                    // value of its own.
                    pref.setPersistent(false);
                    pref.setTitle(s.getName());
                    pref.setSummary(account.getUsername());
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            openServiceSettings(flipboardActivity, s.getName(), s.id, account);
                            return true;
                        }
                    });
                    pref.setIcon(new UrlDrawable(s.getIcon()));
                    accountsCategory.addPreference(pref);
                }
            }
        } else {
            // switch off the entire account settings category for the device if there is no account
            PreferenceScreen screen = (PreferenceScreen) findPreference("preference_screen_general");
            // Removing it from the screen drops the whole category, including any static entries
            // the XML placed in it.
            screen.removePreference(accountsCategory);
        }
    }

    /**
     * Starts the per-service settings screen with display name, id, username and profile image as
     * extras; the result comes back with request code 10.
     */
    public static void openServiceSettings(Activity activity, String name, String id, Account account) {
        Intent intent = new Intent(activity, ServiceSettingsActivity.class);
        intent.putExtra("account_name", name);
        intent.putExtra("account_image", account.getProfileImageUrl());
        intent.putExtra("account_username", account.getUsername());
        intent.putExtra("account_id", id);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Add checkbox preferences that allow configuration of the log
     */
    public final void addLogPreferences() {
        // Log checkboxes are built at runtime, one per registered log; the key prefix
        // pref_key_log_ is what onPreferenceChange matches to route a toggle back, and the title
        // carries the log name it looks up.
        PreferenceCategory logsCategory = (PreferenceCategory) findPreference("pref_cat_key_configure_logs");
        CheckBoxPreference pref;
        for (String s: Log.getLogNames()) {
            pref = new FLCheckBoxPreference(activity);
            pref.setKey("pref_key_log_" + s);
            pref.setTitle(s);
            // Initial state comes from the live log rather than from stored prefs, so the box
            // shows what is actually enabled right now.
            pref.setChecked(Log.getLog(s).isEnabled());
            pref.setOnPreferenceChangeListener(this);
            logsCategory.addPreference(pref);
        }
    }

    /**
     * Check if labs and experiments exist, otherwise disable them.
     */
    public final void updateDebugPreferences() {
        Preference pref;
        // An empty key array disables the entry and explains why, instead of letting it open an
        // empty screen.
        if (labKeys.length == 0) {
            pref = FLPreferenceFragment.this.findPreference("pref_key_labs");
            pref.setEnabled(false);
            pref.setSummary("No labs available right now");
        }
        if (experimentKeys.length == 0) {
            pref = FLPreferenceFragment.this.findPreference("pref_key_experiments");
            pref.setEnabled(false);
            pref.setSummary("No experiments available right now");
        }

        // The title shows the current user's uid so it can be read off this internal section.
        Preference pref_userid = FLPreferenceFragment.this.findPreference("pref_key_userid");
        pref_userid.setTitle("userId："+FlipboardManager.instance.getUser().uid);

    }


    /**
     * Set up Push Notification Settings
     */
    public final void setupNotificationPreferences() {
        // An enter usage event tagged notification_settings is submitted every time this screen is
        // set up.
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general);
        event.set(UsageEvent.CommonEventData.type, "notification_settings");
        event.submit();

        // A null map from the user becomes an empty ArrayMap so the click handlers can always put
        // into it.
        notificationSettings = flipboardManager.getUser().getPushNotificationSettings();
        if (notificationSettings == null) {
            notificationSettings = new ArrayMap<>();
        }

        PreferenceCategory notificationsCategory = (PreferenceCategory) findPreference("pref_cat_notifications");
        // The checkbox keys come from config; when config has no list, the category keeps only
        // what the XML declares.
        List<String> pushNotificationSettings = flipboardManager.getConfigSetting().PushNotificationSettings;
        if (pushNotificationSettings != null) {
            for (String key : pushNotificationSettings) {
                CheckBoxPreference pref = new FLCheckBoxPreference(activity);
                // Not persistent: the value lives in notificationSettings rather than
                // SharedPreferences and reaches the user object in onDestroy.
                pref.setPersistent(false);
                pref.setKey(key);
                pref.setTitle(flipboardManager.getDynamicString(key));
                // A key missing from the user's settings shows unchecked.
                pref.setChecked(JavaUtil.getBoolean(notificationSettings, key, false));
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        CheckBoxPreference checkbox = (CheckBoxPreference) preference;
                        // A key that is missing falls back to the checkbox's state before the
                        // click; the toggle is then stored. For example a missing key on a box
                        // just checked stores true.
                        boolean newValue = !JavaUtil.getBoolean(notificationSettings, checkbox.getKey(), !checkbox.isChecked());
                        notificationSettings.put(checkbox.getKey(), newValue);
                        notificationSettingsChanged = true;
                        // The usage type is the title in lower case with spaces turned into
                        // underscores, so a title Breaking News is reported as breaking_news.
                        String notifierType = checkbox.getTitle().toString().toLowerCase().replaceAll(" ", "_");
                        UsageEvent.EventAction eventAction = UsageEvent.EventAction.unsubscribe;
                        // The click listener runs after the checkbox has toggled itself, so
                        // isChecked is already the new state: checked reports subscribe, unchecked
                        // unsubscribe.
                        if (checkbox.isChecked()) {
                            eventAction = UsageEvent.EventAction.subscribe;
                        }
                        UsageEvent event = UsageEvent.create(eventAction, UsageEvent.EventCategory.push_message);
                        event.set(UsageEvent.CommonEventData.type, notifierType);
                        event.submit();
                        return true;
                    }
                });
                notificationsCategory.addPreference(pref);
            }
        }
    }

    public final void setupGeneralPreferences() {
        // Read later is offered only when config enables it; its summary lists linked services and
        // a click follows the attached intent to ReadLaterActivity. When disabled the entry is
        // removed, guarded against the XML not having it.
        PreferenceCategory generalCategory = (PreferenceCategory) findPreference("pref_cat_options");
        // setup read later preference
        Preference readLaterPreference = findPreference("pref_read_later");
        if (FlipboardManager.instance.getConfigSetting().READ_LATER_ENABLED) {
            updatePreferenceSummary(readLaterPreference);
            readLaterPreference.setIntent(new Intent(activity, ReadLaterActivity.class));
        } else {
            if (readLaterPreference != null) {
                generalCategory.removePreference(readLaterPreference);
            }
        }

        if (FlipboardManager.isChinaBuild) {
            // In mainland China we exclude the content guide category since it's not needed
            generalCategory.removePreference(findPreference("pref_international_content_guides"));
        } else {
            // load the content guides without showing the picker dialog
            loadContentGuides(false);
        }

        // setup text size preference
        Preference fontSizePreference = findPreference("pref_font_size");
        // bindPreference calls the listener once with the stored value, which applies the font
        // scale and sets fontSizeChanged without reloading the activity.
        bindPreference(fontSizePreference);

        // setup mobile data preference
        Preference dataUsagePreference = findPreference("pref_reduce_data");
        // Summary shows the current mobile data mode; clicks open showDataUsageDialog from
        // onPreferenceTreeClick.
        updatePreferenceSummary(dataUsagePreference);

        // setup cache clear preference
        Preference cacheClearPreference = findPreference("pref_content_cache_clear");
        updatePreferenceSummary(cacheClearPreference);

        // setup notification preference
        Preference pushNotificationPreference = findPreference("pref_notification_settings");
        ((FLSwitchPreference) pushNotificationPreference).setChecked(areNotificationsEnabled2());
        // The switch reflects the system notification permission rather than a stored value, and
        // its changes go to this fragment's onPreferenceChange, which opens system settings
        // instead of storing anything.
        pushNotificationPreference.setOnPreferenceChangeListener(this);
        updatePreferenceSummary(pushNotificationPreference);

    }

    public final void setupToolsPreferences() {
        // setup server host preference
        Preference serverBaseUrlPreference = findPreference("server_baseurl");
        // Each tools value is seeded only when absent and before binding, because bindPreference
        // reads the stored string with an empty default and the summary would otherwise be blank.
        if (!sharedPreferences.contains("server_baseurl")) {
            // Set the server base url
            sharedPreferences.edit().putString("server_baseurl", "https://cn-api.acme.example").apply();
        }
        bindPreference(serverBaseUrlPreference);

        // setup app version preference
        Preference appVersionPreference = findPreference("app_version_value");
        if (!sharedPreferences.contains("app_version_value")) {
            // Set the app version
            sharedPreferences.edit().putString("app_version_value", appVersionName).apply();
        }
        // The app version entry is seeded with the build's full version name; overrides later
        // replace it through overrideAppVersion.
        bindPreference(appVersionPreference);

        // setup flipmag proxy preference
        Preference flipmagProxyPreference = findPreference("flipmag_proxy_server");
        if (!sharedPreferences.contains("flipmag_proxy_server")) {
            // Set the flipmag proxy url
            sharedPreferences.edit().putString("flipmag_proxy_server", "http://cdn.acme.example/mag-beta/mag").apply();
        }
        bindPreference(flipmagProxyPreference);

        // ad server base url preference
        Preference adServerBaseUrlPreference = findPreference("adserver_baseurl");
        // The ad host default depends on the build flag read in defaultAdServerUrl, so debug and
        // release builds start on different hosts.
        if (!sharedPreferences.contains("adserver_baseurl")) {
            // set initial base url from build type
            sharedPreferences.edit().putString("adserver_baseurl", defaultAdServerUrl()).apply();
        }
        bindPreference(adServerBaseUrlPreference);

        // setup ad override preference
        refreshPreference("ad_override");

        // setup order override preference
        refreshPreference("order_override");

        // setup splash ad override preference
        refreshPreference("splash_ad_override");
        // setup feed ad override preference
        refreshPreference("feed_ad_override");

        // setup locale override preference
        Preference localeOverridePreference = findPreference("locale_override");
        updatePreferenceSummary(localeOverridePreference);

        // setup location override preference
        Preference locationOverridePreference = findPreference("location_override");
        updatePreferenceSummary(locationOverridePreference);

        // setup RSS html location preference
        Preference rssHtmlLocation = findPreference("override_rss_html");
        updatePreferenceSummary(rssHtmlLocation);

        // setup app mode override preference
        Preference appModePreference = findPreference("pref_app_mode");
        bindPreference(appModePreference);

        // setup override text preference
        bindPreference(findPreference("pref_key_text_override"));

        // setup flip orientation preference
        bindPreference(findPreference("pref_key_flip_orientation"));

        // The forced template is static and in memory only, so this summary shows Not forced after
        // every process start.
        Preference forcedSectionTemplatePreference = findPreference("pref_key_force_section_template");
        updatePreferenceSummary(forcedSectionTemplatePreference);

        // Both entries are taken out of the pref_cat_general category of the tools screen, so
        // neither is shown there.
        Preference enableLeakCanaryPreference = findPreference("pref_key_enable_leak_canary");
        PreferenceCategory generalCategory = (PreferenceCategory) findPreference("pref_cat_general");
        generalCategory.removePreference(enableLeakCanaryPreference);

        Preference replaceNativeAdsWithVideoPreference = findPreference("pref_key_replace_native_ads_with_video");
        generalCategory.removePreference(replaceNativeAdsWithVideoPreference);

        // Summary shows the stored cover template or a not-forced label; clicks open
        // showHighDensityCoverDialog.
        Preference highDensityPreference = findPreference("pref_high_density_cover_template");
        updatePreferenceSummary(highDensityPreference);
    }

    /**
     * The unbind entry is offered only while FlDataRecovery reports a bound state; onCreate calls
     * this only for users with an account, since otherwise the whole category is already removed.
     */
    public final void hideUnbindPreference() {
        PreferenceCategory generalCategory = (PreferenceCategory) findPreference("pref_cat_general");
        Preference pre_unbind = findPreference("pref_unbind_flipboardcom");
        if (!FlDataRecovery.INSTANCE.isBound()) {
            generalCategory.removePreference(pre_unbind);
        }
    }

    /**
     * Override version name.
     */
    public void overrideAppVersion(String newVersion) {
        // The value is stored first, then pushed through the listener to refresh the summary, and
        // only then are the user agent reset and the manager's app version cleared, so those
        // resets run with the new value already in place.
        sharedPreferences.edit().putString("app_version_value", newVersion).apply();
        preferenceChangeListener.onPreferenceChange(findPreference("app_version_value"), newVersion);
        FlipboardApplication.instance.resetUserAgent();
        FlipboardManager.instance.clearAppVersion();
    }

    /**
     * Sets summaries for keys whose display text differs from the raw stored value; a key without
     * a case below keeps whatever summary it already has.
     */
    public final void updatePreferenceSummary(Preference preference) {
        switch (preference.getKey()) {
            case "override_rss_html":
                // With no override stored, the summary falls back to the configured template URL,
                // or to a local placeholder when config has none.
                preference.setSummary(sharedPreferences.getString("override_rss_html", flipboardManager.getConfigSetting().FeedTemplateHTMLURLString != null ? flipboardManager.getConfigSetting().FeedTemplateHTMLURLString : "http://localhost/template.html"));
                break;
            case "pref_reduce_data":
                String summary = null;
                // A mobile data setting other than the three known values leaves summary null,
                // which clears the text.
                switch (NetworkManager.instance.getMobileDataSetting()) {
                    case "enabled":
                        summary = getString(R.string.settings_mobile_data_enabled);
                        break;
                    case "ondemand":
                        summary = getString(R.string.settings_mobile_data_ondemand);
                        break;
                    case "disabled":
                        // Only the disabled wording differs between China builds and others; the
                        // other two modes share one text.
                        if (FlipboardManager.isChinaBuild) {
                            summary = getString(R.string.settings_mobile_data_disabled_china);
                        } else {
                            summary = getString(R.string.settings_mobile_data_disabled);
                        }
                        break;
                }
                preference.setSummary(summary);
                break;
            case "locale_override":
                preference.setSummary(sharedPreferences.getString("locale_override", "System Provided"));
                break;
            case "location_override":
                // Any stored value shows China and no stored value shows Disabled;
                // showLocationDialog is what writes or removes this key.
                preference.setSummary(sharedPreferences.getString("location_override", null) == null ? "Disabled" : "China");
                break;
            case "pref_key_force_section_template":
                SectionPageTemplate forcedTemplate = forcedSectionTemplate;
                preference.setSummary(forcedTemplate == null ? "Not forced" : forcedTemplate.name);
                break;
            case "pref_international_content_guides":
                ConfigEdition edition = flipboardManager.currentEdition;
                // With no current edition a none label is shown instead of a name.
                if (edition != null) {
                    preference.setSummary(edition.displayName);
                } else {
                    preference.setSummary(getResources().getString(R.string.settings_content_guide_none));
                }
                break;
            case "pref_read_later":
                User user = flipboardManager.getUser();
                StringBuilder summaryBuilder = new StringBuilder();
                // Joins the names of read-later services the user has an account for, comma
                // separated: two linked services A and B give A, B, and none linked gives the none
                // label.
                for (ConfigService service : flipboardManager.getReadLaterServices()) {
                    // add all the service names of the services for which we have an account
                    if (user.getAccountForService(service.id) != null) {
                        if (summaryBuilder.length() > 0) {
                            summaryBuilder.append(", ");
                        }
                        summaryBuilder.append(service.getName());
                    }
                }
                if (summaryBuilder.length() == 0) {
                    summaryBuilder.append(getResources().getString(R.string.settings_read_later_none));
                }
                preference.setSummary(summaryBuilder.toString());
                break;
            case "pref_notification_settings":
                // The permission is read live each time, so returning from system settings updates
                // the text; when enabled the summary is empty and when disabled it shows a fixed
                // prompt.
                boolean notificationsEnabled = areNotificationsEnabled2();
                if (!notificationsEnabled) {
                    preference.setSummary("你可能错过重要消息，点击设置");
                } else {
                    preference.setSummary("");
                }
                break;
            case "pref_high_density_cover_template":
                // No stored template shows the not-forced label; otherwise the stored label text
                // itself is shown.
                String highDensityCoverTemplate = sharedPreferences.getString("pref_high_density_cover_template", null);
                if (highDensityCoverTemplate == null) {
                    highDensityCoverTemplate = getResources().getString(R.string.pref_force_high_density_cover_not_forced);
                }
                preference.setSummary(highDensityCoverTemplate);
                break;
        }
    }

    /**
     * updatePreferenceSummary runs first, then its text is overwritten with the model's value;
     * String.valueOf turns a null value into the text null.
     */
    public final void updateSummaryFromModel(final PreferenceDataModel dataModel) {
        Preference preference = findPreference(dataModel.getKey());
        updatePreferenceSummary(preference);
        preference.setSummary(String.valueOf(dataModel.getValue()));
    }

    /**
     * Static entry point used by the override dialog callbacks to refresh a fragment's summary
     * from a model.
     */
    public static void refreshSummary(FLPreferenceFragment fragment, PreferenceDataModel dataModel) {
        fragment.updateSummaryFromModel(dataModel);
    }

    /**
     * Shared by bindPreference and the dialogs: it first sets the summary, then applies side
     * effects per key. Dialogs call it directly after writing prefs so summary and side effects
     * follow what was stored. It always returns true, so platform-managed preferences keep the new
     * value.
     */
    public final Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String stringValue = newValue.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 for a value not among the entry values, including
                // the empty string bindPreference passes for a missing key, and the summary is
                // then cleared.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0 ? listPreference.getEntries()[index] : null);

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }

            switch (preference.getKey()) {
                case "pref_key_first_launch_experiment_override":
                case "pref_key_text_override":
                    // The restart prompt is shown only for user changes, since the binding pass in
                    // onCreate runs with isInitialized still false.
                    if (isInitialized) {
                        showRestartDialog();
                    }
                    break;
                case "pref_font_size":
                    // The scale is applied on every call; the reload is skipped on the first call,
                    // which comes from binding rather than from the user.
                    FlipboardApplication.instance.applyFontScale();
                    if (fontSizeChanged) {
                        flipboardActivity.reload();
                    }
                    fontSizeChanged = true;
                    break;
                case "pref_app_mode":
                    // During a change the new value is stored first, so the reads below see it;
                    // "2" is used when nothing is stored.
                    if (isInitialized) {
                        sharedPreferences.edit().putString("pref_app_mode", stringValue).apply();
                    }
                    // Example: stored 0 locks portrait, while 1 or the default 2 lets the user
                    // rotate. parseInt throws on a stored value that is not a number.
                    int appMode = Integer.parseInt(sharedPreferences.getString("pref_app_mode", "2"));
                    if (appMode == 0) {
                        flipboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        flipboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }

                    // The lock state is read before and after updateTabletFlag so a restart is
                    // suggested only when the change actually flips it.
                    boolean wasOrientationLocked = FlipboardApplication.instance.isOrientationLocked();
                    FlipboardApplication.instance.updateTabletFlag(sharedPreferences);
                    if (isInitialized && wasOrientationLocked != FlipboardApplication.instance.isOrientationLocked()) {
                        showRestartDialog();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Bind the preference's value to its summary and listen to changes.
     *
     * @param preference The preference that we are binding.
     */
    public final void bindPreference(Preference preference) {
        // The listener is attached and then invoked at once with the stored string, empty if
        // missing, so summary and side effects match storage before any user change.
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        preferenceChangeListener.onPreferenceChange(preference, sharedPreferences.getString(preference.getKey(), ""));
    }

    /**
     * Asks the system whether this app may post notifications at all; getActivity has to be
     * non-null, so this only works while attached.
     */
    public final boolean areNotificationsEnabled2() {
        return NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
    }

    /**
     * Adds one custom ad host. The field is prefilled with a template and the cursor placed after
     * its seven-character scheme, so the user types the subdomain in place.
     */
    public void showAdServerUrlInput() {
        View dialogInflater = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        final FLEditText editText = (FLEditText) dialogInflater.findViewById(R.id.edit_text);

        editText.setHint(R.string.enter_url);
        editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
        editText.setText("http://.acme.example");
        editText.setSelection(7);

        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.settings_server_baseurl_title)
                .setView(dialogInflater)
                .setPositiveButtonRes(R.string.add_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        HashSet<String> adServerBaseUrls = (HashSet<String>) sharedPreferences.getStringSet("ad_server_base_urls", new HashSet<>());
                        // Input is trimmed and stripped of spaces before being added; adding a
                        // host already in the set leaves it unchanged.
                        adServerBaseUrls.add(editText.getText().toString().trim().replace(" ", ""));

                        // The key is removed before the set is put back, and the stored size is
                        // kept in step with the set.
                        sharedPreferences.edit()
                                .remove("ad_server_base_urls")
                                .putStringSet("ad_server_base_urls", adServerBaseUrls)
                                .putInt("ad_server_base_urls_size", adServerBaseUrls.size())
                                .apply();
                    }
                })
                .setNegativeButtonRes(R.string.cancel_button, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismiss, including cancel and back, so the user always
                        // returns to the host list, which now includes any host just added.
                        showAdServerDialog(); // go back to the host dropdown when the dialog was dismissed
                    }
                }).show();
    }

    /**
     * Adds one custom API host, with the cursor placed after the eight-character scheme of the
     * prefilled template; the flow mirrors the ad host input.
     */
    public void showServerUrlInput() {
        View dialogInflater = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        final FLEditText editText = (FLEditText) dialogInflater.findViewById(R.id.edit_text);

        editText.setHint(R.string.enter_url);
        editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
        editText.setText("https://.acme.example");
        editText.setSelection(8);

        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.settings_server_baseurl_title)
                .setView(dialogInflater)
                .setPositiveButtonRes(R.string.add_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        HashSet<String> serverBaseUrls = (HashSet<String>) sharedPreferences.getStringSet("server_base_urls", new HashSet<>());
                        serverBaseUrls.add(editText.getText().toString().trim().replace(" ", ""));

                        sharedPreferences.edit()
                                .remove("server_base_urls")
                                .putStringSet("server_base_urls", serverBaseUrls)
                                .putInt("server_base_urls_size", serverBaseUrls.size())
                                .apply();
                    }
                })
                .setNegativeButtonRes(R.string.cancel_button, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showServerHostDialog(); // go back to the host dropdown when the dialog was dismissed
                    }
                }).show();
    }

    /**
     * Lists saved custom hosts merged with the defaults plus a custom entry. toArray into an array
     * one longer leaves the last slot free for the custom label, and after sorting the click
     * handler treats index 0 as that entry.
     */
    public void showAdServerDialog() {
        HashSet<String> baseUrls = (HashSet<String>) sharedPreferences.getStringSet("ad_server_base_urls", new HashSet<>());
        baseUrls.addAll(defaultAdServerUrls);

        String defaultUrl = sharedPreferences.getString("adserver_baseurl", defaultAdServerUrl());
        String[] items = baseUrls.toArray(new String[baseUrls.size() + 1]);
        items[items.length - 1] = getString(R.string.custom); // add custom option

        Arrays.sort(items);

        List<String> itemsList = Arrays.asList(items);
        // Selection is -1 when the stored host is not in the list, so nothing is pre-checked.
        int selection = itemsList.indexOf(defaultUrl);

        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.pref_ad_server)
                .setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        // Choosing any other row only moves the check mark; nothing is stored
                        // until Done.
                        Tracker.onClick(dialog, which);
                        if (which == 0) { // Custom....
                            dialog.dismiss();
                            showAdServerUrlInput();
                        }
                    }
                })
                .setPositiveButtonRes(R.string.done_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        FLAlertDialog flAlertDialog = (FLAlertDialog) dialog;
                        // getSelectedIndex is -1 when Done is pressed with nothing chosen and the
                        // stored url was not listed; that is treated as no change.
                        int selectedIndex = flAlertDialog.getSelectedIndex();
                        if (selectedIndex < 0) {
                            return;
                        }
                        // Nothing is written when the chosen host equals the stored one; otherwise
                        // host, merged list and size are saved, the summary updated and a restart
                        // offered.
                        String selectedBaseUrl = items[selectedIndex];
                        if (!selectedBaseUrl.equals(defaultUrl)) {
                            sharedPreferences.edit()
                                    .putString("adserver_baseurl", selectedBaseUrl)
                                    .putStringSet("ad_server_base_urls", baseUrls)
                                    .putInt("ad_server_base_urls_size", baseUrls.size())
                                    .apply();

                            preferenceChangeListener.onPreferenceChange(findPreference("adserver_baseurl"), selectedBaseUrl);
                            showRestartDialog();
                        }
                    }
                })
                .setNegativeButtonRes(R.string.cancel_button, null)
                .setNeutralButtonRes(R.string.reset_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        dialog.dismiss();
                        // Reset stores the build's default ad host and empties the saved custom
                        // list, then refreshes the summary and offers a restart.
                        sharedPreferences.edit()
                                .putString("adserver_baseurl", defaultAdServerUrl())
                                .putStringSet("ad_server_base_urls", new HashSet<>())
                                .putInt("ad_server_base_urls_size", 0)
                                .apply();
                        preferenceChangeListener.onPreferenceChange(findPreference("adserver_baseurl"), defaultAdServerUrl());

                        showRestartDialog();
                    }
                })
                .setButtonColorRes(DialogInterface.BUTTON_NEUTRAL, R.color.brand_red)
                .show();
    }

    /**
     * trackRunnables selects the beta ad host; onCreate uses the same flag to decide whether the
     * internal category is shown.
     */
    public static String defaultAdServerUrl() {
        String baseUrl;
        if (FlipboardManager.instance.trackRunnables) {
            baseUrl = "https://ad-beta.acme.example";
        } else {
            baseUrl = "https://ad.acme.example";
        }
        return baseUrl;
    }

    /**
     * Example: feed type foo and id 42 give pref_key_foo_feed_shown_42.
     */
    public static String getFeedShownKey(String feedType, String id) {
        return String.format("pref_key_%s_feed_shown_%s", feedType, id);
    }

    /**
     * showAppVersionDialog prompts the user for input to construct a custom version string
     */
    public final void showAppVersionDialog() {
        View dialogInflater = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        final FLEditText editText = (FLEditText) dialogInflater.findViewById(R.id.edit_text);
        editText.setHint(R.string.enter_app_version);
        // The phone keypad and a digits-and-dots key listener limit input to version characters.
        editText.setRawInputType(InputType.TYPE_CLASS_PHONE);    // phone keypad
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));    // allows just numbers and decimal points
        String fullVersionName = sharedPreferences.getString("app_version_value", appVersionName);
        String extras = "";
        // The stored full name is split by the pattern so only the base part is editable, while
        // the extras after -override are carried into the new name. A stored name that does not
        // match leaves the field empty and the extras empty.
        Matcher m = appVersionPattern.matcher(fullVersionName);
        if (m.matches()) {
            // Base version name is group(1)
            String baseVersion = m.group(1);
            editText.setText(baseVersion);
            editText.setSelection(baseVersion.length());
            extras = m.group(3) != null ? m.group(3) : ""; // e.g. "-algo-cand-0" or empty
        }
        final String finalExtras = extras;
        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.pref_app_version_value)
                .setView(dialogInflater)
                .setPositiveButtonRes(R.string.done_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        String newVersionName = editText.getText().toString().trim().replace(" ", "");
                        // Example: base 3.4.5 stored as 3.4.5-override-algo-cand-0; entering 3.6
                        // stores 3.6-override-algo-cand-0, while entering 3.4.5 stores the build's
                        // own full name and drops the override.
                        if (baseVersionName.equals(newVersionName)) {
                            // this is technically the same version, clear the override
                            overrideAppVersion(appVersionName);
                        } else {
                            // Construct a dev version name
                            overrideAppVersion(newVersionName + "-override" + finalExtras);
                        }
                    }
                })
                .setNegativeButtonRes(R.string.cancel_button, null)
                .setNeutralButtonRes(R.string.default_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        // Default restores the build's own version name with no override suffix.
                        overrideAppVersion(appVersionName);
                    }
                })
                .setButtonColorRes(DialogInterface.BUTTON_NEUTRAL, R.color.brand_red)
                .show();
    }

    /**
     * Displays another alert dialog to set server base url from the preferences.
     * It shows a list of server hosts that have been in use before.
     * The selected one is also stored. When clicked, it calls another input dialog to input a custom url.
     */
    public void showServerHostDialog() {
        // Same flow as showAdServerDialog but for the API host, with a fixed fallback host rather
        // than one chosen by build flag.
        HashSet<String> baseUrls = (HashSet<String>) sharedPreferences.getStringSet("server_base_urls", new HashSet<>());
        baseUrls.addAll(defaultServerUrls);

        String defaultUrl = sharedPreferences.getString("server_baseurl", "https://cn-api.acme.example");
        String[] items = baseUrls.toArray(new String[baseUrls.size() + 1]);
        items[items.length - 1] = getString(R.string.custom); // add custom option

        Arrays.sort(items);

        List<String> itemsList = Arrays.asList(items);
        int selection = itemsList.indexOf(defaultUrl);

        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.pref_server_host)
                .setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        if (which == 0) { // Custom....
                            dialog.dismiss();
                            showServerUrlInput();
                        }
                    }
                })
                .setPositiveButtonRes(R.string.done_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        FLAlertDialog flAlertDialog = (FLAlertDialog) dialog;
                        // getSelectedIndex is -1 when Done is pressed with nothing chosen and the
                        // stored url was not listed; that is treated as no change.
                        int selectedIndex = flAlertDialog.getSelectedIndex();
                        if (selectedIndex < 0) {
                            return;
                        }
                        // Nothing is written when the chosen host equals the stored one; otherwise
                        // host, merged list and size are saved and a restart offered.
                        String selectedBaseUrl = items[selectedIndex];
                        if (!selectedBaseUrl.equals(defaultUrl)) {
                            sharedPreferences.edit()
                                    .putString("server_baseurl", selectedBaseUrl)
                                    .putStringSet("server_base_urls", baseUrls)
                                    .putInt("server_base_urls_size", baseUrls.size())
                                    .apply();

                            preferenceChangeListener.onPreferenceChange(findPreference("server_baseurl"), selectedBaseUrl);
                            showRestartDialog();
                        }
                    }
                })
                .setNegativeButtonRes(R.string.cancel_button, null)
                .setNeutralButtonRes(R.string.reset_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        dialog.dismiss();
                        // Reset stores the fixed fallback host and empties the saved custom host
                        // list.
                        sharedPreferences.edit()
                                .putString("server_baseurl", "https://cn-api.acme.example")
                                .putStringSet("server_base_urls", new HashSet<>())
                                .putInt("server_base_urls_size", 0)
                                .apply();
                        preferenceChangeListener.onPreferenceChange(findPreference("server_baseurl"), "https://cn-api.acme.example");

                        showRestartDialog();
                    }
                })
                .setButtonColorRes(DialogInterface.BUTTON_NEUTRAL, R.color.brand_red)
                .show();
    }

    public void showContentGuideDialog(final List<ConfigEdition> editions) {
        // A synthetic system-default entry is inserted at index 0 of the given list itself; its
        // language and locale are fixed keys handed on to setContentGuideLocale.
        ConfigEdition systemPreferenceEdition = new ConfigEdition();
        systemPreferenceEdition.displayName = getString(R.string.settings_content_guide_system_default);
        systemPreferenceEdition.language = "language_system";
        systemPreferenceEdition.locale = "locale_system";

        editions.add(0, systemPreferenceEdition);
        int i = 0;
        CharSequence[] displayNames = new CharSequence[editions.size()];
        int defaultIndex = 0;
        // Missing display names become empty strings. The default index is the last edition
        // flagged current, or 0, the system entry, when none is.
        for (ConfigEdition e : editions) {
            String displayName = e.displayName;
            if (displayName == null) {
                displayName = "";
            }
            displayNames[i] = displayName;
            if (e.currentEdition) {
                defaultIndex = i;
            }
            i++;
        }
        final ConfigEdition selected = editions.get(defaultIndex);
        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.settings_content_guide_title)
                .setSingleChoiceItems(displayNames, defaultIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        ConfigEdition configEdition = editions.get(which);
                        // The current flags are moved in memory before reloading so the new choice
                        // is marked current.
                        selected.currentEdition = false;
                        configEdition.currentEdition = true;
                        // Show progress dialog
                        FLDialogFragment dialogFragment = new FLProgressDialogFragment();
                        dialogFragment.setMessageRes(R.string.loading);
                        dialogFragment.show(flipboardActivity.getSupportFragmentManager(), "progress");
                        // executePendingTransactions makes the progress fragment findable by its
                        // tag right away, so the load callback can dismiss it even when data
                        // arrives quickly.
                        flipboardActivity.getSupportFragmentManager().executePendingTransactions();

                        // The locale choice is stored first, then loadContentGuides(false)
                        // re-reads the guide, sets the current edition, dismisses the progress
                        // dialog and refreshes the summary.
                        flipboardManager.setContentGuideLocale(configEdition.language, configEdition.locale);
                        loadContentGuides(false);
                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity and flipboardActivity are captured once here and used by every dialog and
        // listener afterwards.
        activity = getActivity();
        flipboardActivity = (FlipboardActivity) activity;

        // Load the preferences and load shared preferences
        sharedPreferences = activity.getSharedPreferences("redboard_settings", Context.MODE_PRIVATE);
        // The preference manager is pointed at the same file so XML preferences persist into the
        // prefs opened just above.
        getPreferenceManager().setSharedPreferencesName("redboard_settings");

        Bundle extras = getArguments();
        int xmlID;
        int updateSectionKey = extras.getInt("pref_section_key");
        String dialog = extras.getString("pref_dialog");

        // A section key with no case loads no XML, leaving the screen empty.
        switch (updateSectionKey) {
            case 0:
                xmlID = R.xml.prefs_general;
                addPreferencesFromResource(xmlID);
                // Remove the general category if the user has no account
                if (flipboardManager.getUser().hasNoFlipboardAccount()){
                    PreferenceScreen screen = (PreferenceScreen) findPreference("preference_screen_general");
                    PreferenceCategory generalCategory = (PreferenceCategory) findPreference("pref_cat_general");
                    screen.removePreference(generalCategory);
                } else {
                    hideUnbindPreference();
                }

                setupGeneralPreferences();
                addAccountPreferences();

                // The internal category is set up when trackRunnables is on and removed from the
                // screen otherwise.
                if (flipboardManager.trackRunnables) {
                    updateDebugPreferences();
                } else {
                    PreferenceScreen screen = (PreferenceScreen) findPreference("preference_screen_general");
                    PreferenceCategory generalCategory = (PreferenceCategory) findPreference("pref_cat_internal");
                    screen.removePreference(generalCategory);
                }
                break;
            case 1:
                xmlID = R.xml.prefs_notifications;
                addPreferencesFromResource(xmlID);
                setupNotificationPreferences();
                break;
            case 4:
                xmlID = R.xml.prefs_tools;
                addPreferencesFromResource(xmlID);
                setupToolsPreferences();
                break;
            case 5:
                xmlID = R.xml.prefs_labs;
                addPreferencesFromResource(xmlID);
                setupTestLab();
                break;
            case 6:
                xmlID = R.xml.prefs_configure_logs;
                addPreferencesFromResource(xmlID);
                addLogPreferences();
                break;
            case 7:
                xmlID = R.xml.prefs_experiments;
                addPreferencesFromResource(xmlID);
                bindFirstLaunchExperiment();
                break;
        }
        // Set only after setup so every binding call made during setup counts as the initial pass.
        isInitialized = true;
        // Check if we should launch the preference pane from a start intent
        if (dialog != null) {
            // With a dialog argument the fragment acts as a one-shot picker: the click is
            // simulated, and the data usage and content guide flows finish the host once a choice
            // is applied.
            finishOnResult = true;
            Preference pref = findPreference(dialog);
            if (pref != null) {
                // Invoke the preference click to bring up the dialog
                onPreferenceTreeClick(getPreferenceScreen(), pref);
            }
        }
    }

    public final void bindFirstLaunchExperiment() {
        bindPreference(findPreference("pref_key_first_launch_experiment_override"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the content guide observer so its callbacks stop once the fragment is gone.
        if (contentGuideFile != null && contentGuideObserver != null) {
            contentGuideFile.removeObserver(contentGuideObserver);
            contentGuideFile = null;
            contentGuideObserver = null;
        }
        // Push setting changes are saved once here rather than per click; nothing is saved when no
        // checkbox was clicked.
        if (notificationSettingsChanged) {
            flipboardManager.getUser().setPushNotificationSettings(notificationSettings);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 10 refreshes the read-later summary; otherwise a return from request 5,
        // the system notification screen, re-reads the permission into the switch and its summary.
        if (resultCode == 10) {
            // refresh summary for pref_read_later
            refreshPreference("pref_read_later");
        }else if(requestCode == 5) {
            Preference pushNotificationPreference = findPreference("pref_notification_settings");
            ((FLSwitchPreference) pushNotificationPreference).setChecked(areNotificationsEnabled2());
            pushNotificationPreference.setOnPreferenceChangeListener(this);
            updatePreferenceSummary(pushNotificationPreference);
        }
    }

    /**
     * Recomputes one summary through updatePreferenceSummary; keys without a case there are left
     * unchanged.
     */
    public void refreshPreference(String noreduceDataKey) {
        Preference preference = FLPreferenceFragment.this.findPreference(noreduceDataKey);
        updatePreferenceSummary(preference);
    }

    public final void showDataUsageDialog() {
        // The item order in both arrays has to match the indices used below: enabled, ondemand,
        // disabled.
        String[] items = FlipboardManager.isChinaBuild ?
                getResources().getStringArray(R.array.pref_data_usage_china) :
                getResources().getStringArray(R.array.pref_data_usage);
        int selection = 0;
        switch (NetworkManager.instance.getMobileDataSetting()) {
            case "enabled":
                selection = 0;
                break;
            case "ondemand":
                selection = 1;
                break;
            case "disabled":
                selection = 2;
                break;
            default:
                // An unknown mode leaves no item checked.
                selection = -1;
                break;
        }
        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.settings_mobile_data)
                .setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        switch (which) {
                            case 0:
                                NetworkManager.instance.setMobileDataSetting("enabled");
                                break;
                            case 1:
                                NetworkManager.instance.setMobileDataSetting("ondemand");
                                break;
                            case 2:
                                NetworkManager.instance.setMobileDataSetting("disabled");
                                break;
                        }
                        // The summary is refreshed right after the mode is set, before the host
                        // might be finished in one-shot mode.
                        refreshPreference("pref_reduce_data");
                        if (finishOnResult) {
                            flipboardActivity.setResult(Activity.RESULT_OK);
                            flipboardActivity.finish();
                        }
                    }
                }).show();


    }

    /**
     * Edits the proxy URL. Done stores the trimmed, space-free text and Default restores the fixed
     * default; both also push the value through the listener to refresh the summary.
     */
    public final void showFlipmagProxyDialog() {
        // Show edit text dialog
        View dialogView = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        final FLEditText editText = (FLEditText) dialogView.findViewById(R.id.edit_text);
        editText.setHint(R.string.enter_url);
        editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
        editText.setText(sharedPreferences.getString("flipmag_proxy_server", "http://cdn.acme.example/mag-beta/mag"));
        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.pref_flipmag_proxy_host)
                .setView(dialogView)
                .setPositiveButtonRes(R.string.done_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        // Save the new flipmag proxy url
                        String flipmagProxyUrl = editText.getText().toString().trim().replace(" ", "");
                        sharedPreferences.edit().putString("flipmag_proxy_server", flipmagProxyUrl).apply();
                        preferenceChangeListener.onPreferenceChange(findPreference("flipmag_proxy_server"), flipmagProxyUrl);
                    }
                })
                .setNegativeButtonRes(R.string.cancel_button, null)
                .setNeutralButtonRes(R.string.default_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        sharedPreferences.edit().putString("flipmag_proxy_server", "http://cdn.acme.example/mag-beta/mag").apply();
                        preferenceChangeListener.onPreferenceChange(findPreference("flipmag_proxy_server"), "http://cdn.acme.example/mag-beta/mag");
                    }
                }).setButtonColorRes(DialogInterface.BUTTON_NEUTRAL, R.color.brand_red).show();
    }

    public final void showForcedSectionDialog() {
        // Item 0 is Not forced and item i maps to matchingLayouts.get(i - 1): with three layouts
        // there are four items, and picking item 2 forces the second layout.
        String[] items = new String[FlipboardApplication.instance.matchingLayouts.size() + 1];
        items[0] = "Not forced";
        int i = 0;
        for (SectionPageTemplate t : FlipboardApplication.instance.matchingLayouts) {
            items[++i] = t.name;
        }
        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.pref_force_section_template)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        if (which == 0) { // Not forced
                            forcedSectionTemplate = null;
                        } else {
                            forcedSectionTemplate = FlipboardApplication.instance.matchingLayouts.get(which - 1);
                        }
                        refreshPreference("pref_key_force_section_template");
                    }
                })
                .show();
    }

    public final void showHighDensityCoverDialog() {
        // Index 0 removes the override so the summary shows the not-forced label; any other pick
        // stores its label text as the template value, then a restart is offered.
        final String[] items = {
                getResources().getString(R.string.pref_force_high_density_cover_not_forced),
                "Home Feed Cover Stacked",
                "Home Feed Cover Side By Side"
        };

        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.pref_force_high_density_cover)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        if (which == 0) {
                            flipboardManager.settingsPrefs.edit().remove("pref_high_density_cover_template").apply();
                        } else {
                            String template = items[which];
                            flipboardManager.settingsPrefs.edit().putString("pref_high_density_cover_template", template).apply();
                        }
                        refreshPreference("pref_high_density_cover_template");
                        showRestartDialog();
                    }
                })
                .show();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Handles preferences whose listener is this fragment rather than
        // preferenceChangeListener; the return value tells the platform whether to keep the new
        // value.
        String key = preference.getKey();
        switch (key) {
            case "pref_key_replace_native_ads_with_video":
            case "pref_key_enable_leak_canary":
                showRestartDialog();
                return true;
            case "pref_notification_settings":
                try {
                    Intent intent = new Intent();
                    // API 26 and up open the app notification settings with package and uid
                    // extras; older versions get only legacy extras and no action, and if no
                    // activity matches, starting it throws and the catch below opens the app
                    // details screen.
                    if (Build.VERSION.SDK_INT >= 26) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
                        intent.putExtra("android.intent.extra.CHANNEL_ID", getActivity().getApplicationInfo().uid);
                    } else {
                        intent.putExtra("app_package", getActivity().getPackageName());
                        intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                    }
                    // One specific device model always gets the app details screen instead.
                    if ("MI 6".equals(android.os.Build.MODEL)) {
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                    }
                    // Request code 5 is matched in onActivityResult to re-read the permission when
                    // the user comes back.
                    startActivityForResult(intent, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 5);
                }
                // After the break the method reaches the log check, which fails for this key, so
                // it returns false and the switch keeps its old state until onActivityResult syncs
                // it.
                break;
        }
        // Log checkboxes use their title as the log name; a box titled main toggles Log.getLog
        // with main, and true is returned so the box keeps its new state.
        boolean isLogOption = key.contains("pref_key_log_");
        if (isLogOption) {
            String cat = preference.getTitle().toString();
            boolean enabled = (Boolean) newValue;
            Log.getLog(cat).setEnabled(enabled);
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, @NonNull Preference preference) {
        // handle preference clicks
        switch (preference.getKey()) {
            case "locale_override":
                // Load override locale dialog
                showLocaleDialog();
                break;
            case "location_override":
                // Load override location dialog
                showLocationDialog();
                break;
            case "pref_muted_sources":
                startActivityForResult(new Intent(activity, MuteActivity.class), 4);
                return true;
            case "pref_account_setting":
                startActivity(new Intent(getActivity(), AccountSettingActivity.class));
                break;
            case "pref_authorize_web_login":
                ActivityUtil.INSTANCE.openAuthorizeWebLogin(flipboardActivity, null, "settings");
                return true;
            case "pref_content_cache_clear":
                // Clearing the content cache asks for confirmation first, then resets loading and
                // downloading and offers a restart.
                new FLAlertDialog.Builder(activity).setMessageRes(R.string.settings_content_cache)
                        .setTitleRes(R.string.settings_content_cache_confirm)
                        .setNegativeButtonRes(R.string.cancel_button, null)
                        .setPositiveButtonRes(R.string.ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                Tracker.onClick(dialog, which);
                                FlipboardUtil.resetLoadAndDownload();
                                showRestartDialog();
                            }
                        }).show();
                return true;
            case "pref_reduce_data":
                // Load mobile data override dialog
                showDataUsageDialog();
                break;
            case "pref_high_density_cover_template":
                showHighDensityCoverDialog();
                break;
            case "pref_sign_out":
                // The confirmation text fills the format string with a fixed name; signing out
                // resets the app and restarts it.
                String message = Format.format(getString(R.string.confirm_sign_out_title_format), "Acme");
                new FLAlertDialog.Builder(activity).setMessage(message)
                        .setPositiveButtonRes(R.string.sign_out, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                Tracker.onClick(dialog, which);
                                flipboardManager.resetAppWithRestart(flipboardActivity);
                            }
                        }).setNegativeButtonRes(R.string.cancel_button, null)
                        .setTitleRes(R.string.confirm_sign_out_msg_flipboard)
                        .show();
                return true;
            case "pref_tools":
                // Sub-screens reopen settings with their section key: 4 tools, 6 logs, 7
                // experiments, 5 labs.
                ActivityUtil.INSTANCE.openSettingsDefault(activity, 4);
                break;
            case "pref_key_configure_logs":
                ActivityUtil.INSTANCE.openSettingsDefault(activity, 6);
                break;
            case "pref_key_experiments":
                ActivityUtil.INSTANCE.openSettingsDefault(activity, 7);
                break;
            case "pref_key_labs":
                ActivityUtil.INSTANCE.openSettingsDefault(activity, 5);
                break;
            case "pref_key_crash":
                // Intentionally raising exception as a test
                throw new RuntimeException("Test crash");
            case "server_baseurl":
                showServerHostDialog();
                break;
            case "app_version_value":
                showAppVersionDialog();
                break;
            case "flipmag_proxy_server":
                showFlipmagProxyDialog();
                break;
            case "adserver_baseurl":
                showAdServerDialog();
                break;
            case "ad_override":
                showAdOverrideDialog();
                break;
            case "cover_page_item_ad_override":
                showCoverPageItemAdDialog();
                break;
            case "cover_page_recommendation_ad_override":
                showCoverRecommendationAdDialog();
                break;
            case "feed_ad_override":
                showFeedAdDialog();
                break;
            case "full_page_ad_override":
                showFullPageAdOverride();
                break;
            case "order_override":
                showOrderOverride();
                break;
            case "splash_ad_override":
                showSplashAdOverride();
                break;
            case "override_rss_html":
                showRssHtmlDialog();
                break;
            case "flipmag2_url":
                showFlipmag2Dialog();
                break;
            case "pref_key_wipe_persistent_hints_usage":
                HintManager.INSTANCE.reset();
                flipboardActivity.getToastHelper().showMessage(Format.format("Persistent Hints usage cleared!"));
                break;
            case "pref_key_changelog":
                // show a dialog with the changelog
                WebView wb = new WebView(flipboardActivity);
                wb.loadUrl("file:///android_asset/changelog.html");
                new FLAlertDialog.Builder(flipboardActivity).setMessage("Changelog").setView(wb).setPositiveButton("Done", null).show();
                break;
            case "pref_key_rate_me":
                SectionFragment.shouldShowRateMe.set(true);
                flipboardActivity.getToastHelper().showMessageWithIcon(0, getResources().getString(R.string.show_rate_me_message));
                break;
            case "pref_key_force_section_template":
                showForcedSectionDialog();
                break;
            case "pref_key_requests_log":
                startActivity(GenericFragmentActivity.createIntent(activity,"Request Log", 3, "settings"));
                break;
            case "pref_unbind_flipboardcom":
                // Unbinding asks for confirmation, then calls FlDataRecovery.unbind, shows a toast
                // and finishes the activity.
                new FLAlertDialog.Builder(activity).setMessage("解除绑定确认").setPositiveButtonRes(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        FlDataRecovery.INSTANCE.unbind();
                        Toast.makeText(getActivity(), "解除绑定成功", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }

                }).setNegativeButtonRes(R.string.cancel_button, null).setTitle("解除绑定后，以前的杂志和内容将清除").show();
                return true;
            case "pref_gift_of_flipboard":
                ActivityUtil.INSTANCE.openGiftPicker(flipboardActivity, "settings");
                return true;
            case "pref_international_content_guides":
                // true makes the load open the edition picker once the guide data arrives.
                loadContentGuides(true);
                return true;
            default:
                return false;
        }
        return false;
    }

    /**
     * Edits the RSS template URL. Empty input removes the override so the summary falls back to
     * the configured template URL.
     */
    public final void showRssHtmlDialog() {
        View dialogInflater = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        final FLEditText editText = (FLEditText) dialogInflater.findViewById(R.id.edit_text);

        editText.setHint(R.string.enter_url);
        String url = sharedPreferences.getString("override_rss_html", "");
        editText.setText(url);
        editText.setHint("http://localhost/template.html");

        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.pref_rss_html_location)
                .setView(dialogInflater)
                .setPositiveButtonRes(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                        Tracker.onClick(dialog, whichButton);
                        String url = editText.getText().toString().trim().replace(" ", "");
                        if (url.isEmpty()) {
                            sharedPreferences.edit().remove("override_rss_html").apply();
                        } else {
                            editText.setText(url);
                            sharedPreferences.edit().putString("override_rss_html", url).apply();
                        }
                        refreshPreference("override_rss_html");
                    }
                })
                .setNeutralButtonRes(R.string.default_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        // Default puts the configured URL back in the field and removes the stored
                        // override.
                        editText.setText(flipboardManager.getConfigSetting().FeedTemplateHTMLURLString);
                        sharedPreferences.edit().remove("override_rss_html").apply();
                        refreshPreference("override_rss_html");
                    }
                })
                .setNegativeButtonRes(R.string.cancel_button, null).show();
    }

    /**
     * Loads the content guide. Either shows the edition picker, or stores the editions and refreshes the
     * content guide preference.
     */
    public void loadContentGuides(final boolean showInDialog) {
        // The previous observer is removed before a new one is made, so only one load is listened
        // to at a time.
        if (contentGuideFile != null) {
            contentGuideFile.removeObserver(contentGuideObserver);
        }
        contentGuideObserver = new RemoteWatchedFile.Observer() {
            @Override
            public void onData(String id, byte[] data, boolean stale) throws IOException {
                // Data that does not parse into a guide, or has no editions, shows a generic error
                // and changes nothing.
                final ConfigContentGuide contentGuide = JsonSerializationWrapper.readFromBytes(data, ConfigContentGuide.class);
                if (contentGuide == null || contentGuide.editions == null) {
                    Log.main.logMessage("Failed to load valid content guide, it or its sections is null");
                    flipboardManager.showErrorMessage(getString(R.string.generic_social_error_message_generic));
                    return;
                }

                // In picker mode the observer is dropped after the first valid data so the picker
                // opens only once; UI work is posted through runOnMainThread.
                if (showInDialog) {
                    // stop observing the content guide
                    contentGuideFile.removeObserver(contentGuideObserver);
                    // create content guide dialog on ui thread
                    flipboardManager.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showContentGuideDialog(contentGuide.editions);
                        }
                    });
                } else {
                    // In silent mode the observer stays registered until the next load or
                    // onDestroy, so later data sets the edition and refreshes the summary again.
                    flipboardManager.setCurrentEdition(contentGuide.editions);
                    flipboardManager.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses the progress dialog shown by showContentGuideDialog, if
                            // one exists; allowing state loss avoids failing when the activity
                            // state was already saved.
                            FLDialogFragment dialogFragment = (FLProgressDialogFragment) flipboardActivity.getSupportFragmentManager().findFragmentByTag("progress");
                            if (dialogFragment != null) {
                                dialogFragment.dismissAllowingStateLoss();
                            }

                            refreshPreference("pref_international_content_guides");
                            if (finishOnResult) {
                                flipboardActivity.setResult(Activity.RESULT_OK);
                                flipboardActivity.finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void notifyFailure(String error) {
                FlipboardActivity.log.logFormat("fail loading sections.json: %s", error);
                flipboardManager.showErrorMessage(getString(R.string.generic_social_error_message_generic));
            }

            @Override
            public void onMaintenance(String reason) {
                FlipboardActivity.log.logFormat("fail loading sections.json, maintenance: %s", reason);
                flipboardManager.showComingSoon();
            }
        };
        // watchFile returns the handle kept for removing the observer later.
        contentGuideFile = flipboardManager.watchFile("contentGuide.json", contentGuideObserver);
    }

    /**
     * Shared restart prompt: Later just closes it, OK restarts the app into LaunchActivity.
     */
    public void showRestartDialog() {
        new FLAlertDialog.Builder(activity).setTitleRes(R.string.restart_dialog_text).setNegativeButtonRes(
                R.string.restart_dialog_button_later, null).setPositiveButtonRes(
                R.string.restart_dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        FlipboardApplication.restartApp(activity, new Intent(activity,
                                LaunchActivity.class));
                    }
                }).show();
    }

    /**
     * The labs entry gets an intent to the debug activity; onPreferenceTreeClick returns false for
     * its key, so the platform then starts that intent.
     */
    public final void setupTestLab() {
        Preference testActivityPreference = findPreference("pref_key_test_activity_lab");
        Intent intent = new Intent(flipboardActivity, FlipboardDebugActivity.class);
        testActivityPreference.setIntent(intent);
    }


    /**
     * Same override pattern for ad_override, with title and prompt taken from a string resource.
     */
    public final void showAdOverrideDialog() {
        final PreferenceDataModel<String> model =
                new PreferenceDataModel<String>(sharedPreferences, getString(R.string.internal_ad_override),
                        getString(R.string.internal_ad_override), "ad_override", "", String.class);
        FLPreferenceFragmentKt.showSettingDialog(FLPreferenceFragment.this, model, (s) -> {
            refreshSummary(FLPreferenceFragment.this, model);
            return Unit.INSTANCE;
        });
    }

    /**
     * Same override pattern for cover_page_item_ad_override, with a fixed title.
     */
    public final void showCoverPageItemAdDialog() {

        final PreferenceDataModel<String> model =
                new PreferenceDataModel<String>(sharedPreferences, "Cover Page Item ad override",
                        "Cover Page Item ad override", "cover_page_item_ad_override", "", String.class);
        FLPreferenceFragmentKt.showSettingDialog(FLPreferenceFragment.this, model, (s) -> {
            refreshSummary(FLPreferenceFragment.this, model);
            return Unit.INSTANCE;
        });

    }

    /**
     * Same override pattern for cover_page_recommendation_ad_override, with a fixed title.
     */
    public final void showCoverRecommendationAdDialog() {
        final PreferenceDataModel<String> model =
                new PreferenceDataModel<String>(sharedPreferences, "Cover Page recommendation ad override",
                        "Cover Page recommendation ad override", "cover_page_recommendation_ad_override", "", String.class);
        FLPreferenceFragmentKt.showSettingDialog(FLPreferenceFragment.this, model, (s) -> {
            refreshSummary(FLPreferenceFragment.this, model);
            return Unit.INSTANCE;
        });
    }


    /**
     * Same override pattern for feed_ad_override, with a fixed title.
     */
    public final void showFeedAdDialog() {
        final PreferenceDataModel<String> model =
                new PreferenceDataModel<String>(sharedPreferences, "Feed Ad Override",
                        "Feed Ad Override", "feed_ad_override", "", String.class);
        FLPreferenceFragmentKt.showSettingDialog(FLPreferenceFragment.this, model, (s) -> {
            refreshSummary(FLPreferenceFragment.this, model);
            return Unit.INSTANCE;
        });
    }

    public final void showFlipmag2Dialog() {
        View dialogInflater = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
        FLEditText editText = (FLEditText) dialogInflater.findViewById(R.id.edit_text);

        editText.setHint(R.string.pref_flipmag_2_url);
        editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
        editText.setText(sharedPreferences.getString("flipmag2_url", "http://cdn.acme.example/mag2"));
        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.pref_flipmag_2_url)
                .setView(dialogInflater)
                .setPositiveButtonRes(R.string.confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        // The text is stored as typed, without trimming; Default removes the key
                        // instead of writing the prefilled value.
                        sharedPreferences.edit().putString("flipmag2_url", String.valueOf(editText.getText())).apply();
                        refreshPreference("flipmag2_url");
                    }
                }).setNegativeButtonRes(R.string.cancel_button, null)
                .setNeutralButtonRes(R.string.default_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        sharedPreferences.edit().remove("flipmag2_url").apply();
                        refreshPreference("flipmag2_url");
                    }
                }).show();
    }

    /**
     * showLocaleDialog shows the Locale dialog
     */
    public void showLocaleDialog() {
        // Selection is the index of the stored locale among the fixed options, searched from 1:
        // stored fr_FR gives 5, while nothing stored gives 0.
        String locale = sharedPreferences.getString("locale_override", null);
        int selection = 0;
        for (int i = 1; i < localeOptions.length; i++) {
            if (localeOptions[i].equals(locale)) {
                selection = i;
            }
        }
        String[] options = localeOptions;
        // A stored locale not in the list is shown first: stored sv_SE builds a 19-entry list with
        // sv_SE at index 0, pre-checked by the selection of 0.
        if (selection == 0 && locale != null && !locale.equals(localeOptions[0])) {
            // custom locale
            options = new String[localeOptions.length + 1];
            options[0] = locale;
            System.arraycopy(localeOptions, 0, options, 1, localeOptions.length);
        }

        final String currentLocale = locale;
        final String[] finalOptions = options;
        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.pref_locale_override)
                .setSingleChoiceItems(options, selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        String locale = finalOptions[which];
                        // Custom... opens a text input; empty input removes the override, OK
                        // offers a restart, and Cancel reopens this list.
                        if ("Custom...".equals(locale)) {
                            dialog.dismiss();
                            View dialogInflater = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
                            final FLEditText localeEditText = (FLEditText) dialogInflater.findViewById(R.id.edit_text);
                            localeEditText.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                            localeEditText.setHint("en_US");
                            localeEditText.setText(currentLocale);

                            new FLAlertDialog.Builder(activity)
                                    .setMessage("Enter a locale:")
                                    .setView(dialogInflater)
                                    .setPositiveButtonRes(R.string.ok_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(@NonNull DialogInterface dialog, int which) {
                                            Tracker.onClick(dialog, which);
                                            String inputText = localeEditText.getText().toString().trim().replace(" ", "");
                                            if (inputText.isEmpty()) {
                                                sharedPreferences.edit().remove("locale_override").apply();
                                            } else {
                                                sharedPreferences.edit().putString("locale_override", inputText).apply();
                                            }
                                            localeEditText.setText(inputText);
                                            refreshPreference("locale_override");
                                            showRestartDialog();
                                        }
                                    })
                                    .setNegativeButtonRes(R.string.cancel_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(@NonNull DialogInterface dialog, int which) {
                                            Tracker.onClick(dialog, which);
                                            showLocaleDialog();
                                        }
                                    }).show();
                        } else {
                            // System Provided removes the override rather than storing the label
                            // itself; either way the summary is refreshed and a restart offered.
                            if ("System Provided".equals(locale)) {
                                sharedPreferences.edit().remove("locale_override").apply();
                            } else {
                                sharedPreferences.edit().putString("locale_override", locale).apply();
                            }

                            refreshPreference("locale_override");
                            showRestartDialog();
                        }
                    }
                }).show();
    }

    public final void showLocationDialog() {
        // The checked item comes from the in-memory override in NetworkManager, not from prefs.
        int selection = NetworkManager.instance.locationOverride == null ? 0 : 1;
        new FLAlertDialog.Builder(activity)
                .setMessageRes(R.string.pref_location_override)
                .setSingleChoiceItems(locationOptions, selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        Tracker.onClick(dialog, which);
                        // The pref and the in-memory field are changed together so the summary,
                        // which reads prefs, and this dialog, which reads the field, agree; the
                        // value set is a fixed address string.
                        if (which == 0) {
                            sharedPreferences.edit().remove("location_override").apply();
                            NetworkManager.instance.locationOverride = null;
                        } else {
                            sharedPreferences.edit().putString("location_override", "203.0.113.0").apply();
                            NetworkManager.instance.locationOverride = "203.0.113.0";
                        }

                        refreshPreference("location_override");
                    }
                })
                .show();
    }
}
