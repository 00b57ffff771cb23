/*
 * Supplies the app's implementation of the usage manager: JSON serialization, the usage endpoint,
 * and the user, device, edition and experiment values attached to events. It also maintains a
 * session identifier built from the date and a stored launch counter, and regenerates it daily
 * from a timer. As a network observer, it retries cached events whenever the network becomes
 * usable. Static helpers decide whether performance events are sampled for this device and submit
 * them, and others report crashes and install or upgrade attribution.
 */
package flipboard.usage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageManager;
import flipboard.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FlipboardUsageManager extends UsageManager implements Observer<NetworkManager, Boolean, Boolean> {
    public static FlipboardUsageManager instance;
    public String sessionId;

    public FlipboardUsageManager(Context context) {
        // If NetworkManager has not been created yet, the base class receives a null HTTP client.
        super(context, NetworkManager.instance != null ? NetworkManager.instance.client : null);

        // Refresh the sessionId once a day, shortly before midnight
        Calendar c = Calendar.getInstance();
        long oneHourMs = 60 * 60 * 1000;
        // Milliseconds since midnight, ignoring seconds, plus one extra minute. At 22:30 this is
        // 79,200,000 + 1,800,000 + 60,000 = 81,060,000, so delay is 86,400,000 − 81,060,000 =
        // 5,340,000 ms, about 89 minutes, making the first run near 23:59.
        long now = (oneHourMs * c.get(Calendar.HOUR_OF_DAY))
                + (60 * 1000 * c.get(Calendar.MINUTE))
                + 60000;
        long delay = (24 * oneHourMs) - now;
        Timer timer = new Timer("usage");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer only regenerates the identifier; passing false keeps the launch
                // counters from being incremented by this daily refresh.
                updateSessionId(false);
            }
        }, delay, 24 * oneHourMs);
        // Counts this launch and sets the first session identifier.
        updateSessionId();
        if (NetworkManager.instance != null) {
            // Registering makes onChanged run on network changes, which triggers upload of cached
            // events.
            NetworkManager.instance.addObserver(this);
        }
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls build only one.
     */
    public static synchronized FlipboardUsageManager getInstance() {
        if (instance == null) {
            instance = new FlipboardUsageManager(FlipboardApplication.instance);
        }
        return instance;
    }

    public static void submitPerformanceTiming(UsageEvent.EventAction action, @Nullable String type, @Nullable String streamId,
                                               @Nullable String sectionId, @Nullable String partnerId, @Nullable String itemPartnerId, @Nullable String url, long timeSpentMs) {
        // Each event records the sample rate in force when it was created; a non-sampled device
        // submits nothing.
        if (isSampled()) {
            UsageEvent.create(action, UsageEvent.EventCategory.performance)
                    .set(UsageEvent.CommonEventData.type, type)
                    .set(UsageEvent.CommonEventData.stream_id, streamId)
                    .set(UsageEvent.CommonEventData.section_id, sectionId)
                    .set(UsageEvent.CommonEventData.partner_id, partnerId)
                    .set(UsageEvent.CommonEventData.item_partner_id, itemPartnerId)
                    .set(UsageEvent.CommonEventData.url, url)
                    .set(UsageEvent.CommonEventData.time_spent, Long.valueOf(timeSpentMs))
                    .set("sample_rate", Float.valueOf(getPerformanceSampleRate()))
                    .set("count", Integer.valueOf(1))
                    .submit();
        }
    }

    public static void submitPerformanceCount(UsageEvent.EventAction action, @Nullable String type, int count) {
        if (isSampled()) {
            UsageEvent.create(action, UsageEvent.EventCategory.performance)
                    .set(UsageEvent.CommonEventData.type, type)
                    .set("count", Integer.valueOf(count))
                    .set("sample_rate", Float.valueOf(getPerformanceSampleRate()))
                    .submit();
        }
    }

    /**
     * Event sample rate from the config settings, clamped to [0, 1].
     */
    public static float getPerformanceSampleRate() {
        // When trackRunnables is set, every event is sampled and the configured rate is ignored.
        if (FlipboardManager.instance.trackRunnables) {
            // Always sample when trackRunnables is set
            return 1;
        }
        ConfigSetting config = FlipboardManager.instance.getConfigSetting();
        // Values outside the range are clamped, for example 1.5 becomes 1 and a negative value
        // becomes 0.
        return JavaUtil.clampFloat(config.PerformanceUsageSample, 0f, 1f);
    }

    /**
     * Based on {@link #getPerformanceSampleRate()} this event should be sampled.
     */
    public static boolean isSampled() {
        float sampleRate = getPerformanceSampleRate();
        // The two extreme rates are decided without consulting the device identifier.
        if (sampleRate == 0) {
            return false;
        }

        if (sampleRate == 1) {
            return true;
        }

        FlipboardManager flipboardManager = FlipboardManager.instance;
        String id = flipboardManager.getUdid();
        // The decision depends only on the UDID and the rate, so a device gets the same answer
        // each time for the same rate. At a rate of 0.25, the upper bound passed is (int)(0.25 ×
        // 1000) = 250 out of 1000 buckets.
        return PseudoRandom.isInBucketRange(0, id, 1000, 1, (int) (sampleRate * 1000));
    }

    /**
     * Returns the locale of the current edition, or the content guide locale if none is set.
     */
    @Override
    public String getContentGuideEdition() {
        FlipboardManager fm = FlipboardManager.instance;
        ConfigEdition edition = fm.currentEdition;
        return edition != null ? edition.locale : fm.getContentGuideLocale();
    }

    @Override
    public String getUsageUrl() {
        ConfigSetting appSettings = FlipboardManager.instance.getConfigSetting();
        // trackRunnables switches events to the beta usage host.
        return FlipboardManager.instance.trackRunnables ? appSettings.BetaUsageV2Host : appSettings.UsageV2Host;
    }

    @Override
    public long getUserId() {
        long userId = 0;
        User user = FlipboardManager.instance.getUser();
        if (user != null) {
            try {
                // A uid that is not a decimal number leaves the result at 0.
                userId = Long.parseLong(user.uid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return userId;
    }

    public final void sendChinaCampaign() {
        String channelId = FlipboardApplication.instance.getString(flipboard.cn.R.string.channel_id);
        Log.main.debug("sendChinaCampaignData channel_id=" + channelId);
        // Nothing is sent outside the China build or when the channel_id resource is empty.
        if (!FlipboardManager.isChinaBuild || TextUtils.isEmpty(channelId)) {
            return;
        }
        boolean isInstall = isInstall();
        boolean isUpgrade = isUpgrade();
        if (isInstall || isUpgrade) {
            String action_data = null;
            // Install is checked first, so when both launch counts equal 1, the event is reported
            // as install.
            if (isInstall) {
                action_data = "install";
            } else if (isUpgrade) {
                action_data = "upgrade";
            }

            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.install_attribution, UsageEvent.EventCategory.app);
            event.set(UsageEvent.CommonEventData.target_id, "fl_china_app_installation")
                    .set(UsageEvent.CommonEventData.type, action_data)
                    .set(UsageEvent.CommonEventData.item_type, event.properties.app_version)
                    .set(UsageEvent.CommonEventData.source, "")
                    .set(UsageEvent.CommonEventData.method, channelId)
                    .set(UsageEvent.CommonEventData.url, "")
                    .submit();
        }
    }

    @Override
    public List<UsageEvent> readValues(InputStream stream) {
        LinkedList<UsageEvent> list = new LinkedList<>();
        JsonIterator it = JsonSerializationWrapper.iterateStream(stream, UsageEvent.class);
        while (it.hasNext()) {
            UsageEvent obj = (UsageEvent) it.next();
            // Null entries from the iterator are skipped, so the list holds only parsed events.
            if (obj != null) {
                list.add(obj);
            }
        }
        // Closes the iterator; the caller closes the underlying stream.
        it.close();
        return list;
    }

    @Override
    public void onUsageEventsUpload(List<UsageEvent> usageEvents) {
        super.onUsageEventsUpload(usageEvents);
    }

    @Override
    public String serialize(Object usageEvent) {
        return JsonSerializationWrapper.toJsonString(usageEvent);
    }

    @Override
    public void serialize(Object usageEvent, OutputStream stream) {
        JsonSerializationWrapper.writeToStream(usageEvent, stream);
    }

    public boolean isUpgrade() {
        // True only on the first launch of the current version, since the counter is compared to
        // exactly 1.
        return (FlipboardApplication.instance.getVersionLaunchCount() == 1);
    }

    public boolean isInstall() {
        return (FlipboardApplication.instance.getLaunchCount() == 1);
    }

    @Override
    public String getActivatedVersion() {
        return FlipboardManager.instance.getInstalledVersion();
    }

    @Override
    public String getAppMode() {
        return flipboard.util.AppPropertiesKt.getAppMode();
    }

    /**
     * Returns the network type as reported by the NetworkManager
     */
    @Override
    public String getNetwork() {
        return NetworkManager.instance != null ? NetworkManager.instance.getNetworkType() : "";
    }

    @Override
    public UsageEvent.ProductType getProductType() {
        return UsageEvent.ProductType.android;
    }

    @Override
    public String getRunningExperiments() {
        return Experiments.getExperimentsParam();
    }

    /**
     * Provide an ID that identifies the current user session on a device.
     *
     * @return A session identifier.
     */
    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getUDID() {
        return FlipboardManager.instance.getUdid();
    }

    @Override
    public boolean isChina() {
        return FlipboardManager.isChinaBuild;
    }

    /**
     * Stores a crash report event in the offline usage cache.
     *
     * @param thread thread on which the crash happened
     * @param ex     the uncaught throwable
     */
    public void reportCrash(Thread thread, Throwable ex) {
        // The crash event is written straight to the cache file instead of going through the event
        // bus and its one-second buffering. It is sent on the next networkBecameAvailable.
        addToCache(Collections.singletonList(
                UsageEvent.create(UsageEvent.EventAction.crash_report, UsageEvent.EventCategory.general)
                        .set(UsageEvent.CommonEventData.section_id, FlipboardManager.instance.crashInfo.lastSectionId)
                        // Item
                        .set(UsageEvent.CommonEventData.item_id, FlipboardManager.instance.crashInfo.lastItemId)
                        .set(UsageEvent.CommonEventData.url, FlipboardManager.instance.crashInfo.lastItemSourceUrl)
                        // Navigation
                        .set(UsageEvent.CommonEventData.nav_from, FlipboardManager.instance.crashInfo.lastEnteredScreen)
                        // Crash
                        .set(UsageEvent.CommonEventData.type, ex.getClass().getName())
                        .set(UsageEvent.CommonEventData.target_id, thread.getName())
        ));
    }

    @Override
    public void onChanged(NetworkManager networkManager, Boolean status, Boolean arg) {
        // The status arguments are ignored; the manager is asked directly whether the network is
        // usable.
        if (networkManager.isNetworkUsable()) {
            networkBecameAvailable();
        }
    }

    /**
     * Increments the stored launch counters and regenerates the session identifier.
     */
    public void updateSessionId() {
        updateSessionId(true);
    }

    /**
     * Regenerates the session identifier, incrementing the stored launch counters only when
     * countLaunch is set.
     */
    private void updateSessionId(boolean countLaunch) {
        int launchCount = 0;
        FlipboardManager fm = FlipboardManager.instance;
        // Without FlipboardManager, the counters are neither read nor written, and the identifier
        // uses a launch count of 0.
        if (fm != null) {
            SharedPreferences sp = fm.settingsPrefs;
            launchCount = sp.getInt("launchCount", 0);
            if (countLaunch) {
                int sessionLaunchCount = sp.getInt("currentVersionLaunchCount", 0);
                // Pre-increment also updates the local launchCount, so the identifier below uses
                // the new value. With countLaunch false, it uses the stored value unchanged.
                sp.edit()
                        .putInt("launchCount", ++launchCount)
                        .putInt("currentVersionLaunchCount", ++sessionLaunchCount)
                        .apply();
            }
        }

        Calendar cal = Calendar.getInstance();
        // Two-digit year, three-digit day of year and the last two digits of the launch count;
        // year ending 07, day 45 and launch count 123 give "07-045-23".
        sessionId = Format.format("%02d-%03d-%02d", cal.get(Calendar.YEAR) % 100, cal.get(Calendar.DAY_OF_YEAR),
                launchCount % 100);
    }
}
