/*
 * Holds the app-wide state and services that sit on top of Flap. Construction happens once and
 * does most of the setup: it loads ids and settings from shared preferences, starts a background
 * looper thread, a shared daemon timer and the network manager, and registers watched remote JSON
 * files whose observers replace cached fields when new data arrives. Screens reach the manager
 * through the static instance for the current User, accounts, login and logout, commentary fetches
 * and database work. Foreground and background changes reported by AppStateHelper drive usage
 * events and network pausing. Section and account changes from the current User are relayed to
 * registered observers through sectionsObservable as SectionsAndAccountMessage values.
 */
package flipboard.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.collection.ArrayMap;
import androidx.collection.LruCache;
import androidx.fragment.app.DialogFragment;

import com.welnoro.telescope.TelescopeLayout;

import flipboard.FlDataRecovery;
import flipboard.FlavorModule;
import flipboard.abtest.Experiments;
import flipboard.activities.ChinaFirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.OnboardingEnterActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.BuglyManager;
import flipboard.app.FlipboardApplication;
import flipboard.app.MsaHelper;
import flipboard.app.OnboardingDataManager;
import flipboard.app.UserInfoManager;
import flipboard.cn.UserInterestsTracker;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLDialogResponse;
import flipboard.gui.section.SectionFragment;
import flipboard.io.FlipboardCookieJar;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.json.TypeDescriptor;
import flipboard.model.ChinaConfigFirstLaunch;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.ConfigSetting;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.CrashInfo;
import flipboard.model.ExploreConfig;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemKt;
import flipboard.model.FirstLaunchCategories;
import flipboard.model.FirstLaunchPublisherMagazines;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.FirstRunSection;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.HasCommentaryItem;
import flipboard.model.PinWrapper;
import flipboard.model.UserInfo;
import flipboard.model.UserService;
import flipboard.push.MyJPushServiceManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.settings.Settings;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.ActivityUtil;
import flipboard.util.AppPropertiesKt;
import flipboard.util.Download;
import flipboard.util.ExtensionKt;
import flipboard.util.FlipboardUtil;
import flipboard.util.HappyUser;
import flipboard.util.Load;
import flipboard.util.Log;
import flipboard.util.PackageObserver;
import flipboard.util.PermissionManager;
import flipboard.util.RegistrationIdUtils;
import flipboard.util.SharePreferencesUtils;
import flipboard.util.TouchInfo;
import flipboard.util.UsageEventUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Top level holder for all Flipboard-wide state that isn't part of the Flap interface.
 * Many things are stored in SharedPreferences.
 */
public class FlipboardManager extends Flap {
    /**
     * Logger for this class's service messages; whether it logs is fixed by
     * FlipboardUtil.isLoggingEnabled() when the class loads.
     */
    public static final Log log2 = Log.getLog("service", FlipboardUtil.isLoggingEnabled());

    /**
     * The constructor reassigns this to the package name plus ".fileProvider", so the literal is
     * only what code sees before the manager exists.
     */
    public static String fileProviderAuthority = "flipboard.cn.lite.fileProvider";

    public void noOpHook(String msg) {}

    /**
     * Messages sent to section observers. The observer setUser attaches turns User events into
     * SECTIONS_CHANGED, ADD_ACCOUNT, REMOVE_ACCOUNT and MAGAZINES_CHANGED, while the login,
     * account and notify methods below send the others.
     */
    public enum SectionsAndAccountMessage {
        RESET_SECTIONS,
        SECTIONS_CHANGED,
        ADD_ACCOUNT,
        REMOVE_ACCOUNT,
        FLIPBOARD_ACCOUNT_UPDATED,
        FLIPBOARD_ACCOUNT_CREATED,
        FLIPBOARD_ACCOUNT_LOGGED_IN,
        SOME_SECTIONS_NEED_UPDATING,
        MAGAZINES_CHANGED,
        TOC_SECTIONS_CREATED,
    }

    /**
     * With this false, filterServices hands back its input unchanged even though isChinaEdition is
     * true.
     */
    public static final boolean disableForeignServices = false;

    /**
     * A constant true, so every isChinaEdition branch here takes its China path: dynamic strings
     * fall back to zh-Hans, watchConfig merges the "china" variant, isTopicLocale returns false
     * and isBundleMissing returns false.
     */
    public static final boolean isChinaEdition = true;
    /** WebView.onPause/onResume exist on every supported API level, so web views are always paused with their screen. */
    public static final boolean webViewPauseSupported = true;
    /**
     * Uptime in milliseconds of the last click that isClickBlocked let through; 0 until the first
     * one.
     */
    private long lastClickMs;

    /** True for a click within half a second of the last one let through, so double taps act once. */
    public synchronized boolean isClickBlocked() {
        // Uses uptime, which does not jump with wall-clock changes. Clicks at 1000 ms and 1400 ms:
        // the second is blocked (400 < 500) and does not move the reference, so a third at 1600 ms
        // passes (600 ≥ 500) and becomes the new reference.
        long now = android.os.SystemClock.uptimeMillis();
        if (now - lastClickMs < 500) {
            return true;
        }
        lastClickMs = now;
        return false;
    }

    // Determine platform
    public static final boolean isNook = Build.MANUFACTURER.startsWith("Barnes");
    /**
     * These device checks choose the store block that watchConfig merges into the config, and they
     * clear isPlayStoreDevice.
     */
    public static final boolean isKindle =
            Build.MODEL.startsWith("Kindle") || Build.MANUFACTURER.startsWith("Amazon");
    public static final boolean isSonyEricsson = Build.MANUFACTURER.contains("Ericsson");
    public static final boolean isPlayStoreDevice = !isKindle && !isNook;

    /**
     * Maps a Locale.toString() value to the asset folder prefix that loadFirstLaunchTopicInfo
     * tries first; locales not listed read from the asset root.
     */
    public static final HashMap<String, String> localeAssetPrefixes = new HashMap<String, String>();

    static {
        localeAssetPrefixes.put("en_IN", "en-rIN/");
        localeAssetPrefixes.put("en_GB", "en-rGB/");
        localeAssetPrefixes.put("en_CA", "en-rCA/");
    }

    public static boolean isAppIdsReady() {
        return appIdsReady;
    }

    public static void setAppIdsReady(boolean isReady) {
        appIdsReady = isReady;
    }

    public static boolean appIdsReady;

    /**
     * Returns the value last stored by setOaid, which appIdsUpdater calls when MsaHelper reports
     * ids; an empty string stands both for never set and for set to empty.
     */
    public static String getOaid() {
        if (!TextUtils.isEmpty(oaid)){
            return oaid;
        }
        return "";
    }

    /**
     * Stores the value in the static field and returns the same value, so a caller can assign and
     * pass it on in one step.
     */
    public static String setOaid(String oaid) {
        FlipboardManager.oaid = oaid;
        return oaid;
    }

    public static String oaid;
    /**
     * Pool that executeBackground submits to, whether or not the 10-second watchdog is wrapped
     * around the task.
     */
    public static final ThreadPoolExecutor backgroundExecutor = AndroidUtil.createThreadPool("Background");
    /** Set at construction: the device reports itself as low on RAM. */
    public static boolean isLowEndDevice;
    public static final String APP_UPDATE_ALERT_TITLE = "AppUpdateAlertTitle";
    public static final String APP_UPDATE_ALERT_MESSAGE = "AppUpdateAlertMessage";
    public static final String APP_UPDATE_REQUIRED_ALERT_TITLE = "AppUpdateRequiredAlertTitle";
    public static final String APP_UPDATE_REQUIRED_ALERT_MESSAGE = "AppUpdateRequiredAlertMessage";

    /**
     * Outcomes createAccount hands its observer. FAILED_WITH_MESSAGE is chosen when the error code
     * is 0 or the network is unusable, in which case the message is replaced with the
     * network-unavailable string.
     */
    public enum CreateAccountMessage {
        SUCCEEDED,
        FAILED,
        FAILED_WITH_MESSAGE;
    }

    /**
     * loginService sends SUCCEEDED and FAILED, and loginWithUserInfo sends SUCCEEDED; no method
     * here sends SWITCHAROO.
     */
    public enum LoginMessage {
        SUCCEEDED,
        FAILED,
        SWITCHAROO;
    }

    /**
     * Follows the same code-0 rule as CreateAccountMessage, applied in updateAccount's error
     * handler.
     */
    public enum UpdateAccountMessage {
        SUCCEEDED,
        FAILED,
        FAILED_WITH_MESSAGE;
    }

    /**
     * Clears currentActivity only if the stopping activity is the current one, so a newer activity
     * registered in the meantime stays current. Any pending network pause is cancelled before
     * AppStateHelper is told the activity stopped.
     */
    public synchronized void unregisterActivity(FlipboardActivity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
        }
        cancelPauseTask();
        AppStateHelper.getInstance().activityStopped(activity);
    }

    /**
     * Tell all running activities to close and restart somewhere safe in response to an unrecoverable error.
     */
    public void resetUser() {
        // runOnMainThread runs this at once on the main thread or posts it there.
        // resetAppWithRestart gets null, so it finishes no activity itself and starts the
        // first-run screen from appContext.
        log2.warning("User reset by flap");

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                resetAppWithRestart(null);
            }
        });
    }

    /**
     * Ensure a remote file is being watched and be automatically refreshed.
     */
    public RemoteWatchedFile getWatchedFile(String remoteName) {
        // Creates the RemoteWatchedFile at most once per name while holding the remoteFiles lock,
        // so two threads asking for the same name share one instance; refreshWatchedFiles and
        // reloadWatchedFiles later reach it through the same map.
        synchronized (remoteFiles) {
            RemoteWatchedFile rwf = remoteFiles.get(remoteName);
            if (rwf == null) {
                rwf = new RemoteWatchedFile(remoteName);
                remoteFiles.put(remoteName, rwf);
            }
            return rwf;
        }
    }

    /**
     * Creates or reuses the file the same way getWatchedFile does, then attaches the observer
     * after the lock is released.
     */
    @Deprecated
    public RemoteWatchedFile watchFile(String remoteName, RemoteWatchedFile.Observer observer) {
        RemoteWatchedFile rwf;
        synchronized (remoteFiles) {
            rwf = remoteFiles.get(remoteName);
            if (rwf == null) {
                rwf = new RemoteWatchedFile(remoteName);
                remoteFiles.put(remoteName, rwf);
            }
        }
        if (observer != null) {
            // If the observer is null, this is just a shim to let you auto refresh a file and observe it yourself.
            rwf.addObserver(observer);
        }

        return rwf;
    }

    /**
     * Lazily builds the path filesDir/shared and creates the folder on first use; later calls
     * return the cached File.
     */
    public File getSharedDir() {
        if (sharedDir == null) {
            sharedDir = new File(filesDir, "shared");
            if (!sharedDir.exists()) {
                sharedDir.mkdirs();
            }
        }
        return sharedDir;
    }

    /**
     * Runs when AppStateHelper reports BACKGROUNDED. It schedules the network pause, backgrounds
     * audio, submits an exit usage event with the time spent since onAppForegrounded, and on a
     * full exit frees the main section's items and the image memory cache.
     */
    public void onAppBackgrounded(FlipboardActivity activity) {
        // Pause networking once the app has stayed in the background for the configured delay.
        pauseNetworkTask = new TimerTask() {
            @Override
            public void run() {
                onPauseNetworkTimeout();
            }
        };
        // The config delays are in seconds. With a Wi-Fi delay of 30, onPauseNetworkTimeout is
        // scheduled 30000 ms later, and a registerActivity before then cancels it.
        sharedTimer.schedule(pauseNetworkTask, (NetworkManager.instance.isOnWifi() ?
                getConfigSetting().PauseNetworkAfterBackgroundedDelayWifi
                : getConfigSetting().PauseNetworkAfterBackgroundedDelay) * 1000L);
        FlipboardActivity.log.debug("appBackground");
        FLAudioManager audioManager = this.audioManager;
        if (audioManager != null) {
            audioManager.onAppBackground();
        }

        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.app);
        // foregroundStartMillis is set in onAppForegrounded. Before any foreground it is 0, so the
        // difference is the time since boot, which fails the 12-hour check on a device that has
        // been up longer than that.
        long timeSpent = SystemClock.elapsedRealtime() - foregroundStartMillis;
        // Only report time_spent when it lies between 0 and 12 hours
        if (timeSpent < 43200000L && timeSpent >= 0) {
            event.set(UsageEvent.CommonEventData.time_spent, timeSpent);
        } else {
            Log.main.warning("time_spent on exit event is too high/low to be accurate");
            FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "invalid_time_spent_on_app_exit", 1);
        }
        event.set(UsageEvent.CommonEventData.nav_from, activity.getNavFrom());
        // app exit, finished all activities
        boolean exit = FlipboardActivity.getActivityCount() == 0;
        // The type is "exit" when no FlipboardActivity is left and "background" when some remain
        // stopped, and the same test decides the memory cleanup below.
        event.set(UsageEvent.CommonEventData.type, exit ? "exit" : "background");
        boolean isAppNotificationEnable = AppPropertiesKt.isAppNotificationEnabled();
        event.set(UsageEvent.CommonEventData.method, isAppNotificationEnable ? "notifications_enabled" : "notifications_disabled");
        event.submit();
        UserInterestsTracker.INSTANCE.submitUserInterests();
        if (exit) {
            // clean up memory on app exit
            currentUser.getMainSection().unloadItems();
            Load.clearMemoryCache();
        }
        // onAppForegrounded reads this to decide whether the splash ad is due. It is updated on
        // every backgrounding, not only on exits.
        backgroundedAtMillis = SystemClock.elapsedRealtime();
        ItemUtil.submitAllPreloadUsage();
    }

    /**
     * Drops the current dynamic strings, so getDynamicString returns the keys themselves until the
     * reload arrives. It then makes every watched file reset and fetch again for the new locale.
     */
    public void onLocaleChanged() {
        dynamicStrings = null;
        reloadWatchedFiles();
    }

    /**
     * Runs when AppStateHelper reports FOREGROUNDED. It refreshes the connection state, resumes
     * the network only if the screen is on, logs the launch and notification state, may show the
     * splash ad, restarts the time-spent clock, and fetches unread counts and possibly magazines.
     */
    public void onAppForegrounded(FlipboardActivity activity) {
        NetworkManager.instance.refreshConnectionStatus();
        FlapClient.refreshOnForeground();
        screenOn = !AndroidUtil.isScreenOff(FlipboardApplication.instance);
        if (screenOn) {
            NetworkManager.instance.resumeNetwork();
        }

        UsageEventUtils.Companion.logAppLaunch(foregroundTag);
        if (AppPropertiesKt.isAppNotificationEnabled()) {
            UsageEventUtils.Companion.logPushNotificationEnabled();
        } else {
            UsageEventUtils.Companion.logPushNotificationDisabled();
        }
        // foregroundTag is used once. The launch log takes it and it is then cleared, so the next
        // foreground without a new setForegroundTag logs no tag.
        foregroundTag = null;
        // Launch, first-run and onboarding screens never get the splash ad. Others get it only
        // after an absence longer than splashActiveMilliseconds: with 30000 configured, a return
        // after 20 s shows nothing and one after 40 s calls SplashAdManager. After a cold start
        // backgroundedAtMillis is 0, so the gap is the time since boot.
        if (!(activity instanceof LaunchActivity) && !(activity instanceof ChinaFirstRunActivity) && !(activity instanceof OnboardingEnterActivity)) {
            long now = SystemClock.elapsedRealtime();
            long delta = now - backgroundedAtMillis;
            if (delta > getConfigSetting().splashActiveMilliseconds) {
                SplashAdManager.instance.onActivityAttached(new WeakReference<>(activity));
            }
        }

        foregroundStartMillis = SystemClock.elapsedRealtime();
        HappyUser.recordAppLaunch();
        getUser().fetchUnreadCount();
        maybeFetchMagazines();
    }

    /**
     * One toast is created lazily on appContext and reused for every message.
     */
    public FLToast getToast() {
        if (toast == null) {
            toast = new FLToast(appContext);
        }
        return toast;
    }

    /**
     * Appends locale=cn to matching short links, joining with "&" when a query string is already
     * present: "…/a" becomes "…/a?locale=cn" and "…/a?x=1" becomes "…/a?x=1&locale=cn". Any other
     * string comes back unchanged.
     */
    public String addChinaLocale(String shortLinkString) {

        if (isChinaEdition && shortLinkString.contains("shortlink.example")) {
            if (shortLinkString.contains("?")) {
                return shortLinkString + "&locale=cn";
            } else {
                return shortLinkString + "?locale=cn";
            }
        }
        return shortLinkString;
    }

    /**
     * Default constructor of the service manager. Only call once.
     */
    public FlipboardManager(final Context application) {
        // Flap is given the application context rather than the passed context, so the base class
        // never holds an activity.
        super(application.getApplicationContext());
        // A second construction throws before anything is changed, so instance, sharedInstance and
        // sInstance keep pointing at the first manager.
        if (instance != null) {
            throw new IllegalStateException("More than one MainApp instance!");
        }

        instance = this;
        sharedInstance = this;
        sInstance = this;
        fileProviderAuthority = application.getPackageName() + ".fileProvider";

        // All five SharedPreferences fields name the same "redboard_settings" object (mode 0 is
        // private), so a write through any of them is seen through the others.
        settingsPrefs = application.getSharedPreferences("redboard_settings", 0);
        sharedPreferences = settingsPrefs;
        prefs = settingsPrefs;
        settingPrefs = settingsPrefs;
        preferences = settingsPrefs;
        Experiments.loadExperiments(settingsPrefs);
        sectionsObservable = new Observable.Proxy<>(this);
        // Reads trackRunnables through instance, which is this manager by now. Field initializers
        // have already run at this point, so the value is false.
        trackingFlag = isTrackingRunnables();
        // Daemon timer shared by the network pause task, the executeBackground watchdog and the
        // periodic refresh. Timer.schedule throws IllegalStateException once the timer is
        // cancelled or the task was already scheduled. The first nine such failures are logged and
        // ignored, and the tenth is rethrown.
        sharedTimer = new Timer("shared-timer", true) {
            // Counts failures from both schedule overloads together and is never reset, so the
            // limit of ten covers the whole life of the process.
            public int failureCount;

            public final void handleException(IllegalStateException e) {
                if (++failureCount >= 10) {
                    throw e;
                }
                Log.main.warning("ignoring timer exception %d: %s", failureCount, e);
            }

            @Override
            public void cancel() {
                // The timer is still cancelled before the error is logged. From then on every
                // schedule call throws and counts toward the limit.
                super.cancel();
                log2.error("It is an error to cancel this shared timer, dudes: %T", 0);
            }

            @Override
            public void schedule(@NonNull final TimerTask task, long delay, long period) {
                try {
                    super.schedule(task, delay, period);
                } catch (IllegalStateException e) {
                    handleException(e);
                }
            }

            @Override
            public void schedule(@NonNull final TimerTask task, long delay) {
                try {
                    super.schedule(task, delay);
                } catch (IllegalStateException e) {
                    handleException(e);
                }
            }
        };
        timer = sharedTimer;
        // The stored country code is lowercased into cachedHost, which isChina compares with "cn";
        // with no stored code the field is left as it is.
        String countryCode = settingsPrefs.getString("country_code", null);
        if (countryCode != null) {
            cachedHost = countryCode.toLowerCase();
        }

        // The latch makes the constructor wait until the background thread has created
        // backgroundHandler. The posts further down use that handler, and without the wait they
        // could see null.
        final CountDownLatch handlerReady = new CountDownLatch(1);
        new Thread("background-tasks") {
            @Override
            public void run() {
                // Looper.prepare must come before the Handler is built so the handler binds to
                // this thread's looper. The handler is only meant for posted Runnables, so any
                // plain message that reaches handleMessage is just logged.
                Looper.prepare();
                backgroundHandler = new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        Log.main.error("Message: %s entirely unexpected!", msg);
                    }
                };
                handlerReady.countDown();
                // From here the thread runs at background priority, and Looper.loop keeps it alive
                // to run the work posted to backgroundHandler.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Looper.loop();
            }
        }.start();
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and construction continues without waiting any
            // longer for the handler.
            Thread.currentThread().interrupt();
        }

        appContext = application;
        filesDir = application.getApplicationContext().getFilesDir();
        screenOn = !AndroidUtil.isScreenOff(application);
        // Copies the platform's low-RAM flag into the static field once.
        isLowEndDevice = ((android.app.ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();

        NetworkManager networkManager = new NetworkManager(application, new FlipboardCookieJar());
        // On every connect this schedules a state sync for the current user and refreshes the
        // watched files. refreshWatchedFiles itself returns early while NetworkManager is paused.
        networkManager.addObserver(new Observer<NetworkManager, Boolean, Boolean>() {
            @Override
            public void onChanged(NetworkManager networkManager, Boolean connected, Boolean wifi) {
                log2.info("network connected=%s, wifi=%s", connected, wifi);
                if (connected) {
                    // kick off item fetches
                    if (currentUser != null) {
                        currentUser.scheduleStateSync();
                    }
                    // get updated versions of anything that's changed
                    refreshWatchedFiles();
                }
            }
        });
        Download.init(application);
        Load.init();

        // The constructing thread becomes the main thread for isMainThread, and new Handler()
        // binds to that thread's looper. Building the manager on a thread without a looper
        // therefore throws here.
        mainThread = Thread.currentThread();
        mainHandler = new Handler();

        // The ids live in their own "uid_prefs" file, separate from the settings preferences.
        SharedPreferences prefs = getUidPreferences();
        String uid = prefs.getString("uid", null);
        udid = prefs.getString("udid", null);
        tuuid = prefs.getString("tuuid", null);

        // Replace a known invalid udid
        if (udid != null && udid.equals("41e29575c7361b2924f701502ca6d932b45b9e51")) {
            // The replacement is a hash of the device id only after the privacy notice has been
            // shown. Before that, a random UUID is hashed, so no device id is read.
            if (SharePreferencesUtils.getBoolean(appContext, "key_privacy_already_show", false)) {
                udid = JavaUtil.sha1(AndroidUtil.getDeviceId(application.getApplicationContext()));
            } else {
                udid = JavaUtil.sha1(UUID.randomUUID().toString());
            }
            // Written back at once, so the replaced value is what later launches load.
            prefs.edit().putString("udid", udid).apply();
            Log.main.warning("invalid udid detected, resetting to %s", udid);
        }

        // A missing uid means the logged-out user "0". deleteUserData skips that uid and
        // resetToLoggedOutUser creates it.
        if (uid != null) {
            log2.info("Loaded uid from shared preferences: uid=%s, udid=%s, tuuid=%s", uid, udid, tuuid);
            if (!settingsPrefs.contains("do_first_launch")) {
                Log.main.debug("No PREF_KEY_DO_FIRST_LAUNCH property in preferences. Either this is the very first launch OR you've hit a bug");
            }
        } else {
            uid = "0";
        }

        // generate UDID if none was stored
        if (udid == null) {
            // A newly generated udid is not written here. setUser below calls saveUserIds, which
            // stores it because it differs from the stored value.
            if (SharePreferencesUtils.getBoolean(appContext, "key_privacy_already_show", false)) {
                udid = JavaUtil.sha1(AndroidUtil.getDeviceId(application.getApplicationContext()));
            } else {
                udid = JavaUtil.sha1(UUID.randomUUID().toString());
            }
        }
        // The first three characters of the udid are read as hexadecimal, so a udid starting "a3f"
        // gives 2623, and the shard lies between 0 and 4095. A udid shorter than three characters
        // uses all of it.
        udidShard = Integer.parseInt(udid.substring(0, Math.min(udid.length(), 3)), 0x10);

        // sync an existing account with sstream once
        if (!settingsPrefs.getBoolean("sync_sstream_account", false) && !uid.equals("0")) {
            // Runs once per install for a signed-in uid because the flag stays true afterwards;
            // saveUserIds also sets the flag whenever it writes changed ids.
            settingsPrefs.edit().putBoolean("sync_sstream_account", true).apply();
            FlipboardUtil.syncUserChange(uid, tuuid, "flipboard", false);
        }

        watchConfig();
        UsageEvent.sharedUsageManager = FlipboardUsageManager.getInstance();
        // setUser records the new User as both currentUser and user, writes the ids to uid_prefs
        // and attaches the observer that relays section changes.
        setUser(new User(uid));

        // The consent-dependent services start here only if the privacy notice was already shown
        // in an earlier run. Otherwise initPrivacyDependentServices is left for a later caller,
        // and privacyAccepted keeps this call from running it a second time.
        if (!privacyAccepted && SharePreferencesUtils.getBoolean(appContext, "key_privacy_already_show", false)) {
            initPrivacyDependentServices();
        }

        // Set up custom fonts
        boolean useSystemFonts = true;
        // System fonts are used when no config is set yet, or when SystemFontLanguages contains
        // the device language. A config with no list, or with a list lacking the language, loads
        // the custom fonts. Language "zh" with ["zh","ja"] uses system fonts, and with ["ja"] it
        // uses the custom ones.
        String systemLanguage = Locale.getDefault().getLanguage();
        if (configSetting != null) {
            List<String> systemLanguages = configSetting.SystemFontLanguages;
            useSystemFonts = systemLanguages != null && systemLanguages.contains(systemLanguage);
        }
        if (useSystemFonts) {
            loadSystemFonts();
        } else {
            try {
                // Font loading failures are printed and swallowed, leaving any typefaces not yet
                // assigned as null.
                loadCustomFonts();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        AndroidUtil.displayMetrics = application.getResources().getDisplayMetrics();

        watchServices();
        watchDynamicStrings();

        // The China first-launch file is watched only when the orientation is not locked.
        if (isChinaEdition && !FlipboardApplication.instance.isOrientationLocked()) {
            watchChinaFirstLaunch();
        }

        // Refresh all the watched files after a minute, then every five minutes.
        sharedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshWatchedFiles();
            }
        }, 60000L, 300000L);

        // Posted to backgroundHandler so the trending, explore and API client setup run on the
        // background looper and do not delay construction. loadApiClients with null only fills
        // apiClientId.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                watchTrendingSearches();
                watchExplore();
                loadApiClients(null);
            }
        });

        // Removes a leftover "cookies" file on the background thread; any failure is printed and
        // ignored.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new File(FlipboardApplication.instance.getApplicationContext().getFilesDir(), "cookies").delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        activityFetcher = new ActivityFetcher();

        // The receiver is registered on the application context and stays for the life of the
        // process. On each locale change, onLocaleChanged drops the dynamic strings and makes
        // every watched file fetch again.
        registerReceiverForAction("android.intent.action.LOCALE_CHANGED", new BroadcastReceiver() {
            @Override
            public void onReceive(@NonNull Context context, @NonNull Intent intent) {
                log2.info("Received locale changed notification in FlipboardManager");
                onLocaleChanged();
            }
        });

        // screenOn becomes false on SCREEN_OFF but true only on USER_PRESENT, after unlock;
        // SCREEN_ON alone leaves it false. On unlock the network resumes only while some activity
        // is active, so a device unlocked with the app in the background stays paused.
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(@NonNull Context context, @NonNull Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    FlipboardActivity.log.debug("screen off");
                    screenOn = false;
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    FlipboardActivity.log.debug("screen on");
                } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    FlipboardActivity.log.debug("user present");
                    screenOn = true;
                    if (AppStateHelper.getInstance().hasActiveActivities()) {
                        NetworkManager.instance.resumeNetwork();
                    }
                }
            }
        }, screenStateFilter);

        // Each transition leaves a crash breadcrumb before it is handled: "bg", or "fg_" plus the
        // foreground tag when one was set, else "fg".
        AppStateHelper.getInstance().addObserver(new Observer<AppStateHelper, AppStateHelper.Message, Activity>() {
            @Override
            public void onChanged(AppStateHelper source, AppStateHelper.Message message, Activity data) {
                if (message == AppStateHelper.Message.BACKGROUNDED) {
                    crashInfo.breadcrumbs.add("bg");
                    onAppBackgrounded((FlipboardActivity) data);
                    TelescopeLayout.cleanUp(context);
                } else if (message == AppStateHelper.Message.FOREGROUNDED) {
                    String tag = foregroundTag != null ? "fg_" + foregroundTag : "fg";
                    crashInfo.breadcrumbs.add(tag);
                    onAppForegrounded((FlipboardActivity) data);
                }
            }
        });
        // Sizes are counted in kilobytes on both sides. A 256 MB heap gives maxMemory 262144 KB
        // and a cache of 32768 KB, and each bitmap costs getByteCount()/1024 of that.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Context getContext() {
        return appContext;
    }

    public ConcurrentHashMap<String, ConfigService> getServiceMap() {
        return serviceMap;
    }

    /**
     * Created lazily on first request and reused afterwards.
     */
    public ContentDrawerHandler getContentDrawerHandler() {
        if (contentDrawerHandler == null) {
            contentDrawerHandler = new ContentDrawerHandler(appContext);
        }
        return contentDrawerHandler;
    }

    public static FlipboardManager instance;

    /**
     * Creates the audio manager on first call only when audioEnabled is set. Otherwise it returns
     * whatever is stored, which is null if it was never created.
     */
    public FLAudioManager getAudioManager() {
        if (audioEnabled && audioManager == null) {
            audioManager = new FLAudioManager(FlipboardApplication.instance);
        }
        return audioManager;
    }

    /**
     * With trackRunnables set, each task is wrapped so that a timer check 10 s later prints a
     * stack trace if the task has not finished. The check only reports; it does not stop the task.
     */
    public void executeBackground(String tag, Runnable runnable) {
        if (trackRunnables) {
            final TrackedRunnable trackedRunnable = new TrackedRunnable(runnable);

            backgroundExecutor.execute(trackedRunnable);

            sharedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!trackedRunnable.finished) {
                        new IllegalStateException("Runnable has not finished after 10000 milliseconds").printStackTrace();
                    }
                }
            }, 10000L);
        } else {
            backgroundExecutor.execute(runnable);
        }
    }

    /**
     * Maps style names to typeface fields, and any unknown name to normalTypeface. Fields filled
     * in the background by loadCustomFonts or loadSystemFonts can still be null just after
     * startup. "boldItalicSerif" is created here on its first request.
     */
    public Typeface getTypefaceByName(String name) {
        if (name.equals("medium")) {
            return mediumTypeface;
        } else if (name.equals("bold")) {
            return boldTypeface;
        } else if (name.equals("light")) {
            return lightTypeface;
        } else if (name.equals("normalSerif")) {
            return serifTypeface;
        } else if (name.equals("normalItalicSerif")) {
            return instance.serifItalicTypeface;
        } else if (name.equals("boldSerif")) {
            return instance.serifBoldTypeface;
        } else if (name.equals("boldItalicSerif")) {
            if (serifBoldItalicTypeface == null) {
                serifBoldItalicTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
            }
            return instance.serifBoldItalicTypeface;
        } else if (name.equals("mediumCondensed")) {
            return instance.semiCondensedTypeface;
        } else {
            return normalTypeface;
        }
    }

    /**
     * Gathers the items whose activity is due, asks for it in one call, and writes each result
     * onto the object whose id it carries. The caller's observer, if any, hears the outcome before
     * the items are updated.
     */
    public void fetchActivityForItems(final List<FeedItem> items, final CommentaryObserver commentaryObserver) {
        if (items != null && items.size() != 0) {
            final long now = System.currentTimeMillis();
            final Map<String, HasCommentaryItem> itemMap = new HashMap<>();
            final List<String> ids = new ArrayList<>();
            for (FeedItem feedItem : items) {
                // Skip ad posts
                if (feedItem.canFetchActivity() && feedItem.shouldFetchActivity(now) && !FeedItemKt.isHalfAdPost(feedItem)) {
                    // Section items are keyed by their section's socialId and skipped when it is
                    // missing. Other items use getItemActivityId, so every result id maps back to
                    // the object that receives setActivity.
                    if ((feedItem.isSection() || feedItem.isSectionCover())) {
                        boolean socialSection = feedItem.section != null && feedItem.section.socialId != null;
                        if (socialSection) {
                            itemMap.put(feedItem.section.socialId, feedItem.section);
                            ids.add(feedItem.section.socialId);
                        }
                    } else {
                        itemMap.put(feedItem.getItemActivityId(), feedItem);
                        ids.add(feedItem.getItemActivityId());
                    }
                }

                // Cross posts are checked even when their parent was skipped, and they go through
                // the due check without the ad check.
                List<FeedItem> crossPosts = feedItem.crossPosts;
                if (crossPosts != null && crossPosts.size() > 0) {
                    for (FeedItem item : feedItem.crossPosts) {
                        if (item.canFetchActivity() && item.shouldFetchActivity(now)) {
                            itemMap.put(item.getItemActivityId(), item);
                            ids.add(item.getItemActivityId());
                        }
                    }
                }
            }

            // The request goes through fetchCommentaryForIds and activityFetcher; an empty ids
            // list is still passed on.
            flipboardManager.fetchCommentaryForIds(ids, new CommentaryObserver() {
                @Override
                public void notifySuccess(CommentaryResult result) {
                    if (commentaryObserver != null) {
                        commentaryObserver.notifySuccess(result);
                    }
                    if (result != null && result.items != null) {
                        // update activity on the items
                        log2.debug("result %s", result.items);
                        for (CommentaryResult.Item item : result.items) {
                            HasCommentaryItem hasCommentaryItem = itemMap.get(item.id);
                            if (hasCommentaryItem == null) {
                                log2.warning("Null item for %s", item.id);
                            } else {
                                // Expiry counts from "now", taken before the request. With a ttl
                                // of 300, an item asked for at time T expires at T + 300000 ms,
                                // however long the reply took.
                                hasCommentaryItem.setActivity(item, now + item.ttl * 1000L);
                            }
                        }
                    } else {
                        log2.debug("invalid result");
                    }


                }

                @Override
                public void notifyFailure(String message) {
                    if (commentaryObserver != null) {
                        commentaryObserver.notifyFailure(message);
                    }
                    log2.error("Failed to get commentary: %s", message);
                }
            });
        }
    }

    /**
     * Issue a server refresh of all the files under this manager's watch.
     */
    public void refreshWatchedFiles() {
        // Does nothing while NetworkManager is paused. The periodic timer and the connect observer
        // call this, so while the network is paused refreshes wait for the next call after it
        // resumes.
        if (NetworkManager.instance.isPaused()) {
            return;
        }
        synchronized (remoteFiles) {
            for (RemoteWatchedFile f : remoteFiles.values()) {
                f.refresh();
            }
        }
    }


    /**
     * Deletes only the direct entries of the shared folder and logs each result; deleting a
     * non-empty subfolder fails and is logged as false.
     */
    public void clearSharedFiles() {
        File sharedDir = getSharedDir();
        for (String filename : sharedDir.list()) {
            File file = new File(sharedDir, filename);
            boolean result = file.delete();
            Log.main.debug("remove file %s => %s", filename, result);
        }
    }

    /**
     * Broadcasts the quit action to whatever receivers listen for it; logoutToOnboarding and
     * resetAppWithRestart send it during logout and reset.
     */
    public void sendQuitBroadcast() {
        Intent i = new Intent();
        i.setAction("flipboard.app.QUIT");
        appContext.sendBroadcast(i);
    }

    /**
     * Registers on the application context with a one-action filter, so the receiver outlives any
     * single screen.
     */
    public void registerReceiverForAction(String action, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        appContext.registerReceiver(receiver, filter);
    }

    /**
     * Gets a reference to the user database.
     */
    public final synchronized SQLiteDatabase getDatabase() {
        // The helper is built once, under this object's lock. The file is users-v6.db at schema
        // version 9, so opening an older file runs onUpgrade with the version stored in it.
        if (userDatabase == null) {
            userDatabase = new SQLiteOpenHelper(appContext, "users-v6.db", null, 9) {
                @Override
                public void onCreate(@NonNull SQLiteDatabase db) {
                    // Creates all four tables in their current shape, so a fresh install never
                    // runs onUpgrade.
                    db.execSQL("CREATE TABLE magazines(id INTEGER PRIMARY KEY, uid TEXT, contributor INTEGER, descriptor BLOB)");
                    db.execSQL("CREATE TABLE accounts(id INTEGER PRIMARY KEY, uid TEXT, service TEXT, serviceId TEXT, name TEXT, screenName TEXT, email TEXT, image TEXT, birthday TEXT, gender INTEGER, profile TEXT, metaData BLOB, descriptor BLOB)");
                    db.execSQL("CREATE TABLE sections(id INTEGER PRIMARY KEY, uid TEXT, service TEXT, sectionId TEXT, remoteId TEXT, title TEXT, image TEXT, private BOOL, unreadRemoteId TEXT, items BLOB, tocItem BLOB, pos INTEGER DEFAULT 0, metaData BLOB, descriptor BLOB)");
                    db.execSQL("CREATE TABLE userstate(id INTEGER PRIMARY KEY, uid TEXT, state BLOB, syncNeeded INTEGER DEFAULT 0, lastRefresh INTEGER DEFAULT 0)");
                }

                @Override
                public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Volatile so that isUpgrading, read from other threads, sees the schema
                    // change while it is in progress.
                    upgrading = true;
                    // The cases fall through, so each stored version applies every later step.
                    // From 7, the magazines table is created if missing and then birthday and
                    // gender are added to accounts. From 8, only those two columns are added.
                    // Versions outside 4 to 8 change nothing.
                    switch (oldVersion) {
                        case 4:
                            db.execSQL("ALTER TABLE sections ADD COLUMN metaData BLOB");
                            db.execSQL("ALTER TABLE accounts ADD COLUMN metaData BLOB");
                            Log.main.info("Added metaData BLOBs to accounts and sections");
                            //$FALL-THROUGH$
                        case 5:
                            db.execSQL("ALTER TABLE sections ADD COLUMN descriptor BLOB");
                            Log.main.info("Added descriptor to sections");
                            //$FALL-THROUGH$
                        case 6:
                            db.execSQL("ALTER TABLE accounts ADD COLUMN descriptor BLOB");
                            Log.main.info("Added descriptor to accounts");
                            //$FALL-THROUGH$
                        case 7:
                            // A failure creating the magazines table is counted and logged but
                            // does not stop the later steps.
                            try {
                                db.execSQL("CREATE TABLE IF NOT EXISTS magazines(id INTEGER PRIMARY KEY, uid TEXT, contributor INTEGER, descriptor BLOB)");
                                Log.main.info("Added magazines table");
                            } catch (SQLException e) {
                                Log.main.error("Error adding the magazines table");
                                FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "migration_to_v8_failed", 1);
                            }
                            //$FALL-THROUGH$
                        case 8:
                            db.execSQL("ALTER TABLE accounts ADD COLUMN birthday TEXT");
                            db.execSQL("ALTER TABLE accounts ADD COLUMN gender INTEGER");
                            Log.main.debug("added birthday,gender to accounts");
                            break;
                        default:
                            break;
                    }
                    upgrading = false;
                }
            };
        }
        try {
            return userDatabase.getWritableDatabase();
        } catch (Exception e) {
            // Possible full disk. Just hand out the read-only version.
            return userDatabase.getReadableDatabase();
        }
    }

    /**
     * Refreshes all watched files. This assumes a language change.
     */
    public final void reloadWatchedFiles() {
        // Unlike refreshWatchedFiles, this runs even while the network is paused, and it discards
        // cached data before fetching.
        synchronized (remoteFiles) {
            for (RemoteWatchedFile f : remoteFiles.values()) {
                f.resetAndFetch();
            }
        }
    }

    /**
     * Prompts the user to sign in again to a service whose session expired. At most one prompt is
     * open at a time, and the dialog is shown only when the current activity is running.
     */
    public void relogin(final String serviceId) {
        log2.debug("relogin %s, isReloggingIn=%s", serviceId, isReloggingIn);

        if (serviceId == null) {
            return;
        }
        // isReloggingIn is the single-prompt guard. It is set before the dialog and cleared on
        // cancel, on the negative button, or when the login screen returns a result.
        if (isReloggingIn) {
            return;
        }
        final ConfigService service = getConfigService(serviceId);
        isReloggingIn = true;
        final FlipboardActivity activity = getCurrentActivity();
        if (activity != null && activity.isRunning()) {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitle(Format.format(appContext.getString(flipboard.cn.R.string.session_expired_title_format), service.getName()));
            dialog.setMessage(Format.format(appContext.getString(flipboard.cn.R.string.session_expired_message_format), service.getName()));
            dialog.setNegativeTextRes(flipboard.cn.R.string.cancel_button);
            dialog.setPositiveTextRes(flipboard.cn.R.string.ok_button);
            dialog.setResponse(new FLDialogAdapter() {
                @Override
                public void onPositiveClicked(DialogFragment dialogFragment) {
                    super.onPositiveClicked(dialogFragment);
                    final User user = FlipboardManager.instance.getUser();
                    Intent i = new Intent(activity, ServiceLoginActivity.class);
                    i.putExtra("service", serviceId);
                    i.putExtra("viewSectionAfterSuccess", true);
                    i.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
                    // The account from before the login is kept so its service user id can be
                    // compared with the new one afterwards.
                    final Account oldAccount = user.getAccountForService(serviceId);

                    // The login screen opens when the positive button (确定) is pressed.
                    activity.launchForResult(i, 200, new FlipboardActivity.ActivityResultListener() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            isReloggingIn = false;
                            if (resultCode == Activity.RESULT_OK) {
                                Account newAccount = user.getAccountForService(serviceId);
                                log2.info("relogin succeeded: old=%s, new=%s", oldAccount, newAccount);
                                // A different service user id means a different account was signed
                                // into, so the old account's sections are removed. The same id, or
                                // a missing account on either side, keeps the sections and updates
                                // them from the new account. Every SectionActivity is then
                                // finished.
                                if (oldAccount != null &&
                                        newAccount != null &&
                                        !oldAccount.getServiceUserId().equals(newAccount.getServiceUserId())) {
                                    user.removeSectionsForService(serviceId);
                                } else {
                                    user.updateAccountSections(newAccount);
                                }
                                FlipboardActivity.forEachActivityOfType(SectionActivity.class,
                                        new flipboard.util.Callback<SectionActivity>() {
                                            @Override
                                            public void onResult(SectionActivity item) {
                                                item.finish();
                                            }
                                        });
                            } else {
                                log2.info("relogin failed: %s", serviceId);
                            }
                        }
                    });
                }

                @Override
                public void onNegativeClicked(DialogFragment dialog) {
                    super.onNegativeClicked(dialog);
                    isReloggingIn = false;
                }

                @Override
                public void onCancel(DialogFragment dialog) {
                    super.onCancel(dialog);
                    isReloggingIn = false;
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "relogin");
        }
    }

    /**
     * Drops any gift offer and sets do_first_launch to false, so isFirstLaunch reports false from
     * now on; RegularUserFlow is marked done as well.
     */
    public void completeFirstLaunch() {

        giftOffer = null;
        settingsPrefs.edit().putBoolean("do_first_launch", false).apply();

        RegularUserFlow.instance.markFirstLaunchDone();
    }

    public void initPrivacyDependentServices() {
        // Starts the services that wait for privacy consent, in this order: the native library,
        // the push manager with the current user's alias, the registration id, BuglyManager, the
        // MsaHelper id fetch whose result reaches setOaid through appIdsUpdater, and, in the main
        // process only, the package observer. In the constructor this runs after setUser, so the
        // alias belongs to a real user.
        privacyAccepted = true;
        System.loadLibrary("msaoaidsec");
        pushManager = FlavorModule.createPushManager(this.appContext);
        pushManager.updateAlias(currentUser);

        RegistrationIdUtils.Companion.register(this.appContext);

        BuglyManager.instance.init(appContext);


        MsaHelper helper = new MsaHelper(appIdsUpdater);
        helper.startIdFetch(appContext);


        if (ExtensionKt.isMainProcess(appContext)) {
            PackageObserver.instance.register(appContext);
        }
    }

    private volatile boolean upgrading;

    /** True while the users database is being upgraded to the current schema. */
    public boolean isUpgrading() {
        return upgrading;
    }

    /** No purchase record is kept on the device, so no user counts as a paying one. */
    public boolean isPursedUser() {
        return false;
    }

    /** Sends the user's magazine with this id again, with the message as its description. */
    public void updateMagazine(User user, String magazineId, String message, TypedResultObserver<Map<String, Object>> observer) {
        // An unknown magazine id does nothing, and the observer is never called.
        flipboard.model.Magazine magazine = user.findMagazineByRemoteId(magazineId);
        if (magazine != null) {
            magazine.description = message;
            user.updateMagazine(magazine, observer);
        }
    }

    /**
     * Acts only if the user has an account for the service. It removes the account and its
     * sections, clears the service's settings preferences, logs out on the server, syncs the
     * change, then refetches every section whose content service is this one.
     */
    public void logoutService(String serviceId) {
        Account account = currentUser.getAccountForService(serviceId);
        if (account != null) {
            currentUser.removeAccounts(Collections.singletonList(account));
            currentUser.removeSectionsForService(serviceId);
            try {
                // The service id is capitalised into a settings class name, so "example" becomes
                // flipboard.settings.Example. A service with no such class throws
                // ClassNotFoundException, which is ignored.
                String packageName = Format.format("flipboard.settings.%s%s", serviceId.substring(0, 1).toUpperCase(), serviceId.substring(1));
                Class<?> klass = Class.forName(packageName);
                Settings.getPrefsFor(klass).edit().clear().apply();
            } catch (ClassNotFoundException x) {
            }
            getFlap().logout(currentUser, serviceId, null);
            FlipboardUtil.syncUserChange(flipboardManager.getUser().uid, flipboardManager.getTuuid(), serviceId, true);

            for (Section section : flipboardManager.getSections()) {
                if (section.getContentService().equals(serviceId)) {
                    section.fetchNew(true);
                }
            }
        }
    }

    public boolean areFeedsFrozen() {

        if (settingsPrefs.getBoolean("freeze_feeds", false)) {
            Log.main.debug("not updating feeds: feeds are currently frozen. See settings.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Skips the logged-out uid "0". For any other uid, the rows are deleted from each of the four
     * tables, each table in its own transaction through runDatabaseTask, all on the calling
     * thread.
     */
    public void deleteUserData(final User user) {
        if (user.uid.equals("0")) {
            return;
        }
        for (String table : new String[]{"sections", "accounts", "userstate", "magazines"}) {
            runDatabaseTask(table, new DatabaseHandler() {
                @Override
                public void execute() {
                    int n = delete("uid = ?", new String[]{user.uid});
                    log2.info("Deleted %d rows for user %s from table %s", n, user, tableName);
                }
            });
        }
    }

    /**
     * If apiClientId is unknown, this loads apiClients.json and calls itself again from the
     * success callback. loadApiClients reports success only after setting a non-null id, so the
     * repeated call goes to the token request. On success the tokens are kept in the fields and
     * written to the signed-in account by saveTokens.
     */
    public void requestApiToken(final TypedResultObserver<Map<String, Object>> observer) {
        if (apiClientId == null) {
            Log.log(Log.Level.DEBUG, "apiClientId is empty. Request api client id");
            loadApiClients(new TypedResultObserver<Map<String, Object>>() {
                @Override
                public void notifySuccess(Map<String, Object> model) {
                    Log.log(Log.Level.DEBUG, "Got api client id");
                    requestApiToken(observer);
                }

                @Override
                public void notifyFailure(String message) {
                    if (observer != null) {
                        observer.notifyFailure(message);
                    }
                }
            });
        } else {
            Log.log(Log.Level.DEBUG, "Request API token from flap");
            requestApiToken(getUser(), apiClientId, new TypedResultObserver<Map<String, Object>>() {
                @Override
                public void notifySuccess(Map<String, Object> model) {
                    accessToken = JavaUtil.getString(model, "access_token", null);
                    refreshToken = JavaUtil.getString(model, "refresh_token", null);
                    saveTokens();
                    if (observer != null) {
                        observer.notifySuccess(model);
                    }
                }

                @Override
                public void notifyFailure(String message) {
                    log2.error("failure when requesting api token %s", message);
                    if (observer != null) {
                        observer.notifyFailure(message);
                    }
                }
            });
        }
    }

    /**
     * Compares parsed version numbers: a minimum of "5.1.0" (5001000000) requires an update for an
     * app at 5.0.2 (5000002000). With no AppMinimumVersion configured, no update is required.
     */
    public final boolean isUpdateRequired(long appVersion) {
        String versionString = getConfigSetting().AppMinimumVersion;
        return versionString != null && parseVersion(versionString) > appVersion;
    }

    /**
     * Same comparison against AppLatestVersion, so with "5.1.0" latest an app at 5.1.0 sees no
     * update, because the values must be strictly greater.
     */
    public boolean isUpdateAvailable(long appVersion) {
        String versionString = getConfigSetting().AppLatestVersion;
        return versionString != null && parseVersion(versionString) > appVersion;
    }

    public final void cancelPauseTask() {
        // Cancels the scheduled pause and clears the field. onPauseNetworkTimeout also checks that
        // the field is non-null, so a pause whose task is cancelled through this method does not
        // happen.
        if (pauseNetworkTask != null) {
            pauseNetworkTask.cancel();
            pauseNetworkTask = null;
        }
    }

    /**
     * Collects ids from items allowed to fetch commentary, plus their sections' socialIds and
     * their allowed cross posts, then asks for likes for the given service or for commentary. Here
     * expiry counts from when the reply arrives: a ttl of 60 gives reply time + 60000 ms. The
     * caller's observer runs after the items are updated.
     */
    public final void fetchCommentary(final List<FeedItem> items, final boolean likes, String service, final CommentaryObserver observer) {
        if (items != null && items.size() != 0) {
            final Map<String, HasCommentaryItem> itemMap = new HashMap<>();
            final List<String> ids = new ArrayList<>();
            for (FeedItem feedItem : items) {
                if (feedItem.canFetchCommentary) {
                    itemMap.put(feedItem.getItemActivityId(), feedItem);
                    ids.add(feedItem.getItemActivityId());
                    if (feedItem.isSection()) {
                        if (feedItem.section != null && feedItem.section.socialId != null) {
                            itemMap.put(feedItem.section.socialId, feedItem.section);
                            ids.add(feedItem.section.socialId);
                        }
                    }

                    List<FeedItem> crossPosts = feedItem.crossPosts;
                    if (crossPosts != null && crossPosts.size() > 0) {
                        for (FeedItem item : feedItem.crossPosts) {
                            if (item.canFetchCommentary) {
                                itemMap.put(item.getItemActivityId(), item);
                                ids.add(item.getItemActivityId());
                            }
                        }
                    }
                }
            }
            CommentaryObserver commentaryObserver = new CommentaryObserver() {
                @Override
                public void notifySuccess(CommentaryResult result) {
                    if (result != null && result.items != null) {
                        long now = System.currentTimeMillis();
                        for (CommentaryResult.Item item : result.items) {
                            HasCommentaryItem hasCommentaryItem = itemMap.get(item.id);
                            if (hasCommentaryItem != null) {
                                hasCommentaryItem.setActivity(item, now + item.ttl * 1000L);
                            }
                        }
                    }
                    if (observer != null) {
                        observer.notifySuccess(result);
                    }
                }

                @Override
                public void notifyFailure(String message) {
                    if (observer != null) {
                        observer.notifyFailure(message);
                    }
                }
            };
            if (likes) {
                requestLikes(currentUser, ids, service, commentaryObserver);
            } else {
                requestCommentary(currentUser, ids, commentaryObserver);
            }
        }
    }

    public void resetToLoggedOutUser() {
        // Builds a fresh user "0", clears its sections and accounts, and installs it with setUser,
        // which treats it as a switch away from the previous user.
        User user = new User("0");
        user.removeAllSections();
        user.removeAccounts(new ArrayList<Account>(user.accounts.values()));
        user.accounts.clear();
        setUser(user);
    }

    public void fetchMetaDataForSections(List<Section> sections) {
        // Cover stories are skipped. Sections missing a feed type, and topic sections missing a
        // topic image, are sent together in one update request with an item limit of 0, so no feed
        // items are asked for.
        if (!configSetting.allowMetaDataRequestForSections) return;

        List<Section> sectionsToUpdate = new ArrayList<>();
        for (Section section : sections) {
            if (section.isCoverStories()) continue;
            boolean wantFeedType = section.getFeedType() == null;
            boolean wantTopicImage = section.isTopic() && section.getTopicImage() == null;
            if (wantFeedType || wantTopicImage) {
                sectionsToUpdate.add(section);
            }
        }

        if (!sectionsToUpdate.isEmpty()) {
            Flap.UpdateRequest updateRequest = instance.createUpdateRequest(instance.getUser(), false);
            updateRequest.setItemLimit(0);
            for (Section section : sectionsToUpdate) {
                updateRequest.addSection(section, null);
            }
            updateRequest.enqueue();
        }
    }

    /**
     * Drops some read-later services when both edition flags are set.
     *
     * @param services a List of ConfigService filter
     * @return filtered List
     */
    public List<ConfigService> filterServices(List<ConfigService> services) {
        if (isChinaEdition && disableForeignServices) {
            List<ConfigService> filteredServices = new ArrayList<ConfigService>();
            for (ConfigService service : services) {
                if (service.id.equals("googlereader") || service.id.equals("linkedin") || service.id.equals("instagram")) {
                    log2.debug("ignoring service %s", service.id);
                } else {
                    filteredServices.add(service);
                }
            }
            return filteredServices;
        } else {
            return services;
        }
    }

    /**
     * On the main thread the task runs before this returns. From any other thread it is only
     * queued, so the caller cannot rely on it having run.
     */
    public void runOnMainThread(final Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            postToMain(runnable);
        }
    }

    public void saveTokens() {
        // Copies the token fields into the current user's account meta, marks it modified, and
        // syncs the change. Nothing happens when there is no current user or the user has no
        // account for the "flipboard" service.
        if (currentUser != null) {
            // save tokens
            Account flipboardAccount = currentUser.getAccountForService("flipboard");
            if (flipboardAccount != null) {
                flipboardAccount.meta.accessToken = accessToken;
                flipboardAccount.meta.refreshToken = refreshToken;
                flipboardAccount.postMetaModified();
                FlipboardUtil.syncUserChange(flipboardManager.getUser().uid, flipboardManager.getTuuid(), "flipboard", false);
            }
        }
    }

    /**
     * Flush the cached content guide
     */
    public void invalidateContentGuide() {
        // Acts only if the content guide file is already being watched; it then discards the
        // cached copy and fetches it again.
        synchronized (remoteFiles) {
            if (remoteFiles.get("contentGuide.json") != null) {
                remoteFiles.get("contentGuide.json").resetAndFetch();
            }
        }
    }

    public final void saveUserIds() {
        SharedPreferences preferences = getUidPreferences();
        // A new tuuid is made when none exists, or when the current user is the logged-out "0"
        // while the stored uid is anything else. For example, right after a signed-in uid "123" is
        // replaced by "0", or when nothing is stored yet, since a stored null also counts as
        // different.
        if (tuuid == null || ("0".equals(currentUser.uid) && !"0".equals(preferences.getString("uid", null)))) {
            tuuid = UUID.randomUUID().toString();
            Log.main.debug("generating a new TUUID: %s", tuuid);
        }
        String uid = preferences.getString("uid", null);
        String udid = preferences.getString("udid", null);
        String tuuid = preferences.getString("tuuid", null);
        // Writes and syncs only when one of the three stored values differs, so repeated calls
        // with the same ids only log.
        if (uid == null || !uid.equals(currentUser.uid) || udid == null || !udid.equals(this.udid) || tuuid == null || !tuuid.equals(this.tuuid)) {
            preferences.edit().putString("uid", currentUser.uid).putString("udid", this.udid).putString("tuuid", this.tuuid).apply();
            FlipboardUtil.syncUserChange(currentUser.uid, this.tuuid, null, false);
            preferences.edit().putBoolean("sync_sstream_account", true).apply();
        }
        log2.debug("saved uid=%s udid=%s tuuid=%s",
                preferences.getString("uid", null),
                preferences.getString("udid", null),
                preferences.getString("tuuid", null));
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public final boolean hasShownRateMeEnough() {
        // With MaxTimesToDisplayRateMe at 3, a stored count of 3 means the prompt has been shown
        // enough; a missing count reads as 0.
        return instance.settingsPrefs.getInt("rate_me_shown_count", 0) >= getConfigSetting().MaxTimesToDisplayRateMe;
    }

    /**
     * Looks for the service first in the user's regular services and then in the read-later ones,
     * which are searched only when myServices is present. When found, it saves an Account and, for
     * a readable regular service, replaces the section for userId; the observer then gets the
     * section or null. When not found, nothing is saved and the observer is not called.
     */
    public Section addServiceAccount(String fromService, UserInfo myInfo, String userId, Observer<FlipboardManager, Section, Object> sectionObserver) {
        log2.debug("LOGIN USER INFO: %s", myInfo);
        UserService addedService = null;
        boolean isReadLater = false;
        if (myInfo.myServices != null) {
            for (UserService userService : myInfo.myServices) {

                if (userService.service != null && userService.service.equals(fromService)) {
                    addedService = userService;
                    break;
                }
            }

            if (addedService == null) {
                // look in readlater services
                for (UserService userService : myInfo.myReadLaterServices) {
                    if (userService.service != null && userService.service.equals(fromService)) {
                        addedService = userService;
                        isReadLater = true;
                        break;
                    }
                }
            }
        }
        if (addedService != null) {
            currentUser.saveAccount(new Account(addedService, getUser(), isReadLater));
            Section section;
            // no section for read-later services or services that can't be read
            if (isReadLater || (getConfigService(addedService.service) != null && !getConfigService(addedService.service).canRead)) {
                section = null;
            } else {
                section = new Section(addedService);
                section = currentUser.replaceSection(section, userId);
            }
            sectionObserver.onChanged(this, section, null);
        }

        return null;
    }

    public String getInstalledVersion() {
        // The field caches the result. A missing or empty value in the settings is replaced by the
        // one from RegularUserFlow's older preferences. If that is also missing and the app has no
        // install source, the result is "unknownBundle".
        if (installedVersion == null &&
                TextUtils.isEmpty(installedVersion = settingsPrefs.getString("installed_version", null))) {
            installedVersion = RegularUserFlow.instance.getSettingsPrefs().getString("installed_version", null);
            log2.debug("obtain bundle status from the old pref" + installedVersion);
        }
        if (installedVersion == null && AndroidUtil.hasNoInstallSource(context)) {
            installedVersion = "unknownBundle";
        }
        return installedVersion;
    }

    /**
     * Use the topic list to filter the first launch.
     *
     * @return whether the current locale has relevant topics.
     */
    public boolean isTopicLocale() {
        // With isChinaEdition true this returns false. Otherwise each topic list that is present
        // must contain the device value. Lists ["en_US"], ["en"] and ["US"] pass locale en_US,
        // while en_GB fails at the first list; a list that is absent does not narrow the result.
        if (!isChinaEdition) {
            List<String> topicLocales = getConfigSetting().TopicLocales;
            List<String> topicLanguages = getConfigSetting().TopicLanguageCodes;
            List<String> topicCountries = getConfigSetting().TopicCountryCodes;

            boolean filterLocales = true;
            String currentLocale = Locale.getDefault().toString();

            if (topicLocales != null && currentLocale != null) {
                filterLocales = topicLocales.contains(currentLocale);
            }

            String currentLanguage = Locale.getDefault().getLanguage();
            if (filterLocales &&
                    topicLanguages != null && currentLanguage != null) {
                filterLocales = topicLanguages.contains(currentLanguage);
            }

            String currentCountry = Locale.getDefault().getCountry();
            if (filterLocales &&
                    topicCountries != null && currentCountry != null) {
                filterLocales = topicCountries.contains(currentCountry);
            }
            return filterLocales;
        }
        return false;
    }

    public void setCurrentEdition(List<ConfigEdition> editions) {
        // Every edition flagged current overwrites the field and the stored locale, so when
        // several are flagged the last one wins; when none is flagged, nothing changes.
        for (ConfigEdition e : editions) {
            if (e.currentEdition) {
                currentEdition = e;
                settingsPrefs.edit().putString("content_guide_locale", e.locale).apply();
            }
        }
    }

    public void setContentGuideLocale(String language, String locale) {
        SharedPreferences.Editor editor = settingsPrefs.edit();
        // The two "system" markers together remove both stored keys; any other pair is stored as
        // given. invalidateContentGuide then refetches the guide for the new choice.
        if (language.equals("language_system") && locale.equals("locale_system")) {
            editor.remove("content_guide_language").remove("content_guide_locale");
        } else {
            editor.putString("content_guide_language", language).putString("content_guide_locale", locale);
        }
        editor.apply();
        invalidateContentGuide();
    }

    public ChinaConfigFirstLaunch loadChinaFirstLaunch() throws IOException {
        // Tries the asset_prefix folder first and falls back to the asset root on IOException. A
        // failure at the root is thrown to the caller.
        try {
            String fileName = appContext.getString(flipboard.cn.R.string.asset_prefix) + "firstLaunchSectionGroup.json";
            chinaFirstLaunch = JsonSerializationWrapper.readFromStream(appContext.getAssets().open(fileName), ChinaConfigFirstLaunch.class);
        } catch (IOException e) {
            chinaFirstLaunch = JsonSerializationWrapper.readFromStream(appContext.getAssets().open("firstLaunchSectionGroup.json"), ChinaConfigFirstLaunch.class);
        }
        return chinaFirstLaunch;
    }

    public List<Account> getComposeAccounts() {
        // Keeps the logged-in services that allow composing and have an account. The order is
        // serviceMap's iteration order, reversed.
        List<Account> accounts = new ArrayList<>();
        List<ConfigService> loggedServices = getLoggedInServices();
        for (ConfigService s : loggedServices) {
            Account a = getUser().getAccountForService(s.id);
            if (a != null && s.canCompose) {
                accounts.add(a);
            }
        }
        Collections.reverse(accounts);
        return accounts;
    }

    /**
     * Loads the current apiClients.json from the watched file system if available,
     * otherwise it fetches from the web.
     */
    public void loadApiClients(final TypedResultObserver<Map<String, Object>> observer) {
        // Briefing builds ask for the "briefing" client id; all others ask for "fdl". The file is
        // force-fetched on every call.
        final String clientName = FlipboardUtil.isBriefingBuild() ? "briefing" : "fdl";

        watchFile("apiClients.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onData(String data, byte[] fileData, boolean fresh) throws IOException {
                Map<String, Object> rawResponse = JsonSerializationWrapper.readFromBytes(fileData, Map.class);
                if (rawResponse == null) {
                    throw new IOException("Bad data in apiClients.json");
                }

                // Expects {"device": {clientName: id}}. A missing "device" map or client name sets
                // apiClientId to null, and then the observer is told nothing.
                apiClientId = rawResponse.containsKey("device") && JavaUtil.getMap(rawResponse, "device").containsKey(clientName) ? JavaUtil.getString(JavaUtil.getMap(rawResponse, "device"), clientName, null) : null;

                if (apiClientId != null) {
                    if (observer != null) {
                        observer.notifySuccess(rawResponse);
                    }
                }
            }

            @Override
            public void onMaintenance(String message) {
                log2.warning("fail loading apiClients, maintenance: %s", message);
                if (observer != null) {
                    observer.notifyFailure(message);
                }
            }

            @Override
            public void notifyFailure(String message) {
                log2.warning("fail loading apiClients: %s", message);
                if (observer != null) {
                    observer.notifyFailure(message);
                }
            }
        }).forceFetch();
    }

    public void updateScreenSize(int width, int height, Context context) {
        // Non-positive sizes are ignored. For the current orientation it stores the measured
        // content size and the border between it and the full screen, which getScreenSize
        // subtracts for an orientation not yet measured. For example, a 1080×2340 screen with
        // 1080×2200 of content gives borderX 0 and borderY 140.
        if (width > 0 && height > 0) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (landscapeWidth != width && landscapeHeight != height) {
                    landscapeWidth = width;
                    landscapeHeight = height;
                    borderX = AndroidUtil.getScreenWidth() - landscapeWidth;
                    borderY = AndroidUtil.getScreenHeight() - landscapeHeight;
                }
            } else {
                if (portraitWidth != width && portraitHeight != height) {
                    portraitWidth = width;
                    portraitHeight = height;
                    borderX = AndroidUtil.getScreenWidth() - portraitWidth;
                    borderY = AndroidUtil.getScreenHeight() - portraitHeight;
                }
            }
        }
    }

    @Nullable
    public ConfigFirstLaunch loadFirstLaunchConfig() {
        // Tries the asset_prefix folder, then the asset root. The result is null when both fail,
        // because loadAssetJson logs the error and returns null.
        String fileName = appContext.getString(flipboard.cn.R.string.asset_prefix) + "firstLaunchSections.json";
        ConfigFirstLaunch configFirstLaunch = loadAssetJson(appContext, fileName, ConfigFirstLaunch.class);
        return configFirstLaunch == null ? loadAssetJson(appContext, "firstLaunchSections.json", ConfigFirstLaunch.class) : configFirstLaunch;
    }

    @Nullable
    public static <C> C loadAssetJson(@NonNull Context context, String fileName, Class<C> type) {
        // Any IOException while opening or reading the asset is logged and turned into null, so
        // callers must handle a missing or unreadable file.
        try {
            return JsonSerializationWrapper.readFromStream(context.getAssets().open(fileName), type);
        } catch (IOException e) {
            log2.stackTrace(e);
            return null;
        }
    }

    public List<String> getTrendingSearches() {
        // Before trendingSearches.json loads, this creates an empty list and keeps it in the
        // field. The watcher later replaces the field with a new list, so a list a caller already
        // holds is not updated.
        if (trendingSearches == null) {
            trendingSearches = new ArrayList<>();
        }
        return trendingSearches;
    }

    public void setSstreamTuuid(String sstream, String tuuid) {
        // Changes the field only when the first argument equals "Sstream", ignoring case. The new
        // value reaches uid_prefs only when saveUserIds next runs.
        if (sstream.equalsIgnoreCase("Sstream")) {
            this.tuuid = tuuid;
        }
    }

    public FirstLaunchTopicInfo loadFirstLaunchTopicInfo() throws IOException {
        // Chooses an asset prefix by locale: en_GB reads "en-rGB/first-launch-topic-info.json"
        // first, and other locales read the root file. If the prefixed read fails, it falls back
        // to the root file.
        String currentLocale = Locale.getDefault().toString();
        HashMap<String, String> prefixes = localeAssetPrefixes;
        String prefix = prefixes.containsKey(currentLocale) ? prefixes.get(currentLocale) : "";
        try {
            String fileName = prefix + "first-launch-topic-info.json";
            return JsonSerializationWrapper.readFromStream(appContext.getAssets().open(fileName), FirstLaunchTopicInfo.class);
        } catch (IOException e) {
            return JsonSerializationWrapper.readFromStream(appContext.getAssets().open("first-launch-topic-info.json"), FirstLaunchTopicInfo.class);
        }
    }

    public void setSstreamUdid(String sstream, String udid) {
        if (sstream.equalsIgnoreCase("Sstream")) {
            this.udid = udid;
        }
    }

    public ConfigService getConfigService(String serviceId) {
        // Never returns null. A null id is treated as "flipboard", and an unknown id gets a new
        // ConfigService with only its id set. That object is not added to serviceMap, so each call
        // for the same unknown id returns a different object.
        if (serviceId == null) {
            log2.warning("null service provided for getConfigService");
            serviceId = "flipboard";
        }
        ConfigService cs = serviceMap.get(serviceId);
        if (cs == null) {
            cs = new ConfigService();
            cs.id = serviceId;
        }
        return cs;
    }

    public void setUser(final User user) {
        if (currentUser == null) {
            log2.info("Setting user: %s", user);
        }
        // Passing the current instance again only refreshes the push alias and sends
        // RESET_SECTIONS. No observer is added on this path, so each User ends up with exactly one
        // relay observer.
        if (currentUser == user) {
            log2.info("User uid changed: %s", user);
            if (pushManager != null) {
                pushManager.updateAlias(user);
            }
            notifyResetSections();
        } else {
            log2.info("Switching user from %s to %s", currentUser, user);
            final User oldUser = currentUser;
            if (oldUser != null) {
                boolean sameUser = oldUser.uid.equals(user.uid);
                // The tokens are cleared and saveTokens runs while currentUser is still the old
                // user, so the outgoing account's stored tokens are emptied.
                accessToken = null;
                refreshToken = null;
                saveTokens();
                if (!sameUser) {
                    cancelUpdateRequests(oldUser);
                    // If the old user's hasNoFlipboardAccount is false, it syncs before its data
                    // is deleted. Otherwise its rows are deleted 500 ms later on the background
                    // thread. In both cases its server push registration is removed.
                    if (!oldUser.hasNoFlipboardAccount()) {
                        oldUser.syncThenDelete();
                    } else {
                        postToBackgroundDelayed(500, new Runnable() {
                            @Override
                            public void run() {
                                deleteUserData(oldUser);
                            }
                        });
                    }
                    if (pushManager != null) {
                        pushManager.unregisterOnServer(oldUser.uid);
                    }
                }
            }
            // Both fields always name the same User, and runWhenReady reads "user".
            currentUser = user;
            this.user = user;
            // The push alias is updated only once the privacy notice has been shown.
            if (SharePreferencesUtils.getBoolean(appContext, "key_privacy_already_show", false)) {
                if (pushManager != null) {
                    pushManager.updateAlias(currentUser);
                }
            }
            notifyResetSections();
            currentUser.addObserver(new Observer<User, User.Message, Object>() {
                @Override
                public void onChanged(User user, User.Message message, Object data) {
                    switch (message) {
                        case SECTIONS_CHANGED:
                            sectionsObservable.notifyObservers(SectionsAndAccountMessage.SECTIONS_CHANGED, null);
                            break;
                        case ACCOUNT_ADDED:
                            log2.debug("ACCOUNT_ADDED received in FlipboardManager %s", data);
                            sectionsObservable.notifyObservers(SectionsAndAccountMessage.ADD_ACCOUNT, data);
                            break;
                        case ACCOUNT_REMOVED:
                            log2.debug("ACCOUNT_REMOVED received in FlipboardManager %s", data);
                            sectionsObservable.notifyObservers(SectionsAndAccountMessage.REMOVE_ACCOUNT, data);
                            break;
                        case MAGAZINES_CHANGED:
                            sectionsObservable.notifyObservers(SectionsAndAccountMessage.MAGAZINES_CHANGED, data);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // Runs on both paths, so every setUser stores the ids and, when they changed, syncs them.
        saveUserIds();
        if (user.isReady()) {
            List<Runnable> tasks;
            // The tasks are copied and cleared under the lock and run outside it, so a task can
            // call runWhenReady without blocking on the list.
            synchronized (whenReadyTasks) {
                tasks = new ArrayList<>(whenReadyTasks);
                whenReadyTasks.clear();
            }
            for (Runnable task : tasks) {
                runOnMainThread(task);
            }
        }
    }

    /** Tasks waiting for a ready user; setUser runs them on the main thread once it sets one. */
    private final List<Runnable> whenReadyTasks = new ArrayList<>();

    /** Runs the task on the main thread at once when the user is ready, else after setUser sets a ready one. */
    public void runWhenReady(Runnable task) {
        if (user != null && user.isReady()) {
            runOnMainThread(task);
        } else {
            synchronized (whenReadyTasks) {
                whenReadyTasks.add(task);
            }
        }
    }

    public ConfigSetting getConfigSetting() {
        // Until config.json has loaded, each call builds a new default ConfigSetting. Callers get
        // defaults, and anything they write into that object is lost.
        if (!configLoaded) {
            Log.main.debug("Config settings not loaded: creating null settings: %t", 1);
            return new ConfigSetting();
        } else {
            return configSetting;
        }
    }

    /**
     * Flags the "rate me" prompt to be shown when no update alert is due and the
     * configured time, launch count and happy user conditions are met.
     */
    public void maybeShowRateMe(Activity activity) {
        int launchCount = FlipboardApplication.instance.getLaunchCount();
        ConfigSetting config = getConfigSetting();
        long now = System.currentTimeMillis();
        long rateMeTime = settingsPrefs.getLong("rate_time", 0);
        int updateAlertCount = settingsPrefs.getInt("update_alert_count", 0);
        // True once the update alerts have reached a positive MaxUpdateAlerts, for example 3 of 3;
        // with a limit of 0 it is never true.
        boolean installErrorOccurred = config.MaxUpdateAlerts > 0 && updateAlertCount >= config.MaxUpdateAlerts;
        long myVersion = getAppVersionNumber();
        // The rate-me check runs only when at least one of these holds: update alerts are used up,
        // a rate-me time lies within the last 86400000 ms, the launch count is at most
        // MinLaunchesToDisplayUpdate, or no update is either available or required.
        if (installErrorOccurred || rateMeTime >= (now - 86400000L) ||
                launchCount <= config.MinLaunchesToDisplayUpdate ||
                !isUpdateAvailable(myVersion) && !isUpdateRequired(myVersion)) {
            boolean happyUser = HappyUser.isHappyUser();
            boolean showRateMe = config.AppRatingURL != null;
            if (showRateMe) {
                String rateMeState = settingsPrefs.getString("rate_state", null);
                int rateMeLaunch = settingsPrefs.getInt("rate_launch", 0);
                // Only a stored "yes" or "no", or a reply saved on the user, counts as answered;
                // "later" does not.
                boolean alreadyAnswered = rateMeState != null && (rateMeState.equals("no") || rateMeState.equals("yes"))
                        || instance.getUser().getRateMeReply() != null;
                if (!alreadyAnswered && !hasShownRateMeEnough()) {
                    // The first eligible call only starts the clock, so the prompt never appears
                    // on that launch. After that the delays are seconds scaled to ms. With
                    // MinTimeToDisplayRateMe at 86400 and a rate_time of T, nothing shows before T
                    // + 86400000 ms, and after a "later" answer the later-delay applies too.
                    // Launches must reach rate_launch + MinLaunchesToDisplayRateMe, and HappyUser
                    // must agree when DisplayRateMeOnlyIfHappyUser is set.
                    if (rateMeTime == 0) {
                        // First time through - record timestamp
                        settingsPrefs.edit().putInt("rate_launch", FlipboardApplication.instance.getLaunchCount()).putLong("rate_time", now).apply();
                        showRateMe = false;
                    } else if (rateMeState != null && rateMeState.equals("later")
                            && now < rateMeTime + config.MinTimeToDisplayRateMeAfterRateLater * 1000.0f
                            || now < rateMeTime + config.MinTimeToDisplayRateMe * 1000.0f
                            || launchCount < rateMeLaunch + config.MinLaunchesToDisplayRateMe
                            || config.DisplayRateMeOnlyIfHappyUser && !happyUser) {
                        showRateMe = false;
                    }
                } else {
                    showRateMe = false;
                }
            }
            if (showRateMe) {
                // Only sets the flag on SectionFragment; showing the prompt is left to that
                // fragment.
                SectionFragment.shouldShowRateMe.set(true);
            }
        }
    }

    /**
     * Loads the custom typefaces, the less common ones in an AsyncTask.
     */
    public final void loadCustomFonts() {
        // Normal, medium and semi-condensed are created on the calling thread. Bold, light and the
        // serif typefaces are filled in by an AsyncTask and stay null until it finishes.
        final AssetManager am = appContext.getApplicationContext().getAssets();
        normalTypeface = Typeface.createFromAsset(am, "fonts/FaktFlipboard-Normal.otf");
        mediumTypeface = Typeface.createFromAsset(am, "fonts/FaktFlipboard-Medium.otf");
        semiCondensedTypeface = Typeface.createFromAsset(am,
                "fonts/FaktFlipboard-SemiCondensed-Medium.otf");
        FlipboardUtil.executeTaskOnExecutor(new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(@NonNull Object... params) {
                boldTypeface = Typeface.createFromAsset(am, "fonts/FaktFlipboard-SemiBold.otf");
                lightTypeface = Typeface.createFromAsset(am, "fonts/FaktFlipboard-Light.otf");
                serifTypeface = Typeface.createFromAsset(am,
                        "fonts/TiemposText-Regular.otf");
                serifItalicTypeface = Typeface.createFromAsset(am,
                        "fonts/TiemposText-RegularItalic.otf");
                serifBoldTypeface = Typeface.createFromAsset(am,
                        "fonts/TiemposText-Semibold.otf");
                return null;
            }
        });
    }

    /**
     * Load system fonts when the current language should use them.
     */
    public final void loadSystemFonts() {
        // Uses the platform faces: five are assigned at once, while serif italic, serif bold and
        // light come from an AsyncTask and are null until it finishes.
        normalTypeface = Typeface.DEFAULT;
        boldTypeface = Typeface.DEFAULT_BOLD;
        serifTypeface = Typeface.SERIF;
        mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        semiCondensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        FlipboardUtil.executeTaskOnExecutor(new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(@NonNull Object... params) {
                serifItalicTypeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
                serifBoldTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
                lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
                return null;
            }
        });
    }

    public String getDynamicString(String key) {
        // A null key gives null. Before the strings load, or after a locale change clears them,
        // the key itself is returned. Once they have loaded, a missing key gives null.
        if (key == null) {
            return null;
        }
        Map<String, Object> dynamicStrings = this.dynamicStrings;
        if (dynamicStrings == null) {
            return key;
        } else {
            return JavaUtil.getString(dynamicStrings, key, null);
        }
    }

    public void fetchMetaDataIfNeeded() {
        // fetch meta data for existing sections only once
        if (settingsPrefs.getBoolean("need_to_fetch_meta_data_for_sections", true)) {
            settingsPrefs.edit().putBoolean("need_to_fetch_meta_data_for_sections", false).apply();
            fetchMetaDataForSections(instance.getUser().sections);
        }
    }

    public final void maybeFetchMagazines() {
        // With a MagazineFetchInterval of 600, fetches are at least 600000 ms apart.
        // lastMagazineFetchMillis starts at 0, so the first call fetches unless the device booted
        // less than one interval ago.
        long now = SystemClock.elapsedRealtime();
        long interval = getConfigSetting().MagazineFetchInterval * 1000L;
        if (now - lastMagazineFetchMillis > interval) {
            getUser().fetchMagazines();
            lastMagazineFetchMillis = now;
        }
    }

    public ConfigSetting fetchConfigNow() {
        // Blocks the calling thread for up to 20 s while config.json is force-refreshed. The
        // network is resumed for the fetch and paused again afterwards only if it had been paused
        // and no activity is active.
        final boolean networkPaused = NetworkManager.instance.isPaused();
        NetworkManager.instance.resumeNetwork();
        RemoteWatchedFile configFile = getWatchedFile("config.json");
        configFile.markForceRefresh();
        try {
            configFile.awaitReady(20000L);
        } catch (InterruptedException e) {
            Log.main.stackTrace(e);
        }
        if (networkPaused && !AppStateHelper.getInstance().hasActiveActivities()) {
            NetworkManager.instance.pauseNetwork();
        }
        return instance.getConfigSetting();
    }

    /**
     * Get currently logged-in services.
     *
     * @return The list of configuration services for which the user is logged in.
     */
    public List<ConfigService> getLoggedInServices() {
        // Returns the configured services the current user has an account for, in serviceMap's
        // order. Read-later services are included because watchServices puts them in serviceMap
        // too.
        List<ConfigService> loggedInServices = new ArrayList<>();

        if (currentUser == null || serviceMap == null) {
            log2.warning("User == null || serviceMap == null while trying to get logged in services");
            return loggedInServices;
        }

        for (ConfigService configService : serviceMap.values()) {
            if (currentUser.getAccountForService(configService.id) != null) {
                loggedInServices.add(configService);
            }
        }

        return loggedInServices;
    }

    public void loginWithUserInfo(UserInfo userInfo, final Observer<FlipboardManager, LoginMessage, Object> observer) {
        // Installs a new User for the returned id, with setUser switching away from the old one,
        // then loads its services and magazines and syncs. The observer hears SUCCEEDED once the
        // sync ends, whether it succeeded or failed, followed by FLIPBOARD_ACCOUNT_LOGGED_IN to
        // section observers.
        final String sid = String.valueOf(userInfo.userid);
        User user = new User(sid);

        user.updateServices(userInfo.myServices, userInfo.myReadLaterServices);

        setUser(user);

        user.fetchMagazines();

        user.syncWithServer(new Observer<User, User.Message, Object>() {
            @Override
            public void onChanged(User user, User.Message message, Object arg) {
                if (message == User.Message.SYNC_FAILED || message == User.Message.SYNC_SUCCEEDED) {
                    observer.onChanged(FlipboardManager.this, LoginMessage.SUCCEEDED, null);
                    sectionsObservable.notifyObservers(SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, null);
                }
            }
        });
    }

    public boolean tryShowLimitedAccessAlert(final FlipboardActivity activity, String serviceId, boolean showLoginAlert, FLDialogResponse response) {
        assertOnMainThread("FlipboardManager:tryShowLimitedAccessAlertForService");
        ConfigService configService = instance.getConfigService(serviceId);
        int titleResId = 0;
        int messageResId = 0;
        // Only server-configured subscription services qualify. With no account, the non-premium
        // title is used. An unsubscribed account gets the title for its premium status. A
        // subscribed account gets the subscription alert when hasShownLoginAlert is false or
        // showLoginAlert is set.
        if (configService.fromServer && configService.isSubscriptionService) {
            Account account = currentUser.getAccountForService(serviceId);
            if (account == null) {
                titleResId = Account.getLimitedAccessAlertTitle(serviceId, false);
                messageResId = Account.getLimitedAccessMessage(serviceId);
            } else if (!account.isSubscribed()) {
                titleResId = Account.getLimitedAccessAlertTitle(serviceId, account.isPremium());
                messageResId = Account.getLimitedAccessMessage(serviceId);
            } else if (!account.hasShownLoginAlert() || showLoginAlert) {
                titleResId = Account.getSubscriptionAlertTitle(serviceId);
                messageResId = Account.getStandardLimitedAccessMessage(serviceId);
            }
        }
        // A dialog is shown, and true returned, only when both resource ids are positive and the
        // activity can show dialogs; otherwise the response is never called.
        if (titleResId > 0 && messageResId > 0) {
            if (activity.canShowDialog()) {
                FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
                dialogFragment.setTitleRes(titleResId);
                dialogFragment.setMessageRes(messageResId);
                dialogFragment.setPositiveTextRes(flipboard.cn.R.string.ok_button);
                dialogFragment.setResponse(response);
                dialogFragment.show(activity.getSupportFragmentManager(), "limited_access");
                return true;
            }
        }
        return false;
    }

    public void logoutToOnboarding(FlipboardActivity activity) {
        // Clears recovery data, sets the first-launch and onboarding flags, clears onboarding
        // selections, syncs the logout, closes the screen and broadcasts quit, then installs the
        // logged-out user. syncUserChange runs before resetToLoggedOutUser, so it still reports
        // the signed-in uid.
        FlDataRecovery.INSTANCE.clear();
        setFirstLaunch();
        ExtensionKt.putBooleanPref("pref_should_show_onboarding", true);
        ExtensionKt.putBooleanPref("key_is_logout", true);
        SharePreferencesUtils.putBoolean(activity == null ? appContext : activity, "key_is_into_onboarding", false);

        OnboardingDataManager.instance.clearSelections();

        FlipboardUtil.syncUserChange(flipboardManager.getUser().uid, flipboardManager.getTuuid(), "flipboard", true);

        if (activity != null) {
            activity.finish();
        }
        sendQuitBroadcast();

        resetToLoggedOutUser();
    }

    public void resetAppWithRestart(FlipboardActivity activity) {
        // Performs the logout steps plus sign-out logging and the permission, login-state and
        // region resets, then starts the first-run screen. FLAG_ACTIVITY_NEW_TASK is required
        // because appContext, which is not an activity, starts it.
        UsageEventUtils.Companion.logSignOut();
        PermissionManager.Companion.reset();
        FlipboardManagerKt.loginState.setLoginSuccess(false);
        UserInfoManager.instance.setMobileLinked(false);
        UserInfoManager.instance.setRegion("");

        FlDataRecovery.INSTANCE.clear();

        FlipboardUtil.syncUserChange(flipboardManager.getUser().uid, flipboardManager.getTuuid(), "flipboard", true);

        if (activity != null) {
            activity.finish();
        }
        sendQuitBroadcast();

        resetToLoggedOutUser();
        setFirstLaunch();
        ExtensionKt.putBooleanPref("pref_should_show_onboarding", true);
        ExtensionKt.putBooleanPref("key_is_logout", true);
        SharePreferencesUtils.putBoolean(activity == null ? appContext : activity, "key_is_into_onboarding", false);


        OnboardingDataManager.instance.clearSelections();

        Intent intent = ActivityUtil.INSTANCE.createFirstRunIntent(activity == null ? appContext : activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);

    }

    public void applyPushSettings(User user) {
        // Returns without changes until both a config and a user exist. Only the field is checked
        // here, not configLoaded.
        ConfigSetting config = this.configSetting;
        if (config == null) {
            return;
        }

        if (user == null) {
            return;
        }

        List<String> pushNotificationSettings = config.PushNotificationSettings;
        Map defaultSettings = instance.getConfigSetting().PushNotificationSettingsDefaults;
        if (defaultSettings == null) {
            defaultSettings = new ArrayMap<>();
        }
        // Builds one (name, default) pair per configured setting. A setting missing from
        // PushNotificationSettingsDefaults defaults to true.
        int numItems = pushNotificationSettings != null ? pushNotificationSettings.size() : 0;
        List<Pair<String, Boolean>> defaults = new ArrayList<>(numItems);
        if (pushNotificationSettings != null) {
            for (String setting : pushNotificationSettings) {
                boolean value = JavaUtil.getBoolean(defaultSettings, setting, true);
                defaults.add(new Pair<String, Boolean>(setting, value));
            }
        }

        Map<String, Boolean> pushSettings = user.getPushNotificationSettings();
        if (pushSettings == null) {
            pushSettings = new ArrayMap<>();
        }

        // new settings default to off when the user already has any setting enabled
        boolean enabled = false;
        // enabled ends true if any stored value is true; the loop stops at the first true one.
        for (Map.Entry<String, Boolean> entry : pushSettings.entrySet()) {
            enabled |= entry.getValue();
            if (enabled) break;
        }

        boolean dirty = false;
        // Only settings the user lacks are added. If nothing is enabled, each takes its default,
        // so a default-true "news" becomes true. If anything is enabled, each is added as false.
        // The map is saved only when something was added.
        for (Pair<String, Boolean> entry : defaults) {
            if (!pushSettings.containsKey(entry.first)) {
                boolean value = !enabled && entry.second;
                pushSettings.put(entry.first, value);
                dirty = true;
            }
        }

        if (dirty) {
            user.setPushNotificationSettings(pushSettings);
        }
    }

    public boolean isFirstLaunch() {
        // True on a new install until completeFirstLaunch runs; setFirstLaunch makes it true
        // again.
        return settingsPrefs.getBoolean("do_first_launch", true);
    }

    /** The topic picker is offered while the user follows fewer sections than it asks to pick. */
    public boolean shouldShowTopicPicker() {
        return currentUser.sections.size() < getConfigSetting().MinimumTopicPickerCount;
    }

    public boolean isFeatureEnabled() {
        return true;
    }

    public void markFeedTuningDone() {
        settingsPrefs.edit().putBoolean("has_feed_tuning", true).apply();
    }

    public boolean hasFeedTuning() {
        return settingsPrefs.getBoolean("has_feed_tuning", false);
    }

    public void markItemsRead(final Section section, FeedItem feedItem) {
        // Two modes. With an item, a readable unread item is flagged read locally, its section
        // marked changed, and the item queued by id, so duplicates collapse. With a null item, the
        // queue is flushed to the server for the section, provided the network is usable and not
        // on-demand.
        if (feedItem != null) {
            if (feedItem.canRead && !feedItem.isRead) {
                section.setChanged(true);
                feedItem.isRead = true;
                unreadItems.put(feedItem.id, feedItem);
            }
        } else {
            if (section == null) return;
            if (unreadItems.isEmpty()) return;
            if (!NetworkManager.instance.isNetworkUsable()) {
                return;
            }

            if (NetworkManager.instance.isOnDemand()) {
                return;
            }

            // Only one flush is in flight at a time. A call that loses this compare-and-set
            // returns at once and leaves its items queued.
            if (!isMarkingRead.compareAndSet(false, true)) {
                log2.info("letting somebody else mark as read!");
                return;
            }

            // Sends a snapshot of the queue. Items queued during the request stay in unreadItems
            // and start another flush after a success. After a failure, everything stays queued
            // for the next flush.
            final Collection<FeedItem> itemsToMark = new ArrayList<>(unreadItems.values());
            flipboardManager.getFlap().markItemsRead(currentUser, section.getSectionId(), section.getService(), itemsToMark, new TypedResultObserver<Map<String, Object>>() {
                @Override
                public void notifySuccess(Map<String, Object> model) {
                    // local state already updated; go on to the next items
                    for (FeedItem item : itemsToMark) {
                        unreadItems.remove(item.id);
                    }
                    isMarkingRead.set(false);
                    if (unreadItems.size() > 0) {
                        markItemsRead(section, null);
                    }
                }

                @Override
                public void notifyFailure(String message) {
                    log2.warning("failed to mark %d items as read", itemsToMark.size());
                    isMarkingRead.set(false);
                }
            });
        }
    }

    public void switchUser(String from, String uid, String udid, String tuuid) {
        // Ignores a missing uid and the uid already in use. The new ids and their source are
        // written to uid_prefs before setUser, so when the passed tuuid is set, saveUserIds finds
        // the stored values equal and does not write or sync again.
        if (uid == null || getUser() == null || getUser().uid == null) {
            return;
        }
        if (uid.equals(getUser().uid)) {
            return;
        }
        SharedPreferences preferences = getUidPreferences();
        this.udid = udid;
        this.tuuid = tuuid;
        preferences.edit().putString("uid", uid).putString("udid", udid).putString("tuuid", tuuid).putString("uidFrom", from).apply();
        setUser(new User(uid));
    }

    public boolean hasGiftOffer() {
        return giftOffer != null;
    }

    /**
     * How long to go after the app is backgrounded before refetching sections and the config JSON, in milliseconds.
     */
    public long getBackgroundRefetchMillis() {
        // With a configured duration of 900, the result is 900000 ms; a missing config or a value
        // of 0 or less gives one hour.
        long seconds = configSetting != null ? configSetting.RefetchSectionsAndConfigJSONBackgroundDuration : 0;
        if (seconds <= 0) {
            // Recheck config every hour.
            return 3600000L;
        }
        return seconds * 1000L;
    }

    public void showComingSoon() {
        // A pending callback takes the place of the toast and is cleared even if it throws, so it
        // runs at most once.
        if (pendingCallback != null) {
            try {
                pendingCallback.onResult(null);
            } finally {
                pendingCallback = null;
            }
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    FLToast toast = getToast();
                    toast.setText(flipboard.cn.R.string.under_construction_msg);
                    toast.show();
                }
            });
        }
    }

    /** Shows the message as an error toast, from any thread. */
    public void showErrorMessage(final String message) {
        runOnMainThread(() -> getToast().showErrorMessage(message));
    }

    /**
     * Synchronized with registerActivity and unregisterActivity, so a screen starting and
     * cancelling the task cannot interleave with this check. The pause happens only if no activity
     * is active and the task was not cancelled, and the field is cleared so the pause runs once
     * per backgrounding.
     */
    public synchronized void onPauseNetworkTimeout() {
        if (!AppStateHelper.getInstance().hasActiveActivities() && pauseNetworkTask != null) {
            FlipboardActivity.log.debug("last");
            pauseNetworkTask = null;
            NetworkManager.instance.pauseNetwork();

            FLAudioManager manager = this.audioManager;
            if (manager != null) manager.onAppBackground();
        }
    }

    public boolean isChina() {
        // Uses the country code loaded at construction: a stored "CN" gives true. The constant
        // isChina field, by contrast, is always true.
        String host = this.cachedHost;
        return host != null && host.equals("cn");
    }

    public long getAppVersionNumber() {
        // Parses the installed version name, so "5.2.1" becomes 5002001000 and can be compared
        // with the config's version strings.
        return parseVersion(FlipboardApplication.getVersionName());
    }

    /**
     * @param version a MAJOR.MINOR.PATCH version string.
     * @return a value for comparison with other versions.
     */
    public static long parseVersion(String version) {
        // Everything from the first character that is neither a digit nor a dot is dropped, so
        // "5.2.1-beta3" is read as "5.2.1".
        String semanticVersion = version.replaceFirst("[^0-9.].*$", "");
        StringTokenizer tokenizer = new StringTokenizer(semanticVersion, ".");

        int MAX_SCALE = 3;
        int base = 1000;
        int numberIndex = 0;
        long result = 0;
        // At most four parts count, weighted 1000^3 down to 1, and a fifth part is ignored. A part
        // of 1000 or more spills into the next place, so "1.1000" equals "2.0". A part too large
        // for an int makes parseInt throw.
        while (tokenizer.hasMoreTokens() && numberIndex <= MAX_SCALE) {
            String token = tokenizer.nextToken();
            long value = Integer.parseInt(token);
            int exp = MAX_SCALE - numberIndex++;
            result += value * (long)Math.pow(base, exp);
        }

        return result;
    }

    public void debugBreakpoint() {
        Log.main.info("breakpoint!");
    }

    public synchronized void registerActivity(FlipboardActivity activity) {
        // Makes the activity current, cancels any pending network pause, and tells AppStateHelper
        // the activity started.
        currentActivity = activity;
        cancelPauseTask();
        AppStateHelper.getInstance().activityStarted(activity);
    }

    /**
     * Visible screen size for the current orientation, excluding the device's decorations.
     */
    public Point getScreenSize() {
        // Prefers the size measured by updateScreenSize for the current orientation. While that
        // orientation has width 0, it falls back to the full screen minus the last stored borders.
        int orientation = FlipboardApplication.instance.getApplicationContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (landscapeWidth == 0) {
                return new Point(AndroidUtil.getScreenWidth() - borderX, AndroidUtil.getScreenHeight() - borderY);
            } else {
                return new Point(landscapeWidth, landscapeHeight);
            }
        } else {
            if (portraitWidth == 0) {
                return new Point(AndroidUtil.getScreenWidth() - borderX, AndroidUtil.getScreenHeight() - borderY);
            } else {
                return new Point(portraitWidth, portraitHeight);
            }
        }
    }

    public void runDatabaseHandler(String table, boolean wait, DatabaseHandler handler) {
        // Only logs when a non-waiting call comes from the main thread; passing wait as true skips
        // the check. Either way the work runs on the calling thread.
        if (!wait && instance.isMainThread()) {
            String msg = "Database table " + table + " is being accessed on the main thread when it shouldn't be";
            log2.error(msg);
        }

        try {
            SQLiteDatabase db = getDatabase();
            // The handler gets the database and table name before execute, so its delete and query
            // helpers act on that table.
            handler.database = db;
            handler.tableName = table;
            // The transaction is marked successful only if execute returns normally.
            // endTransaction then commits or rolls back, and finish always runs afterwards.
            db.beginTransaction();
            try {
                handler.execute();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                handler.finish();
            }
        } catch (SQLiteException e) {
            // Only SQLiteException is caught and printed. Any other exception from execute reaches
            // the caller after the rollback and after finish has run.
            e.printStackTrace();
        }
    }

    public void runDatabaseTask(String table, DatabaseHandler handler) {
        // The same as runDatabaseHandler with wait false: the work runs on the calling thread and
        // logs an error if that is the main thread.
        runDatabaseHandler(table, false, handler);
    }

    public List<Section> getSections() {
        return currentUser.sections;
    }

    /**
     * Listen for section changes, including: add account, remove account and reset.
     */
    public void addSectionsObserver(Observer<FlipboardManager, SectionsAndAccountMessage, Object> observer) {
        sectionsObservable.addObserver(observer);
    }

    public void removeSectionsObserver(Observer<FlipboardManager, SectionsAndAccountMessage, Object> observer) {
        sectionsObservable.removeObserver(observer);
    }

    public void setFirstLaunch() {
        settingsPrefs.edit().putBoolean("do_first_launch", true).apply();
    }

    public boolean isBundleMissing() {
        return !isChinaEdition && getInstalledVersion() == null;
    }

    public void refreshAccountTokens(TypedResultObserver<Map<String, Object>> tokensObserver) {
        reserveUrl(currentUser, tokensObserver);
    }

    public void fetchCommentaryForItems(List<FeedItem> items) {
        // Fetches activity for the items with no caller observer, so only the items themselves are
        // updated.
        fetchActivityForItems(items, null);
    }

    public void fetchCommentaryForIds(List<String> ids, CommentaryObserver observer) {
        activityFetcher.fetchActivity(ids, observer);
    }

    public void postToBackgroundDelayed(int delayInMillis, Runnable runnable) {
        // Runs the task on the background looper thread after the delay, in order with the other
        // work posted there.
        backgroundHandler.postDelayed(runnable, delayInMillis);
    }

    public void fetchCommentaryAsync(List<FeedItem> likes, CommentaryObserver likeObserver) {
        // Passes likes as false and no service, so the request goes to requestCommentary.
        fetchCommentary(likes, false, null, likeObserver);
    }

    public String getUdid() {
        return udid;
    }

    public String getTuuid() {
        return tuuid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void postToHandlerDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void postToMainDelayed(long delayMillis, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public SharedPreferences getUidPreferences() {
        // The file the constructor, saveUserIds and switchUser use for uid, udid and tuuid.
        return appContext.getSharedPreferences("uid_prefs", 0);
    }

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public String getKeyedString(String string) {
        // A null string passes through as null; otherwise buildDeviceUrl adds the current user's
        // parameters.
        return string == null ? null : buildDeviceUrl(string, currentUser);
    }

    public boolean hasConfig() {
        // Unlike getConfigSetting, this checks the field directly, so it is false before the first
        // config load.
        return configSetting != null;
    }

    public boolean hasConfigService(String serviceId) {
        if (serviceId != null) {
            return serviceMap.containsKey(serviceId);
        }
        return false;
    }

    public User getUser() {
        return currentUser;
    }

    public boolean isInMaintenance() {
        return configInMaintenance;
    }

    public Flap.FlapRequest createAccount(String userName, String password, String name, String email, String json, final Observer<FlipboardManager, CreateAccountMessage, Object> observer) {

        return createAccount(currentUser, userName, password, name, email, json, new AccountRequestObserver() {
            @Override
            public void onError(int code, String message) {
                Log.main.warning("failure [%s]: %s", code, message);
                // When the network is unusable, the server code and message are replaced by 0 and
                // the network-unavailable string, so the observer gets FAILED_WITH_MESSAGE.
                if (!NetworkManager.instance.canUseNetwork()) {
                    code = 0;
                    message = appContext.getResources().getString(flipboard.cn.R.string.network_not_available);
                }
                if (code == 0) {
                    observer.onChanged(FlipboardManager.this, CreateAccountMessage.FAILED_WITH_MESSAGE, message);
                } else {
                    observer.onChanged(FlipboardManager.this, CreateAccountMessage.FAILED, message);
                }
            }

            @Override
            public void notifySuccess(UserInfo response) {
                final String sid = String.valueOf(response.userid);
                // When the returned id differs from the current uid, a new User is installed and
                // synced first, so the services and magazines copied below go to that user.
                if (!sid.equals(currentUser.uid)) {
                    // load up the new user
                    final User u = new User(sid);
                    setUser(u);
                    u.syncState();
                }
                currentUser.updateServices(response.myServices, response.myReadLaterServices);
                currentUser.updateMagazines(response.magazines);

                observer.onChanged(FlipboardManager.this, CreateAccountMessage.SUCCEEDED, response);
                sectionsObservable.notifyObservers(SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED, currentUser);
            }
        });
    }

    public boolean isMainThread() {
        // Compares with the thread that constructed the manager.
        return Thread.currentThread() == mainThread;
    }

    public void cancelMainCallback(Runnable item) {
        mainHandler.removeCallbacks(item);
    }

    public boolean isCurrentActivityOfType(Class<?> type) {
        // The class must match exactly; a subclass of the type does not count.
        FlipboardActivity activity = currentActivity;
        return activity != null && activity.getClass().equals(type);
    }

    public boolean isTrackingRunnables() {
        return instance.trackRunnables;
    }

    public void setForegroundTag(String tag) {
        foregroundTag = tag;
    }

    public boolean isTouchTracking() {
        return touchInfo != null && touchInfo.exceedsSlop();
    }

    public FlipboardActivity getCurrentActivity() {
        return currentActivity;
    }

    public boolean isTouchMoving() {
        return touchInfo != null && touchInfo.isMultiTouch();
    }

    public ExploreConfig getExploreConfig() {
        ExploreConfig result = exploreConfig;
        return result == null ? null : result;
    }

    public void watchExplore() {
        // Each delivery replaces exploreConfig with the parsed file. Failures only log, and the
        // previous value stays.
        watchFile("explore.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onData(String data, byte[] fileData, boolean fresh) {
                exploreConfig = JsonSerializationWrapper.readFromBytes(fileData, ExploreConfig.class);

            }

            @Override
            public void onMaintenance(String message) {
                log2.warning("fail loading SearchQuickAccess, maintenance: %s", message);
            }

            @Override
            public void notifyFailure(String message) {
                log2.warning("fail loading SearchQuickAccess: %s", message);
            }
        });
    }

    public void watchTrendingSearches() {
        // Each delivery replaces the list that getTrendingSearches returns. Failures only log, and
        // the previous list stays.
        watchFile("trendingSearches.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onData(String data, byte[] fileData, boolean fresh) {
                trendingSearches = JsonSerializationWrapper.readFromBytesDescriptor(fileData, new TypeDescriptor<List<String>>() {
                });
            }

            @Override
            public void onMaintenance(String message) {
                log2.warning("fail loading trendingSearches, maintenance: %s", message);
            }

            @Override
            public void notifyFailure(String message) {
                log2.warning("fail loading trendingSearches: %s", message);
            }
        });
    }

    public boolean isTouchHandled() {
        return touchInfo != null && touchInfo.flung;
    }

    public RootScreenStyle getRootScreenStyle() {
        // A locked orientation gives the TOC style; otherwise the tab style is used.
        if (FlipboardApplication.instance.isOrientationLocked()) {
            return RootScreenStyle.TOC;
        } else {
            return RootScreenStyle.TAB;
        }
    }

    public synchronized Flap getFlap() {
        return this;
    }

    public FirstLaunchCategories getFirstLaunchCategories() {
        // Reads bundled assets on each call; a missing or unreadable file gives null.
        return loadAssetJson(appContext, "first_launch_categories.json", FirstLaunchCategories.class);
    }

    public FirstLaunchPublisherMagazines getFirstLaunchPublisherMagazines() {
        return loadAssetJson(appContext, "first_launch_publisher_magazines.json", FirstLaunchPublisherMagazines.class);
    }

    public void noOpListener(String value) {}

    public Flap.FlapRequest loginService(String serviceName, String userName, boolean rememberLogin, final Observer<FlipboardManager, LoginMessage, Object> observer) {
        // On success, a different returned id installs and syncs a new User before services are
        // copied, and then observers hear SUCCEEDED and FLIPBOARD_ACCOUNT_LOGGED_IN. Every error
        // is reported as FAILED with the server's message.
        return login(currentUser, serviceName, userName, rememberLogin, new AccountRequestObserver() {
            @Override
            public void notifySuccess(final UserInfo response) {
                final String sid = String.valueOf(response.userid);
                if (!sid.equals(currentUser.uid)) {
                    // load up the new user
                    final User u = new User(sid);
                    setUser(u);
                    u.syncState();
                }
                currentUser.updateServices(response.myServices, response.myReadLaterServices);
                observer.onChanged(FlipboardManager.this, LoginMessage.SUCCEEDED, null);
                sectionsObservable.notifyObservers(SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, null);
            }

            @Override
            public void onError(int errorcode, String message) {
                observer.onChanged(FlipboardManager.this, LoginMessage.FAILED, message);
            }
        });
    }

    public Flap.FlapRequest updateAccount(String currentPassword, String userName, String password, String name, String email, int year, String json, final Observer<FlipboardManager, UpdateAccountMessage, Object> observer) {
        return updateAccount(currentUser, currentPassword, userName, password, name, email, year, json, new AccountRequestObserver() {
            @Override
            public void onError(int code, String message) {
                Log.main.warning("failure [%s]: %s", code, message);
                if (!NetworkManager.instance.canUseNetwork()) {
                    code = 0;
                    message = appContext.getResources().getString(flipboard.cn.R.string.network_not_available);
                }
                if (code == 0) {
                    observer.onChanged(FlipboardManager.this, UpdateAccountMessage.FAILED_WITH_MESSAGE, message);
                } else {
                    observer.onChanged(FlipboardManager.this, UpdateAccountMessage.FAILED, message);
                }
            }

            @Override
            public void notifySuccess(UserInfo response) {
                // setUser with the same instance only refreshes the push alias, sends
                // RESET_SECTIONS and saves the ids. The state sync then runs before the observers
                // are told.
                currentUser.updateServices(response.myServices, response.myReadLaterServices);
                currentUser.updateMagazines(response.magazines);
                setUser(currentUser);
                currentUser.syncState();
                observer.onChanged(FlipboardManager.this, UpdateAccountMessage.SUCCEEDED, response);
                sectionsObservable.notifyObservers(SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, currentUser);
            }
        });
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public MyJPushServiceManager getPushManager() {
        return pushManager;
    }

    public void setTouchInfo(TouchInfo tracker) {
        touchInfo = tracker;
    }

    public List<ConfigService> getReadLaterServices() {
        return readLaterServices;
    }

    public boolean isMagazineDisabled() {
        // True only when the config turns MagazineEnabled off; before the config loads, the
        // default ConfigSetting decides.
        return isChinaEdition && !instance.getConfigSetting().MagazineEnabled;
    }

    public boolean isFeatureDisabled() {
        return false;
    }

    public void loginFlipboardAccount(UserInfo userInfo, final Observer<FlipboardManager, LoginMessage, Object> observer) {
        loginWithUserInfo(userInfo, observer);
    }

    public void postUploadData(byte[] uploadData, String uploadName, TypedResultObserver<Map<String, Object>> singleResultObserver) {
        uploadAvatar(currentUser, uploadData, uploadName, singleResultObserver);
    }

    public void uploadBinary(byte[] uploadData, String uploadType, TypedResultObserver<Map<String, Object>> singleResultObserver) {
        uploadMedia(currentUser, uploadData, uploadType, singleResultObserver);
    }

    public void notifyAccountUpdated() {
        sectionsObservable.notifyObservers(SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, currentUser);
    }

    public void notifySectionsNeedUpdating(boolean b) {
        sectionsObservable.notifyObservers(SectionsAndAccountMessage.SOME_SECTIONS_NEED_UPDATING, b);
    }

    public void incrementOpenCount() {
        openCount++;
    }

    public void notifyResetSections() {
        // Sends the live sections list of the current user, not a copy.
        sectionsObservable.notifyObservers(SectionsAndAccountMessage.RESET_SECTIONS, currentUser.sections);
    }

    public void notifyTocSectionsCreated() {
        sectionsObservable.notifyObservers(SectionsAndAccountMessage.TOC_SECTIONS_CREATED, currentUser.sections);
    }

    public enum RootScreenStyle {
        TOC,
        TAB
    }

    /**
     * Loads the dynamic strings for the device locale. A cached copy is read from a per-locale
     * file when the data is not fresh; otherwise the full multi-language file is parsed and the
     * chosen locale is written out for next time.
     */
    public final void watchDynamicStrings() {
        watchFile("dynamicStrings.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onData(String data, byte[] fileData, boolean fresh) throws IOException {
                try {
                    long start = System.currentTimeMillis();

                    Locale current = Locale.getDefault();
                    String language = current.getLanguage();
                    String languageCountry = current.toString();
                    String fallbackLanguage = resolveLanguage(language, languageCountry);

                    // The cache file is the watched file's path plus the locale, so zh_CN reads
                    // "<path>zh_CN".
                    final File localeFile = new File(remoteFiles.get(data).getFile().getAbsolutePath() + languageCountry);
                    Map<String, Object> touchList = null;
                    // a cached file holds only the current locale's strings
                    if (!fresh && localeFile.exists()) {
                        log2.info("Only loading the relevant language");
                        FileInputStream file = new FileInputStream(localeFile);
                        try {
                            touchList = JsonSerializationWrapper.readFromStream(file, Map.class);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "loadDynamicStrings_parseFLObject_ArrayIndexOutOfBoundsException", 1);
                            localeFile.delete();
                        }
                    }
                    if (touchList == null) {
                        log2.info("Have to load all languages this time");
                        Map<String, Object> result = JsonSerializationWrapper.readFromBytes(fileData, Map.class);
                        if (result != null) {
                            // Looks up the full locale, then the language from resolveLanguage,
                            // then the edition default, which is zh-Hans here. If none is found,
                            // an empty map is used, so every getDynamicString call returns null.
                            if (result.containsKey(languageCountry)) {
                                touchList = JavaUtil.getMap(result, languageCountry);
                            } else if (result.containsKey(fallbackLanguage)) {
                                touchList = JavaUtil.getMap(result, fallbackLanguage);
                            } else {
                                final String default_language;
                                if (isChinaEdition) {
                                    default_language = "zh-Hans";
                                } else {
                                    default_language = "en";
                                }
                                if (result.containsKey(default_language)) {
                                    touchList = JavaUtil.getMap(result, default_language);
                                } else {
                                    Log.main.warning("unable to find dynamic strings for %s: keys=%s", fallbackLanguage, result.keySet());
                                    touchList = new ArrayMap<>();
                                }
                            }
                            final Map<String, Object> finalTouchList = touchList;
                            // The chosen map is written on its own thread, so the next cached load
                            // reads only this locale.
                            new Thread("write-localized-dynamicstrings") {
                                @Override
                                public void run() {
                                    JsonSerializationWrapper.writeToFile(finalTouchList, localeFile);
                                }
                            }.start();
                        }
                    }
                    // The volatile field is replaced in one write, so readers see the old map or
                    // the new one, never a half-built one.
                    dynamicStrings = touchList;
                    log2.debug("Loading strings took %s ms", System.currentTimeMillis() - start);
                } catch (IOException e) {
                    log2.warning("failed to parse dynamicStrings.json: %-E", e);
                    // Logged and rethrown, so the watched file's caller sees the parse failure.
                    throw e;
                }
            }

            @Override
            public void onMaintenance(String message) {
                log2.warning("fail loading dynamicStrings, maintenance: %s", message);
            }

            @Override
            public void notifyFailure(String message) {
                log2.warning("fail loading dynamicStrings: %s", message);
            }
        });
    }

    public final void watchServices() {
        String file = "services.json";
        watchFile(file, new RemoteWatchedFile.Observer() {
            @Override
            public void onData(String data, byte[] fileData, boolean fresh) {
                // A new map is built and swapped in at the end. Readers of serviceMap never see it
                // half filled, and if parsing fails the old map stays.
                ConcurrentHashMap<String, ConfigService> serviceMap = new ConcurrentHashMap<>();
                configServices = JsonSerializationWrapper.readFromBytes(fileData, ConfigServices.class);

                if (configServices != null) {
                    configServices.services = instance.filterServices(configServices.services);

                    for (ConfigService cs : configServices.services) {
                        // Only regular services are marked fromServer, and
                        // tryShowLimitedAccessAlert requires that mark. Read-later services go
                        // into the same map without it.
                        cs.fromServer = true;
                        serviceMap.put(cs.id, cs);
                    }
                    if (configServices.readLaterServices != null) {
                        for (ConfigService cs : configServices.readLaterServices) {
                            serviceMap.put(cs.id, cs);
                        }
                        readLaterServices = configServices.readLaterServices;
                    } else {
                        readLaterServices = new ArrayList<>();
                    }
                    FlipboardManager.this.serviceMap = serviceMap;
                }
            }

            @Override
            public void onMaintenance(String message) {
                log2.warning("fail loading services, maintenance: %s", message);
            }

            @Override
            public void notifyFailure(String message) {
                log2.warning("fail loading services: %s", message);
            }
        });
    }

    public void watchChinaFirstLaunch() {
        watchFile("firstLaunchSectionGroup.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onData(String data, byte[] fileData, boolean fresh) {
                chinaFirstLaunch = JsonSerializationWrapper.readFromBytes(fileData, ChinaConfigFirstLaunch.class);
            }

            @Override
            public void onMaintenance(String message) {
                log2.warning("fail loading configFirstLaunchChina, maintenance: %s", message);
            }

            @Override
            public void notifyFailure(String message) {
                log2.warning("fail loading configFirstLaunchChina: %s", message);
            }
        });
    }

    public final void watchConfig() {
        watchFile("config.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onData(String data, byte[] fileData, boolean fresh) throws IOException {
                configInMaintenance = false;
                // The merged config is cached as "<path>_processed". It is read only for cached
                // data, and fresh data always rebuilds it.
                final File processedFile = new File(remoteFiles.get(data).getFile().getAbsolutePath() + "_processed");
                boolean readCacheFile = !fresh && processedFile.exists();
                if (readCacheFile) {
                    configSetting = JsonSerializationWrapper.readFromFile(processedFile, ConfigSetting.class);
                }

                // A missing or unreadable cache leaves configSetting null, so the raw file is
                // merged again.
                if (!readCacheFile || configSetting == null) {
                    Map<String, Object> rawConfig = JsonSerializationWrapper.readFromBytes(fileData, Map.class);
                    if (rawConfig == null) {
                        throw new IOException("Invalid config.json");
                    }
                    // Merges the block for the current deviceType over the top level:
                    // {"A":1,"idioms":{<deviceType>:{"A":2}}} gives A = 2. The idioms key is
                    // removed only when a block for the device existed.
                    if (rawConfig.containsKey("idioms")) {
                        Map<String, Object> idioms = JavaUtil.getMap(rawConfig, "idioms");
                        if (idioms.containsKey(deviceType)) {
                            rawConfig.putAll(JavaUtil.getMap(idioms, deviceType));
                            rawConfig.remove("idioms");
                        }
                    }

                    // The "china" variant block is merged on top in the same way.
                    if (isChinaEdition && rawConfig.containsKey("variants")) {
                        Map<String, Object> variants = JavaUtil.getMap(rawConfig, "variants");
                        if (variants.containsKey("china")) {
                            rawConfig.putAll(JavaUtil.getMap(variants, "china"));
                            rawConfig.remove("variants");
                        }
                    }
                    String store = null;
                    if (isKindle) {
                        store = "kindle";
                    } else if (isNook) {
                        store = "nook";
                    }
                    // The store block is looked up under the single key "stores.<store>" and
                    // merged only on a device that matched a store.
                    if (store != null && rawConfig.containsKey("stores." + store)) {
                        rawConfig.putAll(JavaUtil.getMap(rawConfig, "stores." + store));
                        rawConfig.remove("stores");
                    }
                    // The merged map is serialised and read back, so its keys fill the matching
                    // ConfigSetting fields.
                    String json = JsonSerializationWrapper.toJsonString(rawConfig);
                    configSetting = JsonSerializationWrapper.readFromString(json, ConfigSetting.class);
                    // cache the processed config so later launches can read it directly
                    rx.Observable.just(processedFile).subscribeOn(Schedulers.io()).doOnNext(new Action1<File>() {
                        @Override
                        public void call(File file) {
                            JsonSerializationWrapper.writeToFile(configSetting, processedFile);
                        }
                    }).subscribe(new ObserverAdapter<File>() {
                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
                }
                // configLoaded is set before the queued tasks are posted, so postWhenLoaded calls
                // from then on post directly instead of queueing. Push settings are applied only
                // for a user with a uid.
                configLoaded = true;
                runWhenLoadedTasks();
                if (currentUser != null && currentUser.hasUid()) {
                    applyPushSettings(currentUser);
                }
            }

            @Override
            public void onMaintenance(String message) {
                // Set only on maintenance, and cleared by both data and plain failure, so it
                // reflects the latest outcome.
                configInMaintenance = true;
                Log.main.warning("fail loading config, maintenance: %s", message);
            }

            @Override
            public void notifyFailure(String message) {
                configInMaintenance = false;
                Log.main.warning("fail loading config: %s", message);
            }
        });
    }

    public static boolean hasValidPin(@NonNull String pin) {
        // Hashes the pin with a fixed salt and compares the result with the hashes in the config's
        // Pins. With no Pins list, no pin is valid; before the config loads, the defaults decide.
        List<PinWrapper> list = instance.getConfigSetting().Pins;
        if (list != null) {
            String salt = "60ba6fdadf028e9c923602e9934353277cda996f";
            String s = JavaUtil.sha1(pin + salt);
            for (PinWrapper pw : list) {
                if (s.equals(pw.pin)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getContentGuideLocale() {
        return settingsPrefs.getString("content_guide_locale", null);
    }

    public String getNowUrl() {
        if (isChinaEdition) {
            return "http://links.example/now_china";
        } else {
            return "http://links.example/now";
        }
    }

    /**
     * One-shot callback that showComingSoon runs in place of its toast, then clears.
     */
    public flipboard.util.Callback<Object> pendingCallback;
    /**
     * Set by the first config.json delivery that parses. getConfigSetting and postWhenLoaded
     * depend on it.
     */
    public boolean configLoaded;
    public String accessToken;
    /**
     * True after a maintenance reply for config.json; cleared by the next data or failure.
     */
    public boolean configInMaintenance;
    public String refreshToken;
    public String apiClientId;
    /**
     * Set by onAppBackgrounded and null when no pause is pending.
     */
    public TimerTask pauseNetworkTask;
    /**
     * The signed-in or logged-out user; setUser keeps it equal to user.
     */
    public User currentUser;
    /** The same user as currentUser, under the name the screens use. */
    public User user;
    @VisibleForTesting
    public FlipboardActivity currentActivity;
    public MyJPushServiceManager pushManager;
    /**
     * Set through setForegroundTag, used in the next foreground breadcrumb and launch log, then
     * cleared.
     */
    public String foregroundTag;
    public File sharedDir;
    public SQLiteOpenHelper userDatabase;
    public ConfigServices configServices;
    public ConfigSetting configSetting;
    /**
     * Null until the strings load and again after each locale change.
     */
    public volatile Map<String, Object> dynamicStrings;
    public List<String> trendingSearches;
    public ExploreConfig exploreConfig;
    public ChinaConfigFirstLaunch chinaFirstLaunch;
    public Bundle launchBundle;
    public List<ContentDrawerListItem> contentDrawerItems;
    /**
     * Both use elapsedRealtime, so their difference is unaffected by clock changes.
     */
    public long foregroundStartMillis;
    public long backgroundedAtMillis;
    public boolean pendingRateFlag;
    /**
     * Set by initPrivacyDependentServices; it keeps the constructor from starting those services a
     * second time.
     */
    public boolean privacyAccepted;
    public GiftOfFlipboardObject giftOffer;
    public ConfigEdition currentEdition;
    public ContentDrawerHandler contentDrawerHandler;
    /**
     * True while a relogin prompt or its login screen is open.
     */
    public boolean isReloggingIn;
    public Typeface normalTypeface;
    public FLToast toast;
    public Typeface mediumTypeface;
    public int openCount;
    public Typeface semiCondensedTypeface;
    public FLAudioManager audioManager;
    public Typeface lightTypeface;
    /**
     * The measured content sizes; 0 until updateScreenSize has run in that orientation.
     */
    public int landscapeWidth;
    public Typeface boldTypeface;
    public int landscapeHeight;
    public Typeface serifTypeface;
    public int portraitWidth;
    public Typeface serifBoldTypeface;
    public int portraitHeight;
    public Typeface serifItalicTypeface;
    /**
     * Full screen minus the content size, from the last updateScreenSize; getScreenSize subtracts
     * these in an orientation not yet measured.
     */
    public int borderX;
    public Typeface serifBoldItalicTypeface;
    public int borderY;
    public String installedVersion;
    /**
     * Created on the "background-tasks" thread before the constructor goes past its latch.
     */
    public Handler backgroundHandler;
    public TouchInfo touchInfo;
    /**
     * Replaced whole by watchServices, with entries from both regular and read-later services.
     */
    public ConcurrentHashMap<String, ConfigService> serviceMap = new ConcurrentHashMap<>();
    public List<ConfigService> readLaterServices = new ArrayList<>();
    public final CrashInfo crashInfo = new CrashInfo();
    /**
     * elapsedRealtime of the last magazine fetch; 0 until maybeFetchMagazines first fetches.
     */
    public long lastMagazineFetchMillis = 0L;
    public Set<FirstRunSection> selectedFirstRunSections = new HashSet<>();
    public Set<FirstRunSection> pendingFirstRunSections = new HashSet<>();
    /**
     * The constructor copies this into trackingFlag once, while executeBackground and
     * checkMainThread read the live value.
     */
    public boolean trackRunnables = false;
    /**
     * Receives the ids MsaHelper fetches after consent and stores them through setOaid.
     */
    public MsaHelper.AppIdsUpdater appIdsUpdater = new MsaHelper.AppIdsUpdater() {
        @Override
        public void onAppIdsUpdated(String appIds) {
            FlipboardManager.setOaid(appIds);
        }
    };
    /**
     * Keyed by remote file name. Iteration holds the map's own lock, as
     * Collections.synchronizedMap requires.
     */
    public final Map<String, RemoteWatchedFile> remoteFiles = Collections.synchronizedMap(new HashMap<String, RemoteWatchedFile>());
    /**
     * True while a mark-read request is in flight.
     */
    public AtomicBoolean isMarkingRead = new AtomicBoolean(false);
    /**
     * Read items waiting to be sent, keyed by item id.
     */
    public Map<String, FeedItem> unreadItems = new ConcurrentHashMap<>();
    public final SharedPreferences settingsPrefs;
    public final Observable.Proxy<FlipboardManager, SectionsAndAccountMessage, Object> sectionsObservable;
    public boolean trackingFlag;
    /**
     * The daemon timer built in the constructor, also reachable as timer.
     */
    public final Timer sharedTimer;
    public Context appContext;
    public File filesDir;
    /**
     * False after SCREEN_OFF, and true again only after USER_PRESENT.
     */
    public boolean screenOn;
    /**
     * The thread that constructed the manager; isMainThread compares against it.
     */
    public Thread mainThread;
    public Handler mainHandler;
    public String udid;
    public String tuuid;
    /**
     * The first three hex characters of the udid, from 0 to 4095.
     */
    public int udidShard;
    public final ActivityFetcher activityFetcher;
    /**
     * Bitmaps keyed by string and bounded to an eighth of the heap in kilobytes.
     */
    public LruCache<String, Bitmap> bitmapCache;

    // Names the screens use for the members above.

    public static final boolean isChinaBuild = isChinaEdition;
    /**
     * Differs from the isChina() method: this constant is true, while the method checks the stored
     * country code.
     */
    public static final boolean isChina = isChinaEdition;

    /** The manager, as some screens name it (set with instance). */
    public static FlipboardManager sharedInstance;

    /** The main settings ("redboard_settings"), as the screens name them. */
    public SharedPreferences sharedPreferences;
    public SharedPreferences prefs;
    public SharedPreferences settingPrefs;
    public SharedPreferences preferences;
    /** The shared background timer, as some screens name it. */
    public Timer timer;

    public ConfigSetting getConfig() {
        return getConfigSetting();
    }

    public ConfigSetting getAppConfig() {
        return getConfigSetting();
    }


    public Resources getResources2() {
        return appContext.getResources();
    }

    public MyJPushServiceManager getPushServiceManager() {
        return getPushManager();
    }

    public ChinaConfigFirstLaunch getChinaConfigFirstLaunch() {
        return chinaFirstLaunch;
    }

    /** The device's id as the analytics tools name it. */
    public String getUniqueId() {
        return getUdid();
    }

    public Typeface getTypeface() {
        return normalTypeface;
    }

    public Typeface getRegularTypeface() {
        return normalTypeface;
    }

    public Typeface getTitleTypeface() {
        return mediumTypeface;
    }

    public Typeface getSerifFont() {
        return serifTypeface;
    }

    /** Records that the user has signed in on this device. */
    public void onUserLoggedIn() {
        FlipboardManagerKt.loginState.setLoginSuccess(true);
    }

    public User getCurrentUser() {
        return getUser();
    }

    public Account getAccount() {
        return getUser().getFlipboardAccount();
    }

    public boolean isLoggedIn() {
        return getUser().isLoggedIn();
    }

    @Nullable
    public ConfigFirstLaunch getFirstLaunchConfig() {
        return loadFirstLaunchConfig();
    }

    /** True when the id names one of the configured services (e.g. a section id like "weibo"). */
    public boolean hasServiceId(String id) {
        return id != null && serviceMap.containsKey(id);
    }

    /** The URL with the device and user parameters the server expects. */
    public String getFullUrl(String url) {
        return getKeyedString(url);
    }

    /**
     * The post methods below always queue on mainHandler, even on the main thread. runOnUiThread,
     * like runOnMainThread, runs the task at once when already there.
     */
    public void post(Runnable runnable) {
        postToMain(runnable);
    }

    public void postOnMainThread(Runnable runnable) {
        postToMain(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        postToMain(runnable);
    }

    public void postToMainThread(String tag, Runnable runnable) {
        postToMain(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public void runInBackground(String tag, Runnable runnable) {
        // Forwards to executeBackground, so the watchdog applies while trackRunnables is set.
        executeBackground(tag, runnable);
    }

    /** Logs (or, while tracking, throws) when called off the main thread. */
    public void checkMainThread(String where) {
        if (!isMainThread()) {
            String message = where + " must run on the main thread";
            if (trackRunnables) {
                throw new IllegalStateException(message);
            }
            Log.main.warning(message);
        }
    }

    public void assertOnMainThread(String where) {
        // Delegates to checkMainThread, so it throws only while trackRunnables is set and
        // otherwise logs a warning.
        checkMainThread(where);
    }

    /** The manager, as some screens name it (set with instance). */
    public static FlipboardManager sInstance;

    /** Paid subscriptions to partner services are not offered in this edition. */
    public static final boolean subscriptionsEnabled = !isChinaEdition;

    public static FlipboardManager getInstance() {
        // Null until the constructor has run.
        return instance;
    }

    /** Set to keep the app from registering with any push service. */
    public volatile boolean pushDisabled;
    /** Set to keep the device's push registration when the user may not get push (it is not undone). */
    public volatile boolean keepPushRegistration;
    /** The push service of the older push flavors (GCM, MiPush, China); builds on JPush use pushManager and leave it null. */
    public flipboard.service.PushServiceManager pushServiceManager;

    /**
     * Copied from BuildConfig.DEBUG when the manager is created, and also available as debugBuild.
     */
    public final boolean isDebugBuild = flipboard.app.BuildConfig.DEBUG;
    public final boolean debugBuild = isDebugBuild;

    public boolean getDebugMode() {
        // Reads the application's debug flag at call time, not a copy made here.
        return FlipboardApplication.debugMode;
    }

    public String getAppMode() {
        return AppPropertiesKt.getAppMode();
    }

    /** The user's sections, looked up and added by remote id. */
    public User getSectionManager() {
        return getUser();
    }

    /**
     * Returns the current User, the same object getSectionManager returns.
     */
    public User getSectionMap() {
        return getUser();
    }

    public void addObserver(Observer<FlipboardManager, SectionsAndAccountMessage, Object> observer) {
        // These observer methods are aliases: addObserver adds a sections observer, and
        // removeObserver and deleteObserver both remove one.
        addSectionsObserver(observer);
    }

    public void removeObserver(Observer<FlipboardManager, SectionsAndAccountMessage, Object> observer) {
        removeSectionsObserver(observer);
    }

    public void deleteObserver(Observer<FlipboardManager, SectionsAndAccountMessage, Object> observer) {
        removeSectionsObserver(observer);
    }

    public boolean isActivityShowing(Class<?> type) {
        // Forwards to isCurrentActivityOfType, so only an exact class match counts.
        return isCurrentActivityOfType(type);
    }

    /** True while a relogin is in flight, so a second request is not started. */
    /** Debug switch: a tap on a widget's next/previous opens the widget update settings every time. */
    public boolean alwaysPromptWidgetUpdates;

    /** Whether back leaves a login web page at once instead of stepping back in its history; no build here skips the history. */
    public boolean shouldBypassWebBack() {
        return false;
    }

    public boolean isBusy() {
        // True while a relogin prompt or its login screen is open.
        return isReloggingIn;
    }

    public boolean isGiftLaunch() {
        // True while a gift offer is set; completeFirstLaunch clears it.
        return hasGiftOffer();
    }

    public List<String> getSearchShortCuts() {
        // Returns the trending searches list, which is empty until the file loads.
        return getTrendingSearches();
    }

    /** No configuration turns these off in this edition. */
    public boolean isAvatarClickDisabled() {
        return isFeatureDisabled();
    }

    public boolean isAccountUpdateDisabled() {
        return isFeatureDisabled();
    }

    public boolean isUiLocked() {
        return isFeatureDisabled();
    }

    public boolean isDragLocked() {
        return isFeatureDisabled();
    }

    /** Where the current launch came from (e.g. "push_notification"), for usage events. */
    public String launchSource;

    public void setLaunchSource(String source) {
        launchSource = source;
    }

    /** The intent a config-loading screen launches once the config files are in; null for none. */
    public Intent launchIntent;

    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public ConfigLoader loadConfig(String fileName, RemoteWatchedFile.Observer observer) {
        // Builds a new ConfigLoader on each call; nothing is cached here.
        return new ConfigLoader(fileName, observer);
    }

    /**
     * Tasks waiting for config.json; runWhenLoadedTasks posts them to the main thread when it
     * loads.
     */
    private final List<Runnable> whenLoadedTasks = new ArrayList<>();

    /** Runs the task on the main thread once config.json has loaded (at once if it has). */
    public void postWhenLoaded(Runnable task) {
        // The check and the add happen under the list's lock, and runWhenLoadedTasks drains under
        // the same lock. A task added before the drain is posted by it, and one arriving after
        // configLoaded is set posts directly. Either way it runs later on the main thread, never
        // inline.
        synchronized (whenLoadedTasks) {
            if (!configLoaded) {
                whenLoadedTasks.add(task);
                return;
            }
        }
        postToMain(task);
    }

    private void runWhenLoadedTasks() {
        List<Runnable> tasks;
        // The tasks are copied and cleared under the lock and posted outside it, so a task may
        // call postWhenLoaded again without blocking.
        synchronized (whenLoadedTasks) {
            tasks = new ArrayList<>(whenLoadedTasks);
            whenLoadedTasks.clear();
        }
        for (Runnable task : tasks) {
            postToMain(task);
        }
    }

    /** Runs the wrapped runnable and records when it has finished. */
    static class TrackedRunnable implements Runnable {
        private final Runnable runnable;
        /**
         * Written by the pool thread and read by the timer's watchdog, hence volatile.
         */
        volatile boolean finished;

        TrackedRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // finished is set even when the task throws, so the watchdog stays quiet for a task
            // that failed quickly.
            try {
                runnable.run();
            } finally {
                finished = true;
            }
        }
    }
}
