/*
 * Static helpers for feed items: they build the URLs to fetch ahead of time for offline reading,
 * can route magazine URLs through a proxy set in settings, check items for validity, and keep
 * preload counters. prefetchItem, also reachable through prefetchAction, takes the list from
 * getOfflineUrls and passes each URL to Download.downloadAndCount with a counter pair picked by
 * item kind. submitAllPreloadUsage later reads and resets each pair, submitting one usage event
 * per pair with a positive count. Validity checks recurse through isValidItem for native ads,
 * activity items and group children.
 */
package flipboard.service;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import flipboard.app.FlipboardApplication;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.Download;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;

import rx.functions.Action1;

/**
 * FeedItem helpers that rely on FlipboardManager.
 */
public class ItemUtil {

    /**
     * Counters come in pairs, an AtomicInteger count and an AtomicLong amount, for magazine, RSS
     * and general items in both the preload and use-of-preload phases, plus one pair for shared
     * images. They are static and shared across threads, so they use atomic types. In this class
     * only the preload pairs are filled; submitPreloadUsage drains every pair.
     */
    public static final AtomicInteger magazinePreloadCount = new AtomicInteger();
    public static final AtomicLong magazinePreloadItems = new AtomicLong();
    public static final AtomicInteger magazineUsePreloadCount = new AtomicInteger();
    public static final AtomicLong magazineUsePreloadItems = new AtomicLong();
    public static final AtomicInteger rssPreloadCount = new AtomicInteger();
    public static final AtomicLong rssPreloadItems = new AtomicLong();
    public static final AtomicInteger rssUsePreloadCount = new AtomicInteger();
    public static final AtomicLong rssUsePreloadItems = new AtomicLong();
    public static final AtomicInteger preloadCount = new AtomicInteger();
    public static final AtomicLong preloadItems = new AtomicLong();
    public static final AtomicInteger usePreloadCount = new AtomicInteger();
    public static final AtomicLong usePreloadItems = new AtomicLong();
    public static final AtomicInteger shareImageCount = new AtomicInteger();
    public static final AtomicLong shareImageItems = new AtomicLong();

    /**
     * Wraps prefetchItem as an Action1, so it can be passed straight to an rx subscribe or
     * doOnNext.
     */
    public static final Action1<FeedItem> prefetchAction = new Action1<FeedItem>() {
        @Override
        public void call(FeedItem feedItem) {
            prefetchItem(feedItem);
        }
    };

    public static String buildProxyUrl(String url, String proxyServer) {
        // The replace changes url only when it holds that exact http prefix; otherwise url comes
        // back unchanged.
        if (proxyServer.contains("cdn.example")) {
            // CDN proxy: switch to the beta path.
            return url.replace("http://cdn.example/flipmag", "http://cdn.example/flipmag-beta/flipmag");
        }
        String flipmagPart = "/flipmag?url=";
        // Drops everything up to and including the first "/flipmag?url=", so only the target is
        // forwarded; without that marker the whole url is forwarded.
        int index = url.indexOf(flipmagPart);
        if (index > -1) {
            url = url.substring(index + flipmagPart.length());
        }
        // Route the target through the article proxy script on the configured server.
        return proxyServer + "/?url=tools/articleproxy/proxy.php%3Furl%3D" + url;
    }

    /**
     * if isActivityItem(), return contained item. otherwise, return same.
     */
    @Nullable
    public static FeedItem unwrapActivity(@Nullable FeedItem item) {
        // Unlike resolveItem, this returns refersTo even when it is null for an activity item.
        return (item != null && item.isActivityItem()) ? item.refersTo : item;
    }

    public static String applyFlipmagProxy(String url) {
        // The check for an existing parameter stops repeated calls from appending it twice; it is
        // joined with '&', not '?'.
        if (!FlipboardApplication.instance.isOrientationLocked() && !url.contains("&formFactor=phone")) {
            url += "&formFactor=phone";
        }
        SharedPreferences settingsPrefs = FlipboardManager.instance.settingsPrefs;
        // The proxy is used only when use_flipmag_proxy is true. The default server contains
        // "cdn.example", so buildProxyUrl takes its CDN branch.
        if (settingsPrefs.getBoolean("use_flipmag_proxy", false)) {
            return buildProxyUrl(url, settingsPrefs.getString("flipmag_proxy_server", "http://cdn.example/flipmag-beta/flipmag"));
        }
        return url;
    }

    @Nullable
    public static List<String> getTopicIds(@Nullable FeedItem item) {
        // Returns null when there is no item or no section links, and an empty list when links
        // exist but none is a topic, so callers must handle both cases.
        if (item != null && item.sectionLinks != null) {
            List<String> ids = new ArrayList<String>(30);
            for (FeedSectionLink link : item.sectionLinks) {
                if (link.isType("topic")) {
                    ids.add(link.remoteid);
                }
            }
            return ids;
        }
        return null;
    }

    public static List<String> getOfflineUrls(FeedItem item, boolean mobileDataEnabled) {
        List<String> urlsToPrepareForMinimalOffline;
        // Because of short-circuiting, the item's stored list is read only when mobile data is
        // off. It is used only if it is non-null; otherwise the list is rebuilt.
        if (mobileDataEnabled || (urlsToPrepareForMinimalOffline = item.urlsToPrepareForMinimalOffline) == null) {
            if (item.article != null) {
                // URLs are added in this order: proxied magazine URL, latest flipmag URL from
                // settings, article URL, template URL.
                urlsToPrepareForMinimalOffline = new ArrayList<String>(4);

                if (!TextUtils.isEmpty(item.sourceMagazineURL)) {
                    urlsToPrepareForMinimalOffline.add(applyFlipmagProxy(item.sourceMagazineURL));
                    String latestFlipmagUrl = FlipboardManager.instance.settingsPrefs.getString("latest_flipmag_url", null);
                    if (latestFlipmagUrl != null) {
                        urlsToPrepareForMinimalOffline.add(latestFlipmagUrl);
                    }
                }

                if (!TextUtils.isEmpty(item.article.url)) {
                    urlsToPrepareForMinimalOffline.add(item.article.url);
                    if (!TextUtils.isEmpty(item.article.templatePath) && !TextUtils.isEmpty(item.sourceMagazineURL)) {
                        HttpUrl httpUrl = HttpUrl.parse(item.sourceMagazineURL);
                        HttpUrl.Builder builder = new HttpUrl.Builder().scheme(httpUrl.scheme()).host(httpUrl.host());
                        for (String segment : httpUrl.pathSegments()) {
                            builder.addPathSegment(segment);
                        }
                        urlsToPrepareForMinimalOffline.add(builder.build().toString() + "/" + item.article.templatePath);
                    }
                }
            } else if (mobileDataEnabled && item.isPost() && !item.isRssItem()) {
                urlsToPrepareForMinimalOffline = Collections.singletonList(item.sourceURL);
            } else {
                urlsToPrepareForMinimalOffline =  Collections.emptyList();
            }
        }
        // The result may be the item's own list or an immutable singleton or empty list, so
        // callers should not modify it.
        return urlsToPrepareForMinimalOffline;
    }

    /**
     * Validates the item, reporting invalid items to usage.
     */
    /** An activity item stands for the item it refers to; any other item (or null) is returned as is. */
    public static FeedItem resolveItem(FeedItem item) {
        return item != null && item.isActivityItem() && item.refersTo != null ? item.refersTo : item;
    }

    public static boolean isValidItem(FeedItem item) {
        // Logs usage on every call. Nested checks go through here, so child items report usage
        // even when the outer checkItemValid call passed logUsages false.
        return checkItemValid(item, true);
    }

    /**
     * The branches are tried in order and the first kind that matches decides the result. For
     * example, an image item with no image is rejected before any group or child checks run.
     */
    public static boolean checkItemValid(FeedItem item, boolean logUsages) {
        boolean valid;
        if (item == null) {
            return false;
        } else {
            if ((item.isImage() || item.isVideo()) && item.getImage() == null) {
                Log.main.warning("Got empty image");
                if (logUsages) {
                    FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "empty_image", 1);
                }
                valid = false;
            } else if (item.isSection() && item.getDetailSectionLink() == null) {
                Log.main.warning("Got invalid section link");
                if (logUsages) {
                    FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "empty_section_link", 1);
                }
                valid = false;
            } else if (item.isNativeAd() && !isValidItem(item.refersTo)) {
                Log.main.warning("Got invalid native ad");
                valid = false;
            } else if (item.isSectionCover() && !isValidSectionCover(item)) {
                if (logUsages) {
                    FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "invalid_section_cover_item", 1);
                }
                Log.main.warning("Got invalid section cover item");
                valid = false;
            } else if (item.isActivityItem() && !isValidItem(item.refersTo)) {
                if (logUsages) {
                    FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "invalid_activity_item", 1);
                }
                Log.main.warning("Got invalid section cover item");
                valid = false;
            } else if (item.isGroup()) {
                // A group needs a non-null, non-empty child list. A null child marks it invalid,
                // but the loop goes on to check the rest. A nested group stops the loop at once.
                // The &= means any invalid child makes the whole group invalid.
                valid = item.items != null && !item.items.isEmpty();
                if (valid) {
                    for (FeedItem child : item.items) {
                        if (child == null) {
                            valid = false;
                            continue;
                        }
                        if (child.isGroup()) {
                            Log.main.warning("Got group item within group item");
                            valid = false;
                            break;
                        }
                        valid &= isValidItem(child);
                    }
                }
                if (!valid && logUsages) {
                    FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "invalid_franchise_item", 1);
                    Log.main.warning("Got invalid franchise item");
                }
            } else if (item.items != null && item.items.contains(null)) {
                if (logUsages) {
                    FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "null_child_item", 1);
                }
                Log.main.warning("Got item with sub items containing null");
                valid = false;
            } else {
                valid = true;
            }
        }

        // The exception is only built and printed, never thrown, and only when trackRunnables is
        // set and usage logging is on.
        if (!valid && FlipboardManager.instance.trackRunnables && logUsages) {
            new IllegalStateException(Format.format("Invalid %s item from server", item.type)).printStackTrace();
        }
        return valid;
    }

    public static boolean isValidSectionCover(FeedItem item) {
        // A cover counts as valid only when it carries a section with a remote id.
        return item.isSectionCover() & item.section != null && item.section.remoteid != null;
    }

    public static void submitPreloadUsage(UsageEvent.EventAction action, AtomicInteger itemsCount, AtomicLong itemsSize, String style) {
        // getAndSet(0) reads and clears the count in one step, so increments made after the read
        // fall into the next batch. The amount is cleared only when the count was positive.
        final int count = itemsCount.getAndSet(0);
        if (count > 0) {
            UsageEvent event = UsageEvent.create(action, UsageEvent.EventCategory.general);
            event.set(UsageEvent.CommonEventData.display_style, style);
            event.set(UsageEvent.CommonEventData.number_items, itemsSize.getAndSet(0L));
            event.set(UsageEvent.CommonEventData.view_count, count);
            event.submit();
        }
    }

    /**
     * Drains all seven counter pairs in fixed order. The general and shared-image events carry a
     * null display style.
     */
    public static void submitAllPreloadUsage() {
        final UsageEvent.EventAction preload_article_data = UsageEvent.EventAction.preload_article_data;
        final UsageEvent.EventAction use_preloaded_data = UsageEvent.EventAction.use_preloaded_data;
        submitPreloadUsage(preload_article_data, magazinePreloadCount, magazinePreloadItems, "magazine");
        submitPreloadUsage(use_preloaded_data, magazineUsePreloadCount, magazineUsePreloadItems, "magazine");
        submitPreloadUsage(preload_article_data, rssPreloadCount, rssPreloadItems, "rss");
        submitPreloadUsage(use_preloaded_data, rssUsePreloadCount, rssUsePreloadItems, "rss");
        submitPreloadUsage(preload_article_data, preloadCount, preloadItems, null);
        submitPreloadUsage(use_preloaded_data, usePreloadCount, usePreloadItems, null);
        submitPreloadUsage(UsageEvent.EventAction.share_image_data, shareImageCount, shareImageItems, null);
    }

    public static void prefetchItem(FeedItem feedItem) {
        // Passes false, so the item's stored URL list is used whenever the server supplied one.
        for (String url : getOfflineUrls(feedItem, false)) {
            final AtomicInteger itemCount;
            final AtomicLong bytesCount;
            // The flipmag check comes before the RSS check, so an item that is both counts toward
            // the magazine pair.
            if (feedItem.isFlipmagItem()) {
                itemCount = magazinePreloadCount;
                bytesCount = magazinePreloadItems;
            } else if (feedItem.isRssItem()) {
                itemCount = rssPreloadCount;
                bytesCount = rssPreloadItems;
            } else {
                itemCount = preloadCount;
                bytesCount = preloadItems;
            }
            Download.downloadAndCount(url, itemCount, bytesCount);
        }
    }
}
