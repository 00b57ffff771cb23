/*
 * Decides whether a metered article from a content service may be opened, and keeps the
 * per-service read counts behind that decision. Each service gets its own SharedPreferences file,
 * opened once by ensurePreferences and cached in preferencesByService; every other method calls
 * ensurePreferences before touching it. The file stores each read article's key with its first
 * read time, plus "items_read_this_period" and "start_of_period". recordArticleRead writes these,
 * getItemsReadThisPeriod clears them once the configured period has passed, and getAccessType and
 * getMeteringFooter read them to grant access or build the footer text.
 */
package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.json.JsonSerializable;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that takes care of determining if access to articles should be restricted,
 * and recording usage.
 */
public class MeteringHelper {
    /**
     * Logger under the "metering" tag used by the access checks and read recording.
     */
    public static Log log = Log.getLog("metering");

    /**
     * Cache of per-service preference files keyed by content service name; created lazily and
     * filled only by ensurePreferences.
     */
    public static Map<String, SharedPreferences> preferencesByService;

    /**
     * Result of getAccessType: FULL means no counting applies, COUNTED means access uses up one of
     * the period's allowed reads, NONE means the limit is reached.
     */
    public enum AccessType {
        FULL,
        COUNTED,
        NONE
    }

    public enum ExitPath {
        signIn,
        cancel,
        readArticle,
        subscribe
    }

    public enum MeteringViewUsageType {
        roadblockPage,
        interstitialPage
    }

    /**
     * Wipes every stored read time and the period counters for one service; commit() writes
     * synchronously, so the next check already sees an empty file.
     */
    public static void resetMetering(Context context, String contentService) {
        ensurePreferences(context, contentService);
        preferencesByService.get(contentService).edit().clear().commit();
    }

    /**
     * Items that are null, not metered or have no content service get FULL at once, as does an
     * entitled account. Otherwise a previously read article stays FULL until its stored time is
     * older than meteringReadArticleExpirationTime seconds; an expired entry is deleted so it can
     * be counted again. If still NONE, the item becomes COUNTED while the period's count is below
     * meteringMaxArticleCountPerSession. For example, with a maximum of 10 and 9 reads, a new
     * article is COUNTED; at 10 it is NONE.
     */
    public static AccessType getAccessType(Context context, FeedItem item) {
        AccessType accessType = AccessType.NONE;
        if (item != null && item.meteringEnabled && item.contentService != null) {
            Account account = FlipboardManager.instance.getUser().getAccount(item.contentService);
            if (account != null && account.isEntitled()) {
                accessType = AccessType.FULL;
                log.info("Allowed to read item because user is entitled");
            } else {
                ensurePreferences(context, item.contentService);
                ConfigService contentConfigService = FlipboardManager.instance.getConfigService(item.contentService);
                String articleKey = getArticleKey(item.sourceURL);
                SharedPreferences prefsForThisService = preferencesByService.get(item.contentService);

                if (prefsForThisService.contains(articleKey)) {
                    log.debug("We've seen this article before: %s", articleKey);
                    long timeOfLastRead = prefsForThisService.getLong(articleKey, -1l);
                    long timeSinceLastRead = System.currentTimeMillis() - timeOfLastRead;

                    // The expiration time is in seconds, so it is scaled to milliseconds; 86400
                    // becomes 86,400,000 ms, one day.
                    if (timeSinceLastRead <= contentConfigService.meteringReadArticleExpirationTime * 1000l) {
                        accessType = AccessType.FULL;
                    } else {
                        log.debug("But it's expired, last used %d ms ago", timeSinceLastRead);
                        prefsForThisService.edit().remove(articleKey).apply();
                    }
                }

                // Called even when access is already FULL, because this call also resets an
                // expired period.
                int itemsReadThisPeriod = getItemsReadThisPeriod(context, item.contentService);
                if (accessType == AccessType.NONE && itemsReadThisPeriod < contentConfigService.meteringMaxArticleCountPerSession) {
                    log.warn("Allowed to read item because we havent reached the daily limit yet (%d/%d)", itemsReadThisPeriod, contentConfigService.meteringMaxArticleCountPerSession);
                    accessType = AccessType.COUNTED;
                }
            }
        } else {
            accessType = AccessType.FULL;
            log.info("Allowed to read item because item is not NYT or not metered");
        }

        log.debug("Allowed to read item? %s", accessType);
        return accessType;
    }

    public static String getArticleKey(String sourceURL) {
        if (sourceURL == null) {
            return null;
        } else {
            int indexOf = sourceURL.indexOf(':');
            return indexOf > 0 ? sourceURL.substring(indexOf) : sourceURL;
        }
    }

    /**
     * Returns the count stored for the current period, first clearing the counters if the period
     * has ended. A missing "start_of_period" means nothing has been recorded yet, so the count
     * falls back to 0.
     */
    public static int getItemsReadThisPeriod(Context context, String contentService) {
        ensurePreferences(context, contentService);
        SharedPreferences prefsForThisService = preferencesByService.get(contentService);
        if (prefsForThisService.contains("start_of_period")) {
            long startOfPeriod = prefsForThisService.getLong("start_of_period", 0);

            ConfigService metering = FlipboardManager.instance.getConfigService(contentService);

            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(startOfPeriod);

            Calendar today = Calendar.getInstance();

            int timeUnit;
            // A null or "day" unit counts by day of year, "week" by week of year, and any other
            // value by month.
            if (metering.meteringTimeUnit == null || metering.meteringTimeUnit.equals("day")) {
                timeUnit = Calendar.DAY_OF_YEAR;
            } else if (metering.meteringTimeUnit.equals("week")) {
                timeUnit = Calendar.WEEK_OF_YEAR;
            } else {
                timeUnit = Calendar.MONTH;
            }
            //如果超过时间单位了，重置计数
            if ((today.get(timeUnit) - startDate.get(timeUnit) >= metering.meteringUnitsPerSession) ||
                    today.get(Calendar.YEAR) > startDate.get(Calendar.YEAR)) {
                // apply() updates the in-memory values at once, so the getInt below already
                // returns 0 after a reset.
                prefsForThisService.edit().remove("start_of_period").remove("items_read_this_period").apply();
            }
        }

        return prefsForThisService.getInt("items_read_this_period", 0);
    }

    /**
     * Builds the "read N of M" footer for metered items when the user is not entitled, or returns
     * null.
     */
    public static MeteringFooter getMeteringFooter(Context context, FeedItem item) {
        MeteringFooter footer = null;
        if (item.meteringEnabled) {
            ConfigService contentConfigService = item.getContentConfigService();
            if (contentConfigService != null) {
                Account account = FlipboardManager.instance.getUser().getAccount(contentConfigService.id);
                if (account == null || !account.isEntitled()) {
                    int itemsReadThisPeriod = getItemsReadThisPeriod(context, item.contentService);

                    // Counts the current article in advance when it has not been recorded yet, so
                    // the footer matches the count after recordArticleRead.
                    if (!hasReadArticle(context, item)) {
                        itemsReadThisPeriod += 1;
                    }
                    ConfigService service = item.getContentConfigService();
                    if (service != null) {
                        String statusText = getStatusText(service);
                        if (statusText != null) {
                            // The shown count is capped at the maximum; with a maximum of 10 and
                            // 10 earlier reads, a new article gives 11, which is shown as 10 of
                            // 10.
                            if (itemsReadThisPeriod >= service.minimumReadArticlesBeforeMeteringShown) {
                                footer = new MeteringFooter(Format.format(statusText,
                                        Math.min(itemsReadThisPeriod, contentConfigService.meteringMaxArticleCountPerSession),
                                        contentConfigService.meteringMaxArticleCountPerSession,
                                        contentConfigService.displayName()));
                            }
                        }
                    }

                }
            }
        }

        return footer;
    }

    /**
     * Picks the explanation string for the service's unit, using the same rule as the period
     * check: null or "day", "week", otherwise month.
     */
    public static String getExplanationText(ConfigService metering) {
        int resId = R.string.metering_explanation_month;
        if (metering.meteringTimeUnit == null || metering.meteringTimeUnit.equals("day")) {
            resId = R.string.metering_explanation_day;
        } else if (metering.meteringTimeUnit.equals("week")) {
            resId = R.string.metering_explanation_week;
        }

        return FlipboardApplication.instance.getString(resId);
    }

    /**
     * Picks the status format string for the service's unit, using the same day, week or month
     * choice; getMeteringFooter fills it with the count, the maximum and the display name.
     */
    public static String getStatusText(ConfigService service) {
        int resId = R.string.metering_status_month;
        if (service.meteringTimeUnit == null || service.meteringTimeUnit.equals("day")) {
            resId = R.string.metering_status_day;
        } else if (service.meteringTimeUnit.equals("week")) {
            resId = R.string.metering_status_week;
        }

        return FlipboardApplication.instance.getString(resId);
    }

    /**
     * True once recordArticleRead has stored this article's key and no expiry in getAccessType has
     * removed it.
     */
    public static boolean hasReadArticle(Context context, FeedItem item) {
        ensurePreferences(context, item.contentService);
        return preferencesByService.get(item.contentService).contains(getArticleKey(item.sourceURL));
    }

    /**
     * Opens the private file "shared_prefs_metering_" plus the service name at most once per
     * service and keeps it in the map for later calls.
     */
    public static void ensurePreferences(Context applicationContext, String contentService) {
        if (preferencesByService == null) {
            preferencesByService = new HashMap<>(10);
        }

        if (!preferencesByService.containsKey(contentService)) {
            SharedPreferences prefsForThisService = applicationContext.getSharedPreferences("shared_prefs_metering_" + contentService,
                    Context.MODE_PRIVATE);
            preferencesByService.put(contentService, prefsForThisService);
        }
    }

    /**
     * Counts an article only the first time its key is seen, storing the read time and the
     * incremented count in one edit.
     */
    public static void recordArticleRead(Context context, FeedItem item) {
        if (item.meteringEnabled && item.getContentConfigService() != null) {
            ensurePreferences(context, item.contentService);
            SharedPreferences prefsForThisService = preferencesByService.get(item.contentService);

            String articleKey = getArticleKey(item.sourceURL);
            if (!prefsForThisService.contains(articleKey)) {
                // Calling this first may clear an ended period, so the contains check below then
                // finds no start and begins a new period at this read.
                int itemsReadToday = getItemsReadThisPeriod(context, item.contentService) + 1;
                SharedPreferences.Editor editor = prefsForThisService.edit();
                editor.putInt("items_read_this_period", itemsReadToday);

                final long nowEpochMillis = System.currentTimeMillis();
                editor.putLong(articleKey, nowEpochMillis);

                if (!prefsForThisService.contains("start_of_period")) {
                    editor.putLong("start_of_period", nowEpochMillis);
                }
                editor.apply();

                log.debug("Item not read yet, items read today including this one: %d", itemsReadToday);
            }
        }
    }

    /**
     * Carries the formatted footer message; it extends JsonSerializable so the message can be sent
     * as JSON.
     */
    public static class MeteringFooter extends JsonSerializable {
        public final String meterMessage;

        public MeteringFooter(String meterMessage) {
            this.meterMessage = meterMessage;
        }
    }
}
