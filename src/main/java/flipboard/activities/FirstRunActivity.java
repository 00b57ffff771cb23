/*
 * Drives the first-run flow: a FirstRunView shows the category tiles, taps toggle entries in
 * selectedCategories, and doneSelecting checks the network and hands off to callbacks.
 * createSections turns the chosen categories, extras and matching device sections into account
 * sections, follows them and starts fetching them while a LoadProgressCounter watches the cover
 * and the first two. The selections, the loaded CategoryConfig and the counter survive recreation
 * through retainState and are read back in onCreate. On pause or destroy a PersistTask is posted
 * under a wake lock at most once per resume, and each resume cancels the alarm that
 * FirstRunActivity$AlarmReceiver listens for.
 */
package flipboard.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.dialog.AlertDialogBuilder;
import flipboard.gui.dialog.CancelableDialog;
import flipboard.gui.firstrun.FirstRunView;
import flipboard.gui.firstrun.SelectCategoriesGrid;
import flipboard.io.AnalyticsService;
import flipboard.io.NetworkManager;
import flipboard.io.ScreenTracker;
import flipboard.io.UsageEvent;
import flipboard.io.UsageTracker;
import flipboard.model.Category;
import flipboard.model.CategoryConfig;
import flipboard.model.ConditionalSection;
import flipboard.model.DeviceFilter;
import flipboard.service.Account;
import flipboard.service.FirstRunLauncher;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionFetcher;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.PageViewTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FirstRunActivity extends FlipboardActivity {
    private FirstRunView firstRunView;
    /**
     * Non-special sections added in createSections; each one gets followed, and the first two also
     * feed the progress counter.
     */
    List<Section> followItems = new ArrayList<Section>();
    /**
     * Usage event opened in onResume and sent with its duration in onPause.
     */
    private UsageEvent navigationSession;
    /**
     * Set once saveSelections has posted its task, so a pause followed by a destroy doesn't post
     * it twice; cleared in onResume.
     */
    private boolean saved;
    /**
     * True while LoginActivity is up, so onPause skips saveSelections; cleared in onResume.
     */
    private boolean signingIn;
    /**
     * Categories the user has ticked; starts from the config's preselected ones and is toggled by
     * onTileClicked.
     */
    Set<Category> selectedCategories;
    /**
     * Id of the loading dialog built in onCreateDialog; doneSelecting removes it when it can't go
     * on.
     */
    public static int progressDialogId = 1025;
    CategoryConfig categoryConfig;
    /**
     * Replaced by a new counter on each doneSelecting; createSections sets its count to the number
     * of sections it watches.
     */
    LoadProgressCounter loadProgress;
    /**
     * elapsedRealtime stamp taken when createSections starts.
     */
    long doneTime;

    /**
     * Adds the chosen categories and the matching device-specific sections to the account
     * and starts fetching the cover and the first sections.
     */
    void createSections() {
        Account account = flipboardManager.getAccount();
        AndroidUtil.setUserIdentity(account.uid, flipboardManager.getDeviceId(), null);
        doneTime = SystemClock.elapsedRealtime();
        UsageTracker.trackEvent("CategorySelector Done", "numSelections", Integer.valueOf(selectedCategories.size()));
        // Walk the config's list rather than the set so the chosen categories keep the config's
        // order.
        List<Category> categories = new ArrayList<Category>();
        for (Category category : categoryConfig.categories) {
            if (selectedCategories.contains(category)) {
                categories.add(category);
            }
        }
        // Special sections are inserted after the first two categories, the rest go to the end
        int insertIndex = Math.min(2, categories.size());
        // For chosen A, B, C and extras S1 (special), N1, S2 (special): S1 goes to index 2, N1 is
        // appended, S2 goes to index 3, giving A, B, S1, S2, C, N1.
        for (Category category : categoryConfig.extraCategories) {
            if (flipboardManager.isSpecialSection(category.remoteId)) {
                categories.add(insertIndex, category);
                insertIndex++;
                continue;
            }
            categories.add(category);
        }
        List<ConditionalSection> deviceSections = flipboardManager.getConfig().deviceSections;
        if (deviceSections != null) {
            for (ConditionalSection deviceSection : deviceSections) {
                DeviceFilter filter = deviceSection.filter;
                // A section with no filter always matches; otherwise it matches when the device
                // model, brand, default locale or manufacturer appears, ignoring case, in the
                // filter's list for it, and each later check runs only while nothing has matched
                // yet.
                boolean matches;
                if (filter == null) {
                    matches = true;
                } else {
                    matches = false;
                }
                if (!matches && filter.models != null && Build.MODEL != null) {
                    matches = containsIgnoreCase(Build.MODEL, filter.models);
                }
                if (!matches && filter.brands != null && Build.BRAND != null) {
                    matches = containsIgnoreCase(Build.BRAND, filter.brands);
                }
                if (!matches && filter.locales != null) {
                    matches = containsIgnoreCase(Locale.getDefault().toString(), filter.locales);
                }
                if (!matches && filter.manufacturers != null && Build.MANUFACTURER != null) {
                    matches = containsIgnoreCase(Build.MANUFACTURER, filter.manufacturers);
                }
                if (matches) {
                    // A non-negative position inserts at that index of the list built so far; a
                    // negative one appends.
                    if (deviceSection.position >= 0) {
                        categories.add(deviceSection.position, deviceSection.category);
                        continue;
                    }
                    categories.add(deviceSection.category);
                }
            }
        }
        for (Category category : categories) {
            // Special sections are added to the account under their raw title and are neither
            // followed nor fetched here.
            if (flipboardManager.isSpecialSection(category.remoteId)) {
                Section section = new Section(category.remoteId, category.title, category.remoteId, null, false);
                section.setSpecial(true);
                account.addSection(section, false);
                continue;
            }
            // The section returned by addSection is the one that gets followed and fetched.
            Section section = account.addSection(new Section(category, localizeCategoryTitle(category.title)), true);
            followItems.add(section);
        }
        // Following is turned on only after every section has been added.
        for (Section section : followItems) {
            section.setFollowed(true);
        }
        SectionFetcher fetcher = flipboardManager.getSectionUpdater().createFetcher(account);
        // The cover is always watched, so count starts at 1 and ends at 2 or 3; with five followed
        // sections the cover plus two give 3, with one it gives 2.
        account.getCoverSection().addObserver(loadProgress);
        fetcher.addSection(account.getCoverSection());
        loadProgress.count = 1;
        // Track progress for the cover and at most the first two sections
        for (int i = 0; i < 2 && i < followItems.size(); i++) {
            Section section = followItems.get(i);
            fetcher.addSection(section);
            section.addObserver(loadProgress);
            loadProgress.count++;
        }
        // The account is saved before fetching begins; the fetcher then also gets every followed
        // section, the first two included.
        account.save();
        fetcher.addSections(followItems);
        // FetchCompleteCallback is set before start so it is in place when the fetch finishes.
        fetcher.setCallback(new FetchCompleteCallback(this));
        fetcher.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a first launch shows this screen; otherwise it finishes and the isFinishing check
        // skips all setup.
        boolean firstLaunch = LaunchActivity.isFirstLaunch();
        if (!firstLaunch) {
            finish();
        }

        if (!isFinishing()) {
            navigationBarVisible = false;

            // On recreation the retained selections, config and progress counter are reused
            // instead of reloading the config.
            RetainedState retainedState = (RetainedState) getRetainedState();
            if (retainedState != null) {
                selectedCategories = retainedState.selectedCategories;
                categoryConfig = retainedState.categoryConfig;
                loadProgress = retainedState.loadProgress;
            } else {
                try {
                    // Without the first-launch config no categories can be offered, so the screen
                    // closes.
                    categoryConfig = FlipboardManager.instance.loadFirstLaunchConfig();
                } catch (IOException e) {
                    Log.instance.error("Exception loading first launch config, can't create a new flipboard now");
                    finish();
                    return;
                }
                // Start from the categories the config marks as preselected.
                selectedCategories = new HashSet<Category>();
                for (Category category : categoryConfig.categories) {
                    if (category.selected) {
                        selectedCategories.add(category);
                    }
                }
                // An account is created only when none is set up yet.
                if (!flipboardManager.getAccount().isSetUp()) {
                    flipboardManager.createAccount();
                }
            }
            firstRunView = new FirstRunView(this);
            firstRunView.setCategories(categoryConfig, selectedCategories);

            Intent intent = getIntent();
            // The start page comes from the launching intent, default 0, but a saved flip position
            // overrides it.
            int page = intent.getIntExtra("extra_first_run_start_page", 0);
            this.firstRunView.setPage(page);

            if (savedInstanceState != null) {
                int position = savedInstanceState.getInt("flip_position");
                firstRunView.setPage(position);
            }

            setContentView(firstRunView);

            // Continue is enabled only with at least one category chosen.
            firstRunView.setContinueEnabled(selectedCategories.size() > 0);

            AnalyticsService.trackIntent(getIntent());
            // The account-required notice shows only on a fresh create, not after recreation.
            if (savedInstanceState == null && getIntent().getBooleanExtra("extra_show_invite_dialog", false)) {
                AlertDialogBuilder alert = new AlertDialogBuilder();
                alert.setTitle(StringIds.account_required_title);
                alert.setMessage(StringIds.account_required_message);
                alert.setPositiveButton(StringIds.ok_button);
                alert.show(getDialogFragmentManager(), "account_required");
            }
            if (intent.getBooleanExtra("extra_submit_reminder_notification_usage", false)) {
                // The extra is removed after posting so the same intent doesn't report the
                // reminder again.
                FlipboardManager.instance.post(new SubmitReminderTask(this));
                intent.removeExtra("extra_submit_reminder_notification_usage");
            }
        }
    }

    @Override
    protected void onResume() {
        // Opened before super.onResume so its start time covers this visit; onPause sends it.
        navigationSession = new UsageEvent("navigation");
        navigationSession.put("type", "firstRun");

        super.onResume();

        if (firstRunView.isCoverShowing()) {
            UsageTracker.trackEvent("FirstRun ViewCover");
        }

        boolean showDialog = false;
        // The smartlink flag is removed as it is read, so the message shows once; continueStartup
        // runs here only when no message is shown.
        if (flipboardManager.preferences.getBoolean("show_firstlaunch_smartlink_message", false)) {
            AndroidUtil.applyPreferences(flipboardManager.preferences.edit().remove("show_firstlaunch_smartlink_message"));
            showDialog = true;
            AlertDialogBuilder alert = new AlertDialogBuilder();
            alert.setMessage(StringIds.smartlink_message);
            alert.setTitle(StringIds.smartlink_title);
            alert.setPositiveButton(StringIds.ok_button);
            alert.setCancelable();

            alert.setDismissListener(new SmartlinkDismissListener(this));

            alert.show(getDialogFragmentManager(), "smartlink_message");
        }
        if (!showDialog) {
            continueStartup();
        }

        // Builds the broadcast PendingIntent for AlarmReceiver with request code 270101 and
        // cancels any alarm set with a matching intent, so none fires while this screen is open.
        Intent intent = new Intent(FlipboardApplication.instance, FirstRunActivity$AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // Reset so the next pause can save again and isn't taken for a sign-in.
        saved = false;
        signingIn = false;
        PageViewTracker.trackPageView(this);
    }

    @Override
    protected void onPause() {
        if (navigationSession != null) {
            // Duration is wall-clock time since onResume created the event.
            navigationSession.durationMillis = System.currentTimeMillis() - navigationSession.startTime;
            navigationSession.send();
        }

        super.onPause();
        ScreenTracker.instance.setPaused(true);

        if (!signingIn) {
            saveSelections();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers a destroy with no save on the preceding pause; the saved flag stops a second
        // post.
        saveSelections();
    }

    private void saveSelections() {
        // Runs at most once until the next onResume, only during the first launch and only on API
        // 16 or newer.
        if (!saved && LaunchActivity.isFirstLaunch() && Build.VERSION.SDK_INT >= 16) {
            saved = true;
            // Hold a wake lock so that this post to the FlipboardManager queue isn't deferred.
            runWithWakeLock(this, new PersistTask(this));
        }
    }

    static void runWithWakeLock(Context context, Runnable runnable) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is handed to
        // ItemSource together with the task.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FLIPBOARD");
        wakeLock.acquire();
        FlipboardManager.instance.post(
                new ItemSource(runnable, wakeLock));
    }

    /**
     * Log an event where Flipboard is triggered from outside Flipboard.
     */
    static void logOutsideAppEvent(OutsideAppSource source, OutsideAppTarget target) {
        // Sent with sendNow rather than send, with the source as type and the target as id.
        UsageEvent event = new UsageEvent("outsideapp");
        event.put("type", source);
        event.put("id", target);
        event.sendNow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the current flip position is stored; onCreate applies it over the intent's start
        // page.
        outState.putInt("flip_position", this.firstRunView.getPosition());
    }

    @Override
    public final Object retainState() {
        // Handed back through getRetainedState in onCreate, which then skips loading the config.
        return new RetainedState(this, selectedCategories, categoryConfig, loadProgress);
    }

    @Override
    protected final boolean hasNavigationBar() {
        return false;
    }

    public void onGetStartedClicked(View view) {
        // Clear the pending account
        FlipboardManager.instance.pendingAccount = null;
        UsageTracker.trackEvent("FirstRun TapGetStarted");
        // Moves the first-run view on to its next page.
        firstRunView.advance();
    }

    /**
     * Brings up the {@link LoginActivity} to sign in.
     */
    public void onSignInClicked(View view) {
        // Indicate that our pause was due to a sign-in so that onPause doesn't save the selections
        signingIn = true;
        // Clear the pending account
        FlipboardManager.instance.pendingAccount = null;
        UsageTracker.trackEvent("FirstRun TapSignIn");
        // Request code 1; onActivityResult closes this screen when the result code is 57.
        startActivityForResult(new Intent(this, LoginActivity.class), 1);
    }

    public void doneSelecting(View view) {
        // A fresh counter for each attempt; DoneCallback is posted to run once the manager has
        // loaded.
        loadProgress = new LoadProgressCounter(this);
        flipboardManager.postWhenLoaded(new DoneCallback(this));

        // Offline: drop any loading dialog and show the network error instead of saving.
        if (!NetworkManager.instance.isConnected()) {
            removeDialog(progressDialogId);
            String error = getString(StringIds.network_error_details);
            AlertDialogBuilder alert = new AlertDialogBuilder();
            alert.setMessage(StringIds.network_error);
            alert.setMessageText(error);
            alert.setNegativeButton(StringIds.ok_button);
            alert.show(getDialogFragmentManager(), "error");
        } else {
            assert selectedCategories.size() > 0;
            if (selectedCategories.size() > 0) {
                // Save when the manager is already initialized or the first run isn't required;
                // otherwise drop the dialog and hand off to FirstRunLauncher.
                if (flipboardManager.isInitialized() || !flipboardManager.shouldShowFirstRun()) {
                    SelectionSaveCallback callback = new SelectionSaveCallback(this);
                    // Marks this as a fresh user before saving starts.
                    AndroidUtil.applyPreferences(
                            FlipboardManager.instance.preferences.edit().putBoolean("fresh_user", true));

                    // Not initialized yet: ScheduledSaveTask runs on the manager's timer after 500
                    // ms and then every 500 ms, holding the callback; initialized: the callback is
                    // posted directly.
                    if (!flipboardManager.isInitialized()) {
                        flipboardManager.timer.schedule(new ScheduledSaveTask(this, callback),
                                500L, 500L);
                    } else {
                        flipboardManager.post(callback);
                    }
                } else {
                    removeDialog(progressDialogId);
                    FirstRunLauncher.launch(this);
                }
            } else {
                // No category chosen: just drop the loading dialog.
                removeDialog(progressDialogId);
            }
        }
    }

    public void onTileClicked(View view) {
        Category category = (Category) view.getTag();
        boolean selected;
        // remove returning true means the tile was selected, so it becomes deselected; otherwise
        // the category is added.
        if (selectedCategories.remove(category)) {
            selected = false;
        } else {
            selectedCategories.add(category);
            selected = true;
        }
        firstRunView.setContinueEnabled(selectedCategories.size() > 0);
        FLStaticTextView titleView = (FLStaticTextView) view.findViewById(ViewIds.tile_title);
        // Redraws the tile and its title to match the new selection state.
        SelectCategoriesGrid.updateTileSelection(this, view, titleView, category, selected);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Every dialog id yields the same cancelable loading dialog.
        CancelableDialog dialog = new CancelableDialog(this, StringIds.loading);
        dialog.setOnCancelListener(new CancelListener(this));
        return dialog;
    }

    private static boolean containsIgnoreCase(String left, Collection<String> strings) {
        // A null value never matches and null entries are skipped; the collection itself must be
        // non-null, which the callers check first.
        if (left != null) {
            for (String s : strings) {
                if (s != null && left.equalsIgnoreCase(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 57 from the started activity closes this screen as well.
        if (resultCode == 57) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    final String getPageName() {
        return "first_launch";
    }

    @Override
    public boolean onSearchRequested() {
        // Returns true without starting a search, so the search key does nothing here.
        return true;
    }

    public final String localizeCategoryTitle(String title) {
        if (title != null) {
            // "Top Stories" gives the key category_title_top_stories; if no string resource has
            // that name (id 0) or the lookup fails, the title comes back unchanged, and null stays
            // null.
            String key = "category_title_" + title.toLowerCase(Locale.US).replace(" ", "_");
            int id = getResources().getIdentifier(key, "string", getPackageName());
            if (id != 0) {
                try {
                    title = getResources().getString(id);
                } catch (Resources.NotFoundException ignored) {
                }
            }
        }

        return title;
    }
}
