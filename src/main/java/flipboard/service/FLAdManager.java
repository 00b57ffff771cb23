/*
 * Decides when to query the ad server for one feed and reports what happens to each ad: clicks,
 * impressions, metrics and tracking URLs. onPageLanded counts pages as the reader moves and calls
 * requestAd when a new ad is due. requestAd installs queryObserver, and a matching response
 * becomes either pendingAsset (non-native, asset preloaded) or lastAd/unseenAd (native); then
 * AD_RECEIVED is sent to observers. Ads that cannot be placed are reported as UNPLACED, and
 * discardAd cancels a pending asset or an in-flight query. Instance state is changed under the
 * instance lock, and the static helpers send all reports through FlipboardManager.
 */
package flipboard.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import flipboard.app.DeepLinkRouter;
import flipboard.app.FlipboardApplication;
import flipboard.model.ActionURL;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.FlintObject;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Connectivity;
import flipboard.toolbox.Observable;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageHelper;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.Log;

import java.util.List;

import rx.functions.Action1;

// we need to store *both* the most recent ad vended by the ad-server *and* the current ad.
public class FLAdManager extends Observable<FLAdManager, FLAdManager.Message, Ad> {

    /**
     * Shared by the static and instance methods; whether it logs depends on the CDN logging flag
     * from FlipboardUtil.
     */
    public static final Log log = Log.create("admanager", FlipboardUtil.isCdnLogEnabled());
    /**
     * Set by the countdown subscription in requestAd. Together with a configured order id it turns
     * off the frequency cap, makes getOrderOverride return the order id and enables the impression
     * countdown in logImpression.
     */
    public static boolean debugEnabled;

    /**
     * Passed unchanged to every ad query this manager sends.
     */
    public final String query;
    /**
     * May be null. When set, its partner ID and the user's subscription state for its service go
     * with each ad query.
     */
    public final FeedItem feedItem;

    /**
     * Observer of the in-flight ad query, or null when none is pending. A response is placed only
     * while its observer is still this field, so clearing or replacing the field makes a late
     * response count as unplaced.
     */
    public volatile Flap.TypedResultObserver<Ad> queryObserver;
    /**
     * Non-native ad waiting to be shown. While it is set, new responses are not placed and landing
     * on an ad page does not start a query.
     */
    public volatile AdAsset pendingAsset;
    // the last native ad received from the ad server. this can get returned to us asynchronously.
    public volatile Ad lastAd;
    // native ad received but not yet landed on
    public Ad unseenAd;
    // page index of the last landed page
    public volatile int lastLandedPage;
    // pages shown since the last ad query
    public volatile int pages;
    // highest page index counted in pages
    public volatile int lastPageIndexShown;
    /**
     * Items shown since the last query; onPageLanded resets it to 0 or to the current page's item
     * count whenever it issues a query.
     */
    public volatile int itemsSinceLastAd;
    /**
     * Queued page values from queueNavAction, in the same order as the timestamps in
     * navActionTimes. Both lists are changed only under the instance lock.
     */
    public List<Integer> navActions;
    public List<Long> navActionTimes;
    /**
     * Not set in this class; while false, discardAd, onPageLanded and queueNavAction return at
     * once.
     */
    public boolean active;

    public FLAdManager(String query, FeedItem feedItem) {
        this.query = query;
        this.feedItem = feedItem;
    }

    /**
     * With no feed item, the queries send a null partner ID and a null subscription state.
     */
    public static FLAdManager forQuery(String query) {
        return new FLAdManager(query, null);
    }

    /**
     * Inform the ad server that an Ad has been clicked
     *
     * @param clickValue click value sent to the ad server
     */
    public static void logAdClick(String clickValue, List<String> trackingUrls, String impressionId) {
        // The server call needs a non-empty click value, but the usage event and the tracking URLs
        // below are still handled when it is empty.
        if (!TextUtils.isEmpty(clickValue)) {
            log.info("logging ad click: " + clickValue);
            // The result is ignored on success and only logged on failure, so a failed click
            // report is not retried here.
            FlipboardManager.instance.requestAdClick(FlipboardManager.instance.getUser(), clickValue, System.currentTimeMillis(), new Flap.TypedResultObserver<FlintObject>() {
                @Override
                public void notifySuccess(FlintObject flintObject) {
                }

                @Override
                public void notifyFailure(String errorMessage) {
                    log.warning("ad click request failed with error: %s", errorMessage);
                }
            });
        }

        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.ad);
        usageEvent.set(UsageEvent.CommonEventData.ad_click_value, clickValue);
        usageEvent.set(UsageEvent.CommonEventData.impression_id, impressionId);
        usageEvent.submit();

        if (trackingUrls != null && !trackingUrls.isEmpty()) {
            notifyTrackingUrls(trackingUrls);
        }
    }

    /**
     * Inform the ad server that an Ad has been seen
     *
     * @param impressionValue one of the impressionValues from the Ad.asset array
     * @param event           what kind of impression happened
     * @param timestamp       when this asset was seen
     */
    public static void logImpression(String impressionValue, long timestamp, ImpressionEvent event, List<String> trackingUrls, String impressionId) {
        // Sent for every event type, including a null event, which goes out as a null key.
        FlipboardManager.instance.requestAdImpression(FlipboardManager.instance.getUser(), impressionValue, (event != null) ? event.key : null, timestamp, new Flap.TypedResultObserver<FlintObject>() {
            @Override
            public void notifySuccess(FlintObject flintObject) {
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.error("IMPRESSION FAIL %s", errorMessage);
            }
        });

        // The countdown key is the order id with "i" appended; requestAd observes the same key.
        if (event == ImpressionEvent.IMPRESSION && hasOrderId() && debugEnabled) {
            // update impression count for supplied order id
            CountDownController.getInstance().countDown(getOrderId() + "i");
        }

        // The usage event always records a type, using an empty string when the event is null.
        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.impression, UsageEvent.EventCategory.ad);
        usageEvent.set(UsageEvent.CommonEventData.ad_impression_value, impressionValue);
        usageEvent.set(UsageEvent.CommonEventData.ad_impression_type, (event != null) ? event.key : "");
        usageEvent.set(UsageEvent.CommonEventData.impression_id, impressionId);
        usageEvent.submit();

        // 只关注有效曝光
        if (event != ImpressionEvent.IMPRESSION) {
            return;
        }

        // Only IMPRESSION events reach this point, so skipped and unplaced ads never fire their
        // tracking URLs.
        if (trackingUrls != null && !trackingUrls.isEmpty()) {
            notifyTrackingUrls(trackingUrls);
        }
    }

    /**
     * Fires the URLs without checking any event type.
     */
    public static void trackImpressionUrls(@Nullable List<String> trackingUrls) {
        notifyTrackingUrls(trackingUrls);
    }

    /**
     * Starts one fetch with retry for each non-empty URL, using the current user. A null list is
     * logged and ignored, and duplicate URLs are fetched once per occurrence.
     */
    public static void notifyTrackingUrls(@Nullable List<String> trackingUrls) {
        if (trackingUrls == null) {
            log.debug("notifyTrackingUrls is null");
            return;
        }

        for (String url : trackingUrls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            log.debug("notifyTrackingUrls " + url);
            FlipboardManager.instance.fetchWithRetry(FlipboardManager.instance.getUser(), url);
        }
    }

    /**
     * Sends n = 0 stamped with the current time. Unlike logMetric, it sends nothing for a null or
     * empty value.
     */
    public static void logMetricNow(String metricValue) {
        if (!TextUtils.isEmpty(metricValue)) {
            logMetric(metricValue, System.currentTimeMillis(), 0);
        }
    }

    public static void sendImpression(String impressionValue, ImpressionEvent event, List<String> trackingUrls, String impressionId) {
        logImpression(impressionValue, System.currentTimeMillis(), event, trackingUrls, impressionId);
    }

    /**
     * The caller's timestamp is passed on as the metric value n, and the current time is used as
     * the request timestamp.
     */
    public static void sendMetric(String metricValue, long timestamp) {
        logMetric(metricValue, System.currentTimeMillis(), timestamp);
    }

    /**
     * Inform the ad server of an ad metric
     *
     * @param metricValue a metricValue from the ad.metrics array
     * @param timestamp   when this asset was seen
     * @param n           value sent along with the metricValue
     */
    public static void logMetric(String metricValue, long timestamp, long n) {
        // Unlike logMetricNow, this sends the request even when the value is empty.
        log.info("logging ad metric: " + metricValue);
        FlipboardManager.instance.requestAdMetric(FlipboardManager.instance.getUser(), metricValue, n, timestamp, new Flap.TypedResultObserver<FlintObject>() {
            @Override
            public void notifySuccess(FlintObject flintObject) {
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.error("IMPRESSION FAIL %s", errorMessage);
            }
        });
        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.metric, UsageEvent.EventCategory.ad);
        usageEvent.set(UsageEvent.CommonEventData.ad_metric_value, metricValue);
        usageEvent.submit();
    }

    /**
     * Returns its argument so the call can be used inside an expression.
     */
    public static boolean setDebugEnabled(boolean b) {
        debugEnabled = b;
        return b;
    }

    /**
     * Debug mode with an order id always turns the cap off. Otherwise the cap is off only if the
     * "disable_ad_frequency_cap" preference is true; the default is false.
     */
    public static boolean isFrequencyCapDisabled() {
        if (hasOrderId() && debugEnabled) {
            return true;
        }
        return FlipboardManager.instance.settingsPrefs.getBoolean("disable_ad_frequency_cap", false);
    }

    /**
     * A non-empty "order_override" preference always wins. Otherwise the configured order id is
     * returned, but only in debug mode, and null in any other case. Example: preference empty,
     * debug on, order id "X" gives "X".
     */
    public static String getOrderOverride() {
        String override = FlipboardManager.instance.settingsPrefs.getString("order_override", null);
        if (!TextUtils.isEmpty(override)) {
            return override;
        } else if (debugEnabled) {
            return getOrderId();
        }
        return null;
    }

    public static Point getScreenSize() {
        Point s = FlipboardManager.instance.getScreenSize();
        // return a copy
        return new Point(s.x, s.y);
    }

    /**
     * Uses page -1 and fetchNew false, so it can only report a pending asset as unplaced or drop
     * the in-flight query. It never starts a new query.
     */
    public void discardPendingAd() {
        discardAd(-1, false, null);
    }

    /**
     * Under the lock it takes the pending asset, or the in-flight query only if there is no
     * pending asset. The reporting and any new query happen after the lock is released.
     */
    public void discardAd(int pageIndex, boolean fetchNew, @Nullable List<String> trackingUrls) {
        if (!active) {
            return;
        }
        boolean queryPending = false;
        AdAsset pendingAssetTmp = null;
        synchronized (this) {
            if (pendingAsset != null) {
                pendingAssetTmp = pendingAsset;
                pendingAsset = null;
            } else if (queryObserver != null) {
                queryPending = true;
                queryObserver = null;
            }
        }

        // A pending asset had already arrived, so it is reported as unplaced: either folded into
        // the replacement query or sent on its own.
        if (pendingAssetTmp != null) {
            if (fetchNew) {
                // report this one as unplaced while requesting a new ad
                requestAd(false, pageIndex, pendingAssetTmp.ad.getImpressionValue(), pages, ImpressionEvent.UNPLACED, pendingAssetTmp.ad.impression_tracking_urls, trackingUrls);
            } else {
                // Only this path passes the ad's impression_id; the requestAd path above passes
                // just the impression value.
                sendImpression(pendingAssetTmp.ad.getImpressionValue(), ImpressionEvent.UNPLACED, pendingAssetTmp.ad.impression_tracking_urls, pendingAssetTmp.ad.impression_id);
            }
        } else if (fetchNew && queryPending) {
            log.info("discarding in progress ad");
            requestAd(false, pageIndex, null, pages, ImpressionEvent.UNPLACED, null, trackingUrls);
        } else {
            // Also reached when an in-flight query was dropped with fetchNew false; its response
            // will later be reported as unplaced by requestAd's observer.
            log.debug("no ad to discard");
        }
    }

    /**
     * An ad paired with the asset chosen for a screen size.
     */
    public static class AdAsset {
        public final Ad ad;
        public Ad.Asset asset;

        public AdAsset(Ad ad, Ad.Asset asset) {
            this.ad = ad;
            this.asset = asset;
        }

        /**
         * Picks the asset again with true as the last argument, where requestAd's first choice
         * passes false.
         */
        public void updateAsset(int screenWidth, int screenHeight) {
            asset = ad.getBestAssetToDisplay(screenWidth, screenHeight, true);
        }
    }

    /**
     * Replaces queryObserver first, so a response to any earlier query no longer matches and is
     * reported as unplaced. impressionValue, event and currentTrackingUrls describe the ad being
     * reported; nextTrackingUrls travel with the new query.
     */
    public final void requestAd(final boolean force, final int pageIndex, final String impressionValue, final int pagesShown, final ImpressionEvent event, @Nullable final List<String> currentTrackingUrls, final List<String> nextTrackingUrls) {
        queryObserver = new Flap.TypedResultObserver<Ad>() {
            @Override
            public void notifySuccess(Ad ad) {
                ad.overrideFromConfig();

                // Storyboard ads go only to StoryBoardManager: they never enter the pool and no
                // impression is reported here.
                if (StoryBoardManager.getInstance().isStoryboardAd(ad)) {
                    StoryBoardManager.getInstance().updateAd(ad);
                } else {
                    boolean placeInPool = false;
                    Ad.Asset assetToLoad = null;
                    // The check outside the lock skips the screen lookup for stale responses. It
                    // is repeated inside the lock because discardAd or a newer requestAd may have
                    // changed the field in between.
                    if (queryObserver == this) {
                        final Point screen = getScreenSize();

                        synchronized (FLAdManager.this) {
                            if (queryObserver == this) {
                                queryObserver = null;
                                // If a non-native asset is still waiting, this ad is not placed
                                // and is reported as unplaced below.
                                if (pendingAsset == null) {
                                    placeInPool = true;

                                    ad.setTime(System.currentTimeMillis());

                                    // Native ads are not stored as pendingAsset; they are handled
                                    // after the lock is released.
                                    if (!ad.isNative()) {
                                        Ad.Asset best = ad.getBestAssetToDisplay(screen.x, screen.y, false);
                                        AdAsset adAsset = new AdAsset(ad, best);
                                        pendingAsset = adAsset;
                                        assetToLoad = adAsset.asset;
                                    }
                                }
                            }
                        }
                    }

                    if (placeInPool) {
                        if (ad.isNative()) {
                            // Only one unseen native ad is kept at a time; an ad that arrives
                            // while one is unseen is reported as unplaced.
                            if (unseenAd == null) {
                                lastAd = ad;
                                unseenAd = ad;

                                notifyObservers(Message.AD_RECEIVED, ad);
                            } else {
                                // drop ad :(
                                FLAdManager.sendImpression(ad.getImpressionValue(), ImpressionEvent.UNPLACED, ad.impression_tracking_urls, ad.impression_id);
                            }
                        } else {
                            // The non-native ad is already stored as pendingAsset, so only the
                            // observers are told.
                            notifyObservers(Message.AD_RECEIVED, ad);
                        }
                    } else {
                        // ad discarded
                        FLAdManager.sendImpression(ad.getImpressionValue(), ImpressionEvent.UNPLACED, ad.impression_tracking_urls, ad.impression_id);
                    }
                    // Runs outside the lock, after observers have been notified.
                    if (assetToLoad != null) {
                        // preload the ad asset
                        Load.with(FlipboardApplication.instance).load(assetToLoad.url).preload();
                    }
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.error("QUERY FAIL %s", errorMessage);
            }
        };

        // Both values are null without a feed item.
        final String partnerId = (feedItem != null) ? feedItem.partnerID : null;
        final String subscriptionState = (feedItem != null) ? FlipboardManager.instance.getUser().getSubscriptionState(feedItem.service) : null;
        String networkType;
        int networkSubType;
        // The network type is "wifi", "mobile" or "none"; a subtype is sent only for mobile and is
        // 0 otherwise.
        NetworkInfo networkInfo = Connectivity.getNetworkInfo(FlipboardManager.instance.context);
        if (Connectivity.isWifi(networkInfo)) {
            networkType = "wifi";
        } else if (Connectivity.isMobile(networkInfo)) {
            networkType = "mobile";
        } else {
            networkType = "none";
        }
        if ("mobile".equals(networkType)) {
            networkSubType = networkInfo.getSubtype();
        } else {
            networkSubType = 0;
        }

        // With an order id, the query waits for the countdown observable. Each value it emits sets
        // the debug flag and sends a query with the current queryObserver.
        if (hasOrderId()) {
            final String orderId = getOrderId();
            CountDownController.getInstance().observeActive(orderId + "i").subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean enableDebug) {
                    setDebugEnabled(enableDebug);

                    FlipboardManager.instance.requestAdQuery(FlipboardManager.instance.getUser(), query, partnerId, force, pageIndex, impressionValue, (event != null) ? event.key : null, System.currentTimeMillis(), pagesShown, subscriptionState, queryObserver, networkType, networkSubType, nextTrackingUrls);

                }
            });
        } else {
            FlipboardManager.instance.requestAdQuery(FlipboardManager.instance.getUser(), query, partnerId, force, pageIndex, impressionValue, (event != null) ? event.key : null, System.currentTimeMillis(), pagesShown, subscriptionState, queryObserver, networkType, networkSubType, nextTrackingUrls);
        }

        // The reported ad's own tracking URLs fire only for an IMPRESSION, and only after the
        // query has been sent.
        if (event == ImpressionEvent.IMPRESSION && currentTrackingUrls != null && !currentTrackingUrls.isEmpty()) {
            notifyTrackingUrls(currentTrackingUrls);
        }
    }

    public int getPages() {
        return pages;
    }

    /**
     * Checks the queued actions against lastLandedPage before onPageLanded updates it, then
     * empties both queues. pageIndex is used only in the log.
     */
    public final void handleQueuedNavActions(int pageIndex) {
        // every queued nav action is expected to refer to the last landed page
        synchronized (this) {
            int sinceLastLand = lastLandedPage;

            log.infoThreeArgs("handleQueuedNavigationActions: %s, lastLand=%s currLand=%s", navActions, lastLandedPage, pageIndex);
            for (int i = 0, size = navActions.size(); i < size; i++) {
                int relativePage = navActions.get(i);
                if (relativePage != sinceLastLand) {
                    throw new NullPointerException();
                }
            }
            navActions.clear();
            navActionTimes.clear();
        }
    }

    /**
     * Called on each landed page; ad is non-null when that page shows a native ad. The landing is
     * reported either as a standalone impression or as part of a new ad query.
     */
    public void onPageLanded(int pageIndex, Ad ad, int itemsShownAfterLastAd, @Nullable List<String> trackingUrls) {
        if (!active) {
            return;
        }

        // Runs before lastLandedPage is updated, so queued actions are compared with the previous
        // landing.
        handleQueuedNavActions(pageIndex);

        String landedImpressionValue = null;
        boolean queryAd = false;
        boolean wasTransition = false;

        boolean landedNativeAd = false;
        ImpressionEvent event = null;
        List<String> currentTrackingUrls = null;

        synchronized (this) {
            lastLandedPage = pageIndex;
            if (ad != null) {
                landedNativeAd = true;

                landedImpressionValue = ad.getImpressionValue();
                event = ImpressionEvent.IMPRESSION;
                currentTrackingUrls = ad.impression_tracking_urls;

                // if native and unseen, make it seen
                if (ad == unseenAd) {
                    unseenAd = null;
                    log.verbose("landed on ad, making it no longer unseen: %s", ad);
                }

                // Landing on an ad starts a query only when nothing is pending, an ad has been
                // received and no unseen native ad remains. The counters then restart with this
                // page as the baseline.
                if (pendingAsset == null && queryObserver == null) // not waiting for current ad
                {
                    if (lastAd != null) { //got an ad
                        if (unseenAd == null) { //nothing new was fetched, but an ad is on the screen
                            log.infoTwoArgs("last ad with query %s, lastAdPageIndex=%s", pageIndex, lastAd.getPage());

                            pages = 0;
                            itemsSinceLastAd = 0;
                            lastPageIndexShown = pageIndex;

                            queryAd = true;
                        }
                    }
                }
            } else {
                // Counts each page only once while moving forward. Example: with
                // lastPageIndexShown 4, landing on 5 increases pages, but landing on 3 or on 4
                // again does not. A negative value means nothing has been counted yet.
                if (lastPageIndexShown < 0 || pageIndex > lastPageIndexShown) {
                    pages++;
                    itemsSinceLastAd += itemsShownAfterLastAd;
                    lastPageIndexShown = pageIndex;
                }
                // On a non-ad page at or past the last ad's page, with nothing pending and no
                // unseen ad, a new query starts and this page is the first one counted.
                if (pendingAsset == null && queryObserver == null && lastAd != null && pageIndex >= lastAd.getPage() && unseenAd == null) {
                    // We're at or past the page of the last ad; fetch ad again
                    log.infoOneArg("issuing new query because we skipped past last ad %s", pageIndex);
                    pages = 1;
                    itemsSinceLastAd = itemsShownAfterLastAd;
                    lastPageIndexShown = pageIndex;
                    queryAd = true;
                    wasTransition = true;
                }
            }
        }

        log.infoArgs("landed on page page=%s landedOnAd=%s pagesShown=%s lastPageIndexShown=%s itemsShownSinceLastAd=%s unseenNativeAd=%s", pageIndex, landedNativeAd, pages, lastPageIndexShown, itemsSinceLastAd, unseenAd);

        // A query started by skipping past an ad reports 0 pages shown, although pages was set to
        // 1.
        if (queryAd) {
            int wtp = pages;
            if (wasTransition) {
                wtp = 0;
            }
            // On an ad page the impression is sent with the query; on other pages
            // landedImpressionValue is null, so the query carries no impression.
            requestAd(false, pageIndex, landedImpressionValue, wtp, event, currentTrackingUrls, trackingUrls);
        } else if (landedImpressionValue != null) {
            // Reached only on an ad page when no query was started.
            sendImpression(landedImpressionValue, event, ad.impression_tracking_urls, ad.impression_id);
        }
    }

    /**
     * The order id comes from the config; null or empty means there is none.
     */
    public static String getOrderId() {
        return FlipboardManager.instance.getConfigSetting().AdOrderIdToResupply;
    }

    public static boolean hasOrderId() {
        return !TextUtils.isEmpty(getOrderId());
    }

    public void queueNavAction(int pageIndex) {
        if (!active) {
            return;
        }
        log.verbose("nav action %s", pageIndex);
        // Changed under the lock so it cannot interleave with handleQueuedNavActions clearing the
        // lists.
        synchronized (this) {
            navActions.add(pageIndex);
            navActionTimes.add(System.currentTimeMillis());
        }
    }

    public static void openAdRedirect(String url) {
        String newUrl = url.substring(url.indexOf("api/ad-redirect/deeplink/") + 25);
        String deepLink = "flipboardcn://" + newUrl;
        ActionURL actionUrl = new ActionURL(deepLink, "", "", "");
        Bundle extra = new Bundle();
        extra.putBoolean("extra_toast_when_section_added", true);
        DeepLinkRouter.INSTANCE.openActionURL(actionUrl, "", extra);
    }

    /**
     * Launches the url contained in the ad or the market if it's a market link
     */
    public static void handleAdClick(Context context, Section fromSection, Ad ad, String url) {
        // A null url does nothing.
        if (url != null) {
            // Store links open directly; without a store app the click does nothing.
            if (url.startsWith("market:")) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    log.warning("no activity for store link: %s", url);
                }
            } else if (url.startsWith("flipboard:")) {
                // For a flipboard: link with host showSection, the last path segment names the
                // section; an empty id does nothing.
                Uri uri = Uri.parse(url);
                if ("showSection".equalsIgnoreCase(uri.getHost())) {
                    String id = uri.getLastPathSegment();
                    if (!TextUtils.isEmpty(id)) {
                        String title;
                        String image;
                        String referringUsageEventId;
                        title = uri.getQueryParameter("title");
                        image = uri.getQueryParameter("imageURL");
                        referringUsageEventId = uri.getQueryParameter("referrer");
                        if (TextUtils.isEmpty(referringUsageEventId)) {
                            referringUsageEventId = "advertisement";
                        }
                        // An existing section is reused, otherwise a transient one is created from
                        // the link's title and image. The referring-ad fields are set in both
                        // cases, and fromSection must not be null.
                        Section section = FlipboardManager.instance.getUser().findSectionWithAuthPrefix(id);
                        if (section == null) {
                            section = new Section(id, title, "flipboard", image, false);
                            FlipboardManager.instance.getUser().addTransientSection(section);
                        }
                        section.referringAdId = ad.ad_id;
                        section.referringAdType = UsageHelper.getAdType(ad);
                        section.referringAdSection = fromSection.getSectionId();
                        Intent intent = ActivityUtil.INSTANCE.createSectionIntent(context, section.getRemoteId(), referringUsageEventId);
                        context.startActivity(intent);
                    }
                } else {
                    // Check if handled, otherwise open it as an ad article
                    if (!FlipboardUrlHandler.handleUrl(context, uri, "advertisement", null)) {
                        ActivityUtil.INSTANCE.openAdArticle(context, url, ad, fromSection, false);
                    }
                }
            } else if (!AndroidUtil.isWebUrl(url)) {
                // Links that are neither store links nor web links are launched as external
                // intents. If no app can take one, the config's fallback URL opens as an ad
                // article, and nothing happens when there is no fallback.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (AndroidUtil.canHandleIntent(context, intent)) {
                    context.startActivity(intent);
                } else {
                    // Can't open deep link; try to show the url in a Page activity
                    String deepLinkFallbackUrl = FlipboardManager.instance.getConfigSetting().getDeeplinkFallbackUrl(url);
                    if (!TextUtils.isEmpty(deepLinkFallbackUrl)) {
                        ActivityUtil.INSTANCE.openAdArticle(context, deepLinkFallbackUrl, ad, fromSection, false);
                    }
                }
            } else { //Prefetched Https Redirect Uri
                // Web links that carry the redirect marker go to the in-app deep link router.
                if (url.contains("api/ad-redirect/deeplink/")) {
                    openAdRedirect(url);
                } else {
                    // A deep link mapped from the config is tried first; if it is missing or no
                    // app can handle it, the URL opens as an ad article.
                    String convertedUri = FlipboardManager.instance.getConfigSetting().getDeeplinkByUrl(url);
                    if (!TextUtils.isEmpty(convertedUri)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(convertedUri));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (AndroidUtil.canHandleIntent(context, intent)) {
                            context.startActivity(intent);
                            return;
                        }
                    }
                    ActivityUtil.INSTANCE.openAdArticle(context, url, ad, fromSection, false);
                }
            }
        }
    }

    public static boolean shouldShowHitRects() {
        return FlipboardManager.instance.settingsPrefs.getBoolean("show_hitrects_for_ads", false);
    }

    /**
     * Each key is the string sent to the ad server and recorded in usage events.
     */
    public enum ImpressionEvent {
        // this asset is currently displayed
        IMPRESSION("impression"),
        // this asset was discarded
        SKIPPED("skipped"),
        // this asset was discarded b/c it was unplaced
        UNPLACED("unplaced");

        public final String key;

        ImpressionEvent(String key) {
            this.key = key;
        }
    }

    /**
     * The only message, sent with each newly placed ad.
     */
    public enum Message {
        AD_RECEIVED
    }
}
