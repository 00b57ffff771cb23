/*
 * Builds and runs the client's HTTP calls to the flap server, its ad server and a few fixed hosts,
 * and reports each outcome to a caller-supplied observer or hook. Each call is a FlapRequest
 * subclass: a facade method creates it, its start method (or the facade) stores the arguments and
 * enqueues it on FlipboardManager.backgroundExecutor, and performRequest later builds the URL,
 * executes it synchronously through NetworkManager, usually parses JSON, and reports on that
 * worker thread. UpdateRequest streams feed items for a batch of sections to per-section
 * UpdateObservers and stays in pendingUpdateRequests until finished or cancelled. The field
 * initializer casts this to FlipboardManager, so only that subclass can be constructed.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.JsonIOException;

import flipboard.abtest.Experiments;
import flipboard.activities.FLPreferenceFragment;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Ad;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.DailyImage;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.FlintObject;
import flipboard.model.Magazine;
import flipboard.model.MixedSearchResult;
import flipboard.model.SSOCheckResult;
import flipboard.model.SearchArticleResult;
import flipboard.model.SearchPartnerResult;
import flipboard.model.SectionListResult;
import flipboard.model.TocSection;
import flipboard.model.UserInfo;
import flipboard.model.UserState;
import flipboard.model.WeChatAccessTokenResponse;
import flipboard.model.Worldhot;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.AppPropertiesKt;
import flipboard.util.Callback;
import flipboard.util.DevicePropertiesKt;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.Log;
import flipboard.util.NativeAdHelper;
import flipboard.util.SharePreferencesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Flap {
    /**
     * Shared by every request class below for URL and error logging. The second argument comes
     * from FlipboardUtil.isCdnLogEnabled(), evaluated once when the class loads, so changing that
     * setting later does not affect this logger.
     */
    public static final Log log = Log.getLog("flap", FlipboardUtil.isCdnLogEnabled());
    public String cachedHost;

    /**
     * Names of the static files supported by flap.
     */
    public static final List<String> staticFileNames = Arrays.asList(
            "contentGuide.json",
            "services.json",
            "config.json",
            "firstLaunchSectionGroup.json",
            "dynamicStrings.json",
            "trendingSearches.json",
            "externalLibraryFeeds.json",
            "apiClients.json",
            "firstLaunchFeedDirect.json",
            "gift-of-flipboard-personas.json",
            "ad_display_rules.json",
            "tab_icon_config.json",
            "explore.json"
    );

    /**
     * Funnels the account flows into one abstract error path. AccountRequest.performAccountRequest
     * calls onError directly with the server's errorcode when the JSON says success is false,
     * onMaintenance on HTTP 418, and notifyFailure for network errors and other status codes, and
     * the last two both arrive in onError with code 1100.
     */
    public abstract static class AccountRequestObserver implements TypedResultObserver<UserInfo> {
        /**
         * The only method a subclass must write; it receives either the server's own errorcode and
         * message or the fixed code 1100 produced by the two defaults below.
         */
        public abstract void onError(int errorcode, String message);

        /**
         * Maps every generic failure, including network exceptions and unexpected HTTP statuses,
         * onto onError with code 1100, so callers cannot tell these apart from maintenance by the
         * code alone, only by the message text.
         */
        @Override
        public void notifyFailure(String message) { onError(1100, message); }

        /**
         * Called when flap answers an account request with HTTP 418; the message is fixed here
         * rather than taken from the response.
         */
        public void onMaintenance() { onError(1100, "Down for maintenance"); }
    }

    /**
     * Base class for callbacks handling flap requests.
     *
     * @param <T> The result type of the request this observer handles - eg SectionListResult
     */
    public interface TypedResultObserver<T> {
        /** Called when a request completes successfully. */
        void notifySuccess(T results);
        /** Called when a request fails */
        void notifyFailure(String message);
    }

    /**
     * Observer of section updates made by an UpdateRequest.
     */
    public interface UpdateObserver {
        /**
         * Called for a meta item that does not end the section.
         * @param item The item from the section update.
         * @param loadedMore The update request was a "loadMore".
         */
        void onFeedItem(FeedItem item, boolean loadedMore);

        /**
         * Called for each content item of the update.
         * @param item The item from the section update.
         * @param abbreviated The item was sent abbreviated and resolved from the section's existing items.
         */
        void onAbbreviatedItem(FeedItem item, boolean abbreviated);

        /**
         * Called when the item flagged as the end of the section arrives.
         * @param lastItem The item that was returned with an "EOS" flag.
         */
        void onEndOfSection(FeedItem lastItem);

        /**
         * Called when the update fails.
         * @param ex The reason for the failure.
         */
        void onError(Exception ex);
    }

    /**
     * Used to open the "redboard_settings" preferences and to read the privacy-consent flag in
     * buildServerUrl.
     */
    public final Context context;
    /**
     * Casts this object to its subclass so request code can reach settingsPrefs, getUdid,
     * getTuuid, getUser and resetUser. Because the cast runs in a field initializer, constructing
     * a Flap that is not a FlipboardManager fails at once with ClassCastException.
     */
    public final FlipboardManager flipboardManager = (FlipboardManager) this;
    /**
     * Fixed at construction to "aphone" or "apad" and used as the first segment of getDeviceInfo,
     * so it reaches every URL that carries the device parameter.
     */
    public final String deviceType;
    /**
     * Lazily built by getDeviceInfo; null means not yet computed.
     */
    public String deviceInfo;
    /**
     * Lazily built by getDeviceModel; null means not yet computed.
     */
    public String deviceModel;
    /**
     * Lazily built by getAppVersion; clearAppVersion resets it to null so the next call recomputes
     * it.
     */
    public String appVersion;

    /** Pending updates to the user's sections */
    public final List<UpdateRequest> pendingUpdateRequests = new ArrayList<UpdateRequest>();


    /**
     * Prefix of every URL from buildServerUrl and the text replaceServerBaseUrl looks for. Seeded
     * from preferences in the constructor and replaced by the preference listener, so a change
     * applies to URLs built afterwards, not to requests already running.
     */
    public String serverBaseUrl;
    /**
     * Null until getAdServerUrl first reads it from preferences; the preference listener
     * overwrites it when "adserver_baseurl" changes.
     */
    public String adServerUrl;
    /**
     * Read once in the constructor; the preference listener handles only the two server URL keys,
     * so a later change to "enable_audio" does not update this field.
     */
    public boolean audioEnabled;
    private final SharedPreferences.OnSharedPreferenceChangeListener settingsListener;

    /**
     * Derives the device type, loads the server URL and audio flag from the "redboard_settings"
     * preferences, and registers a listener that keeps serverBaseUrl and adServerUrl in step with
     * later edits of those preferences.
     */
    public Flap(Context context) {
        this.context = context;

        // A locked orientation is taken to mean a tablet: unlocked gives "aphone", locked gives
        // "apad".
        boolean isPhone = !FlipboardApplication.instance.isOrientationLocked();
        deviceType = isPhone ? "aphone" : "apad";

        // Mode 0 is Context.MODE_PRIVATE; the same preference file name is used again in
        // getAdServerUrl and by the listener.
        SharedPreferences sharedPreferences = context.getSharedPreferences("redboard_settings", 0);
        serverBaseUrl = sharedPreferences.getString("server_baseurl", "https://api-server.example");
        audioEnabled = sharedPreferences.getBoolean("enable_audio", true);
        // Kept in a field: SharedPreferences holds its listeners weakly.
        settingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only these two keys are acted on; every other preference change is ignored by
                // this listener.
                if (key.equals("server_baseurl")) {
                    // Re-reads with the same default as the constructor, so removing the
                    // preference resets the base URL to the built-in host rather than leaving the
                    // old value.
                    Flap.this.setServerBaseUrl(sharedPreferences.getString("server_baseurl", "https://api-server.example"));
                } else if (key.equals("adserver_baseurl")) {
                    // Falls back to FLPreferenceFragment.defaultAdServerUrl() when the key is
                    // removed, matching the default getAdServerUrl uses on first read.
                    Flap.this.setAdServerUrl(sharedPreferences.getString("adserver_baseurl", FLPreferenceFragment.defaultAdServerUrl()));
                }
            }
        };
        sharedPreferences.registerOnSharedPreferenceChangeListener(settingsListener);
    }

    /*
        Points the url at the primary server instead of the configured base url.
     */
    public final String replaceServerBaseUrl(String url) {
        return url.replace(serverBaseUrl, "https://primary.example");
    }


    /**
     * Reads the preference lazily on first use and caches it; a null field is the signal to read
     * again, which only happens before the first read because the setter is fed non-null values
     * from preferences.
     */
    public final String getAdServerUrl() {
        if (adServerUrl == null) {
            adServerUrl = context.getSharedPreferences("redboard_settings", 0).getString("adserver_baseurl", FLPreferenceFragment.defaultAdServerUrl());
        }
        return adServerUrl;
    }

    /**
     * Called by the preference listener; later buildAdServerUrl calls pick the new host up through
     * getAdServerUrl.
     */
    public void setAdServerUrl(String adServerUrl) {
        this.adServerUrl = adServerUrl;
    }

    /**
     * Called by the preference listener; every URL built by buildServerUrl afterwards starts with
     * the new value.
     */
    public void setServerBaseUrl(String serverBaseUrl) {
        this.serverBaseUrl = serverBaseUrl;
    }

    /** Create a default update request to update the given user's sections. */
    public UpdateRequest createDefaultUpdateRequest(User user) {
        return createUpdateRequest(user, false);
    }

    /**
     * Create an update request to update the given user's sections.
     * @param user The user whose sections should be updated.
     * @param isLatestItemAutoRefresh Whether the update was started by the user.
     */
    public UpdateRequest createUpdateRequest(User user, boolean isLatestItemAutoRefresh) {
        // Rejected here because UpdateRequest uses user when building the URL, when applying
        // userMetadata and in finish(), which calls user.removeDuplicateSections().
        if (user == null) {
            throw new IllegalArgumentException("null user is not supported!");
        }

        // Constructing the request already adds it to pendingUpdateRequests, before any section is
        // added or enqueue is called, so the caller must eventually call enqueue (which finishes
        // at once when empty) or cancel it through cancelUpdateRequests.
        return new UpdateRequest(user, isLatestItemAutoRefresh, null);
    }

    /**
     * A non-empty pagekey makes performRequest rewrite the host to the primary server, put pagekey
     * in as the user id through appendUserId, and withhold section-type items from observers.
     */
    public UpdateRequest createUpdateRequestWithPageKey(User user, boolean isLatestItemAutoRefresh, String pagekey) {
        if (user == null) {
            throw new IllegalArgumentException("null user is not supported!");
        }

        return new UpdateRequest(user, isLatestItemAutoRefresh, pagekey);
    }

    /** Cancel all pending update requests for the given user. */
    public void cancelUpdateRequests(User user) {
        // The unsynchronized size check is only a fast exit; the actual scan and removals happen
        // while holding the list's lock, which UpdateRequest's constructor and finish also take.
        if (pendingUpdateRequests.size() > 0) {
            log.debug("canceling update requests for: %s: %d to choose from ...", user, pendingUpdateRequests.size());
            synchronized (pendingUpdateRequests) {
                // Walks from the end so removing index i does not shift entries that have not been
                // visited yet; with three entries it checks indices 2, 1, 0.
                int i = pendingUpdateRequests.size();

                while (--i >= 0) {
                    UpdateRequest req = pendingUpdateRequests.get(i);
                    // Compares User references, not uids, so a request made for a different User
                    // object with the same uid is left running.
                    if (req.user == user) {
                        // Removed before cancel() so that finish(), which skips removal for
                        // cancelled requests, does not need to find it again. cancel() only sets a
                        // flag; a running request stops at its next check of that flag.
                        pendingUpdateRequests.remove(i);
                        log.debug("    canceling: %s", req);
                        req.cancel();
                    }
                }
            }
        }
    }

    /**
     * Picks the request class by search type and starts it at once. SearchType.MORE, and a null
     * type, match no branch, so no request is made and null is returned; callers must handle that.
     */
    public SearchRequest search(User user, String searchTerm, SearchType searchType, SearchObserver observer, String nextPage, SortType sortType) {
        if (searchType == SearchType.MIXED) {
            return new MixedSearchRequest(user).start(searchTerm, observer, nextPage, sortType);
        } else if (searchType == SearchType.ARTICLE) {
            return new ArticleSearchRequest(user).start(searchTerm, observer, nextPage, sortType);
        } else if (searchType == SearchType.PARTNER){
            return new PartnerSearchRequest(user).start(searchTerm, observer, nextPage, sortType);
        } else {
            return null;
        }
    }

    /**
     * Runs synchronously on the calling thread; every caller in this class invokes it from
     * performRequest, so the network call already happens on the background executor.
     */
    public void executeFlapRequest(TypedResultObserver<Map<String, Object>> observer, String requestURL, FlapRequest flapRequest) {
        performHttpRequest(observer, requestURL, flapRequest, false);
    }

    /**
     * Sends a GET to requestURL and reports through observer. Success needs HTTP 200, a non-null
     * parsed map and a "success" entry that is true; any other handled outcome becomes exactly one
     * notifyFailure. Exceptions other than the two caught types are not caught here.
     */
    public void performHttpRequest(TypedResultObserver<Map<String, Object>> observer, String requestURL, FlapRequest flapRequest, boolean retryable) {
        try {
            // No body is attached, so OkHttp sends a GET even though a form content type header is
            // set.
            Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(requestURL).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
            if (response.code() == 200) {
                Map<String, Object> resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), Map.class);
                if (resultObject != null) {
                    // A map without a "success" entry counts as failure because the default is
                    // false.
                    if (JavaUtil.getBoolean(resultObject, "success", false)) {
                        observer.notifySuccess(resultObject);
                    } else {
                        // The server's "errormessage" is passed through as is; when it is absent
                        // the observer receives null as the message.
                        observer.notifyFailure(JavaUtil.getString(resultObject, "errormessage", null));
                    }
                } else {
                    observer.notifyFailure("Unexpected null response for: " + requestURL);
                }
            } else {
                observer.notifyFailure("Unexpected response from flap: " + response.message());
            }
        } catch (NetworkManager.BaseException e) {
            // NetworkManager's own exception carries a message meant for the caller, so it is
            // passed on unchanged, while other IOExceptions are logged and prefixed below.
            observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            log.error(e);
            observer.notifyFailure("unexpected exception: " + e);
        }
    }

    /**
     * Marker type so commentary, likes and activity calls share one observer signature over
     * CommentaryResult.
     */
    public interface CommentaryObserver extends TypedResultObserver<CommentaryResult> { }

    /**
     * Reads the user's "user" state; StateRequest sends a getState call because no body is set,
     * and a revision below zero leaves the revision parameter out.
     */
    public StateRequest<UserState> requestUserState(User user, int revision, TypedResultObserver<UserState> observer) {
        return new UserStateRequest(user).start(revision, observer);
    }

    /**
     * Writes the user's "user" state; StateRequest sees a non-null body and sends a deflated
     * putState POST.
     */
    public StateRequest<UserState> updateUserState(User user, UserState state, TypedResultObserver<UserState> observer) {
        return new UserStateRequest(user).startPut(state, observer);
    }

    public ActivityRequest requestActivity(User user, List<String> itemIds, CommentaryObserver observer) {
        return new ActivityRequest(user).start(itemIds, observer);
    }

    /**
     * Uses the default commentary endpoint with no page key.
     */
    public CommentaryRequest requestCommentary(User user, List<String> itemIds, CommentaryObserver observer) {
        return new CommentaryRequest(user).startDefault(itemIds, observer);
    }

    /**
     * Reuses CommentaryRequest with the likes endpoint; the page key, when non-null, is appended
     * as "pageKey".
     */
    public CommentaryRequest requestLikes(User user, List<String> itemIds, String pagekey, CommentaryObserver observer) {
        return new CommentaryRequest(user).start(itemIds, "/v1/social/likes", pagekey, observer);
    }

    /**
     * The request is built for FlipboardManager.instance.getUser(), not a user passed by the
     * caller.
     */
    public void requestFollowList(String serviceUserId, String pagekey, FollowListType listType, boolean showStaffPicks, String service, TypedResultObserver<Map<String, Object>> observer) {
        new FollowListRequest(FlipboardManager.instance.getUser()).start(serviceUserId, pagekey, listType, showStaffPicks, service, observer);
    }

    /**
     * The emails are SHA-1 hashed inside FollowListRequest before they are put in the URL.
     */
    public void requestSuggestedFollowersFromEmail(String serviceUserId, List<String> emails, String service, TypedResultObserver<Map<String, Object>> observer) {
        new FollowListRequest(FlipboardManager.instance.getUser()).startSuggestedFromEmail(serviceUserId, emails, service, observer);
    }

    /**
     * A null itemId makes ComposeRequest post a new message; a non-null one shares that item with
     * a comment.
     */
    public void composeMessage(String itemId, String message, String service, List<String> shareTargets, String url, Section section, ServiceReloginObserver observer) {
        new ComposeRequest(FlipboardManager.instance.getUser(), itemId, section).start(message, service, shareTargets, url, observer);
    }

    public void requestDailyLike(User user,TypedResultObserver<String> observer, String itemId) {
        // The user here must be non-null because the request URL reads user.uid.
        new DailyLikeRequest(user, observer, itemId).enqueue();
    }

    /**
     * skipFormBody keeps RetryRequest from attaching an ab_test form, so this is a plain GET with
     * 5xx retries. HttpRetryRequest passes false for adServerRequest and does not override the
     * hooks, so the response is closed and the caller receives no result.
     */
    public HttpRetryRequest fetchWithRetry(User user, String url) {
        HttpRetryRequest request = new HttpRetryRequest(user);
        request.skipFormBody = true;
        return request.start(url);
    }

    public void requestDailyImage(TypedResultObserver<DailyImage> observer) {
        // DailyRequest is built with a null user and reads from a fixed or configured content
        // host, not from flap.
        new DailyRequest(observer).enqueue();
    }

    public void toggleDailyItemLiked(User user,TypedResultObserver<DailyImage.ToggleItemLikedResponse> observer,
                                     String sectionId, String itemId, boolean like) {
        new DailyToggleItemLikedRequest(user, observer, sectionId, itemId, like).enqueue();
    }

    public void requestWorldhot(TypedResultObserver<Worldhot> observer) {
        // Like requestDailyImage, this goes to the configured content host with no user.
        new WorldhotRequest(observer).enqueue();
    }

    public ReserveUrlRequest reserveUrl(User user, TypedResultObserver<Map<String, Object>> observer) {
        return new ReserveUrlRequest(user).start(observer);
    }

    public ConvertTokenRequest convertToken(User user, String oauthToken, TypedResultObserver<Map<String, Object>> observer) {
        return new ConvertTokenRequest(user).start(oauthToken, observer);
    }

    public APITokenRequest requestApiToken(User user, String clientId, TypedResultObserver<Map<String, Object>> observer) {
        return new APITokenRequest(user).start(clientId, observer);
    }

    public ShareRequest shareItem(User user, Section section, FeedItem feedItem, TypedResultObserver<Map<String, Object>> observer) {
        return new ShareRequest(user, section, feedItem).start(observer);
    }

    /**
     * Extras are appended to the URL as extra query pairs; the observer also receives relogin
     * prompts through ServiceReloginObserver.
     */
    public LikeUnlikeRequest likeOrUnlikeItem(User user, boolean doLike, Section section, FeedItem item, Bundle extras, ServiceReloginObserver observer) {
        return new LikeUnlikeRequest(user, section, item).start(doLike, extras, observer);
    }

    public void saveItem(User user, String service, Section section, FeedItem item, TypedResultObserver<Map<String, Object>> observer) {
        new SaveRequest(user).start(service, section, item, observer);
    }

    public void markItemsRead(User user, String sectionId, String service, Collection<FeedItem> items, TypedResultObserver<Map<String, Object>> observer) {
        // An empty collection makes no request, and the observer is never called in that case.
        if (items.size() > 0) {
            new ReadRequest(user).startRead(sectionId, service, items, observer);
        }
    }

    public void markItemsUnread(User user, String sectionId, Collection<FeedItem> items, TypedResultObserver<Map<String, Object>> observer) {
        // Same empty-collection rule as markItemsRead; an unread request sends no service
        // parameter.
        if (items.size() > 0) {
            new ReadRequest(user).startUnread(sectionId, items, observer);
        }
    }

    public void flagItem(User user, Section section, FeedItem item, String commentId, String type, String reason, TypedResultObserver<Map<String, Object>> observer) {
        // An item may name its own section to report against; when it does, that id wins over the
        // section the item is shown in.
        String sectionIdToReportWhenFlagged = item.getSectionIdToReportWhenFlagged();
        String sectionId = sectionIdToReportWhenFlagged == null ? section.getSectionId() : sectionIdToReportWhenFlagged;
        FlagRequest request = new FlagRequest(user);
        request.start(sectionId, item.getSocialId(), commentId, item.sourceURL, type, reason, observer);
    }

    public ServiceLoginXauthRequest serviceLoginXauthWithUsernameAndPassword(User user, ConfigService s, String username, String password, AccountRequestObserver observer) {
        return new ServiceLoginXauthRequest(user, s).start(username, password, observer);
    }

    public String getServiceLoginUrl(User user, String service) {
        // Only builds the URL; nothing is sent. The extra pair becomes "&loginService=<service>"
        // after the usual identity parameters.
        return buildServerUrl("/v1/users/services", user, "loginService", service);
    }

    public String getServiceSubscribeUrl(User user, String service) {
        // Boolean.TRUE is appended as text, giving "&loginService=<service>&subscribe=true".
        return buildServerUrl("/v1/users/services", user, "loginService", service, "subscribe", Boolean.TRUE);
    }

    /**
     * Get a localized file name that corresponds to one of the supported flap static files.
     *
     * The language, locale and app version are appended to the file name.
     *
     * @param flapFileId File name corresponding to one of the flap static files. These
     *                   file names are contained in the `staticFileNames` list.
     * @return The localized file name; throws an IllegalArgumentException if the flapFileId is
     *         not a supported flap static file.
     */
    public String getStaticFileName (final String flapFileId) {
        // Validated first, so an unknown id throws before any preference or locale is read.
        if (!isStaticFile(flapFileId)) {
            throw new IllegalArgumentException("flap static files must be one of Flap." + staticFileNames);
        }

        SharedPreferences prefs = flipboardManager.settingsPrefs;
        Locale defaultLocale = Locale.getDefault();
        String lang = defaultLocale.getLanguage();
        String locale = defaultLocale.toString();
        // Turns Chinese locales into a script tag so the file name matches the server's naming for
        // simplified and traditional variants.
        lang = resolveLanguage(lang, locale);
        // Only the content guide honours the user's chosen content language and locale from
        // settings; other static files follow the device locale.
        if (flapFileId.equals("contentGuide.json")) {
            lang = prefs.getString("content_guide_language", lang);
            locale = prefs.getString("content_guide_locale", locale);
        }
        String versionCode = getAppVersion();

        // Example: "config.json" on locale "zh_CN" with version "5.0.5000" gives
        // "config.json-zh-Hans-zh_CN-5.0.5000".
        return flapFileId + "-" + lang + "-" + locale + "-" + versionCode;
    }

    /**
     * Only locales starting with "zh" are changed: "zh_TW" and "zh_HK" give "zh-Hant", and every
     * other zh locale, such as "zh_CN" or bare "zh", gives "zh-Hans". For any other locale the
     * given lang is returned unchanged, e.g. ("en", "en_US") stays "en".
     */
    public final String resolveLanguage(String lang, String locale) {
        if (locale.startsWith("zh")) {
            if (locale.equals("zh_TW") || locale.equals("zh_HK")) {
                lang = "zh-Hant";
            } else {
                lang = "zh-Hans";
            }
        }
        return lang;
    }

    /** @return true if the the passed in flapFileId is a static file name supported by flap */
    public boolean isStaticFile (final String flapFileId) {
        // Exact, case-sensitive match against staticFileNames; "Config.json" is not accepted.
        return staticFileNames.contains(flapFileId);
    }

    public SourceMagazineURLRequest requestSourceMagazineUrl(User user, String url, TypedResultObserver<Map<String, Object>> observer) {
        // The url is sent as a query parameter on a GET to sourceMagazineURL.
        return new SourceMagazineURLRequest(user).start(url, observer);
    }

    public CreateMagazineRequest createMagazine(User user, String title, String description, Section.MagazineVisibility visibility, String category, String link, TypedResultObserver<Map<String, Object>> observer) {
        // A null link is dropped from the URL by appendParams, as are any other null values.
        return new CreateMagazineRequest(user).start(title, description, visibility, category, link, observer);
    }

    public CreateMagazineRequest createMagazineSimple(User user, String title, String description, Section.MagazineVisibility visibility, String category, TypedResultObserver<Map<String, Object>> observer) {
        // Leaves link null, so the resulting URL has no link parameter.
        return new CreateMagazineRequest(user).startWithoutLink(title, description, visibility, category, observer);
    }

    public EditMagazineRequest editMagazine(User user, Magazine mag, TypedResultObserver<Map<String, Object>> observer) {
        // Copies the editable fields from the magazine; EditMagazineRequest sends them as parallel
        // key and value lists.
        return new EditMagazineRequest(user).start(mag.magazineTarget, mag.magazineVisibility, mag.title, mag.description, mag.magazineCategory, mag.magazineContributorsCanInviteOthers, observer);
    }

    public MoveMagazineRequest moveMagazine(User user, String moveId, String anchorId, TypedResultObserver<Map<String, Object>> observer) {
        return new MoveMagazineRequest(user).start(moveId, anchorId, observer);
    }

    public void promoteToCover(User user, String magazineTarget, FeedItem item, TypedResultObserver<Map<String, Object>> observer) {
        // A null item clears the cover: PromoteToCoverRequest then sends coverItemId with an empty
        // value.
        new PromoteToCoverRequest(user).start(magazineTarget, item, observer);
    }

    public DeleteMagazineRequest deleteMagazine(User user, String target, TypedResultObserver<Map<String, Object>> observer) {
        return new DeleteMagazineRequest(user).start(target, observer);
    }

    public void removeContributor(String magazineTarget, String contributorId, TypedResultObserver<Map<String, Object>> observer) {
        // Built for FlipboardManager.instance.getUser() rather than a user supplied by the caller.
        new RemoveContributorRequest(FlipboardManager.instance.getUser()).start(magazineTarget, contributorId, observer);
    }

    public RemoveFromMagazineRequest removeFromMagazine(User user, String magazineTarget, FeedItem item, TypedResultObserver<Map<String, Object>> observer) {
        return new RemoveFromMagazineRequest(user).start(magazineTarget, item, observer);
    }

    public UpdateAccountRequest updateAccount(User user, String realName, String description,
                          String image, String username, String dateOfBirth, int gender,
                          String introduction, AccountRequestObserver observer) {
        return new UpdateAccountRequest(user).start(realName, description, image, username, dateOfBirth, gender, introduction, observer);
    }

    public CreateAccountRequest createAccount(User user, String password, String email,
                           String realName, String image, String from, AccountRequestObserver observer) {
        return new CreateAccountRequest(user).start(password, email, realName, image, from, observer);
    }

    public void requestSectionList(User user, ConfigService s, String pagekey, SectionListObserver observer) {
        // The service's subsectionMethodName becomes the URL path, prefixed with "/".
        new SectionListRequest(user).start(s.subsectionMethodName, pagekey, observer);
    }

    public ShareListRequest requestShareLists(User user, ConfigService s, String pagekey, SectionListObserver observer) {
        return new ShareListRequest(user).start(s, pagekey, observer);
    }

    public UploadAvatarRequest uploadAvatar(User user, byte[] data, String mimeType, TypedResultObserver<Map<String, Object>> observer) {
        return new UploadAvatarRequest(user).start(data, mimeType, observer);
    }

    public UploadMediaRequest uploadMedia(User user, byte[] data, String mimeType, TypedResultObserver<Map<String, Object>> observer) {
        return new UploadMediaRequest(user).start(data, mimeType, observer);
    }

    public AdQueryRequest requestAdQuery(User user, String feedId, String partnerId, boolean isFirst,
                                         int pageIndex, String impressionType, String impressionName,
                                         long timestamp, int pagesSinceLastAd,
                                         String subscriptionStatus, TypedResultObserver<Ad> observer, String connectionType, int connectionSubtype,
                                         @Nullable List<String> topicFeedIds) {
        // isFirst is stored as the request's refresh flag and, when true, adds refresh=true to the
        // ad query.
        return new AdQueryRequest(user).start(feedId, partnerId, isFirst, pageIndex, impressionType,
                impressionName, timestamp, pagesSinceLastAd, subscriptionStatus, observer,
                connectionType, connectionSubtype, topicFeedIds);
    }

    public AdImpressionRequest requestAdImpression(User user, String impressionValue, String impressionEvent, long timestamp, TypedResultObserver<FlintObject> observer) {
        // Sent to the ad server through RetryRequest, so 5xx answers are retried up to three
        // attempts in total.
        return new AdImpressionRequest(user).start(impressionValue, impressionEvent, timestamp, observer);
    }

    public AdMetricRequest requestAdMetric(User user, String metricValue, long duration, long timestamp, TypedResultObserver<FlintObject> observer) {
        return new AdMetricRequest(user).start(metricValue, duration, timestamp, observer);
    }

    public AdClickRequest requestAdClick(User user, String clickValue, long timestamp, TypedResultObserver<FlintObject> observer) {
        return new AdClickRequest(user).start(clickValue, timestamp, observer);
    }

    /**
     * Login with account name and password.
     *
     * @param user User object used to send request
     * @param username The account name.
     * @param password Password associated with the account
     * @param forgetCurrentAccount Whether the server should forget the current account
     * @param observer Callback for success and failure
     * @return LoginRequest being made
     */
    public LoginRequest login(User user, String username, String password, boolean forgetCurrentAccount, AccountRequestObserver observer) {
        // The password travels in a POST form body built by AccountRequest, not in the URL.
        return new LoginRequest(user).start(username, password, forgetCurrentAccount, observer);
    }

    /**
     * Validate the current SSO token.
     * @param service
     * @param access_token
     * @return the request being made
     */
    public SSOCheckRequest checkSsoService(String service, String access_token, final TypedResultObserver<SSOCheckResult> observer) {
        // Uses the current user; the access token is sent to flap under the query parameter name
        // "serviceId".
        User user = flipboardManager.getUser();
        return new SSOCheckRequest(user).start(service, access_token, observer);
    }

    /**
     * Get WeChat access token
     * @param appID
     * @param appSecret
     * @param code
     * @param observer
     * @return the request being made
     */
    public WeChatAccessTokenRequest requestWeChatAccessToken(String appID, String appSecret, String code, final TypedResultObserver<WeChatAccessTokenResponse> observer) {
        // The caller's code reaches WeChatAccessTokenRequest through a parameter named accessToken
        // and is stored and sent as "code".
        User user = flipboardManager.getUser();
        return new WeChatAccessTokenRequest(user).start(appID, appSecret, code, observer);
    }

    public LoginOrCreateRequestWithServiceWithTokenRequest connectWithSsoToken(String serviceName,
                                                                               String serviceAuthToken,
                                                                               String apiServerUrl,
                                                                               final TypedResultObserver<UserInfo> observer) {
        User user = flipboardManager.getUser();
        // Same request class as loginWithSsoToken; only the endpoint path differs, and both send
        // autoCreate=true.
        return new LoginOrCreateRequestWithServiceWithTokenRequest(user).start(serviceName, serviceAuthToken, apiServerUrl,"/v1/flipboard/connectWithSSOWithToken",  observer);
    }

    public LoginOrCreateRequestWithServiceWithTokenRequest loginWithSsoToken(String serviceName,
                                                                             String serviceAuthToken,
                                                                             String apiServerUrl,
                                                                             final TypedResultObserver<UserInfo> observer) {
        User user = flipboardManager.getUser();
        // Login variant of connectWithSsoToken, differing only in the endpoint path.
        return new LoginOrCreateRequestWithServiceWithTokenRequest(user).start(serviceName, serviceAuthToken, apiServerUrl,"/v1/flipboard/loginWithSSOWithToken",  observer);
    }

    /**
     * Logout given service.
     *
     * @param service The service to remove.
     * @param observer Callback for success and failure of the logout request
     * @return A logout request being made to flap.
     */
    public LogoutRequest logout(User user, String service, TypedResultObserver<Map<String, Object>> observer) {
        // Sent as a removeService call with the service name as parameter.
        return new LogoutRequest(user).start(service, observer);
    }

    public static String replaceServerHost(Flap flap, String url) {
        // Static bridge to replaceServerBaseUrl, used by UpdateRequest with Flap.this.
        return flap.replaceServerBaseUrl(url);
    }

    public static String appendUserIdStatic(Flap flap, String url, String userId, User user) {
        // Static bridge to appendUserId, used by UpdateRequest with Flap.this.
        return flap.appendUserId(url, userId, user);
    }

    public final String appendUserId(String url, String userId, User user) {
        // An empty or null userId leaves the URL unchanged.
        if (TextUtils.isEmpty(userId)) {
            return url;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        String withUserId = AndroidUtil.appendQueryParams(url, params);
        // When the user has a real uid (non-empty and not "0"), that uid is swapped for userId in
        // the original url through AndroidUtil.replaceUserId and withUserId is discarded;
        // otherwise a userid query parameter is added. Example: user uid "0" and userId "77" give
        // the url plus a userid=77 parameter.
        return user != null && !TextUtils.isEmpty(user.uid) && !"0".equals(user.uid) ? AndroidUtil.replaceUserId(url, user.uid, userId) : withUserId;
    }

    public String getAppVersion() {
        // Computed once and cached; the label is cut at its first space and the version code
        // appended. Example: label "5.2 beta" with code 5200 gives "5.2.5200". A label with no
        // space, or one whose first character is a space (index 0), is used whole.
        if (appVersion == null) {
            String versionLabel = FlipboardApplication.getVersionLabel();

            int sp = versionLabel.indexOf(' ');
            if (sp > 0) {
                versionLabel = versionLabel.substring(0, sp);
            }

            appVersion = versionLabel + "." + FlipboardApplication.getVersionCode();
        }

        return appVersion;
    }

    public void clearAppVersion() {
        // Forces the next getAppVersion call to recompute, which changes the ver parameter in
        // later URLs and the suffix of static file names.
        appVersion = null;
    }

    public String buildServerUrl(String url, User user, Object... params) {
        SharedPreferences prefs = flipboardManager.settingsPrefs;
        Locale defaultLocale = Locale.getDefault();
        String userLang = defaultLocale.getLanguage();
        String locale = defaultLocale.toString();
        String locale_cg = prefs.getString("content_guide_locale", locale);
        String aidmd5 = "";
        String oaid = "";
        // The hashed Android ID and the OAID are read only after the privacy notice has been
        // shown; before that they stay empty and the query built below leaves both parameters out.
        if (SharePreferencesUtils.getBoolean2(context, "key_privacy_already_show", false)) {
            aidmd5 = JavaUtil.md5(AndroidUtil.getAndroidId(FlipboardApplication.instance));
            oaid = AppPropertiesKt.getOaid();
        }
        // A new id per call, so two URLs built for the same logical request differ; RetryRequest
        // builds its URL once before looping, so its retries share one jobid.
        String jobId = NetworkManager.createRequestId();
        userLang = resolveLanguage(userLang, locale);

        StringBuilder sb = new StringBuilder(128);
        sb.append(serverBaseUrl);
        sb.append(url);
        sb.append("/");
        // The (Object) cast makes the ternary's type Object, so a null user yields "0". A user
        // whose uid is null yields the text "null", since String.valueOf(Object) prints null that
        // way.
        String userId = String.valueOf(user == null ? (Object) 0 : user.uid);
        sb.append(userId);
        if (SharePreferencesUtils.getBoolean2(context, "key_privacy_already_show", false)) {
            // Device and locale are URL-encoded here; the other values are inserted as they are.
            // screensize is printed with one decimal, e.g. 6.06 becomes "6.1".
            sb.append(Format.format("?userid=%s&udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s&aidmd5=%s&oaid=%s",
                            userId, flipboardManager.getUdid(), flipboardManager.getTuuid(), getAppVersion(),
                            HttpUtil.urlEncodeUtf8(getDeviceInfo()), userLang, HttpUtil.urlEncodeUtf8(locale),
                            DevicePropertiesKt.getScreenInch(), locale_cg, aidmd5, oaid));
        } else {
            sb.append(Format.format("?userid=%s&udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s",
                    userId, flipboardManager.getUdid(), flipboardManager.getTuuid(), getAppVersion(),
                    HttpUtil.urlEncodeUtf8(getDeviceInfo()), userLang, HttpUtil.urlEncodeUtf8(locale),
                    DevicePropertiesKt.getScreenInch(), locale_cg));
        }
        sb.append(String.format("&jobid=%s", jobId));


        // appendParams adds the caller's pairs and the shared flipster and variant flags, and
        // returns the finished string.
        return appendParams(sb, params);
    }

    /**
     * Builds ad-server URLs: ad host, path, then device, offset user id, model and version, an
     * optional budgeting flag and the caller's pairs. user must be non-null and its uid must parse
     * as a long, or Long.parseLong throws NumberFormatException.
     */
    public String buildAdServerUrl(String url, User user, Object... params) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(getAdServerUrl());
        sb.append(url);

        // Offset the user id for the ad server
        String userId = String.valueOf(Long.parseLong(user.uid) + 17000000000000L);

        // Worked example of the offset above: uid "42" is sent as user_id=17000000000042.
        sb.append(Format.format("?device=%s&user_id=%s&model=%s&ver=%s&user_id_type=flipboard_china_uid",
                HttpUtil.urlEncodeUtf8(getDeviceInfo()), userId, HttpUtil.urlEncodeUtf8(getDeviceModel()), HttpUtil.urlEncodeUtf8(getAppVersion())));

        // The default for the budgeting switch comes from a boolean resource, so a build can flip
        // it without touching preferences.
        boolean disableBudgeting = flipboardManager.settingsPrefs.getBoolean("disable_ad_budgeting", flipboardManager.getResources().getBoolean(R.bool.pref_disable_ad_budgeting_default));
        if (disableBudgeting) {
            sb.append("&disable_budgeting=true");
        }

        return appendParams(sb, params);
    }

    public String getDeviceInfo() {
        // Computed once and cached. Example: deviceType "aphone", manufacturer "Acme", model "X1",
        // SDK 33 give "aphone-Acme-X1-33".
        if (deviceInfo == null) {
            deviceInfo = Format.format("%s-%s-%s-%s", deviceType, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);
        }
        return deviceInfo;
    }

    public String getDeviceModel() {
        // Manufacturer and model only, joined by "-", e.g. "Acme-X1"; sent URL-encoded as the ad
        // server's model parameter.
        if (deviceModel == null) {
            deviceModel = Format.format("%s-%s", Build.MANUFACTURER, Build.MODEL);
        }
        return deviceModel;
    }

    /**
     * Decorates a caller-supplied full URL with device and locale parameters; unlike
     * buildServerUrl it adds no base URL, uid path segment or jobid. user must be non-null, and
     * its uid is added only when it has an account.
     */
    public String buildDeviceUrl(String url, User user, Object... params) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(url);

        Locale defaultLocale = Locale.getDefault();
        String userLang = defaultLocale.getLanguage();
        String locale = defaultLocale.toString();
        userLang = resolveLanguage(userLang, locale);

        sb.append(Format.format("?udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f",
                flipboardManager.getUdid(), flipboardManager.getTuuid(), getAppVersion(),
                HttpUtil.urlEncodeUtf8(getDeviceInfo()), userLang, HttpUtil.urlEncodeUtf8(locale),
                DevicePropertiesKt.getScreenInch()));

        if (!user.hasNoFlipboardAccount()) {
            sb.append("&userid=").append(user.uid);
        }
        // Added here directly because this builder does not go through appendParams, which is
        // where the other builders get the variant flag.
        if (FlipboardManager.isChinaBuild) {
            sb.append("&variant=china");
        }

        return sb.toString();
    }

    /**
     * Reads params as a flat list of key, value pairs; a Boolean in a key slot gates the following
     * pair. FALSE skips the next two entries and TRUE is consumed so the next entry is the key.
     * Null values drop their pair, and arrays or lists repeat the key per element. Example: ("a",
     * 1, false, "b", 2, "c", null, true, "d", list[x, y]) gives "&a=1&d=x&d=y".
     */
    public final String appendParams(StringBuilder sb, Object... params) {
        for (int i = 0; i < params.length; ) {
            Object key = params[i++];

            // The Boolean check only looks at the key slot, so a Boolean in a value slot is
            // appended as text, e.g. "showStaffPicks", false gives "&showStaffPicks=false".
            if (key instanceof Boolean) {
                Boolean shouldAdd = (Boolean) key;
                if (shouldAdd.equals(Boolean.FALSE)) {
                    // Skips the gated key and its value; the list must contain both entries after
                    // a FALSE, or the indexes fall out of step with the pairs.
                    i += 2;
                    continue;
                }

                // Use the true/false flag to determine if this param should be appended, advance i.
                key = params[i++];
            }

            Object value = params[i++];
            if (value == null) {
                continue;
            }

            if (value instanceof Object[]) {
                for (Object obj : (Object[]) value) {
                    // Keys are appended as given while each value is URL-encoded from its
                    // toString(), so keys must already be URL-safe.
                    sb.append("&").append(key).append('=').append(HttpUtil.urlEncodeUtf8(obj.toString()));
                }
            } else if (value instanceof List<?>) {
                for (Object obj : (List<?>) value) {
                    sb.append("&").append(key).append('=').append(HttpUtil.urlEncodeUtf8(obj.toString()));
                }
            } else {
                sb.append("&").append(key).append('=').append(HttpUtil.urlEncodeUtf8(value.toString()));
            }
        }

        // Appended after the caller's pairs for every URL that passes through here.
        if (flipboardManager.trackRunnables) {
            sb.append("&flipster=1");
        }
        if (FlipboardManager.isChinaBuild) {
            sb.append("&variant=china");
        }

        return sb.toString();
    }

    /**
     * Fetches a featured item's like count from a social host outside flap, so no identity
     * parameters or jobid are added. The observer receives the raw JSON text, not a parsed object,
     * and only when its "success" is true.
     */
    public class DailyLikeRequest extends FlapRequest {
        public User user;
        public TypedResultObserver<String> observer;
        public String itemId;

        public DailyLikeRequest(User user, TypedResultObserver<String> observer, String itemId) {
            super(user);
            this.user = user;
            this.observer = observer;
            this.itemId = itemId;
        }

        @Override
        public void performRequest() {
            String columnSocialDomain = FlipboardManager.instance.getConfigSetting().ColumnSocialDomainName;
            // The built-in host is used unless the config supplies ColumnSocialDomainName; either
            // way the uid is put into the query without encoding.
            String likeRequestURL = "https://likes.example/api/homefeatured/" + itemId + "/likeCount?uid=" + this.user.uid;
            if (!TextUtils.isEmpty(columnSocialDomain)) {
                likeRequestURL = "https://" + columnSocialDomain + "/api/homefeatured/" + itemId + "/likeCount?uid=" + this.user.uid;
            }

            Request request = new Request.Builder()
                    .url(likeRequestURL)
                    .build();

            try {
                Response response = NetworkManager.instance.client.newCall(request).execute();
                int responseCode = response.code();
                if (responseCode == 200) {
                    String responseStr = response.body().string();
                    JSONObject jsonObj = new JSONObject(responseStr);
                    // getBoolean throws JSONException when "success" is missing or not boolean,
                    // which is reported through the JSONException branch below.
                    boolean successDaily = jsonObj.getBoolean("success");
                    if (successDaily) {
                        observer.notifySuccess(responseStr);
                    } else {
                        observer.notifyFailure("response status is not successful");
                    }
                } else {
                    observer.notifyFailure("unsuccessful response code : " + responseCode);
                }
            } catch (IOException e) {
                observer.notifyFailure("encountering IOException when sending Daily Like request");
            } catch (JSONException e) {
                observer.notifyFailure("encountering JSONException when parsing DailyLike response into JSONObject");
            }
        }
    }

    /**
     * Reads the daily image document from the configured content host, or the built-in one, over
     * plain http; there is no user, so the superclass gets null.
     */
    public class DailyRequest extends FlapRequest {
        public TypedResultObserver<DailyImage> observer;

        public DailyRequest(TypedResultObserver<DailyImage> observer) {
            super(null);
            this.observer = observer;
        }

        @Override
        public void performRequest() {
            String columnDomain = FlipboardManager.instance.getConfigSetting().HomeColumnDomainName;
            String dailyURL = "http://content.example/api/homefeatured/dailyImage.json";
            if (!TextUtils.isEmpty(columnDomain)) {
                dailyURL = "http://" + columnDomain + "/api/homefeatured/dailyImage.json";
            }

            Request request = new Request.Builder().url(dailyURL).build();

            try {
                Response response = NetworkManager.instance.client.newCall(request).execute();
                int responseCode = response.code();

                if (responseCode == 200) {
                    // The whole body is read as text and mapped onto DailyImage, which is handed
                    // to the observer.
                    DailyImage dailyImgObj = JsonSerializationWrapper.readFromString(response.body().string(), DailyImage.class);
                    observer.notifySuccess(dailyImgObj);
                } else {
                    observer.notifyFailure("unsuccessful response code : " + responseCode);
                }
            } catch (IOException e) {
                observer.notifyFailure("encountering IOException when sending Daily request");
            }
        }
    }

    /**
     * Posts a like or unlike for a featured item to the social host as a form with uid, sectionId
     * and action, and on success returns the parsed response tagged with the item id.
     */
    public class DailyToggleItemLikedRequest extends FlapRequest {
        public User user;
        public TypedResultObserver<DailyImage.ToggleItemLikedResponse> observer;
        public String sectionId;
        public String itemId;
        public boolean like;

        public DailyToggleItemLikedRequest(User user, TypedResultObserver<DailyImage.ToggleItemLikedResponse> observer,
                                           String sectionId, String itemId, boolean like) {
            super(user);
            this.user = user;
            this.observer = observer;
            this.sectionId = sectionId;
            this.itemId = itemId;
            this.like = like;
        }

        @Override
        public void performRequest() {
            String columnSocialDomain = FlipboardManager.instance.getConfigSetting().ColumnSocialDomainName;
            String likeRequestURL = "https://likes.example/api/homefeatured/" + itemId + "/likeStatus";
            if (!TextUtils.isEmpty(columnSocialDomain)) {
                // https://${domainname}/api/homefeatured/$itemid/likeStatus
                likeRequestURL = "https://" + columnSocialDomain + "/api/homefeatured/" + itemId + "/likeStatus";
            }

            // add form params uid, sectionId and action
            FormBody.Builder builder = new FormBody.Builder();
            // user.uid is read here, so this request needs a non-null user with a uid.
            builder.add("uid", user.uid);
            builder.add("sectionId", sectionId);
            if (like) {
                builder.add("action", "like");
            } else {
                builder.add("action", "unlike");
            }
            FormBody formBody = builder.build();

            Request request = new Request.Builder()
                    .url(likeRequestURL)
                    .post(formBody)
                    .build();

            try {
                Response response = NetworkManager.instance.client.newCall(request).execute();
                int responseCode = response.code();
                if (responseCode == 200) {
                    DailyImage.ToggleItemLikedResponse resp = JsonSerializationWrapper.readFromString(response.body().string(), DailyImage.ToggleItemLikedResponse.class);
                    // Both a null parse and success=false are reported as the same failure.
                    if (resp != null && resp.success) {
                        // The item id is copied into the response so the observer knows which item
                        // changed without keeping its own state.
                        resp.id = itemId;
                        observer.notifySuccess(resp);
                    } else {
                        observer.notifyFailure("json response not successful");
                    }
                } else {
                    observer.notifyFailure("response code : " + responseCode);
                }
            } catch (IOException e) {
                observer.notifyFailure("encountering IOException when sending like unlike request");
            }
        }
    }

    /**
     * Fetches the world hot list from the configured content host, or the built-in one; a body
     * that fails to parse to a Worldhot is reported as failure rather than passed on as null.
     */
    public class WorldhotRequest extends FlapRequest {
        public TypedResultObserver<Worldhot> observer;

        public WorldhotRequest(TypedResultObserver<Worldhot> observer) {
            super(null);
            this.observer = observer;
        }

        @Override
        public void performRequest() {
            String columnShareDomain = FlipboardManager.instance.getConfigSetting().HomeColumnDomainName;
            String worldHotURL = "http://content.example/api/homefeatured/worldHot.json";
            if (!TextUtils.isEmpty(columnShareDomain)) {
                worldHotURL = "http://" + columnShareDomain + "/api/homefeatured/worldHot.json";
            }

            Request request = new Request.Builder()
                    .url(worldHotURL)
                    .build();

            try {
                Response response = NetworkManager.instance.client.newCall(request).execute();
                int responseCode = response.code();
                if (responseCode == 200) {
                    String responseBody = response.body().string();
                    Worldhot worldhot = JsonSerializationWrapper.readFromString(responseBody, Worldhot.class);
                    if (worldhot == null) {
                        observer.notifyFailure("Failed parsing content to object");
                    } else {
                        observer.notifySuccess(worldhot);
                    }
                } else {
                    observer.notifyFailure("response code : " + responseCode);
                }
            } catch (IOException e) {
                observer.notifyFailure("encountering IOException when sending worldhot request");
            }
        }
    }

    /**
     * Base of every request here: holds the user (null for the content-host requests) and runs
     * performRequest when the executor calls run. performRequest itself is blocking and must not
     * be called on the main thread.
     */
    public abstract static class FlapRequest implements Runnable {
        public final User user;
        /**
         * Stored for subclasses; nothing in this class reads it.
         */
        public final boolean retryable;

        public FlapRequest(User user, boolean retryable) {
            this.user = user;
            this.retryable = retryable;
        }

        public FlapRequest(User user) {
            this(user, false);
        }

        /**
         * Default for requests that cannot be stopped: it only logs and returns false.
         * UpdateRequest is the only subclass here that overrides it.
         */
        public boolean cancel() {
            log.warning("Don't know how to cancel this request: %s", this.getClass().getName());
            return false;
        }

        @Override
        public void run() {
            performRequest();
        }

        public abstract void performRequest();

        public void enqueue() {
            // All requests share FlipboardManager.backgroundExecutor, so their observers are
            // called on its threads, not on the thread that started them.
            FlipboardManager.backgroundExecutor.execute(this);
        }
    }

    /**
     * Template for calls that retry server errors: subclasses supply the URL and optional
     * onSuccess/onFailure hooks. A 5xx answer is retried up to three attempts in total with waits
     * of 1 s and then 2 s; adServerRequest decides whether a 200 body is parsed into a FlintObject
     * or just closed.
     */
    public abstract class RetryRequest extends FlapRequest {
        /**
         * Set true to send a plain GET without the ab_test form; fetchWithRetry uses this.
         */
        public boolean skipFormBody = false;
        public final boolean adServerRequest;

        public RetryRequest(User user, boolean adServerRequest) {
            super(user);
            this.adServerRequest = adServerRequest;
        }

        /**
         * Called once per performRequest, before the retry loop, so every attempt goes to the same
         * URL and jobid.
         */
        public abstract String buildRequestUrl();

        /**
         * No-op default; only called for ad-server requests that get a parsed, non-null
         * FlintObject.
         */
        public void onSuccess(FlintObject ads) {
        }

        /**
         * No-op default, so subclasses that do not override it drop failures silently.
         */
        public void onFailure(String message) {
        }

        @Override
        public void performRequest() {
            String url = buildRequestUrl();

            try {
                // retry counts attempts made plus one. Trace for repeated 503s: attempt 1 sets
                // retry 2 and waits 1000 ms, attempt 2 sets retry 3 and waits 2000 ms, attempt 3
                // sets retry 4 and the loop ends with the 503 still in hand.
                int retry = 1;
                long interval = 1000;
                Response response;
                while (true) {
                    log.info("URL %s", url);
                    Request.Builder requestBuilder = NetworkManager.instance.newRequestBuilder().url(url);
                    // The form is attached only when experiment ids exist; then the request
                    // becomes a POST, otherwise it stays a GET even though the form content type
                    // header is set.
                    if (!skipFormBody) {
                        requestBuilder.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                        // Add ABTests to the request
                        FormBody.Builder formBody = new FormBody.Builder();
                        String abTests = Experiments.getExperimentsParam();
                        if (!JavaUtil.isBlank(abTests)) {
                            // Each comma-separated experiment becomes its own ab_test field, e.g.
                            // "a,b" gives ab_test=a and ab_test=b.
                            for (String param : abTests.split(",")) {
                                formBody.add("ab_test", param);
                            }
                            requestBuilder.post(formBody.build());
                        }
                    }
                    requestBuilder.header("User-Agent", AppPropertiesKt.getDefaultUserAgent());
                    response = NetworkManager.instance.client.newCall(requestBuilder.build()).execute();
                    retry++;
                    // Any status outside 500 to 599 ends the loop at once, as does the third
                    // attempt, whatever its status.
                    if (response.code() < 500 || response.code() >= 600 || retry > 3) {
                        break;
                    }
                    // Closing the discarded 5xx response releases its connection before the next
                    // attempt.
                    response.close();

                    try {
                        log.debug("RETRY attempt %s after %s ms: %s", retry, interval, url);
                        // If the sleep is interrupted, the error is printed and the loop retries
                        // immediately; the doubling after the sleep is skipped, so the next wait
                        // keeps the same interval.
                        Thread.sleep(interval);
                        interval *= 2;
                    } catch (Throwable e) {
                        try {
                            e.printStackTrace();
                        } catch (Throwable unused) {
                        }
                    }
                }

                // Covers 4xx answers and a third 5xx; the response is closed before onFailure so
                // no connection is held while the hook runs.
                if (response.code() != 200) {
                    response.close();
                    onFailure("Unexpected response: " + response.message());
                    return;
                }

                if (adServerRequest) {
                    // Only ad-server requests read the body; it is parsed straight from the
                    // response stream into a FlintObject.
                    FlintObject flintObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), FlintObject.class);

                    if (flintObject != null) {
                        onSuccess(flintObject);
                    } else {
                        onFailure("Unexpected null response from " + url);
                    }
                } else {
                    // A successful non-ad request only closes the response, so callers like
                    // fetchWithRetry get no result beyond the server having received the call.
                    response.close();
                }
            } catch (NetworkManager.BaseException e) {
                e.printStackTrace();
                onFailure(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                onFailure("unexpected exception: " + e);
            }
        }
    }

    /**
     * Retries a caller-given URL with no hooks, so its outcome is only logged.
     */
    public class HttpRetryRequest extends RetryRequest {
        public String url;

        public HttpRetryRequest(User user) {
            super(user, false);
        }

        /**
         * The URL is stored before enqueue so buildRequestUrl sees it when the worker runs.
         */
        public HttpRetryRequest start(String url) {
            this.url = url;
            super.enqueue();
            return this;
        }

        @Override
        public String buildRequestUrl() {
            return url;
        }
    }

    /**
     * Fetches fresh or additional items for one or more sections in one call and streams the
     * answer item by item to each section's observers. Sections are added with addSection, then
     * enqueue runs it; finish() always runs at the end to clear in-progress flags and deregister
     * the request.
     */
    public class UpdateRequest extends FlapRequest {
        /**
         * One entry per added section; enqueue finishes at once without a network call when this
         * is empty.
         */
        public final List<SectionInfo> sections;
        /**
         * Set when a section with a page key is added; a second such section throws, so one
         * request loads more for at most one section.
         */
        public boolean loadMore;
        /**
         * When set, their ids are sent as a coverSections parameter alongside the update.
         */
        public List<Section> coverSections;

        /**
         * Kept in a field so nextItem can read from it; closed in performRequest's finally around
         * the item loop.
         */
        public JsonIterator<FeedItem> itemIterator;
        /**
         * Set by cancel(); the run checks it before parsing, between items and before reporting an
         * IOException, so a cancel mid-stream stops delivery at the next item.
         */
        public boolean cancelled;
        /**
         * Also decides the 418 case: with no callback set, a true value shows the coming-soon
         * screen.
         */
        public final boolean wasAutoRefresh;
        /**
         * -1 means use the configured count; a value of 0, set or configured, falls back to 10
         * items.
         */
        public int itemLimit = -1;
        /**
         * Only consulted when flap answers 418; it is then called with null instead of the
         * coming-soon screen.
         */
        public Callback<Object> callback;
        /**
         * Request-level page key from createUpdateRequestWithPageKey, separate from each
         * SectionInfo's pageKey; when non-empty it redirects the host, substitutes the user id and
         * withholds section-type items.
         */
        public String pagekey;
        /**
         * Set in enqueue; each section's elapsedTime is measured from it when its end-of-section
         * item arrives.
         */
        public long startTime;

        /**
         * Registers itself at construction under the list's lock, so cancelUpdateRequests can find
         * it even before enqueue.
         */
        public UpdateRequest(User user, boolean wasAutoRefresh, String pagekey) {
            super(user);
            this.wasAutoRefresh = wasAutoRefresh;
            this.pagekey = pagekey;
            sections = new ArrayList<SectionInfo>();

            synchronized (pendingUpdateRequests) {
                pendingUpdateRequests.add(this);
            }
        }

        @Override
        public synchronized boolean cancel() {
            if (!cancelled) {
                cancelled = true;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void enqueue() {
            startTime = System.currentTimeMillis();
            if (sections.size() > 0) {
                super.enqueue();
            } else {
                log.warning("No sections to update!");
                finish();
            }
        }

        @Override
        public void performRequest() {
            // Builds the URL and a deflated list of already-held item tokens, posts them, then
            // reads the streamed response. Metadata items update the user, meta items update the
            // section or end it, abbreviated items are resolved from itemsById, and full items go
            // to observers.
            final Map<String, SectionInfo> infoBySection = new ArrayMap<String, SectionInfo>(sections.size());
            // Tokens for items the sections already hold, posted so the server can answer with
            // abbreviated items for ones the client has.
            HashSet<String> itemIds = new HashSet<String>();
            // Lets an abbreviated reply, which carries only an id and no type, be resolved back to
            // the full local item.
            Map<String, FeedItem> itemsById = new ArrayMap<String, FeedItem>();
            // Both are overwritten per section, so the last section's page key and extras are what
            // reach the URL. Example: sections A with null and B with "p2" send pageKey=p2.
            String pageKey = null;
            Bundle extras = null;

            // a single section with a page key is a "load more" request
            ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();
            // An explicit setItemLimit value wins; otherwise a single section with a page key uses
            // the load-more count and every other batch the initial count. Example: one section
            // loading more with FeedFetchLoadMoreItemCount 15 gives limit 15.
            int itemLimit = this.itemLimit >= 0 ? this.itemLimit : ((sections.size() == 1 && sections.get(0).pageKey != null)
                    ? configSetting.FeedFetchLoadMoreItemCount : configSetting.FeedFetchInitialItemCount);

            if (itemLimit == 0) {
                // fall back to a few items when the configured limit is zero
                itemLimit = 10;
            }

            for (SectionInfo si : sections) {
                // Loads the section's stored items first so the loop below reports what the client
                // holds, not an empty list.
                si.section.ensureItemsLoaded();

                infoBySection.put(si.section.getSectionId(), si);
                pageKey = si.pageKey;
                extras = si.extras;
                List<FeedItem> items = si.section.getItems();

                // Only sections being refreshed from the top report held items; a load-more
                // section sends none.
                if (pageKey == null && items != null) {
                    int remaining = itemLimit;
                    for (FeedItem fi : items) {
                        // Each token is the item id followed by its hash as an unsigned 32-bit
                        // number. Example: id "abc" with hashCode -1 gives "abc4294967295", then
                        // URL-encoded.
                        itemIds.add(HttpUtil.urlEncodeUtf8(fi.id + (fi.hashCode & 0xffffffffL)));
                        itemsById.put(fi.id, fi);
                        // Stops after itemLimit items per section; with limit 20 a section holding
                        // 50 items reports its first 20.
                        if (--remaining <= 0) {
                            break;
                        }
                    }
                }
            }

            // Section ids are joined with commas into one sections parameter.
            String sectionIds = Format.joinMapped(",", sections, new Format.Selector<SectionInfo>() {
                @Override
                public String get(SectionInfo input) {
                    return input.section.getSectionId();
                }
            });
            // appendParams drops pageKey when null; limit is sent as a number and fetchStatus as
            // "true".
            String url = buildServerUrl("/v1/users/updateFeed", user,
                    "sections", sectionIds, "limit", itemLimit, "wasAutoRefresh", !wasAutoRefresh, "pageKey", pageKey, "fetchStatus", Boolean.TRUE);
            if (extras != null) {
                // Only String values are sent; Bundle.getString returns null for values of other
                // types, and those keys are logged and skipped.
                for (String e : extras.keySet()) {
                    String v = extras.getString(e);
                    if (v != null) {
                        url += Format.format("&%s=%s", HttpUtil.urlEncodeUtf8(e), HttpUtil.urlEncodeUtf8(v));
                    } else {
                        Log.main.warning("Value is null for flap parameter: %s", e);
                    }
                }
            }

            if (coverSections != null) {
                String coverIds = Format.joinMapped(",", coverSections, new Format.Selector<Section>() {
                    @Override
                    public String get(Section input) {
                        return input.getSectionId();
                    }
                });
                // The comma-joined ids are encoded as one value, so the commas arrive as %2C.
                url += "&coverSections=" + HttpUtil.urlEncodeUtf8(coverIds);
            }
            // Debug switches from settings that are added only when enabled.
            if (FlipboardManager.instance.settingsPrefs.getBoolean("use_legacy_cover_stories", false)) {
                url += "&forceOldCoverStories=true";
            }
            if (FlipboardManager.instance.settingsPrefs.getBoolean("get_all_franchises", false)) {
                url += "&allFranchises=true";
            }
            // The first section doubles as the pinned-item holder and as the source of the ids
            // reported with timings.
            Section s = sections.get(0).section;
            // Honoured only for a single-section update; the id is cleared once sent so the next
            // update does not ask for it again.
            if (sections.size() == 1 && s.pinnedItemId != null) {
                // request this specific item
                url += "&pinnedItemId=" + HttpUtil.urlEncodeUtf8(s.pinnedItemId);
                s.pinnedItemId = null;
            }
            boolean includeMetadata = false;
            // One smix or mix section is enough to ask for metadata for the whole batch.
            for (SectionInfo sectionInfo : sections) {
                String identifier = sectionInfo.section.getSectionId();
                if (SectionKt.isSmixSection(identifier) || SectionKt.isMixSection(identifier)) {
                    includeMetadata = true;
                    break;
                }
            }
            if (includeMetadata) {
                url += "&wantsMetadata=true";
            }

            url += "&norss=1";

            // For a request-level page key the host is swapped to the primary server first, then
            // the page key is put in as the user id.
            if(!TextUtils.isEmpty(pagekey)){
                url =  replaceServerHost(Flap.this, url);
                url = appendUserIdStatic(Flap.this, url, pagekey, user);
            }

            log.debug("flap.updateFeed: url=%s", url);
            // Send time for the network timings reported when the end-of-section item arrives.
            long requestSendTime = System.currentTimeMillis();
            try {
                // The body is "item=" followed by the tokens joined with "&item=", deflated and
                // marked with Content-Encoding deflate. With no held items the body is just
                // "item=".
                Request.Builder builder = NetworkManager.instance.newRequestBuilder().url(url)
                        .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), HttpUtil.deflate(("item=" + Format.join("&item=", itemIds)).getBytes())))
                        .header("Content-Encoding", "deflate");
                builder.header("X-Flipboard-User-Agent", AppPropertiesKt.getFlipboardUserAgent());
                Response response = NetworkManager.instance.client.newCall(builder.build()).execute();

                // Measured when the headers have arrived, before any item is read; reported as the
                // time-to-first value for cover stories.
                long responseTimeToStart = System.currentTimeMillis() - requestSendTime;

                if (response.code() == 200) {
                    // A request cancelled while waiting returns here without reading the body; the
                    // outer finally still calls finish.
                    if (cancelled) {
                        return;
                    }

                    itemIterator = JsonSerializationWrapper.iterateStream(NetworkManager.instance.getResponseStream(response), FeedItem.class);
                    // Flags read after the stream ends: a non-zero revision triggers a revision
                    // check, otherwise a non-zero userUpdatedId triggers a state save.
                    int userUpdatedId = 0;
                    int userRevision = 0;
                    try {
                        while (!cancelled) {
                            FeedItem item = nextItem();
                            if (item == null) {
                                break;
                            }
                            // Runs before any type check so container children and excerpt texts
                            // are prepared even for items later skipped.
                            prepareItem(item);

                            if (item.isType("governor")) {
                                Log.main.debug("received governor: %s", item);
                                // GovernorException is an IOException, so it leaves the loop
                                // through the inner finally, which closes the stream, and is
                                // reported to observers by the outer catch unless the request was
                                // cancelled.
                                throw new GovernorException(item);
                            }

                            if (item.isType("userMetadata")) {
                                // A user that already has a uid takes the server's state revision
                                // and service lists; a user without one adopts the id sent by the
                                // server, which makes the run save state at the end.
                                if (user.hasValidUid()) {
                                    if (item.user.stateRevisions != null && item.user.stateRevisions.user != null) {
                                        // Integer.parseInt is applied to the server's revision
                                        // text, e.g. "12" gives 12.
                                        userRevision = Integer.parseInt(item.user.stateRevisions.user);
                                    }
                                    user.updateServices(item.user.myServices, item.user.myReadLaterServices);
                                } else if (item.user.userid > 0) {
                                    log.debug("got a new user id: %s", item.user.userid);
                                    user.setUid(String.valueOf(item.user.userid));
                                    userUpdatedId = 1;
                                }

                                // Saved in both branches, and continue keeps metadata items from
                                // reaching any observer.
                                Experiments.saveServerExperiments(item.user.experiments);
                                continue;
                            }

                            // drop null sub items of containers
                            if (item.isAlbum() || item.isGroup()) {
                                // Null children are counted and removed; a container left with no
                                // children is dropped, while one whose items list is null is kept.
                                if (item.items != null) {
                                    Iterator<FeedItem> iterator = item.items.iterator();
                                    while (iterator.hasNext()) {
                                        FeedItem subItem = iterator.next();
                                        if (subItem == null) {
                                            FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "FeedItem_subitem_null", 1);
                                            iterator.remove();
                                        }
                                    }
                                    // A container without any sub items is skipped.
                                    if (item.items.size() == 0) {
                                        FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "FeedItem_subitem_all_null", 1);
                                        continue;
                                    }
                                }
                            }

                            // An item with neither type nor id cannot be routed or resolved, so it
                            // is skipped.
                            if (item.type == null && item.id == null) {
                                continue;
                            }

                            SectionInfo sectionInfo = infoBySection.get(item.sectionID);
                            // Items are routed by their sectionID; one naming a section not in
                            // this request is logged and dropped.
                            if (sectionInfo == null) {
                                Log.main.warning("Missing section for id: %s: %s", item.sectionID, item);
                                continue;
                            }

                            final List<UpdateObserver> observers = sectionInfo.observers;
                            // Any type containing "meta" is a control item: reset, invite, end of
                            // section, or section settings.
                            if (item.type != null && item.type.contains("meta")) {
                                if (item.action != null && item.action.equals("resetUser")) {
                                    // finish runs before the user is reset; return skips the
                                    // revision check and error reporting, and the outer finally
                                    // calls finish a second time, so finish has to tolerate a
                                    // repeat call.
                                    finish();
                                    Log.main.debug("flap receives reset user: %s", item);
                                    flipboardManager.resetUser();
                                    return;  // Don't notify the completion of request.
                                }

                                // An invite needs both a token and a target; it is logged as a
                                // usage event and passed to the section's own observers.
                                if (item.invite != null && item.invite.inviteToken != null && item.invite.magazineTarget != null) {
                                    UsageEvent.create(UsageEvent.EventAction.receive_contributor_invite, UsageEvent.EventCategory.general)
                                            .set(UsageEvent.CommonEventData.section_id, sectionInfo.section.getRemoteId())
                                            .set(UsageEvent.CommonEventData.magazine_id, item.invite.magazineTarget)
                                            .submit();
                                    sectionInfo.section.notifyObservers(Section.Message.ACCEPT_INVITE, item.invite);
                                }

                                // Marks the section done: elapsedTime becomes non-zero, which
                                // makes notifyError skip this section if the run later fails.
                                if (item.EOS) {
                                    // Only a refresh from the top clears the section's refresh
                                    // flag; a load-more leaves it as it was.
                                    if (!loadMore) {
                                        sectionInfo.section.actionRefresh = false;
                                    }

                                    for (UpdateObserver o : observers) {
                                        o.onEndOfSection(item);
                                    }

                                    // section counted as update success when receives EOS
                                    sectionInfo.elapsedTime = System.currentTimeMillis() - startTime;

                                    // clientTime counts from enqueue, so it includes the wait in
                                    // the executor queue; timeOfDay counts from when the request
                                    // was sent.
                                    long clientTime = System.currentTimeMillis() - startTime;
                                    long timeOfDay = System.currentTimeMillis() - requestSendTime;
                                    String jobId = NetworkManager.getFlJobId(response);
                                    String firstSectionId = s.getSectionId();
                                    String sourceId = s.getPartnerId();
                                    // Exactly one timing group is reported: a first cover-stories
                                    // load, any load-more, or an on-demand load of one section
                                    // that had no items when added. Other updates send no timings.
                                    if (!loadMore && item.sectionID != null && item.sectionID.equals("auth/flipboard/coverstories")) {
                                        FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "cover_stories_load", jobId, firstSectionId, sourceId, null, null, timeOfDay);
                                        FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "cover_stories_load_time_to_first", jobId, firstSectionId, sourceId, null, null, responseTimeToStart);
                                        FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "cover_stories_load_plus_client_start_delay", jobId, firstSectionId, sourceId, null, null, clientTime);
                                        FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "cover_stories_load_server", jobId, firstSectionId, sourceId, null, null, item.time);
                                    } else if (loadMore) {
                                        FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "section_load_load_more", jobId, firstSectionId, sourceId, null, null, timeOfDay);
                                        FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "section_load_load_more_plus_client_start_delay", jobId, firstSectionId, sourceId, null, null, clientTime);
                                        FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "section_load_load_more_server_time", jobId, firstSectionId, sourceId, null, null, item.time);
                                    } else if (sections.size() == 1 && !SectionInfo.sectionHasItems(sections.get(0))) {
                                        FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "section_load_on_demand", jobId, firstSectionId, sourceId, null, null, timeOfDay);
                                        FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "section_load_on_demand_plus_client_start_delay", jobId, firstSectionId, sourceId, null, null, clientTime);
                                        FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "section_load_on_demand_server_time", jobId, firstSectionId, sourceId, null, null, item.time);
                                    }
                                } else {
                                    // A non-final meta item carries the section's display
                                    // settings; they are copied onto its TocSection inside
                                    // commitStateChange, whose changed result reports whether any
                                    // compared field differed.
                                    final TocSection tocSection = sectionInfo.section.getTocSection();
                                    if (tocSection != null && item.section != null) {
                                        user.commitStateChange(new User.StateChanger() {
                                            @Override
                                            public boolean run() {
                                                boolean changed = false;
                                                // Changes to logotype, numbering, title,
                                                // empty-content style, feed type and brick count as
                                                // changes; isBlockingAuthor and the
                                                // contributors-can-invite flag are copied without
                                                // counting. Example: local title "World" and server
                                                // title "News" make changed true.
                                                if (tocSection.showLogotypeImage != item.section.showLogotypeImage) {
                                                    changed = true;
                                                    tocSection.showLogotypeImage = item.section.showLogotypeImage;
                                                }
                                                tocSection.isBlockingAuthor = item.section.isBlockingAuthor;
                                                if (tocSection.enumerated != item.section.enumerated) {
                                                    changed = true;
                                                    tocSection.enumerated = item.section.enumerated;
                                                }
                                                if (item.section.title != null) {
                                                    changed |= !item.section.title.equals(tocSection.title);
                                                }
                                                // The title is overwritten even when the server
                                                // sends null; a null title does not count as a
                                                // change, but it does clear the local one.
                                                tocSection.title = item.section.title;
                                                if (!JavaUtil.isBlank(item.section.noContentDisplayStyle)) {
                                                    changed |= !item.section.noContentDisplayStyle.equals(sectionInfo.section.noContentDisplayStyle);
                                                }
                                                sectionInfo.section.noContentDisplayStyle = item.section.noContentDisplayStyle;
                                                if (item.section.feedType != null) {
                                                    changed |= !item.section.feedType.equals(tocSection.feedType);
                                                }
                                                tocSection.feedType = item.section.feedType;
                                                if (item.section.brick != null) {
                                                    changed |= !item.section.brick.equals(tocSection.brick);
                                                }
                                                tocSection.brick = item.section.brick;
                                                sectionInfo.section.getMeta().magazineContributorsCanInviteOthers = item.section.magazineContributorsCanInviteOthers;
                                                return changed;
                                            }
                                        });

                                        Section.Meta meta = sectionInfo.section.getMeta();
                                        boolean modified = meta.modified;
                                        // modified is sticky: it stays true once set, and becomes
                                        // true if either masthead logo differs. The single |
                                        // evaluates both sides. Example: previously false, light
                                        // logo equal, dark logo different gives true.
                                        boolean modifiedSoFar = meta.modified = JavaUtil.notEqual(meta.mastheadLogoLight, item.section.mastheadLogoLight) | modified;
                                        meta.mastheadLogoLight = item.section.mastheadLogoLight;
                                        meta.modified = modifiedSoFar | JavaUtil.notEqual(meta.mastheadLogoDark, item.section.mastheadLogoDark);
                                        meta.mastheadLogoDark = item.section.mastheadLogoDark;
                                        // Persists the masthead and other meta changes made above.
                                        sectionInfo.section.saveChanges();
                                    }

                                    for (UpdateObserver o : observers) {
                                        // loadedMore reflects the last section's page key, which
                                        // for a load-more request is the one page key allowed.
                                        o.onFeedItem(item, pageKey != null);
                                    }
                                }
                            } else if (item.type == null) {
                                FeedItem itemToOnlySetSourceUrl = itemsById.get(item.id);
                                if (itemToOnlySetSourceUrl != null) {
                                    if (itemToOnlySetSourceUrl.type == null) {
                                        // A resolved local item with no type is either printed as
                                        // a stack trace in tracking builds or counted as a usage
                                        // metric, but is still delivered.
                                        if (FlipboardManager.instance.trackRunnables) {
                                            Throwable ex = new IllegalStateException("FeedItem.type is null");
                                            ex.printStackTrace();
                                        } else {
                                            FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "FeedItem_type_null", 1);
                                        }
                                    }

                                    for (UpdateObserver o : observers) {
                                        o.onAbbreviatedItem(itemToOnlySetSourceUrl, true);
                                    }
                                } else {
                                    Log.main.warning("missing item for abbrev item: %s", item);
                                }
                            } else {
                                /* save valid urls into a list of valid urls for offline operations */
                                item.urlsToPrepareForMinimalOffline = ItemUtil.getOfflineUrls(item, false);
                                // With a request-level page key, section-type items are withheld;
                                // every other item goes to all of the section's observers.
                                if(TextUtils.isEmpty(pagekey) || !item.isSection()){
                                    for (UpdateObserver o : observers) {
                                        o.onAbbreviatedItem(item, false);
                                    }
                                }
                            }
                        }
                    } finally {
                        if (itemIterator != null) {
                            // Closing here releases the response stream even when a governor item
                            // or parse error ends the loop early.
                            itemIterator.close();
                        }
                    }


                    // A revision from the server takes precedence; a newly assigned uid only saves
                    // state when the user already has sections.
                    if (userRevision != 0) {
                        log.debug("checking server revision: %d", userRevision);
                        user.checkRevision(userRevision);
                    } else if (userUpdatedId != 0) {
                        // A new user id was received, so save the user's state.
                        log.debug("syncing to server, new user id!");

                        if (user.hasSections()) {
                            user.commitStateChange(null);
                        }
                    } else {
                        log.debug("no revision available from update");
                    }
                } else if (response.code() == 418) {
                    if (callback != null) {
                        callback.onResult(null);
                    } else if (wasAutoRefresh) {
                        FlipboardManager.instance.showComingSoon();
                    }
                    notifyError(new ServiceDownForMaintenanceException());
                } else {
                    notifyError(new IOException("Unexpected response from flap: " + response.message()));
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // Errors of a cancelled request are not reported, so cancelling does not produce
                // onError calls.
                if (!cancelled) {
                    notifyError(ex);
                }
            } finally {
                // Runs on every path, including the early return for a cancelled request and
                // thrown IOExceptions.
                finish();
            }
        }

        /**
         * Skips null entries in the stream; a null return therefore means the stream has ended,
         * which ends the loop in performRequest.
         */
        public FeedItem nextItem() throws IOException {
            FeedItem item = null;
            try {
                while (item == null && itemIterator.hasNext()) {
                    item = itemIterator.next();
                }
            } catch (JsonIOException e) {
                // A stream that fails to read is reported like the request's other IOExceptions.
                throw new IOException(e.getCause());
            }
            return item;
        }

        /**
         * Containers recurse into their children; each leaf caches its plain and stripped texts
         * and then drops the excerpt.
         */
        public void prepareItem(FeedItem item) {
            if (item.items != null && (item.isGroup() || item.isAlbum())) {
                for (FeedItem child : item.items) {
                    prepareItem(child);
                }
            } else {
                // An empty excerpt is normalised to null before the derived texts are computed.
                if (item.excerptText != null && item.excerptText.length() == 0) {
                    Log.main.warning("No text, but excerptText is not null");
                    item.excerptText = null;
                }

                // Compute the plain and stripped texts before the excerpt is dropped.
                item.getPlainText();
                item.getStrippedExcerptText();

                item.excerptText = null;
            }
        }

        public final void finish() {
            // cancelUpdateRequests removes the request before cancelling it, so removal is skipped
            // here for a cancelled request.
            if (!cancelled) {
                synchronized (pendingUpdateRequests) {
                    pendingUpdateRequests.remove(this);
                }
            }

            for (SectionInfo sectionInfo : sections) {
                // Clearing the flag on every section is what lets a later addSection, which relies
                // on setInProgress(true), accept these sections again.
                sectionInfo.section.setInProgress(false);
            }

            // log the estimated time for the section update
            if (log.isEnabled()) {
                // Only sections that reached their end-of-section item are counted. Example: times
                // 300, 100, 200 sort to 100, 200, 300, giving average 200, median times[1] = 200
                // and max 300.
                long[] times = new long[sections.size()];
                int slim = 0;
                long max = 0L;
                long sum = 0;
                Section maxSection = null;

                for (SectionInfo si : sections) {
                    if (si.elapsedTime > 0) {
                        times[slim++] = si.elapsedTime;
                        sum += si.elapsedTime;
                        if (si.elapsedTime > max) {
                            max = si.elapsedTime;
                            maxSection = si.section;
                        }
                    }
                }

                if (slim > 0) {
                    Arrays.sort(times, 0, slim);
                    log.info("%d sections, average time=%,d, median=%,d max time=%,d (%s)", slim, sum / slim, times[slim / 2], max, maxSection.getRemoteId());
                }

            }

            // Runs after every finish, so any duplicate sections created during the update are
            // removed even when it failed.
            user.removeDuplicateSections();
        }

        public final void notifyError(Exception ex) {
            // Only sections without an end-of-section item (elapsedTime still 0) get onError.
            // Example: with A finished and B not, a later IOException reaches only B's observers.
            for (SectionInfo sectionInfo : sections) {
                if (sectionInfo.elapsedTime == 0) {
                    // we haven't sent a success or error to this one yet
                    for (UpdateObserver o : sectionInfo.observers) {
                        o.onError(ex);
                    }
                }
            }
        }

        /**
         * Overload without extras or an extra observer; the section's own update observer is still
         * registered.
         */
        public boolean addSection(Section section, String pageKey) {
            return addSection(section, pageKey, null, null);
        }

        /**
         * Returns true when the section joins this request. It is refused when already at end of
         * feed with a page key, when it is a placeholder, or when another update already has it in
         * progress. A second page-keyed section throws.
         */
        public boolean addSection(Section section, String pageKey, Bundle extras, final UpdateObserver observer) {
            // Diagnostic only in tracking builds: a page key of just whitespace is printed, but
            // the section is still added.
            if (FlipboardManager.instance.trackRunnables && pageKey != null && pageKey.trim().length() == 0) {
                RuntimeException cause = new RuntimeException(Format.format("Pagekey: '%s', section: %s", pageKey, section.getSectionId()));
                Throwable throwable = new IllegalStateException("Added section with pagekey that is not null but still empty", cause);
                throwable.printStackTrace();
            }

            // With no more items to fetch, the section is marked as not needing an update so it is
            // not asked for again.
            if (section.hitEOF() && pageKey != null) {
                log.debug("EOS on %s: not fetching more", section.getTitle());
                section.setDoesNeedUpdating(false);
                return false;
            }
            // Placeholders are refused without touching their update flag.
            if (section.isPlaceHolder()) {
                return false;
            }

            section.setDoesNeedUpdating(false);
            // setInProgress(true) returning false means another update holds the section; finish
            // resets the flag to false.
            if (section.setInProgress(true)) {
                if (pageKey != null) {
                    if (loadMore) {
                        throw new UnsupportedOperationException("only one 'more' request at a time is supported");
                    } else {
                        loadMore = true;
                    }
                }
                // Registers the section's own observer and the optional extra one; SectionInfo
                // drops whichever of them is null.
                sections.add(new SectionInfo(section, pageKey, extras, section.getUpdateObserver(), observer));

                // elapsedRealtime is a monotonic clock for interval checks, while setLastUpdate
                // records wall-clock time.
                section.lastUpdateTime = SystemClock.elapsedRealtime();
                section.setLastUpdate(System.currentTimeMillis());

                return true;
            } else {
                // already updating this section
                log.debug("Section %s is already in progress", section);
                return false;
            }
        }

        public void setCoverSections(List<Section> sections) {
            // Copies the list so later changes to the caller's list do not change what gets sent.
            coverSections = new ArrayList<Section>(sections);
        }

        public void setItemLimit(int limit) {
            this.itemLimit = limit;
        }

        public void setCallback(Callback<Object> callback) {
            this.callback = callback;
        }
    }

    /**
     * Marker type so section list and share list requests share one observer signature.
     */
    public interface SectionListObserver extends TypedResultObserver<SectionListResult> { }

    /**
     * Thrown when the stream contains a "governor" item; as an IOException it is reported through
     * the update's normal error path, and governorItem keeps the item for handlers.
     */
    public static class GovernorException extends IOException {
        public final FeedItem governorItem;

        public GovernorException(FeedItem item) {
            super(item.toString());
            governorItem = item;
        }
    }

    /**
     * Per-section state inside an UpdateRequest: the section, its page key and extras, its
     * observers, and whether it had items when added.
     */
    public static class SectionInfo {
        public final Section section;
        public final String pageKey;
        public final List<UpdateObserver> observers;
        public final Bundle extras;
        /**
         * Captured when the SectionInfo is built, before the update changes anything, so timing
         * code can tell a first load of an empty section apart.
         */
        public final boolean hasItems;
        /**
         * 0 until the section's end-of-section item arrives; non-zero marks it as completed, which
         * notifyError and finish rely on.
         */
        public long elapsedTime;

        public SectionInfo(Section section, String pageKey, Bundle extras, UpdateObserver... observers) {
            this.section = section;
            this.pageKey = pageKey;
            this.observers = new ArrayList<UpdateObserver>();
            // Null observers are skipped, e.g. (own observer, null) keeps one entry.
            for (UpdateObserver o : observers) {
                if (o != null) {
                    this.observers.add(o);
                }
            }
            this.extras = extras;
            this.hasItems = section.hasItems();
        }

        public static boolean sectionHasItems(SectionInfo sectionInfo) {
            return sectionInfo.hasItems;
        }

        @Override
        public String toString() {
            return section.getSectionId();
        }
    }

    /**
     * Signals HTTP 418 from the update endpoint; its message is fixed.
     */
    public static class ServiceDownForMaintenanceException extends IOException {
        public ServiceDownForMaintenanceException() {
            super("flap service down");
        }
    }

    /**
     * Fetches commentary, or any endpoint given to start with the same response shape, for a list
     * of item ids sent as repeated oid parameters.
     */
    public class CommentaryRequest extends FlapRequest {
        public String endpoint;
        public String pageKey;
        public List<String> oids;
        public CommentaryObserver observer;

        public CommentaryRequest(User user) {
            super(user);
            endpoint = "/v1/social/commentary";
        }

        @Override
        public void performRequest() {
            // The oids list expands to one oid pair per id, and a null pageKey is left out.
            String url = buildServerUrl(endpoint, user, "oid", oids, "pageKey", pageKey);

            log.info("flap.commentary: url=%s", url);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                if (response.code() == 200) {

                    CommentaryResult result = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), CommentaryResult.class);

                    observer.notifySuccess(result);
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("Unexpected exception: " + e);
            } finally {
                // Cleared after the single run so the finished request does not keep the observer
                // reachable.
                observer = null;
            }
        }

        /**
         * endpoint replaces the default set in the constructor; the fields must be set before
         * enqueue, because the worker reads them.
         */
        public CommentaryRequest start(List<String> oids, String endpoint, String pagekey ,CommentaryObserver observer) {
            this.oids = oids;
            this.observer = observer;
            this.endpoint = endpoint;
            this.pageKey = pagekey;
            enqueue();
            return this;
        }

        public CommentaryRequest startDefault(List<String> oids, CommentaryObserver observer) {
            return start(oids, "/v1/social/commentary",null, observer);
        }
    }

    /**
     * Each list type carries the flap path its request uses.
     */
    public enum FollowListType {
        FOLLOWERS("/v1/social/followers"),
        FOLLOWING("/v1/social/follows"),
        SUGGESTED_FOLLOWERS("/v1/social/suggestedFollows"),
        SUGGESTED_FOLLOWERS_FROM_EMAIL("/v1/social/suggestedFollowsFromEmail");
        public String endpoint;

        FollowListType(String endpoint) {
            this.endpoint = endpoint;
        }
    }

    /**
     * Requests follower, following or suggestion lists; email suggestions hash the addresses
     * before sending.
     */
    public class FollowListRequest extends FlapRequest {
        public String pageKey;
        public String serviceUserId;
        public FollowListType listType;
        public List<String> emails;
        /**
         * Kept unless start receives a non-blank service.
         */
        public String service = "flipboard";
        public TypedResultObserver<Map<String, Object>> observer;
        public boolean showStaffPicks;

        public FollowListRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            List<String> hashedEmails = null;
            if (emails != null) {
                hashedEmails = new ArrayList<String>();
                for (String email : emails) {
                    String hashEmail = JavaUtil.sha1(email.toLowerCase() + "friend");
                    hashedEmails.add(hashEmail);
                }
            }

            // hashedEmails null, as in the plain list call, is dropped by appendParams;
            // showStaffPicks sits in a value slot, so it is always sent as true or false.
            String url = buildServerUrl(listType.endpoint, user, "pageKey", pageKey, "service", service, "serviceUserid", serviceUserId, "email", hashedEmails, "showStaffPicks", showStaffPicks);

            log.info("flap.followList: url=%s", url);
            // Runs the GET on this worker thread through executeFlapRequest.
            executeFlapRequest(observer, url, this);
        }

        public void start(String serviceUserId, String pageKey, FollowListType type, boolean showStaffPicks, String service, TypedResultObserver<Map<String, Object>> observer) {
            this.serviceUserId = serviceUserId;
            this.pageKey = pageKey;
            this.listType = type;
            this.showStaffPicks = showStaffPicks;
            if (!JavaUtil.isBlank(service)) {
                this.service = service;
            }
            this.observer = observer;
            enqueue();
        }

        public void startSuggestedFromEmail(String serviceUserId, List<String> emails, String service, TypedResultObserver<Map<String, Object>> observer) {
            this.serviceUserId = serviceUserId;
            this.emails = emails;
            this.listType = FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL;
            if (!JavaUtil.isBlank(service)) {
                this.service = service;
            }
            this.observer = observer;
            enqueue();
        }
    }

    /**
     * Asks the ad server for an ad and hands the first valid first-party ad to the observer after
     * adjusting its item. Retries and parsing come from RetryRequest with adServerRequest set.
     */
    public class AdQueryRequest extends RetryRequest {
        public String feedId;
        public String partnerId;
        public boolean refresh;
        public int pageIndex;
        public String impressionValue;
        public String impressionEvent;
        public long impressionTimestamp;
        public int pagesSinceLastAd;
        public String subscriptionStatus;
        public TypedResultObserver<Ad> observer;
        public String connectionType;
        public int connectionSubtype;
        @Nullable
        public List<String> topicFeedIds;

        public AdQueryRequest(User user) {
            super(user, true);
        }

        @Override
        public String buildRequestUrl() {
            // Any impression value or event brings all three impression parameters in; with both
            // null they are all left out.
            boolean includeImpression = impressionValue != null || impressionEvent != null;
            String override = FlipboardManager.instance.settingsPrefs.getString("ad_override", null);
            String orderOverride = FLAdManager.getOrderOverride();
            // Boolean gates drop pairs: pages_since_last_ad is only sent when above 0, the
            // frequency-cap flag only when capping is disabled, and refresh only for a refresh.
            // feed_id is sent as a fixed value.
            String url = buildAdServerUrl("/query", user, "feed_id", "china/flipboard", "partner_id", partnerId,
                    "topic_feed_ids", topicFeedIds,
                    "page_index", pageIndex, "ad_override", override, "order_override", orderOverride,
                    includeImpression, "impression_value", impressionValue, includeImpression, "impression_event", impressionEvent,
                    includeImpression, "impression_timestamp", impressionTimestamp, pagesSinceLastAd > 0, "pages_since_last_ad",  pagesSinceLastAd,
                    "subscription_status", subscriptionStatus,
                    "connection_type", connectionType,
                    "connection_subtype", connectionSubtype,
                    FLAdManager.isFrequencyCapDisabled(), "disable_frequency_capping", Boolean.TRUE,
                    refresh, "refresh", Boolean.TRUE);
            // StoryBoardManager applies its client parameters to the finished URL before the
            // request uses it.
            return StoryBoardManager.getInstance().applyClientParams(url);
        }

        @Override
        public void onSuccess(FlintObject ads) {
            // Only the first ad is used. An invalid first ad, or a third-party network ad,
            // produces no observer call at all.
            if (observer != null) {
                if (ads.success) {
                    if (ads.ads != null && !ads.ads.isEmpty()) {
                        Ad ad = ads.ads.get(0);
                        if (ad.isValid()) {
                            if ((ad.isNative())) {
                                // A native ad without a minimum item count inherits its minimum
                                // page count, e.g. 0 and 3 give 3.
                                if (ad.min_items_before_shown == 0) {
                                    ad.min_items_before_shown = ad.min_pages_before_shown;
                                }
                                if (ad.item != null && JavaUtil.isBlank(ad.item.excerptText)) {
                                    // Move the subtitle into the excerpt of the native ad item
                                    ad.item.excerptText = ad.item.subtitle;
                                    ad.item.subtitle = null;
                                }
                            }

                            // if third-party network ad, ignore
                            if (!ad.isThirdPartyNetworkAd()) {
                                if (ad.item != null) {
                                    ad.item.flintAd = ad;
                                    // A group ad keeps its structure and marks every child with
                                    // the ad; a single non-video item is replaced by the native ad
                                    // item built by NativeAdHelper.
                                    if (ad.item.isGroup()) {
                                        // Set the flint ad onto the children of the group, too.
                                        for (FeedItem item : ad.item.items) {
                                            item.flintAd = ad;
                                        }
                                    } else if (!ad.item.isPromotedVideo()) {
                                        // Video ads are left as they are
                                        ad.item = NativeAdHelper.createNativeAdItem(ad.item, ad);
                                    }
                                }
                                observer.notifySuccess(ad);
                            }
                        }
                    } else {
                        observer.notifyFailure("No ad key in result object: " + ads);
                    }
                } else {
                    observer.notifyFailure(ads.errormessage);
                }
            }
        }

        @Override
        public void onFailure(String message) {
            if (observer != null) {
                observer.notifyFailure(message);
            }
        }

        /**
         * The fields are set before enqueue, and the log line runs after enqueue, possibly while
         * the query is already in flight.
         */
        public AdQueryRequest start(String feedId, String partnerId, boolean refresh, int pageIndex,
                                    String impressionValue, String impressionEvent, long impressionTimestamp,
                                    int pagesSinceLastAd, String subscriptionStatus, TypedResultObserver<Ad> observer,
                                    String connectionType, int connectionSubtype, @Nullable List<String> topicFeedIds) {
            this.feedId = feedId;
            this.partnerId = partnerId;
            this.refresh = refresh;
            this.pageIndex = pageIndex;
            this.impressionValue = impressionValue;
            this.impressionEvent = impressionEvent;
            this.impressionTimestamp = impressionTimestamp;
            this.pagesSinceLastAd = pagesSinceLastAd;
            this.subscriptionStatus = subscriptionStatus;
            this.observer = observer;
            this.connectionType = connectionType;
            this.connectionSubtype = connectionSubtype;
            this.topicFeedIds = topicFeedIds;
            super.enqueue();
            FLAdManager.log.info("query: refresh=%s, event=%s", refresh, impressionEvent);
            return this;
        }
    }

    /**
     * Reports an ad impression to the ad server with retries; the parsed FlintObject is passed
     * straight to the observer, which must be non-null.
     */
    public class AdImpressionRequest extends RetryRequest {
        public String impressionValue;
        public String impressionEvent;
        public long impressionTimestamp;
        public TypedResultObserver<FlintObject> observer;

        public AdImpressionRequest(User user) {
            super(user, true);
        }

        @Override
        public String buildRequestUrl() {
            String url = buildAdServerUrl("/impression", user, "impression_value", impressionValue,
                    "impression_event", impressionEvent, "impression_timestamp", impressionTimestamp);
            return StoryBoardManager.getInstance().applyClientParams(url);
        }

        @Override
        public void onSuccess(FlintObject ads) {
            observer.notifySuccess(ads);
        }

        @Override
        public void onFailure(String message) {
            observer.notifyFailure(message);
        }

        public AdImpressionRequest start(String impressionValue,
                                         String impressionEvent, long impressionTimestamp, TypedResultObserver<FlintObject> observer) {
            this.impressionValue = impressionValue;
            this.impressionEvent = impressionEvent;
            this.impressionTimestamp = impressionTimestamp;
            this.observer = observer;
            super.enqueue();
            FLAdManager.log.info("impression: %s", impressionEvent);
            return this;
        }
    }

    /**
     * Reports an ad metric with its duration and timestamp through the same retrying path;
     * observer must be non-null.
     */
    public class AdMetricRequest extends RetryRequest {
        public String metricValue;
        public long metricDuration;
        public long metricTimestamp;
        public TypedResultObserver<FlintObject> observer;

        public AdMetricRequest(User user) {
            super(user, true);
        }

        @Override
        public String buildRequestUrl() {
            String url = buildAdServerUrl("/metric", user, "metric_value", metricValue,
                    "metric_duration", metricDuration, "metric_timestamp", metricTimestamp);
            return StoryBoardManager.getInstance().applyClientParams(url);
        }

        @Override
        public void onSuccess(FlintObject ads) {
            observer.notifySuccess(ads);
        }

        @Override
        public void onFailure(String message) {
            observer.notifyFailure(message);
        }

        public AdMetricRequest start(String metricValue, long duration,
                                     long metricTimestamp, TypedResultObserver<FlintObject> observer) {
            this.metricValue = metricValue;
            this.metricDuration = duration;
            this.metricTimestamp = metricTimestamp;
            this.observer = observer;
            super.enqueue();
            return this;
        }
    }

    /**
     * Reports an ad click through the same retrying path; observer must be non-null.
     */
    public class AdClickRequest extends RetryRequest {
        public String clickValue;
        public long clickTimestamp;
        public TypedResultObserver<FlintObject> observer;

        public AdClickRequest(User user) {
            super(user, true);
        }

        @Override
        public String buildRequestUrl() {
            String url = buildAdServerUrl("/click", user, "click_value", clickValue, "click_timestamp", clickTimestamp);
            return StoryBoardManager.getInstance().applyClientParams(url);
        }

        @Override
        public void onSuccess(FlintObject ads) {
            observer.notifySuccess(ads);
        }

        @Override
        public void onFailure(String message) {
            observer.notifyFailure(message);
        }

        public AdClickRequest start(String clickValue,
                                    long clickTimestamp, TypedResultObserver<FlintObject> observer) {
            this.clickValue = clickValue;
            this.clickTimestamp = clickTimestamp;
            this.observer = observer;
            super.enqueue();
            return this;
        }
    }

    /**
     * Lists subsections from a service-specific path supplied by the caller, with an optional page
     * key.
     */
    public class SectionListRequest extends FlapRequest {
        public String path;
        public String pageKey;
        public SectionListObserver observer;

        public SectionListRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            // path is given without a leading slash and one is added here, e.g. "v1/x" becomes
            // "/v1/x".
            String url = buildServerUrl("/" + path, user, "pageKey", pageKey);

            log.info("flap.lists: url=%s", url);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                if (response.code() == 200) {
                    SectionListResult result = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), SectionListResult.class);

                    observer.notifySuccess(result);
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("Unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public SectionListRequest start(String path, String pageKey, SectionListObserver observer) {
            this.path = path;
            this.pageKey = pageKey;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Lists the user's share lists for one service, identified by its id.
     */
    public class ShareListRequest extends FlapRequest {
        public ConfigService service;
        public String pageKey;
        public SectionListObserver observer;

        public ShareListRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/social/getMyShareLists", user, "service", service.id, "pageKey", pageKey);

            log.info("flap.shareLists: url=%s", url);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                if (response.code() == 200) {
                    SectionListResult result = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), SectionListResult.class);

                    observer.notifySuccess(result);
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("Unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public ShareListRequest start(ConfigService service, String pageKey, SectionListObserver observer) {
            this.service = service;
            this.pageKey = pageKey;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Posts raw media bytes to the upload endpoint with the caller's MIME type as the body content
     * type.
     */
    public class UploadMediaRequest extends FlapRequest {
        public byte[] data;
        public String mimeType;
        public TypedResultObserver<Map<String, Object>> observer;

        public UploadMediaRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/social/uploadMediaFile", user);

            log.info("upload image: url=%s", url);

            try {
                // The body is the bytes themselves, not a multipart form; the MIME type string is
                // parsed into the body's media type.
                Request request = NetworkManager.instance.newRequestBuilder().url(url).post(RequestBody.create(MediaType.parse(mimeType), this.data)).build();
                Response response = NetworkManager.instance.client.newCall(request).execute();
                if (response.code() == 200) {
                    Map<String, Object> resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), Map.class);
                    if (resultObject != null) {
                        if (JavaUtil.getBoolean(resultObject, "success", false)) {
                            observer.notifySuccess(resultObject);
                        } else {
                            observer.notifyFailure(JavaUtil.getString(resultObject, "errormessage", null));
                        }
                    } else {
                        observer.notifyFailure("Unexpected null response from flap");
                    }
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public UploadMediaRequest start(byte[] data, String mimeType, TypedResultObserver<Map<String, Object>> observer) {
            log.info("Upload image with mimetype %s ", mimeType);
            this.data = data;
            this.mimeType = mimeType;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Same upload flow as UploadMediaRequest but to the image endpoint with type=Avatar.
     */
    public class UploadAvatarRequest extends FlapRequest {
        public byte[] data;
        public String mimeType;
        public TypedResultObserver<Map<String, Object>> observer;

        public UploadAvatarRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/flipboard/uploadImage", user, "type", "Avatar");

            log.info("upload image: url=%s", url);

            try {
                Request request = NetworkManager.instance.newRequestBuilder().url(url).post(RequestBody.create(MediaType.parse(mimeType), this.data)).build();
                Response response = NetworkManager.instance.client.newCall(request).execute();
                if (response.code() == 200) {
                    Map<String, Object> resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), Map.class);
                    if (resultObject != null) {
                        if (JavaUtil.getBoolean(resultObject, "success", false)) {
                            observer.notifySuccess(resultObject);
                        } else {
                            observer.notifyFailure(JavaUtil.getString(resultObject, "errormessage", null));
                        }
                    } else {
                        observer.notifyFailure("Unexpected null response from flap");
                    }
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public UploadAvatarRequest start(byte[] data, String mimeType, TypedResultObserver<Map<String, Object>> observer) {
            log.info("Upload image with mimetype %s ", mimeType);
            this.data = data;
            this.mimeType = mimeType;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Binds StateRequest to the "user" state type and parses answers as UserState.
     */
    public class UserStateRequest extends StateRequest<UserState> {
        public UserStateRequest(User user) {
            super(user);
        }

        @Override
        public UserState parseResponse(InputStream responseStream) throws IOException {
            return JsonSerializationWrapper.readFromStream(responseStream, UserState.class);
        }

        public StateRequest<UserState> start(int revision, TypedResultObserver<UserState> observer) {
            return super.start("user", revision, observer);
        }

        public StateRequest<UserState> startPut(UserState state, TypedResultObserver<UserState> observer) {
            // The state's data is sent as its toString() text, with the state's own revision.
            return super.startPut("user", state.state.data.toString(), state.getRevision(), observer);
        }
    }

    /**
     * Logs in or creates an account from a third-party service token; the endpoint path is chosen
     * by the facade and autoCreate=true is always sent.
     */
    public class LoginOrCreateRequestWithServiceWithTokenRequest extends FlapRequest {
        public String service;
        public String accessToken;
        public String path;
        public String apiServerUrl;
        public TypedResultObserver<UserInfo> observer;

        public LoginOrCreateRequestWithServiceWithTokenRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl(path, user, "service", service, "access_token", accessToken, "api_server_url", apiServerUrl, "autoCreate", Boolean.TRUE);
            log.info("Flap LoginOrCreateRequestWithServiceWithTokenRequest: %s", path);
            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder()
                        .url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                if (response.code() == 200) {
                    UserInfo userInfo = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), UserInfo.class);
                    if (userInfo != null) {
                        // Server experiments are saved before the observer is told, so its code
                        // already sees them.
                        Experiments.saveServerExperiments(userInfo.experiments);
                        if (userInfo.states != null && userInfo.states.size() > 0) {
                            // The returned user state is not used here
                            UserState.State revisions = userInfo.states.get(0);
                        }
                        observer.notifySuccess(userInfo);
                    }
                } else {
                    // The failure message is the bare status code, e.g. "500".
                    observer.notifyFailure(Integer.toString(response.code()));
                }
            } catch (NetworkManager.BaseException e) {
                e.printStackTrace();
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                observer.notifyFailure("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public LoginOrCreateRequestWithServiceWithTokenRequest start(String service, String accessToken, String apiServerUrl, String path, TypedResultObserver<UserInfo> observer) {
            log.info("Attempt login with service \"%s\"", service);
            this.service = service;
            this.accessToken = accessToken;
            this.observer = observer;
            this.apiServerUrl = apiServerUrl;
            this.path = path;
            enqueue();
            return this;
        }
    }

    /**
     * Asks flap to validate a service token; the token travels as the serviceId parameter.
     */
    public class SSOCheckRequest extends FlapRequest {
        public String service;
        public String serviceId;
        public TypedResultObserver<SSOCheckResult> observer;

        public SSOCheckRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/flipboard/checkSsoService", user, "service", service, "serviceId", serviceId);
            int queryStart = url.indexOf('?');
            // Logs only the part before '?', which keeps the token in the query string out of the
            // log.
            log.info("Flap SSOCheckRequest : %s", queryStart >= 0 ? url.substring(0, queryStart) : url);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                // A null observer means the response is read but nobody is told.
                if (observer != null) {
                    if (response.code() == 200) {
                        SSOCheckResult result = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), SSOCheckResult.class);

                        if (result != null) {
                            if (result.success) {
                                observer.notifySuccess(result);
                            } else {
                                observer.notifyFailure(result.errormessage);
                            }
                        } else {
                            observer.notifyFailure("Unexpected null response from flap");
                        }
                    } else {
                        observer.notifyFailure("Unexpected response from flap: " + response.message());
                    }
                }
            } catch (NetworkManager.BaseException e) {
                if (observer != null) {
                    observer.notifyFailure(e.getMessage());
                }
            } catch (IOException e) {
                log.error(e);
                if (observer != null) {
                    observer.notifyFailure("unexpected exception: " + e);
                }
            } finally {
                observer = null;
            }
        }

        public SSOCheckRequest start(String serviceName, String accessToken, final TypedResultObserver<SSOCheckResult> observer) {
            service = serviceName;
            serviceId = accessToken;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Exchanges an OAuth code for an access token directly with the public token endpoint, not
     * through flap.
     */
    public class WeChatAccessTokenRequest extends FlapRequest {
        public String appId;
        public String secret;
        public String code;
        public TypedResultObserver<WeChatAccessTokenResponse> observer;

        public WeChatAccessTokenRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            // The values are inserted with String.format without URL-encoding, so they must
            // already be URL-safe.
            String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", appId, secret, code);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                // The status code is not checked; whatever body comes back is parsed into the
                // response type.
                WeChatAccessTokenResponse result = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), WeChatAccessTokenResponse.class);

                if (result != null) {
                    observer.notifySuccess(result);
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public WeChatAccessTokenRequest start(String appID, String appSecret, String accessToken, final TypedResultObserver<WeChatAccessTokenResponse> observer) {
            appId = appID;
            secret = appSecret;
            this.observer = observer;
            code = accessToken;
            enqueue();
            return this;
        }
    }

    /**
     * Removes a connected service from the account through removeService.
     */
    public class LogoutRequest extends FlapRequest {
        public String service;
        public TypedResultObserver<Map<String, Object>> observer;

        public LogoutRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/flipboard/removeService", user, "service", service);

            log.info("Flap removeService: %s", url);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                // As in SSOCheckRequest, a null observer means the answer is read but not
                // reported.
                if (observer != null) {
                    if (response.code() == 200) {
                        Map<String, Object> resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), Map.class);
                        if (resultObject != null) {
                            if (JavaUtil.getBoolean(resultObject, "success", false)) {
                                observer.notifySuccess(resultObject);
                            } else {
                                observer.notifyFailure(JavaUtil.getString(resultObject, "errormessage", null));
                            }
                        } else {
                            observer.notifyFailure("Unexpected null response from flap");
                        }
                    } else {
                        observer.notifyFailure("Unexpected response from flap: " + response.message());
                    }
                }
            } catch (NetworkManager.BaseException e) {
                if (observer != null) {
                    observer.notifyFailure(e.getMessage());
                }
            } catch (IOException e) {
                log.error(e);
                if (observer != null) {
                    observer.notifyFailure("unexpected exception: " + e);
                }
            } finally {
                observer = null;
            }
        }

        public LogoutRequest start(String service, TypedResultObserver<Map<String, Object>> observer) {
            this.service = service;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Signs in with username and password; forgetCurrentAccount adds forgetCurrentAccount=true
     * only when set.
     */
    public class LoginRequest extends AccountRequest {
        public String username;
        public String password;
        public boolean forgetCurrentAccount;

        public LoginRequest(User user) {
            super(user);
        }

        @Override
        public String buildRequestUrl() {
            return buildServerUrl("/v1/flipboard/login", user, "username", username, forgetCurrentAccount, "forgetCurrentAccount", Boolean.TRUE);
        }

        @Override
        public String formPassword() {
            // Non-null, so AccountRequest sends this as a POST form field.
            return password;
        }

        public LoginRequest start(String username, String password, boolean forgetCurrentAccount, AccountRequestObserver observer) {
            setObserver(observer);
            this.username = username;
            this.password = password;
            this.forgetCurrentAccount = forgetCurrentAccount;

            enqueue();

            return this;
        }
    }

    /**
     * Signs into a partner service. The service config may rename the username parameter and
     * supply its own endpoint, otherwise the generic xauthLogin path is used.
     */
    public class ServiceLoginXauthRequest extends AccountRequest {
        public String username;
        public String password;
        public ConfigService service;

        public ServiceLoginXauthRequest(User user, ConfigService service) {
            super(user);
            this.service = service;
        }

        @Override
        public String buildRequestUrl() {
            // A configured name key is URL-encoded because appendParams does not encode keys.
            String nameKey = service.authenticationUserNameKey != null
                    ? HttpUtil.urlEncodeUtf8(service.authenticationUserNameKey)
                    : "username";

            if (service.authenticationEndPoint != null) {
                return buildServerUrl("/" + HttpUtil.urlEncodeUtf8(service.authenticationEndPoint), user, nameKey, username);
            }

            return Flap.this.buildServerUrl("/v1/users/xauthLogin", user, nameKey, username, "loginService", service.id);
        }

        @Override
        public String formPassword() {
            return password;
        }

        public ServiceLoginXauthRequest start(String username, String password, AccountRequestObserver observer) {
            setObserver(observer);
            this.username = username;
            this.password = password;

            enqueue();

            return this;
        }
    }

    /**
     * Creates an account; the password goes in the form body and the rest in the URL.
     */
    public class CreateAccountRequest extends AccountRequest {
        public String password;
        public String email;
        public String realName;
        public String image;
        public String from;

        public CreateAccountRequest(User user) {
            super(user);
        }

        public CreateAccountRequest start(String password, String email, String realName, String image, String from, AccountRequestObserver observer) {
            setObserver(observer);
            this.password = password;
            this.email = email;
            this.realName = realName;
            this.image = image;
            // A null origin falls back to a fixed default source name.
            this.from = from == null ? "flipboard" : from;

            enqueue();
            return this;
        }

        @Override
        public String buildRequestUrl() {
            return buildServerUrl("/v1/flipboard/connect", user, "email", email, "realName", realName, "image", image, "from", from);
        }

        @Override
        public String formPassword() {
            return password;
        }
    }

    /**
     * Updates profile fields; formPassword stays null, so the request is a GET and null fields are
     * left out of the URL.
     */
    public class UpdateAccountRequest extends AccountRequest {
        public String realName;
        public String image;
        public String description;
        public String username;
        public String dob;
        public String introduction;
        public int gender;

        public UpdateAccountRequest(User user) {
            super(user);
        }

        @Override
        public String buildRequestUrl() {
            // gender is an int, so it is always sent, even as 0.
            return buildServerUrl("/v1/flipboard/updateAccountProfile", user, "realName", realName, "image", image, "description", description,
                        "username", username, "dob", dob, "gender", gender, "introduction", introduction);
        }

        public UpdateAccountRequest start(String realName, String description,
                                                 String image, String username, String dob, int gender,
                                                 String introduction, AccountRequestObserver observer) {
            setObserver(observer);
            this.realName = realName;
            this.image = image;
            this.description = description;
            this.username = username;
            this.dob = dob;
            this.gender = gender;
            this.introduction = introduction;
            enqueue();
            return this;
        }
    }

    /**
     * Shared flow for account calls: the subclass supplies the URL and an optional password, and
     * the result is reported as UserInfo through AccountRequestObserver.
     */
    public abstract class AccountRequest extends FlapRequest {
        public AccountRequestObserver observer;

        public AccountRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            performAccountRequest(buildRequestUrl());
        }

        public void performAccountRequest(String url) {
            int queryStart = url.indexOf('?');
            // Logs only the path part so usernames and other query values stay out of the log.
            log.info("flap: %s", queryStart >= 0 ? url.substring(0, queryStart) : url);

            try {
                Request.Builder request = NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // A non-null password switches the request to a POST with one "password" form
                // field; otherwise it stays a GET.
                if (formPassword() != null) {
                    request.post(new FormBody.Builder().add("password", formPassword()).build());
                }
                Response response = NetworkManager.instance.client.newCall(request.build()).execute();
                int responseCode = response.code();
                if (responseCode == 200) {

                    UserInfo resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), UserInfo.class);

                    if (resultObject != null) {
                        if (resultObject.success) {
                            Experiments.saveServerExperiments(resultObject.experiments);
                            // When the response wraps a nested userInfo, that inner object is
                            // passed on, otherwise the response itself.
                            observer.notifySuccess(resultObject.userInfo != null ? resultObject.userInfo : resultObject);
                        } else {
                            // The server's errorcode is passed through as is; a missing message
                            // becomes "".
                            observer.onError(resultObject.errorcode, resultObject.errormessage != null ? resultObject.errormessage : "");
                        }
                    } else {
                        observer.notifyFailure("Unexpected null response from flap");
                    }
                } else if (responseCode == 418) {
                    // 418 goes to onMaintenance, whose default reports code 1100.
                    observer.onMaintenance();
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("unexpected exception: " + e);
            } finally {
                // Clears the observer after the single run, so a second run of the same object
                // would have nobody to report to.
                observer = null;
            }
        }

        public abstract String buildRequestUrl();

        /** The password, sent in the form body of a POST and never in the URL; null for none (a GET). */
        public String formPassword() {
            return null;
        }

        public void setObserver(AccountRequestObserver observer) {
            this.observer = observer;
        }
    }

    /**
     * Creates a magazine; visibility is sent through its toString() and a null link or category is
     * left out.
     */
    public class CreateMagazineRequest extends FlapRequest {
        public String title;
        public String description;
        public Section.MagazineVisibility visibility;
        public String category;
        public String link;
        public TypedResultObserver<Map<String, Object>> observer;

        public CreateMagazineRequest(User user) {
            super(user);

        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/curator/createMagazine", user, "magazineVisibility", visibility, "title", title, "description", description, "magazineCategory", category, "link", link);

            log.info("flap.createMagazine: url=%s", url);

            executeFlapRequest(observer, url, this);
        }

        public CreateMagazineRequest start(String title, String description, Section.MagazineVisibility visibility, String category, String link, TypedResultObserver<Map<String, Object>> observer) {
            log.info("Create magazine with title \"%s\", description \"%s\" and visibility \"%s\"", title, description, visibility);
            this.title = title;
            this.description = description;
            this.visibility = visibility;
            this.observer = observer;
            this.category = category;
            this.link = link;

            enqueue();
            return this;
        }

        public CreateMagazineRequest startWithoutLink(String title, String description, Section.MagazineVisibility visibility, String category, TypedResultObserver<Map<String, Object>> observer) {
            log.info("Create magazine with title \"%s\", description \"%s\" and visibility \"%s\"", title, description, visibility);
            this.title = title;
            this.description = description;
            this.visibility = visibility;
            this.observer = observer;
            this.category = category;

            enqueue();
            return this;
        }
    }

    /**
     * Edits a magazine by sending every key first and then every value in the same order, so the
     * nth key belongs to the nth value.
     */
    public class EditMagazineRequest extends FlapRequest {
        public String magazineTarget;
        public Section.MagazineVisibility visibility;
        public String title;
        public String description;
        public String category;
        public boolean contributorsCanInvite;
        public TypedResultObserver<Map<String, Object>> observer;

        public EditMagazineRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            // The category key and value are gated by the same condition, so a null category
            // removes both. Example: with category null there are four keys and four values.
            String url = buildServerUrl("/v1/curator/editMagazine", user, "target", magazineTarget,
                    "key", "magazineVisibility",
                    "key", "title",
                    "key", "description",
                    "key", "magazineContributorsCanInviteOthers",
                    category != null, "key", "magazineCategory",
                    "value", visibility,
                    "value", title,
                    "value", description,
                    "value", contributorsCanInvite,
                    category != null, "value", category
            );

            log.info("flap.editMagazine: url=%s", url);

            executeFlapRequest(observer, url, this);
        }

        public EditMagazineRequest start(String target, Section.MagazineVisibility visibility, String title, String description, String category, boolean contributorsCanInvite, TypedResultObserver<Map<String, Object>> observer) {
            log.info("Editing magazine %s, title: %s, description: %s, visibility: %s, category %s", target, title, description, visibility, category);
            this.magazineTarget = target;
            this.visibility = visibility;
            this.title = title;
            this.description = description;
            this.observer = observer;
            this.category = category;
            this.contributorsCanInvite = contributorsCanInvite;
            enqueue();
            return this;
        }
    }

    /**
     * Deletes the magazine named by target.
     */
    public class DeleteMagazineRequest extends FlapRequest {
        public String target;
        public TypedResultObserver<Map<String, Object>> observer;

        public DeleteMagazineRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/curator/destroyMagazine", user, "target", target);
            log.info("flap.deleteMagazine: url=%s", url);
            executeFlapRequest(observer, url, this);
        }

        public DeleteMagazineRequest start(String target, TypedResultObserver<Map<String, Object>> observer) {
            log.info("deleting magazine %s", target);
            this.target = target;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Removes one contributor from a magazine; the contributor id is sent as "contributorid".
     */
    public class RemoveContributorRequest extends FlapRequest {
        public String target;
        public TypedResultObserver<Map<String, Object>> observer;
        public String contributorId;

        public RemoveContributorRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/curator/removeContributor", user, "target", target, "contributorid", contributorId);
            log.info("flap.removeContributor: url=%s", url);
            executeFlapRequest(observer, url, this);
        }

        public RemoveContributorRequest start(String target, String contributorId, TypedResultObserver<Map<String, Object>> observer) {
            log.info("remove contributor %s from %s", contributorId, target);
            this.target = target;
            this.observer = observer;
            this.contributorId = contributorId;
            enqueue();
            return this;
        }
    }

    /**
     * Removes an item from a magazine, identifying it by both its source URL and id.
     */
    public class RemoveFromMagazineRequest extends FlapRequest {
        public String target;
        public String itemId;
        public String sourceUrl;
        public TypedResultObserver<Map<String, Object>> observer;

        public RemoveFromMagazineRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/social/destroy", user, "url", sourceUrl, "oid", itemId, "target", target);

            log.info("flap.removeItemFromMagazine: url=%s", url);
            executeFlapRequest(observer, url, this);
        }

        public RemoveFromMagazineRequest start(String target, FeedItem item, TypedResultObserver<Map<String, Object>> observer) {
            log.info("Removin item %s from magazine %s", item.getTitle(), target);
            this.target = target;
            this.itemId = item.id;
            this.sourceUrl = item.sourceURL;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Sets or clears a magazine's cover through the same editMagazine key/value scheme.
     */
    public class PromoteToCoverRequest extends FlapRequest {
        public String target;
        public FeedItem coverItem;
        public TypedResultObserver<Map<String, Object>> observer;

        public PromoteToCoverRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url;
            if (coverItem == null) {
                // An empty string is not null, so appendParams still sends "value=", which clears
                // the cover.
                url = buildServerUrl("/v1/curator/editMagazine", user, "target", target, "key", "coverItemId", "value", "");
            } else {
                String imageUrl = coverItem.getImageUrl();
                // With an image URL both keys coverItemId and imageURL are sent, followed by the
                // item id and the image URL; without one only coverItemId and the id.
                url = buildServerUrl("/v1/curator/editMagazine", user, "target", target,
                        "key", "coverItemId", imageUrl != null, "key", "imageURL",
                        "value", coverItem.id, imageUrl != null, "value", imageUrl);
            }
            log.info("flap.editMagazine: url=%s", url);
            executeFlapRequest(observer, url, this);
        }

        public PromoteToCoverRequest start(String target, FeedItem item, TypedResultObserver<Map<String, Object>> observer) {
            if (item != null && item.getTitle() != null) {
                log.info("promoting item %s to cover of magazine %s", item.getTitle(), target);
            }
            this.target = target;
            this.coverItem = item;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Reorders magazines by moving moveId relative to anchorId.
     */
    public class MoveMagazineRequest extends FlapRequest {
        public String anchorId;
        public String moveId;
        public TypedResultObserver<Map<String, Object>> observer;

        public MoveMagazineRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/curator/moveMagazineAfterMagazine", user, "anchorId", anchorId, "moveId", moveId);
            log.info("flap.moveMagazineAfterMagazine: url=%s", url);
            executeFlapRequest(observer, url, this);
        }

        public MoveMagazineRequest start(String moveId, String anchorId, TypedResultObserver<Map<String, Object>> observer) {
            log.info("moving magazine %s before %s", moveId, anchorId);
            this.moveId = moveId;
            this.anchorId = anchorId;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Looks up the magazine URL for a source URL with an explicit GET.
     */
    public class SourceMagazineURLRequest extends FlapRequest {
        public TypedResultObserver<Map<String, Object>> observer;
        public String url = null;

        public SourceMagazineURLRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String flapurl = buildServerUrl("/v1/users/sourceMagazineURL", user, "url", url);
            log.info("request sourceMagazinURL url: flapurl=%s", flapurl);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(flapurl).get().build()).execute();
                if (response.code() == 200) {
                    Map<String, Object> resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), Map.class);
                    if (resultObject != null) {
                        if (JavaUtil.getBoolean(resultObject, "success", false)) {
                            observer.notifySuccess(resultObject);
                        } else {
                            observer.notifyFailure(JavaUtil.getString(resultObject, "errormessage", null));
                        }
                    } else {
                        observer.notifyFailure("Unexpected null response from flap");
                    }
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure("unexpected exception: " + e);
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public SourceMagazineURLRequest start(String url, TypedResultObserver<Map<String, Object>> observer) {

            log.info("Constructor request sourceMagazineURL for %s", url);
            this.url = url;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Flags an item or a comment; the section id comes from flagItem's choice of item or section.
     */
    public class FlagRequest extends FlapRequest {
        public String sectionId;
        public String itemId;
        public String commentId;
        public String url;
        public String type;
        public String reason;
        public TypedResultObserver<Map<String, Object>> observer;

        public FlagRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String flapurl = buildServerUrl("/v1/social/flagItem", user, "oid", itemId, "section", sectionId, "url", url, "type", type, "commentid", commentId, "reason", reason);
            log.info("flap.flag: url=%s", flapurl);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(flapurl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                if (response.code() == 200) {
                    Map<String, Object> resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), Map.class);
                    if (resultObject != null) {
                        if (JavaUtil.getBoolean(resultObject, "success", false)) {
                            observer.notifySuccess(resultObject);
                        } else {
                            observer.notifyFailure(JavaUtil.getString(resultObject, "errormessage", null));
                        }
                    } else {
                        observer.notifyFailure("Unexpected null response from flap");
                    }
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (IOException e) {
                observer.notifyFailure(e.getMessage());
            } finally {
                observer = null;
            }
        }

        public void start(String sectionId, String socialId, String commentId, String sourceURL, String type, String reason, TypedResultObserver<Map<String, Object>> observer) {
            this.sectionId = sectionId;
            this.itemId = socialId;
            this.commentId = commentId;
            this.url = sourceURL;
            this.type = type;
            this.reason = reason;
            this.observer = observer;
            enqueue();
        }
    }

    /**
     * Marks items read or unread; action picks the endpoint and the item ids go in a form body,
     * not the URL.
     */
    public class ReadRequest extends FlapRequest {
        public String action;
        public String sectionId;
        public String service;
        public TypedResultObserver<Map<String, Object>> observer;
        public Collection<FeedItem> items;

        public ReadRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/social/" + action, user, "sectionid", sectionId, "service", service);
            StringBuilder postData = new StringBuilder();
            if (items != null) {
                // Builds "oid=x&oid=y" with each id URL-encoded; an empty collection would give an
                // empty body, though the facades never send one.
                for (FeedItem item : items) {
                    if (postData.length() > 0) {
                        postData.append("&");
                    }
                    postData.append("oid=");
                    postData.append(HttpUtil.urlEncodeUtf8(item.id));
                }
            }
            String body = postData.toString();
            log.info("flap.%s: url=%s?%s", action, url, body);

            try {
                Request request = NetworkManager.instance.newRequestBuilder().url(url).post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), body.getBytes())).build();
                Response response = NetworkManager.instance.client.newCall(request).execute();
                if (response.code() == 200) {
                    Map<String, Object> resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), Map.class);
                    if (resultObject != null) {
                        if (JavaUtil.getBoolean(resultObject, "success", false)) {
                            observer.notifySuccess(resultObject);
                        } else {
                            observer.notifyFailure(JavaUtil.getString(resultObject, "errormessage", null));
                        }
                    } else {
                        observer.notifyFailure("Unexpected null response from flap");
                    }
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (IOException e) {
                observer.notifyFailure(e.getMessage());
            } finally {
                observer = null;
            }
        }

        public void startRead(String sectionId, String service, Collection<FeedItem> items, TypedResultObserver<Map<String, Object>> observer) {
            action = "read";
            this.sectionId = sectionId;
            this.service = service;
            this.items = items;
            this.observer = observer;
            enqueue();
        }

        public void startUnread(String sectionId, Collection<FeedItem> items, TypedResultObserver<Map<String, Object>> observer) {
            action = "unread";
            this.sectionId = sectionId;
            this.items = items;
            this.observer = observer;
            enqueue();
        }
    }

    /**
     * Saves an item to a read-later service, sending its URL, title and id.
     */
    public class SaveRequest extends FlapRequest {
        public String service;
        public FeedItem item;
        public TypedResultObserver<Map<String, Object>> observer;

        public SaveRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/social/save", user, "url", item.sourceURL, "service", service, "title", item.title, "oid", item.id);

            log.info("flap.save: service=%s url=%s", service, url);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                if (response.code() == 200) {
                    Map<String, Object> resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), Map.class);
                    if (resultObject != null) {
                        if (JavaUtil.getBoolean(resultObject, "success", false)) {
                            observer.notifySuccess(resultObject);
                        } else {
                            observer.notifyFailure(JavaUtil.getString(resultObject, "errormessage", null));
                        }
                    } else {
                        observer.notifyFailure("Unexpected null response from flap");
                    }
                } else {
                    log.warning("Unexpected response from flap: " + response.message());
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public SaveRequest start(String service, Section section, FeedItem item, TypedResultObserver<Map<String, Object>> observer) {
            this.service = service;
            this.item = item;
            this.observer = observer;

            enqueue();
            return this;
        }
    }

    /**
     * Shares an item through its own service; on success, an item with ad metric values also logs
     * its share metric before the observer is told.
     */
    public class ShareRequest extends FlapRequest {
        public TypedResultObserver<Map<String, Object>> observer;
        public final FeedItem item;

        public ShareRequest(User user, Section section, FeedItem item) {
            super(user);
            this.item = item;

        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/social/share", user, "oid", item.getSocialId(), "service", item.service);

            log.info("flap.share: url=%s", url);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                if (response.code() == 200) {
                    Map<String, Object> resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), Map.class);
                    if (resultObject != null) {
                        if (JavaUtil.getBoolean(resultObject, "success", false)) {
                            AdNativeImpressionValues values = item.getAdMetricValues();
                            if (values != null) {
                                FLAdManager.logMetricNow(values.share);
                            }
                            observer.notifySuccess(resultObject);
                        } else {
                            observer.notifyFailure(JavaUtil.getString(resultObject, "errormessage", null));
                        }
                    } else {
                        observer.notifyFailure("Unexpected null response from flap");
                    }
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public ShareRequest start(TypedResultObserver<Map<String, Object>> observer) {
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Likes or unlikes an item; extras become extra query pairs, and a failure with action
     * "relogin" asks the observer to show the relogin prompt.
     */
    public class LikeUnlikeRequest extends FlapRequest {
        public final FeedItem item;

        public boolean like;
        public ServiceReloginObserver observer;
        public Bundle extras;

        public LikeUnlikeRequest(User user, Section section, FeedItem item) {
            super(user);
            this.item = item;
        }

        @Override
        public void performRequest() {
            String actionName = like ? "like" : "unlike";
            String url = buildServerUrl("/v1/social/" + actionName, user, "oid", item.getItemActivityId());

            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Both the key and the value are encoded; values are read with getString.
                    url += "&" + HttpUtil.urlEncodeUtf8(key) + "=" + HttpUtil.urlEncodeUtf8(extras.getString(key));
                }
            }

            log.info("flap.%s: url=%s", actionName, url);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                if (response.code() == 200) {
                    Map<String, Object> resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), Map.class);
                    if (resultObject != null) {
                        if (JavaUtil.getBoolean(resultObject, "success", false)) {
                            observer.notifySuccess(resultObject);
                        } else {
                            String action = JavaUtil.getString(resultObject, "action", null);
                            String errorMesssage = JavaUtil.getString(resultObject, "errormessage", null);
                            if (errorMesssage != null) {
                                if (action != null && action.equals("relogin")) {
                                    observer.showRelogin(JavaUtil.getString(resultObject, "service", null), errorMesssage);
                                } else {
                                    observer.notifyFailure(JavaUtil.getString(resultObject, "errormessage", null));
                                }
                            }
                        }
                    } else {
                        observer.notifyFailure("Unexpected null response from flap");
                    }
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public LikeUnlikeRequest start(boolean doLike, Bundle extras, ServiceReloginObserver observer) {
            this.like = doLike;
            this.observer = observer;
            this.extras = extras;
            enqueue();
            return this;
        }
    }

    /**
     * MORE has no request class; search returns null for it.
     */
    public enum SearchType {MIXED, ARTICLE, PARTNER, MORE}

    /**
     * code is the number sent as the sorttype parameter.
     */
    public enum SortType {
        RELEVANCE(1),
        TIME(2);

        public int code;

        SortType(int code) {
            this.code = code;
        }
    }

    /**
     * For a successful run onFirstPage or onNextPage is followed by onFinished; any failure calls
     * only onError. The last argument is the start time set in start.
     */
    public interface SearchObserver<T> {
        void onFirstPage(String searchFor, T ret, long requestSendTime);
        void onNextPage(String searchFor, T ret, long requestSendTime);
        void onError(Throwable e, String searchFor, long requestSendTime);
        void onFinished(String searchFor, long requestSendTime);
    }

    /**
     * Runs a search POST and hands the typed result to the observer; subclasses supply the result
     * class, the validity check and the searchtype value.
     */
    public abstract class SearchRequest<T> extends FlapRequest {
        public String query;
        public SearchObserver observer;
        public SortType sortType;
        public String nextPage;
        public long startTime;

        public SearchRequest(User user) {
            super(user);
        }

        public abstract Class<T> getResponseClass();
        public abstract boolean isValid(T response);
        public abstract String getSearchType();

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v2/social/search", user, "sorttype", sortType.code, "searchtype", getSearchType());

            // The query and optional next-page token go in the form body, so the URL carries only
            // sort and search type.
            StringBuilder postData = new StringBuilder("q=" + HttpUtil.urlEncodeUtf8(query));

            if (!TextUtils.isEmpty(nextPage)) {
                postData.append("&nextpage=");
                postData.append(HttpUtil.urlEncodeUtf8(nextPage));
            }

            log.info("Flap search: url=%s", url);

            try {
                Request request = NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), postData.toString().getBytes())).build();
                Response response = NetworkManager.instance.client.newCall(request).execute();
                // Every failure, including a bad status or an invalid result, is turned into an
                // IOException so one catch reports all of them through onError.
                if (response.code() != 200) {
                    throw new IOException("Unexpected response from flap: " + response.message());
                }

                T result = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), getResponseClass());
                if (result == null || !isValid(result)) {
                    throw new IOException("Error parsing response");
                }

                // An empty or null nextPage marks the first page.
                if (TextUtils.isEmpty(nextPage)) {
                    observer.onFirstPage(query, result, startTime);
                } else {
                    observer.onNextPage(query, result, startTime);
                }
                observer.onFinished(query, startTime);
            } catch (IOException e) {
                observer.onError(e, query, startTime);
            } finally {
                observer = null;
            }
        }

        public SearchRequest start(String query, SearchObserver observer, String nextPage, SortType sort) {
            this.query = query;
            this.observer = observer;
            this.sortType = sort;
            // A null nextPage leaves the field as it was, which for a new request is null.
            if (nextPage != null) {
                this.nextPage = nextPage;
            }
            // Taken before enqueue, so reported times include the wait in the executor.
            startTime = System.currentTimeMillis();
            enqueue();
            return this;
        }
    }

    public class PartnerSearchRequest extends SearchRequest<SearchPartnerResult> {

        public PartnerSearchRequest(User user) {
            super(user);
        }

        @Override
        public Class<SearchPartnerResult> getResponseClass() {
            return SearchPartnerResult.class;
        }

        @Override
        public boolean isValid(SearchPartnerResult response) {
            // Validity is decided by the result's own isValid().
            return response.isValid();
        }

        @Override
        public String getSearchType() {
            return "partner";
        }
    }

    public class ArticleSearchRequest extends SearchRequest<SearchArticleResult> {

        public ArticleSearchRequest(User user) {
            super(user);
        }

        @Override
        public Class<SearchArticleResult> getResponseClass() {
            return SearchArticleResult.class;
        }

        @Override
        public boolean isValid(SearchArticleResult response) {
            // An article result is valid when its success flag is set.
            return response.success;
        }

        @Override
        public String getSearchType() {
            return "article";
        }
    }

    public class MixedSearchRequest extends SearchRequest<MixedSearchResult> {
        public MixedSearchRequest(User user) {
            super(user);
        }

        @Override
        public Class<MixedSearchResult> getResponseClass() {
            return MixedSearchResult.class;
        }

        @Override
        public boolean isValid(MixedSearchResult response) {
            return response.isValid();
        }

        @Override
        public String getSearchType() {
            // Mixed search asks for articles and partners together.
            return "article_partner";
        }
    }

    /**
     * Reads or writes a named piece of server state: a non-null body makes it a put, otherwise a
     * get; subclasses parse the response.
     */
    public abstract class StateRequest<T extends FlapObjectResult> extends FlapRequest {
        public TypedResultObserver<T> observer;
        public String stateType;
        public int revision;
        public String body;

        public StateRequest(User user) {
            super(user);
        }

        public abstract T parseResponse(InputStream responseStream) throws IOException;

        @Override
        public void performRequest() {
            boolean isPut = body != null;
            String url = buildStateUrl();

            log.info("%s state('%s') url: %s", isPut ? "put" : "get", stateType, url);

            try {
                Request.Builder requestBuilder = NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // The put body is URL-encoded, prefixed with "data=", and deflated, with a
                // Content-Encoding header to match.
                if (isPut) {
                    requestBuilder.header("Content-Encoding", "deflate");
                    String bodyEncoded;
                    try {
                        // An OutOfMemoryError while encoding a large state is counted, memory is
                        // freed, and encoding is tried once more; a second OutOfMemoryError is not
                        // caught here.
                        bodyEncoded = HttpUtil.urlEncodeUtf8(body);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "out_of_memory_during_putState", 1);
                        // free memory, then encode again
                        Load.freeMemory();
                        bodyEncoded = HttpUtil.urlEncodeUtf8(body);
                    }
                    requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), HttpUtil.deflate(("data=" + bodyEncoded).getBytes())));
                }
                Request request = requestBuilder.build();
                Response response = NetworkManager.instance.client.newCall(request).execute();
                // The stream is opened before the status is checked so the finally below can close
                // it on every path.
                InputStream inputStream = NetworkManager.instance.getResponseStream(response);
                try {
                    if (response.code() == 200) {
                        T loginResult = parseResponse(inputStream);
                        if (loginResult != null) {
                            observer.notifySuccess(loginResult);
                        } else {
                            observer.notifyFailure("null result from flap");
                        }
                    } else {
                        observer.notifyFailure("Unexpected response from flap: " + response.message());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    observer.notifyFailure(e.getMessage());
                } finally {
                    inputStream.close();
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public StateRequest<T> start(String stateType, int revision, TypedResultObserver<T> observer) {
            this.stateType = stateType;
            this.revision = revision;
            this.observer = observer;
            enqueue();
            return this;
        }

        /**
         * Chooses putState or getState from the body; a revision below 0 leaves the revision pair
         * out. Example: get of "user" with revision 7 adds type=user&revision=7.
         */
        public String buildStateUrl() {
            boolean isPut = body != null;
            return buildServerUrl("/v1/social/" + (isPut ? "put" : "get") + "State", user, "type", stateType, revision >= 0, "revision", revision);
        }

        /**
         * Sets body, which is what turns the later run into a put.
         */
        public StateRequest<T> startPut(String stateType, String data, int revision, TypedResultObserver<T> observer) {
            this.stateType = stateType;
            this.observer = observer;
            this.body = data;
            this.revision = revision;
            enqueue();
            return this;
        }
    }

    /**
     * Exchanges an OAuth token through flap; the token is in the query, so the log line below
     * drops the query.
     */
    public class ConvertTokenRequest extends FlapRequest {
        public String oauthToken;
        public TypedResultObserver<Map<String, Object>> observer;

        public ConvertTokenRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/users/convertToken", user, "token", oauthToken);
            int queryStart = url.indexOf('?');
            log.info("flap.convertToken: url=%s", queryStart >= 0 ? url.substring(0, queryStart) : url);
            performHttpRequest(observer, url, this, true);
        }

        public ConvertTokenRequest start(String oauthToken, TypedResultObserver<Map<String, Object>> observer) {
            log.info("converting oauth token");
            this.oauthToken = oauthToken;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Asks flap to reserve a URL with a GET and no extra parameters.
     */
    public class ReserveUrlRequest extends FlapRequest {
        public TypedResultObserver<Map<String, Object>> observer;

        public ReserveUrlRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String flapurl = buildServerUrl("/v1/social/reserveURL", user);
            log.info("reserve url: flapurl=%s", flapurl);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(flapurl).get().build()).execute();
                if (response.code() == 200) {
                    Map<String, Object> resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), Map.class);
                    if (resultObject != null) {
                        if (JavaUtil.getBoolean(resultObject, "success", false)) {
                            observer.notifySuccess(resultObject);
                        } else {
                            observer.notifyFailure(JavaUtil.getString(resultObject, "errormessage", null));
                        }
                    } else {
                        observer.notifyFailure("Unexpected null response from flap");
                    }
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public ReserveUrlRequest start(TypedResultObserver<Map<String, Object>> observer) {
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Requests an API token for a client id through performHttpRequest.
     */
    public class APITokenRequest extends FlapRequest {
        public TypedResultObserver<Map<String, Object>> observer;
        public String clientId;

        public APITokenRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildServerUrl("/v1/users/getApiToken", user, "client_id", clientId);
            log.info("flap.geAPIToken: url=%s", url);
            performHttpRequest(observer, url, this, true);
        }

        public APITokenRequest start(String clientId, TypedResultObserver<Map<String, Object>> observer) {
            log.info("requesting api token");
            this.clientId = clientId;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Posts a message or shares an item with a comment, optionally to several targets; relogin
     * hints from any target are shown instead of a plain failure.
     */
    public class ComposeRequest extends FlapRequest {
        public String text;
        public ServiceReloginObserver observer;
        public String service;
        public List<String> targets;
        public String url = null;
        public final String objectId;
        public final Section section;

        public ComposeRequest(User user, String itemId, Section section) {
            super(user);
            this.objectId = itemId;
            this.section = section;
        }

        @Override
        public void performRequest() {
            String url;
            // The section id is only sent when the section has a non-blank remote id.
            String sectionId = (section != null && !JavaUtil.isBlank(section.getRemoteId())) ? section.getRemoteId() : null;
            // Without an item id a new message is composed and sent as "message"; with one, the
            // item is shared with the text sent as "text" plus its oid.
            if (objectId == null) {
                url = buildServerUrl("/v1/social/compose", user, "message", text, "service", service, "url", this.url, "sectionid", sectionId, "target", targets);
            } else {
                url = buildServerUrl("/v1/social/shareWithComment", user, "text", text, "service", service, "oid", objectId, "url", this.url, "sectionid", sectionId, "target", targets);
            }

            log.info("flap.shareWithComment: url=%s", url);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                if (response.code() == 200) {
                    Map<String, Object> resultObject = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), Map.class);
                    if (resultObject != null) {
                        if (JavaUtil.getBoolean(resultObject, "success", false)) {
                            observer.notifySuccess(resultObject);
                        } else {
                            // The first target asking for relogin triggers one showRelogin with
                            // the overall error message; if none does, the observer gets
                            // notifyFailure instead.
                            Map<String, Object> targetResponses = JavaUtil.getMap(resultObject, "targetResponses");
                            String errorMessage = JavaUtil.getString(resultObject, "errormessage", null);
                            boolean shownRelogin = false;
                            if (targetResponses != null) {
                                for (String key : targetResponses.keySet()) {
                                    Map<String, Object> serviceResponse = JavaUtil.getMap(targetResponses, key);
                                    String action = JavaUtil.getString(serviceResponse, "action", null);
                                    String service = JavaUtil.getString(serviceResponse, "service", null);
                                    if (service != null && action != null && action.equals("relogin")) {
                                        observer.showRelogin(service, errorMessage);
                                        shownRelogin = true;
                                        break;
                                    }
                                }
                            }
                            if (!shownRelogin) {
                                observer.notifyFailure(errorMessage);
                            }
                        }
                    } else {
                        observer.notifyFailure("Unexpected null response from flap");
                    }
                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public ComposeRequest start(String text, String service, List<String> shareTargetIds, String url, ServiceReloginObserver observer) {
            log.info("Compose message: \"%s\" to be sent on %s", text, service);
            this.text = text;
            this.service = service;
            this.targets = shareTargetIds;
            this.url = url;
            this.observer = observer;
            enqueue();
            return this;
        }
    }

    /**
     * Fetches activity for a list of item ids and passes on the CommentaryResult, reporting a null
     * parse as failure.
     */
    public class ActivityRequest extends FlapRequest {
        public List<String> oids;
        public CommentaryObserver observer;

        public ActivityRequest(User user) {
            super(user);
        }

        @Override
        public void performRequest() {
            String url = buildActivityUrl(user, oids);

            log.info("flap.activity: url=%s", url);

            try {
                Response response = NetworkManager.instance.client.newCall(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build()).execute();
                if (response.code() == 200) {

                    CommentaryResult result = JsonSerializationWrapper.readFromStream(NetworkManager.instance.getResponseStream(response), CommentaryResult.class);

                    if (result != null) {
                        observer.notifySuccess(result);
                    } else {
                        observer.notifyFailure("CommentaryResult is null");
                    }

                } else {
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                }
            } catch (NetworkManager.BaseException e) {
                observer.notifyFailure(e.getMessage());
            } catch (IOException e) {
                log.error(e);
                observer.notifyFailure("Unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }

        public ActivityRequest start(List<String> oids, CommentaryObserver observer) {
            this.oids = oids;
            this.observer = observer;
            enqueue();
            return this;
        }

        /**
         * The ids list expands to repeated oid parameters, e.g. [a, b] gives &oid=a&oid=b.
         */
        public String buildActivityUrl(User user, List<String> oids) {
            return buildServerUrl("/v1/social/activity", user, "oid", oids);
        }
    }

}
