/*
 * Runs the China first-launch onboarding screen and turns the user's chosen sections into a saved
 * Flipboard. onCreate either restores state kept across a configuration change or loads the
 * first-launch config and resets the user if needed, then shows an OnBoardingView built from that
 * config. startFirstRun checks the clock and network, fetches onboarding, then calls
 * saveFirstRunSections. saveFirstRunSections merges the chosen sections and config defaults into a
 * copy of the user state, sends it to the server, and on success hands off to LaunchActivity.
 * tryBeginBuildingFlipboard instead builds the table of contents in the background, waiting for
 * config settings if needed. onResume and onDestroy cancel and schedule a reminder notification
 * while first launch is still pending.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.firstrun.OnBoardingView;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ChinaConfigFirstLaunch;
import flipboard.model.ChinaFirstRunSection;
import flipboard.model.FirstRunSectionGroup;
import flipboard.model.OnBoarding;
import flipboard.model.UserState;
import flipboard.receivers.FirstLaunchReminderReceiver;
import flipboard.service.DialogHandler;
import flipboard.service.Flap;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardShortcutManager;
import flipboard.service.RegularUserFlow;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ChinaTOCBuilder;
import flipboard.util.Log;
import flipboard.util.TOCBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChinaFirstRunActivity extends FlipboardActivity {

    /**
     * Restored from a retained DataHolder, or set to a new empty set in onCreate, so it lives
     * through configuration changes.
     */
    public Set<FirstRunSectionGroup> sectionGroups;

    /**
     * Passed to ChinaTOCBuilder by tryBeginBuildingFlipboard; restored or recreated empty in
     * onCreate like sectionGroups.
     */
    public Set<ChinaFirstRunSection> sections;

    /**
     * Loaded in onCreate, or restored after recreation; if loading throws, the activity finishes
     * before anything reads it. Its defaults are added to every save, and it drives the onboarding
     * view.
     */
    public ChinaConfigFirstLaunch config;

    /**
     * Its cancelled flag is what stops the config-polling timer in tryBeginBuildingFlipboard.
     */
    public TOCBuilder.TOCBuilderObserver tocObserver;

    /**
     * Reset to false on each resume; if still false at destroy while first launch is pending, a
     * reminder is scheduled.
     */
    public boolean reminderDismissed;

    /**
     * Wall-clock milliseconds, set by recordStartTime at the end of onCreate.
     */
    public long startTime;

    /**
     * Checks run in order, device clock past the cutoff and then network, and each shows a dialog
     * and returns before any progress dialog appears, so neither early exit has a dialog to
     * dismiss.
     */
    public void startFirstRun(final View parent, final List<? extends ChinaFirstRunSection> sections, final int startingSelectedSectionsCount) {
        if (!FlipboardApplication.instance.isPastCutoff()) {
            FLAlertDialogFragment f = new FLAlertDialogFragment();
            f.setPositiveTextRes(R.string.ok_button);
            f.setMessageRes(R.string.date_not_set);
            f.show(getSupportFragmentManager(), "date");
            return;
        }

        if (!NetworkManager.instance.canUseNetwork()) {
            String errorMessage = getString(R.string.fl_account_login_failed_offline_message);
            FLAlertDialogFragment f = new FLAlertDialogFragment();
            f.setTitleRes(R.string.first_launch_failed_title);
            f.setMessage(errorMessage);
            f.setNeutralTextRes(R.string.ok_button);
            f.show(getSupportFragmentManager(), "error");
            return;
        }

        progressDialogBuilder().setMessageRes(R.string.building_your_flipboard).show();

        // Sections are saved only when onboarding reports success; a failed or unsuccessful
        // request closes the loading dialog, saves nothing and tells the user.
        FlapClient.getInstance().fetchOnBoarding(new ObserverAdapter<OnBoarding>() {
            @Override
            public void onNext(OnBoarding result) {
                if (result.getSuccess()) {
                    saveFirstRunSections(parent, sections, startingSelectedSectionsCount);
                } else {
                    // An unsuccessful result is routed through onError with null to reuse its
                    // dismiss-and-alert path; onError never reads its argument.
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                FLAlertDialogFragment f = new FLAlertDialogFragment();
                f.setTitleRes(R.string.first_launch_failed_title);
                f.setMessageRes(R.string.please_try_again_later);
                f.setNeutralTextRes(R.string.ok_button);
                f.show(getSupportFragmentManager(), "error");
            }
        });
    }

    /**
     * Works on a new UserState copied from the current one, so the live user's sections only
     * change once the server accepts the update. Chosen sections are added first, then
     * config.defaults.
     */
    public final void saveFirstRunSections(final View parent, final List<? extends ChinaFirstRunSection> sections, final int startingSelectedSectionsCount) {
        final User user = flipboardManager.getUser();
        UserState newUserState = new UserState(user.copyUserState());

        for (ChinaFirstRunSection section : sections) {
            newUserState.addSection(new Section(section).asTocSection());
        }

        // config must be non-null here; onCreate finishes the activity if it couldn't be loaded.
        for (ChinaFirstRunSection section : config.defaults) {
            newUserState.addSection(new Section(section).asTocSection());
        }

        flipboardManager.getFlap().updateUserState(flipboardManager.getUser(), newUserState, new Flap.TypedResultObserver<UserState>() {
            @Override
            public void notifySuccess(UserState response) {
                // The server callback's thread isn't assumed; work that starts an activity and
                // finishes this one is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the chosen sections are logged and summarised; the defaults added
                        // above are not.
                        logSubscribeEvents(sections);
                        FlipboardManager.instance.completeFirstLaunch();
                        buildSectionTitleSummary(true, sections, startingSelectedSectionsCount, null);
                        startActivity(LaunchActivity.getLaunchIntent(ChinaFirstRunActivity.this));
                        finish();
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                // On failure, the server message goes to the summary builder and the activity
                // stays open with the current user state unchanged.
                buildSectionTitleSummary(false, sections, startingSelectedSectionsCount, message);
            }
        });
    }

    /**
     * Each title has every '#' removed and is trimmed, then the list is sorted by Chinese locale,
     * and each title contributes at most its first three characters plus a comma. For example,
     * "#Tech News " becomes "Tech News", which contributes "Tec,"; "AI" is shorter than three
     * characters, so Math.min keeps it whole as "AI,".
     */
    public final void buildSectionTitleSummary(boolean success, List<? extends ChinaFirstRunSection> sections, int startingSelectedSectionsCount, String errorMessage) {
        StringBuilder summary = new StringBuilder();
        List<String> listSectionTitle = new ArrayList<>();
        for (ChinaFirstRunSection chinaFirstRunSection : sections) {
            listSectionTitle.add(chinaFirstRunSection.title.replaceAll("#", "").trim());
        }

        AndroidUtil.sortByLocale(listSectionTitle, Locale.CHINESE);

        for (String s : listSectionTitle) {
            summary.append(s.substring(0, Math.min(3, s.length()))).append(",");
        }
        // Math.max keeps the end index at zero for an empty list, so no sections gives
        // substring(0, 0) rather than a negative index.
        summary.substring(0, Math.max(0, summary.length() - 1));
    }

    /**
     * Submits one subscribe event per section, tagged with nav_from "first_launch" and the
     * section's remote id.
     */
    public final void logSubscribeEvents(List<? extends ChinaFirstRunSection> sections) {
        for (ChinaFirstRunSection section : sections) {
            UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.nav_from, "first_launch")
                    .set(UsageEvent.CommonEventData.section_id, section.remoteid)
                    .submit();
        }
    }

    public final void tryBeginBuildingFlipboard() {
        FlipboardManager.instance.getUser().hasUid();

        // When the TOC build finishes, first launch is marked complete and the pending rate flag
        // is cleared.
        tocObserver = new TOCBuilder.TOCBuilderObserver(this) {
            @Override
            public void onFinished() {
                super.onFinished();
                FlipboardManager.instance.completeFirstLaunch();
                FlipboardManager.instance.pendingRateFlag = false;
            }

            @Override
            public void clearTargetId() {
                super.clearTargetId();
            }
        };

        progressDialogBuilder().setMessageRes(R.string.building_your_flipboard).show();

        // With no config and the service in maintenance, only the maintenance dialog is shown and
        // no build is started.
        if (!flipboardManager.hasConfig() && flipboardManager.isInMaintenance()) {
            DialogHandler.instance.showMaintenanceDialog(this);
        } else {
            final Runnable startRunnable = new Runnable() {
                @Override
                public void run() {
                    ChinaTOCBuilder.buildChinaToc(ChinaFirstRunActivity.this, config, sections, tocObserver);
                }
            };

            // The fresh_user preference is written before the build starts, whether config is
            // already present or still awaited.
            FlipboardManager.instance.settingsPrefs.edit().putBoolean("fresh_user", true).apply();

            if (!flipboardManager.hasConfig()) {
                Log.main.info("No config settings: waiting until they come in before doing first run");
                // poll until the config settings are loaded or the build is cancelled
                flipboardManager.sharedTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (flipboardManager.hasConfig()) {
                            cancel();
                            flipboardManager.executeBackground("FirstRunActivity:tryBeginBuildingFlipboard:TimerTask:run", startRunnable);
                        } else if (tocObserver.cancelled) {
                            cancel();
                        }
                    }
                }, 500, 500);
            } else {
                // Config is already present, so the build starts at once off the main thread.
                flipboardManager.executeBackground("FirstRunActivity:tryBeginBuildingFlipboard:configSettingsLoaded", startRunnable);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code, an OK result starts the build on the main thread only when the
        // user now has a Flipboard account. A result extra of 101 instead clears the launch bundle
        // and opens LoginActivity with request code 1.
        if (requestCode == 7737) {
            if (resultCode == RESULT_OK) {
                User user = FlipboardManager.instance.getUser();
                if (!user.hasNoFlipboardAccount()) {
                    FlipboardManager.instance.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            tryBeginBuildingFlipboard();
                        }
                    });
                }
            } else if (data != null && data.getIntExtra("result", 0) == 101) {
                FlipboardManager.instance.launchBundle = null;
                startActivityForResult(new Intent(this, LoginActivity.class), 1);
            }
        } else {
            // Any other request code that comes back OK finishes this activity.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Leaving when first launch is already done; the isFinishing check below then skips all
        // setup.
        if (!FlipboardManager.instance.isFirstLaunch()) {
            finish();
        }

        if (isFinishing()) {
            return;
        }

        setSwipeBackEnabled(false);

        // Non-null only when the activity is recreated after a configuration change, via
        // onRetainCustomNonConfigurationInstance.
        DataHolder data = (DataHolder) getLastCustomNonConfigurationInstance();

        if (data != null) {
            sectionGroups = data.sectionGroups;
            sections = data.sections;
            config = data.config;
            tocObserver = data.tocObserver;
        } else {
            try {
                config = FlipboardManager.instance.loadChinaFirstLaunch();
            } catch (IOException e) {
                Log.main.warning("Exception loading first launch config, can't create a new flipboard now");
                finish();
                return;
            }

            if (flipboardManager.isFirstLaunch()) {
                // With the launch bundle missing, all sections are removed and no rating prompt is
                // pending. Otherwise the user is reset to logged out unless already in first-run
                // state or a legacy uid migrates, and the rate flag is set.
                if (flipboardManager.isBundleMissing()) {
                    User user = flipboardManager.getUser();
                    user.removeAllSections();
                    flipboardManager.pendingRateFlag = false;
                } else {
                    if (!flipboardManager.getUser().isFirstRunState() && !RegularUserFlow.instance.migrateLegacyUid()) {
                        flipboardManager.resetToLoggedOutUser();
                    }
                    flipboardManager.pendingRateFlag = true;
                }
            }

            sectionGroups = new HashSet<>();
            sections = new HashSet<>();

            // This reset check runs on every fresh creation, including when the first-launch
            // branch above was skipped.
            if (!flipboardManager.getUser().isFirstRunState() && !RegularUserFlow.instance.migrateLegacyUid()) {
                flipboardManager.resetToLoggedOutUser();
            }
        }

        Intent intent = getIntent();

        OnBoardingView onBoardingView = new OnBoardingView(config, this);
        setContentView(onBoardingView);

        // Watches firstLaunchSectionGroup.json and parses each emitted byte payload as a
        // first-launch config. It drops null parse results, delivers on the main thread, and ties
        // the subscription to this activity's lifecycle.
        FlipboardManager.instance.getWatchedFile("firstLaunchSectionGroup.json").asObservable().map(new Func1<Pair<String, byte[]>, ChinaConfigFirstLaunch>() {
            @Override
            public ChinaConfigFirstLaunch call(Pair<String, byte[]> pair) {
                return JsonSerializationWrapper.readFromBytes(pair.second, ChinaConfigFirstLaunch.class);
            }

        }).filter(new Func1<ChinaConfigFirstLaunch, Boolean>() {
            @Override
            public Boolean call(ChinaConfigFirstLaunch configFirstLaunch) {
                return configFirstLaunch != null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).compose(BindTransformer.bindActivity(this)).subscribe(new Action1<ChinaConfigFirstLaunch>() {
            @Override
            public void call(ChinaConfigFirstLaunch chinaConfigFirstLaunch) {
            }
        });

        // Reports an open from the reminder notification once, then removes the extra so later
        // reads of this intent don't see it.
        if (intent.getBooleanExtra("extra_from_reminder_notification", false)) {
            FirstLaunchReminderReceiver.notifyFromNotification();
            intent.removeExtra("extra_from_reminder_notification");
        }

        recordStartTime();

        // App shortcuts are disabled for the duration of first launch.
        FlipboardShortcutManager.INSTANCE.disableShortcuts(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reminder is scheduled only if nothing set reminderDismissed and the user still hasn't
        // finished first launch.
        if (!reminderDismissed && FlipboardManager.instance.isFirstLaunch()) {
            FirstLaunchReminderReceiver.scheduleReminder(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming cancels any pending reminder; if first launch was completed elsewhere, control
        // passes to LaunchActivity.
        FirstLaunchReminderReceiver.cancelReminder(this);
        reminderDismissed = false;
        if (!FlipboardManager.instance.isFirstLaunch()) {
            startActivity(LaunchActivity.getLaunchIntent(this));
            finish();
        }
    }

    public final void recordStartTime() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public String getPageName() {
        return "firstlaunch";
    }


    // Values retained across configuration changes so they don't have to be rebuilt
    public class DataHolder {
        public Set<FirstRunSectionGroup> sectionGroups;
        public Set<ChinaFirstRunSection> sections;
        public ChinaConfigFirstLaunch config;
        public TOCBuilder.TOCBuilderObserver tocObserver;

        public DataHolder(Set<FirstRunSectionGroup> sectionGroups, Set<ChinaFirstRunSection> sections, ChinaConfigFirstLaunch config, TOCBuilder.TOCBuilderObserver observer) {
            this.sectionGroups = sectionGroups;
            this.sections = sections;
            this.config = config;
            this.tocObserver = observer;
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Captures the current references so onCreate can read them back instead of reloading
        // config and resetting the user.
        return new DataHolder(sectionGroups, sections, config, tocObserver);
    }

    @Override
    public boolean onSearchRequested() {
        // don't allow the user to search during first launch
        return true;
    }
}
