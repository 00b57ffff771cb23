/*
 * Runs when an update check fires. It points the shared update manager at the application context
 * and download service, then takes one of two paths. The first may show the classic update alert,
 * or else raise the rate-me flag for the section screen. The other passes the config's offline
 * download URL through ShouldUpdateFilter and UpdateManager.UpdateFileLookup off the main thread
 * and hands the result to UpdateEventAction on it. Counters and timestamps for both prompts live
 * in settingsPrefs.
 */
package flipboard.service;

import android.app.DownloadManager;
import androidx.core.content.ContextCompat;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.section.SectionFragment;
import flipboard.model.ConfigSetting;
import flipboard.util.HappyUser;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CheckUpdateAction implements Action1 {

    final UpdateManager manager;
    final FlipboardActivity launchActivity;

    public CheckUpdateAction(UpdateManager updateManager, FlipboardActivity flipboardActivity) {
        manager = updateManager;
        this.launchActivity = flipboardActivity;
    }

    @Override
    public void call(Object unused) {
        // Set on every call, before either path runs; the manager keeps the application context,
        // not the activity.
        this.manager.context = this.launchActivity.getApplicationContext();
        this.manager.downloadManager = (DownloadManager) this.manager.context.getSystemService("download");
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when granted. The prompt count is
        // compared with >, so with a limit of 3 the offline path is still used at count 3 and left
        // at 4.
        if (ContextCompat.checkSelfPermission(this.manager.context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0 || FlipboardManager.instance.settingsPrefs.getInt(UpdateManager.offlinePromptCountKey, 0) > FlipboardManager.instance.getConfigSetting().AppOfflineUpdatePromptCount) {
            // 无存储权限或离线提示次数已超限时，使用传统的更新提示/评分提示
            FlipboardManager flipboardManager = FlipboardManager.instance;
            FlipboardActivity flipboardActivity = this.launchActivity;
            FlipboardApplication flipboardApplication = FlipboardApplication.instance;
            int launchCount = FlipboardApplication.instance.getLaunchCount();
            ConfigSetting config = flipboardManager.getConfigSetting();
            long timeNow = System.currentTimeMillis();
            long lastRateTime = flipboardManager.settingsPrefs.getLong("rate_time", 0);
            int alertCount = flipboardManager.settingsPrefs.getInt("update_alert_count", 0);
            // A MaxUpdateAlerts of 0 or less means no cap; with a cap of 2 and two alerts already
            // counted, no further update alert is shown.
            boolean maxAlertsReached = config.MaxUpdateAlerts > 0 && alertCount >= config.MaxUpdateAlerts;
            long uid = FlipboardManager.getUid();
            // The alert needs all of these: the cap not reached, rate_time more than a day
            // (86400000 ms) in the past, launches above MinLaunchesToDisplayUpdate, and the
            // manager reporting that this uid should update or be prompted.
            if (!maxAlertsReached && lastRateTime < timeNow - 86400000 && launchCount > config.MinLaunchesToDisplayUpdate && (flipboardManager.shouldUpdate(uid) || flipboardManager.shouldPromptUpdate(uid))) {
                // rate_time is shared with the rate-me prompt, so showing the update alert also
                // pushes back the next rate-me.
                flipboardManager.settingsPrefs.edit().putLong("rate_time", timeNow).putInt("update_alert_count", alertCount + 1).apply();
                flipboardManager.showUpdateAlert(flipboardActivity);
            } else {
                boolean showRateMe = false;
                boolean showRateMe2 = HappyUser.isHappyUser();
                if (!(config == null || config.AppRatingURL == null)) {
                    showRateMe = true;
                }
                if (showRateMe) {
                    String state = flipboardManager.settingsPrefs.getString("rate_state", null);
                    int launch = flipboardManager.settingsPrefs.getInt("rate_launch", 0);
                    // Only an explicit yes or no counts as a reply here; "later" keeps the prompt
                    // eligible, subject to the later-delay check below.
                    boolean replied = state != null && (state.equals("no") || state.equals("yes"));
                    if (!replied) {
                        User user = FlipboardManager.instance.user;
                        // A rateMeReply stored in the user's state also counts as having replied.
                        replied = user.userState != null && user.userState.state != null && user.userState.state.data != null && user.userState.state.data.rateMeReply != null;
                    }
                    // Having shown the prompt MaxTimesToDisplayRateMe times is treated the same as
                    // a reply.
                    if (!replied && (FlipboardManager.instance.settingsPrefs.getInt("rate_me_shown_count", 0) >= flipboardManager.getConfigSetting().MaxTimesToDisplayRateMe)) {
                        replied = true;
                    }
                    if (replied) {
                        showRateMe = false;
                    } else if (lastRateTime == 0) {
                        // On the first pass (no rate_time yet) this only records the current
                        // launch count and time as the baseline, so the prompt can appear on a
                        // later launch at the earliest.
                        showRateMe = false;
                        flipboardManager.settingsPrefs.edit().putInt("rate_launch", FlipboardApplication.instance.getLaunchCount()).putLong("rate_time", timeNow).apply();
                    } else if (state == null || !state.equals("later") || ((float) timeNow) >= ((float) lastRateTime) + (((float) config.MinTimeToDisplayRateMeAfterRateLater) * 1000.0f)) {
                        // Config delays are in seconds, scaled by 1000 to compare with ms
                        // timestamps: MinTimeToDisplayRateMe 3600 needs now at least rate_time +
                        // 3,600,000. After a "later" answer the check above also requires
                        // MinTimeToDisplayRateMeAfterRateLater.
                        if (((float) timeNow) >= ((float) lastRateTime) + (((float) config.MinTimeToDisplayRateMe) * 1000.0f)) {
                            // Launches are counted from the rate_launch baseline: with rate_launch
                            // 5 and a minimum of 10, launchCount must reach 15.
                            if (launchCount >= config.MinLaunchesToDisplayRateMe + launch) {
                                // When DisplayRateMeOnlyIfHappyUser is set,
                                // HappyUser.isHappyUser() decides; otherwise the prompt is
                                // allowed.
                                showRateMe = !config.DisplayRateMeOnlyIfHappyUser || showRateMe2;
                            } else {
                                showRateMe = false;
                            }
                        } else {
                            showRateMe = false;
                        }
                    } else {
                        showRateMe = false;
                    }
                }
                if (showRateMe) {
                    // Only raises the shared SectionFragment flag; this method itself shows
                    // nothing for rate-me.
                    SectionFragment.shouldShowRateMe.set(true);
                }
            }
            this.manager.log.info("storage permission denied, use the traditional mode");
            return;
        }
        // ShouldUpdateFilter may drop the URL, and UpdateFileLookup maps what passes. The lookup
        // gets 10 s, timed on the computation scheduler, runs on io, and reports to
        // UpdateEventAction or UpdateErrorAction on the main thread.
        Observable.just(FlipboardManager.instance.getConfigSetting().AppOfflineDownloadURLChina).filter(new ShouldUpdateFilter(this.manager)).map(new UpdateManager.UpdateFileLookup(this.manager)).timeout(10, TimeUnit.SECONDS, Schedulers.computation()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new UpdateEventAction(this.manager, this.launchActivity.getSupportFragmentManager()), new UpdateManager.UpdateErrorAction(this.manager));
        this.manager.log.info("gain storage permission use offline mode");
    }
}
