/*
 * Android Application subclass that runs the app's process-wide startup and then holds global
 * device, layout and preference state. A static block sets up RxJava's IO scheduler and the JSON
 * configuration when the class loads. The constructor publishes the singleton, and
 * attachBaseContext stops the finalizer watchdog on some devices. onCreate does most of the setup
 * while holding initLock: it creates or reuses the FlipboardManager, applies preferences, locale,
 * tablet mode and performance checks, and loads the screen-matching section layouts. It then calls
 * notifyAll so threads blocked in waitForInit can go on. Later queries read fields set there
 * (tabletMode, devicePerformanceOk, matchingLayouts) or settings through
 * FlipboardManager.instance, so they assume onCreate has finished.
 */
package flipboard.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import flipboard.app.flipping.FlipTransitionViews;
import flipboard.app.flipping.ViewScreenshotCreator;
import flipboard.app.network.NetWorkMonitorManager;
import flipboard.cn.R;
import flipboard.cn.UserInterestsTracker;
import flipboard.goldengate.api.JavaScriptBridge;
import flipboard.goldengate.api.JsonSerializer;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.json.TypeDescriptor;
import flipboard.model.SectionPageTemplate;
import flipboard.model.TocSection;
import flipboard.model.UserState;
import flipboard.model.AlbumLayout;
import flipboard.service.FlipboardManager;
import flipboard.service.SectionRecorder;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Observer;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.ExtensionKt;
import flipboard.util.FLUncaughtExceptionHandler;
import flipboard.util.FlipboardUtil;
import flipboard.util.FlipboardUtilsKt;
import flipboard.util.HappyUser;
import flipboard.util.Load;
import flipboard.util.SharePreferencesUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import rx.Scheduler;
import rx.functions.Action1;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton. The static instance is assigned in the constructor, so it exists before
 * attachBaseContext and onCreate run.
 */
public class FlipboardApplication extends Application {
    public static FlipboardApplication instance;
    /**
     * Computed by updateTabletFlag during onCreate. Every layout query below (isTablet,
     * hasWideLayout, useSocialBarLayout and the rest) reads this one flag.
     */
    public boolean tabletMode;
    /**
     * Becomes true only at the end of the locked part of onCreate. If onCreate returns early in
     * LeakCanary's analyzer process, it stays false.
     */
    public boolean initialized;
    /**
     * False if the device looks too weak (CPU, screen size or memory).
     */
    public boolean devicePerformanceOk;
    /**
     * Every template parsed from section_layouts.json, including those that do not fit this
     * screen.
     */
    public List<SectionPageTemplate> sectionLayouts;
    /**
     * The subset of sectionLayouts whose dp bounds contain this screen. It stays null until
     * filterLayoutsForScreen runs, and findTemplateByName searches only this list.
     */
    public List<SectionPageTemplate> matchingLayouts;
    // milliseconds since 1970
    public long cutoffTime;
    /**
     * Lazily built and cached by getUserAgent. resetUserAgent sets it back to null so the next
     * call rebuilds it.
     */
    public String userAgent;
    /**
     * Non-null only when LeakCanary was installed in onCreate. watchForLeaks does nothing
     * otherwise.
     */
    public RefWatcher refWatcher;
    public FlipboardManager manager;
    /**
     * Elapsed realtime in milliseconds spent inside the locked block of onCreate. The work done
     * after the lock is released is not counted.
     */
    public long startupDuration;

    /**
     * Monitor held for the whole core of onCreate. waitForInit waits on it, and onCreate calls
     * notifyAll on it once setup is complete.
     */
    public static final Object initLock = new Object();

    /**
     * Entering the synchronized block already blocks until onCreate releases initLock. After that
     * it waits at most once, for up to 5000 ms, only if the instance or its manager is still null,
     * and it does not recheck afterwards.
     */
    public static void waitForInit() {
        synchronized (FlipboardApplication.initLock) {
            if (instance == null || instance.manager == null) {
                try {
                    FlipboardApplication.initLock.wait(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs instance to be set. It does nothing unless LeakCanary was enabled through
     * pref_key_enable_leak_canary.
     */
    public static void watchForLeaks(Object object) {
        RefWatcher watcher = instance.refWatcher;
        if (watcher != null) watcher.watch(object);
    }

    /**
     * Schedules the given intent to launch 100 ms from now through AlarmManager, then exits the
     * process. NEW_TASK with CLEAR_TASK makes the relaunched activity start in a fresh task.
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
     */
    public static void restartApp(Activity activity, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100L, pendingIntent);
        activity.moveTaskToBack(true);
        System.exit(0);
    }

    /**
     * devicePerformanceOk starts true; onCreate only ever clears it when a check fails.
     */
    public FlipboardApplication() {
        instance = this;
        devicePerformanceOk = true;
    }

    /**
     * Changes the shared DisplayMetrics in place, so every later sp-based size uses the scaled
     * density. onConfigurationChanged calls it again to reapply the setting.
     */
    public void applyFontScale() {
        // Adjust fontDpi based on current font size setting
        SharedPreferences prefs = getSharedPreferences("redboard_settings", Context.MODE_PRIVATE);
        // pref_font_size is a percent string, and a non-numeric value throws
        // NumberFormatException. For example, with "115" and density 2.75, 2.75 × 1.15 × 8 = 25.3,
        // which rounds to 25, giving a scaledDensity of 3.125.
        float fontScale = Integer.parseInt(prefs.getString("pref_font_size", "100")) / 100f;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dm.scaledDensity = Math.round(dm.density * fontScale * 8) / 8f;  // to divisible by 1/8
    }

    /**
     * Runs before onCreate, so the watchdog is stopped before most objects with finalizers are
     * created.
     */
    @Override
    public void attachBaseContext(@NonNull Context base) {
        super.attachBaseContext(base);
        disableFinalizerWatchdog();
    }

    /**
     * Two independent reflection steps, each with its own try, so a failure in the first does not
     * skip the second. Any exception is only printed.
     */
    public final void disableHiddenApiWarning() {
        try {
            // This step only looks up PackageParser$Package's String constructor and makes it
            // accessible; nothing is constructed.
            Class<?> package$PackageClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> package$PackageConstructor = package$PackageClass.getDeclaredConstructor(String.class);
            package$PackageConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass
                    .getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            // currentActivityThread is static, hence the null receiver. The returned object is the
            // target for the field write below.
            Object activityThread = currentActivityThreadMethod.invoke(null);

            Field hiddenApiWarningShown = activityThreadClass
                    .getDeclaredField("mHiddenApiWarningShown");
            hiddenApiWarningShown.setAccessible(true);
            // Marks the hidden-API warning as already shown on the current ActivityThread.
            hiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the screen's pixel size to dp using the physical dpi: pixels ÷ dpi gives inches,
     * and × 160 gives dp. For example, 1080 px at an xdpi of 420 gives 411 dp, and 2340 px at a
     * ydpi of 420 gives 891 dp. It then keeps the templates whose width and height ranges contain
     * those values.
     */
    public final void filterLayoutsForScreen() {
        DisplayMetrics display = getResources().getDisplayMetrics();
        int shortDeviceDpi = (int) (display.widthPixels / display.xdpi * 160.0f);
        int longDeviceDpi = (int) (display.heightPixels / display.ydpi * 160.0f);
        // Swaps the values so shortDeviceDpi always belongs to the smaller pixel dimension,
        // whichever way the device is held.
        if (display.widthPixels > display.heightPixels) {
            int temp = shortDeviceDpi;
            shortDeviceDpi = longDeviceDpi;
            longDeviceDpi = temp;
        }
        try {
            // A missing or unparsable asset is rethrown as a RuntimeException, which aborts
            // onCreate.
            sectionLayouts = JsonSerializationWrapper.readListFromStream(getAssets().open("section_layouts.json"), new TypeDescriptor<List<SectionPageTemplate>>() {
            });

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load layout file", e);
        }
        matchingLayouts = new ArrayList<>();
        for (SectionPageTemplate layout : sectionLayouts) {
            // Flags the landscape areas of every template, including those filtered out below.
            if (null != layout.areasLandscape) {
                for (SectionPageTemplate.Area landscapeArea : layout.areasLandscape) {
                    landscapeArea.landscapeArea = true;
                }
            }
            // Both bounds are exclusive. A screen exactly at minWidthDp or maxWidthDp, or at the
            // height limits, does not match.
            if (shortDeviceDpi > layout.minWidthDp && shortDeviceDpi < layout.maxWidthDp) {
                if (longDeviceDpi > layout.minHeightDp && longDeviceDpi < layout.maxHeightDp) {
                    matchingLayouts.add(layout);
                }
            }
        }
    }

    public void resetUserAgent() {
        userAgent = null;
    }

    /**
     * Mode 1 forces tablet mode, mode 2 uses the is_tablet resource, and any other value means
     * phone. A TV feature then forces tablet mode, and the phone-style or posture-sensor checks
     * force phone mode last, so they win over TV.
     */
    public void updateTabletFlag(SharedPreferences prefs) {
        // Prefers the legacy int key application_mode. onCreate calls this before
        // upgradePreferences converts that key into the string pref_app_mode.
        int phoneMode = prefs.contains("application_mode")
                ? prefs.getInt("application_mode", 2)
                : Math.min(2, Integer.parseInt(prefs.getString("pref_app_mode", "2")));
        tabletMode = (phoneMode == 1);
        if (phoneMode == 2) {
            tabletMode = getResources().getBoolean(R.bool.is_tablet);
        }
        try {
            // tv will have special dpi and render like tablet
            if (getPackageManager().hasSystemFeature("com.google.android.tv")) {
                tabletMode = true;
            }
            if (FlipboardUtilsKt.shouldUsePhoneStyle() || FlipboardUtilsKt.hasHuaweiPostureSensor()) {
                tabletMode = false;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Try to find layout by name.
     *
     * @return Returns null if no matching layout can be found.
     */
    public SectionPageTemplate findTemplateByName(String name) {
        for (SectionPageTemplate sectionLayout : matchingLayouts) {
            if (sectionLayout.name.equalsIgnoreCase(name)) {
                return sectionLayout;
            }
        }
        return null;
    }

    /**
     * Acts only for oppo or samsung brands below API 24. It calls stop, declared on the daemon's
     * superclass, on FinalizerWatchdogDaemon.INSTANCE. Any Throwable is printed, and the watchdog
     * then stays running.
     */
    public final void disableFinalizerWatchdog() {
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)
                && (brand.equalsIgnoreCase("oppo") || brand.equalsIgnoreCase("samsung"))
                && Build.VERSION.SDK_INT < 24) {
            try {
                Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");

                Method method = clazz.getSuperclass().getDeclaredMethod("stop");
                method.setAccessible(true);

                Field field = clazz.getDeclaredField("INSTANCE");
                field.setAccessible(true);

                method.invoke(field.get(null));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result has the form versionName/versionCode,deviceInfo, for example
     * "6.1.9/600109,<device info>", with ", china" appended on China builds.
     * FlipboardManager.instance must exist the first time this is called, and the result is cached
     * until resetUserAgent.
     */
    public String getUserAgent() {
        if (userAgent == null) {
            userAgent = FlipboardApplication.getVersionLabel() + '/' + FlipboardApplication.getVersionCode() + "," + FlipboardManager.instance.getDeviceInfo();
            if (FlipboardManager.isChinaBuild) {
                userAgent += ", china";
            }
        }
        return userAgent;
    }

    /**
     * Builds a new Params on each call. networkOnDemand and verticalFlip reflect the network state
     * and orientation at call time, so the results should not be cached across rotation.
     */
    public FlipTransitionViews.Params buildFlipTransitionParams() {
        FlipTransitionViews.Params params = new FlipTransitionViews.Params();
        params.backgroundColor = getResources().getColor(R.color.white);
        params.flipUpToLoadMoreText = getString(R.string.flip_up_to_load_more);
        params.releaseToLoadMoreText = getString(R.string.release_to_load_more);
        params.backgroundDrawable = getDrawableById(R.drawable.background_pattern);
        params.pullRefreshDrawable = getDrawableById(R.drawable.pull_refresh);
        params.flipDownToRefreshText = getString(R.string.flip_down_to_refresh);
        params.releaseToRefreshText = getString(R.string.release_to_refresh);
        params.itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        params.typeface = FlipboardManager.instance.mediumTypeface;
        params.networkOnDemand = NetworkManager.instance.isOnDemand();
        params.verticalFlip = isFlipOrientationEnabled();
        return params;
    }

    /**
     * Finds this process by matching its pid among the running app processes. Returns null for a
     * null context or when no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null) {
            return null;
        }

        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo procInfo : mgr.getRunningAppProcesses()) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }

        return null;
    }

    public static boolean debugMode;

    /**
     * Reapplies the saved font scale after every configuration change, such as rotation or a
     * system font change.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyFontScale();
    }

    @Override
    public void onCreate() {
        // Runs before initLock is taken, so it is not covered by waitForInit or startupDuration.
        NetWorkMonitorManager.getInstance().init(this);
        ExtensionKt.isMainProcess(this);
        synchronized (initLock) {
            long start = SystemClock.elapsedRealtime();
            super.onCreate();
            // The night-mode default is set before any activity is created, so the first screen
            // already uses the chosen theme.
            if (SharePreferencesUtils.getBoolean2(this, "key_dark_mode_setting" , false)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            // WebView.setDataDirectorySuffix only takes effect if called before any WebView is
            // used in the process, so this runs near the top of onCreate.
            configureWebViewDataDirectory();

            FlipboardUtil.isCdnLogEnabled();
            // The crash handler is installed before the rest of startup, so later failures in
            // onCreate go through it.
            FLUncaughtExceptionHandler.INSTANCE.setupUncaughtExceptionHandler();
            registerActivityLifecycleCallbacks(ActivityLifecycleMonitor.instance);

            // The flavor is initialized before the manager is constructed below.
            BuildConfig.flavor.init(this);
            // init Flipboard manager
            FlipboardManager existingManager = FlipboardManager.instance;
            // Reuses FlipboardManager.instance if one already exists instead of constructing a
            // second manager.
            manager = existingManager == null ? new FlipboardManager(this) : existingManager;

            // Starts CheckUidService only while the user's uid has not been checked yet.
            if (!FlipboardManager.instance.getUser().isUidChecked()) {
                startService(new Intent(this, CheckUidService.class));
            }

            final SharedPreferences settings = getSharedPreferences("redboard_settings", Context.MODE_PRIVATE);

            settings.edit().remove(null).apply();

            // Enable or disable each log named by a "pref_key_log_" preference
            for (String key : settings.getAll().keySet()) {
                if (key.contains("pref_key_log_")) {
                    // For example, the key "pref_key_log_network" with value true enables the log
                    // named "network".
                    String logName = key.substring("pref_key_log_".length());
                    boolean value = settings.getBoolean(key, false);
                    flipboard.util.Log.getLog(logName).setEnabled(value);
                }
            }

            // LeakCanary defaults to on whenever CDN logging is enabled, unless the preference
            // overrides it.
            if (settings.getBoolean("pref_key_enable_leak_canary", FlipboardUtil.isCdnLogEnabled())) {
                flipboard.util.Log.main.info("Install LeakCanary");
                // In LeakCanary's analyzer process, onCreate returns here. The rest of the locked
                // setup, notifyAll, initialized = true and all the code after the lock are skipped
                // in that process.
                if (LeakCanary.isInAnalyzerProcess(this)) return;
                refWatcher = LeakCanary.install(this);
            }

            checkInstalledVersion(settings);

            String localeOverride = settings.getString("locale_override", null);
            // A bare language gets its own upper-cased code as the country. "fr" becomes "fr_FR"
            // and splits into fr and FR, while "pt_BR" splits at the underscore into pt and BR.
            if (localeOverride != null) {
                // Force locale.
                flipboard.util.Log.main.warningFormat("overriding locale: %s", localeOverride);
                int underscore = localeOverride.indexOf('_');
                if (underscore < 0) {
                    underscore = localeOverride.length();
                    localeOverride += "_" + localeOverride.toUpperCase();
                }
                Locale locale = new Locale(localeOverride.substring(0, underscore), localeOverride.substring(underscore + 1));
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                //noinspection deprecation
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }

            // Reset to 0 on every launch.
            settings.edit().putInt("analytics_tracker", 0).apply();

            // updateTabletFlag must run before upgradePreferences so it can still read the legacy
            // application_mode int.
            updateTabletFlag(settings);
            upgradePreferences(settings);

            // China builds always overwrite content_guide_locale with zh_CN, whatever the user
            // set.
            if (FlipboardManager.isChinaBuild) {
                settings.edit().putString("content_guide_locale", "zh_CN").apply();
            }

            // The speed check runs only when there is no second CPU core. The file gives kHz, so
            // the threshold 780000 is 780 MHz, as the log shows by dividing by 1000.
            if (!new File("/sys/devices/system/cpu/cpu1").exists()) {
                try {
                    long speed = Long.parseLong(FlipboardUtilsKt.readFileText("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
                    if (speed <= 780000L) {
                        flipboard.util.Log.main.warningFormat("processor too slow %dMhz", speed / 1000L);
                        devicePerformanceOk = false;
                    }
                } catch (NumberFormatException e) {
                    flipboard.util.Log.main.warningFormat("Exception in cpu speed check %s", e);
                }
            }

            // A small screen-size class alone marks the device as weak.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                flipboard.util.Log.main.warning("screen size too small");
                devicePerformanceOk = false;
            }
            // 1 << 25 is 33,554,432 bytes, or 32 MB. For example, a 24 MB max heap clears
            // devicePerformanceOk.
            if (Runtime.getRuntime().maxMemory() < (1 << 25L)) {
                flipboard.util.Log.main.warningFormat("heap size too small: %d mB", Runtime.getRuntime().maxMemory() / (1024 * 1024));
                devicePerformanceOk = false;
            }

            applyFontScale();

            // A stored value of 0 means unset, so the first launch time is written only once.
            if (FlipboardManager.instance.settingsPrefs.getLong("firstLaunchTime", 0) == 0) {
                FlipboardManager.instance.settingsPrefs.edit().putLong("firstLaunchTime", System.currentTimeMillis()).apply();
            }

            // Layouts are loaded before notifyAll, so threads woken from waitForInit can call
            // findTemplateByName.
            filterLayoutsForScreen();

            // WebView debugging is switched on only when the manager's trackRunnables flag is set.
            enableWebDebugging(true);

            // Waiters wake only after this thread leaves the synchronized block, so they see
            // everything set up to its end.
            initLock.notifyAll();

            JavaScriptBridge.setJsonSerializer(new JsonSerializer() {
            });

            // Publishes a happy-user event each time a flip starts; other flip events are ignored.
            flipboard.app.flipping.FlipUtil.addFlipObserver(new Observer<Object, flipboard.app.flipping.FlipUtil.FlippingMessages, flipboard.app.flipping.FlipUtil.Direction>() {
                @Override
                public void onChanged(Object target, flipboard.app.flipping.FlipUtil.FlippingMessages event, flipboard.app.flipping.FlipUtil.Direction parameter) {
                    if (event == flipboard.app.flipping.FlipUtil.FlippingMessages.flipStarted) {
                        HappyUser.publishHappyUserEvent();
                    }
                }
            });

            // Measured up to this point; the remaining steps after the lock are not included.
            startupDuration = SystemClock.elapsedRealtime() - start;
            initialized = true;
            // When a screenshot runs out of memory, the Load cache is cleared to free memory
            // before the trace is printed.
            ViewScreenshotCreator.outOfMemoryHandler = new Action1<OutOfMemoryError>() {
                @Override
                public void call(OutOfMemoryError e) {
                    Load.clearCache();
                    e.printStackTrace();
                }
            };
        }
        // These steps run after initLock is released, so waitForInit callers may proceed before
        // they finish.
        FlipboardUsageManager.getInstance().sendChinaCampaign();

        UserInterestsTracker.INSTANCE.init(this);
        // SectionRecorder registers only in the main process, not in helper processes.
        if (ExtensionKt.isMainProcess(this)) {
            SectionRecorder.instance.register();
        }

        // Runs last, after every other startup step.
        disableHiddenApiWarning();
    }

    /**
     * Forwards the trim level to Load so image caches can shrink under memory pressure.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Load.trimMemory(level);
    }

    static {
        // Runs at class load, before the constructor, so the debug switches and the Rx hook are in
        // place before any instance code runs.
        AndroidUtil.debugChecks = false;
        AndroidUtil.debugLogging = false;
        // Routes RxJava's Schedulers.io() onto FlipboardManager.backgroundExecutor. RxJavaPlugins
        // accepts a schedulers hook only once per process.
        RxJavaPlugins.getInstance().registerSchedulersHook(new RxJavaSchedulersHook() {
            public Scheduler scheduler;

            @Override
            public Scheduler getIOScheduler() {
                // The scheduler is created on the first request, so backgroundExecutor must be
                // ready by then, not at class load.
                if (scheduler == null) {
                    scheduler = Schedulers.from(FlipboardManager.backgroundExecutor);
                }
                return scheduler;
            }
        });
        JsonSerializationWrapper.configure(TocSection.class, UserState.Data.class, UserState.MutedAuthor.class);
    }

    /**
     * API 28+ only. A process whose name differs from the package name uses its process name as
     * the WebView data-directory suffix; the main process keeps the default.
     */
    public final void configureWebViewDataDirectory() {
        if (Build.VERSION.SDK_INT >= 28) {
            // WebView needs its own data directory in processes other than the main one
            String process = getProcessName(this);
            if (!getApplicationContext().getPackageName().equals(process)) {
                WebView.setDataDirectorySuffix(process);
            }
        }
    }

    public boolean isPerformanceCapable() {
        return devicePerformanceOk;
    }

    public static String getVersionName() {
        return "6.1.9";
    }

    public static int getVersionCode() {
        return 600109;
    }

    public static String getVersionLabel() {
        return getVersionName();
    }

    /**
     * isOrientationLocked always returns false, so the result depends only on the
     * always_allow_rotation setting.
     */
    public boolean isRotationAllowed() {
        return isOrientationLocked() || FlipboardManager.instance.settingsPrefs.getBoolean("always_allow_rotation", false);
    }

    public Drawable getDrawableById(int drawableId) {
        return ResourcesCompat.getDrawable(getResources(), drawableId, null);
    }

    /**
     * Both launch counts default to 1 when the key has never been written.
     */
    public int getVersionLaunchCount() {
        return FlipboardManager.instance.settingsPrefs.getInt("currentVersionLaunchCount", 1);
    }

    public int getLaunchCount() {
        return FlipboardManager.instance.settingsPrefs.getInt("launchCount", 1);
    }

    /**
     * Synchronized because cutoffTime is computed lazily once and then cached. The install date is
     * parsed with the pattern "yyyy-MM-dd HH:mm, Z" and moved back by 86,400,000 ms (24 hours). A
     * missing, "unknown" or unparsable date falls back to the fixed constant. Returns true only
     * when now is strictly later than the cutoff.
     */
    public synchronized boolean isPastCutoff() {
        long realNow = System.currentTimeMillis();
        if (cutoffTime == 0) {
            String date = AndroidUtil.getInstallDate(this);
            if (date != null && !date.equals("unknown")) {
                try {
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm, Z");
                    // subtract 24 hours to make sure it's before the actual install date.
                    Date installDate = fmt.parse(date);
                    cutoffTime = installDate.getTime() - 24 * 60 * 60 * 1000;
                } catch (ParseException e) {
                    FlipmagDetailView.log.logException(e);
                }
            }
            if (cutoffTime == 0) {
                // Install date unknown: fall back to a fixed cutoff time.
                cutoffTime = 1354320000000L;
            }
        }
        return realNow > cutoffTime;
    }

    /**
     * Throws and catches its own exception only to log the caller's stack trace. It then adds
     * FLAG_ACTIVITY_NEW_TASK, which a non-Activity context needs to start an activity.
     */
    @Override
    public void startActivity(@NonNull Intent intent) {
        try {
            throw new RuntimeException("Activity started from application context");
        } catch (RuntimeException e) {
            flipboard.util.Log.main.logStackTrace(e);
            flipboard.util.Log.main.warning("Starting Activity from Application context, we probably don't want this. Adding FLAG_ACTIVITY_NEW_TASK so we don't crash");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            super.startActivity(intent);
        }
    }

    /**
     * Returns null without starting anything for mipush WAKEUP intents aimed at a package whose
     * name lacks "flipboard". An IllegalStateException from the system, as raised for background
     * service starts on newer Android versions, is reported and also yields null.
     */
    @Override
    public ComponentName startService(Intent intent) {
        // 当第三方SDK尝试唤起非本应用service时，拒绝该请求
        if ("com.xiaomi.mipush.sdk.WAKEUP".equals(intent.getAction())) {
            ComponentName componentName = intent.getComponent();
            if (componentName != null && !componentName.getPackageName().contains("flipboard")) {
                flipboard.util.Log.main.debug("skip mipush wakeup startService request to" + componentName);
                return null;
            }
        }
        try {
            return super.startService(intent);
        } catch (IllegalStateException exception) {
            ExtensionKt.reportError(exception);
        }
        return null;
    }

    /**
     * WebView debugging changes only when the manager's trackRunnables flag is set; otherwise the
     * call has no effect.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void enableWebDebugging(boolean enable) {
        if (FlipboardManager.instance.trackRunnables) {
            WebView.setWebContentsDebuggingEnabled(enable);
        }
    }

    /**
     * Turns each legacy int preference into a string preference under a new key and removes the
     * old key. For example, font_size 120 becomes pref_font_size "120". All edits are applied once
     * at the end.
     */
    public static void upgradePreferences(SharedPreferences prefs) {
        // Keys we need to upgrade
        Map<String, ?> oldPrefs = prefs.getAll();
        // retainAll trims the shared static set itself to the keys present in prefs, and later
        // calls start from that trimmed set.
        upgradablePreferenceKeys.retainAll(oldPrefs.keySet());
        Log.d("FlipboardApplication", "NewSettingsFragment.tryUpgradePreferences - Upgrading " + upgradablePreferenceKeys.size() + " preference(s).");
        SharedPreferences.Editor newPrefs = prefs.edit();
        for (String key : upgradablePreferenceKeys) {
            switch (key) {
                case "application_mode":
                    // ListPreference needs a String so we will convert all of the Integer prefs here
                    int applicationMode = prefs.getInt("application_mode", 2);
                    newPrefs.putString("pref_app_mode", String.valueOf(applicationMode)).remove("application_mode");
                    break;
                case "font_size":
                    int fontSize = prefs.getInt("font_size", 100);
                    newPrefs.putString("pref_font_size", String.valueOf(fontSize)).remove("font_size");
                    break;
                case "flip_orientation":
                    int flipConfig = prefs.getInt("flip_orientation", 2);
                    newPrefs.putString("pref_key_flip_orientation", String.valueOf(flipConfig)).remove("flip_orientation");
                    break;
                case "text_override_mode":
                    int textOverrideMode = prefs.getInt("text_override_mode", Integer.parseInt("0"));
                    newPrefs.putString("pref_key_text_override", String.valueOf(textOverrideMode)).remove("text_override_mode");
                    break;
            }
        }
        newPrefs.apply();
    }

    /**
     * The legacy int keys that upgradePreferences knows how to convert.
     */
    public static final Set<String> upgradablePreferenceKeys = new HashSet<>(Arrays.asList("application_mode", "font_size", "flip_orientation", "text_override_mode"));

    public final void checkInstalledVersion(SharedPreferences settings) {
        settings.contains("installed_version");
    }

    /**
     * pref_key_flip_orientation holds a string int. 2 (auto) flips vertically only in portrait
     * while orientation is unlocked, 1 never flips vertically, and any other value, such as 0,
     * always does. A non-numeric value throws NumberFormatException.
     */
    public boolean isFlipOrientationEnabled() {
        int orientation = Integer.parseInt((FlipboardManager.instance.settingsPrefs.getString("pref_key_flip_orientation", String.valueOf(2))));
        if (2 == orientation) {
            return !isOrientationLocked() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
        return 1 != orientation;
    }

    public boolean isOrientationUnlocked() {
        return !isOrientationLocked();
    }

    public boolean isOrientationLocked() {
        return false;
    }

    /** Set when this run is the app's first launch; the first screens then open on their second page. */
    public boolean firstLaunch;
    /** Set when the start page is moved to the second page. */
    public boolean startWithSecondPage;
    /**
     * Starts as an empty list, never null.
     */
    public List<AlbumLayout> albumLayouts = new ArrayList<>();

    /**
     * Each tablet- or phone-style query below derives from tabletMode alone, so they all change
     * together when updateTabletFlag runs.
     */
    public boolean isTablet() {
        return tabletMode;
    }

    public boolean isSmartphone() {
        return !tabletMode;
    }

    public boolean isLargeScreen() {
        return tabletMode;
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Tablets lay items out wide, with padding, and use the social bar. */
    public boolean hasWideLayout() {
        return tabletMode;
    }

    public boolean hasPaddedLayout() {
        return tabletMode;
    }

    public boolean useSocialBarLayout() {
        return tabletMode;
    }

    public boolean opensCoverStoriesAsSection() {
        return tabletMode;
    }

    public boolean showsSearchForContentGuide() {
        return !tabletMode;
    }

    /** Education is offered on devices fast enough for its animations. */
    public boolean canShowEducation() {
        return devicePerformanceOk;
    }

    public boolean needsFixedLayoutManager() {
        return false;
    }

    public boolean isExperimental() {
        return FlipboardManager.instance.settingsPrefs.getBoolean("experimental", false);
    }

    public boolean isStartPageOverridden() {
        return startWithSecondPage;
    }

    /** The app can go on once it has started and its manager exists. */
    public boolean isReadyToContinue() {
        return initialized && FlipboardManager.instance != null;
    }

    /** A clock set before the app was built means the device date was never set. */
    public boolean isDateSet() {
        // Delegates to isPastCutoff, so it is true once the clock is past the install date minus
        // one day, or past the fixed fallback.
        return isPastCutoff();
    }

    /** True when the app has never been updated since it was installed. */
    public boolean isFirstInstall() {
        // Equal first-install and last-update times mean the package has never been updated. A
        // missing package entry is also treated as a first install.
        try {
            android.content.pm.PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * Both this and flipMode build a new Params through buildFlipTransitionParams on each call.
     */
    public FlipTransitionViews.Params getFlipOrientation() {
        return buildFlipTransitionParams();
    }

    public FlipTransitionViews.Params flipMode() {
        return buildFlipTransitionParams();
    }

    public static String getOriginalVersionName() {
        return getVersionName();
    }
}
