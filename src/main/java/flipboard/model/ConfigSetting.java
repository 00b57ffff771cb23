/*
 * Holds the app settings as public fields, grouped by comment into links, lists, switches, counts,
 * scores and interest scores; the initializers are the values in force for any key the file leaves
 * out. Two lookup methods map a URL to an app deep link or to a fallback web URL, both through one
 * shared longest-prefix search over a map.
 */
package flipboard.model;

import java.util.List;
import java.util.Map;

/**
 * The settings of config.json. Fields keep their defaults until the file has loaded; times are in
 * seconds unless the name says milliseconds.
 */
public class ConfigSetting {

    /** CDN hosts that replace the default ones for one country (keyed by lower-case country code). */
    public static class GeoCountryCode {
        public String FlipboardCDNHost;
        public String FlipboardImageCDNHost;
    }

    // Links and hosts
    public String AccountHelpURLString;
    public String PrivacyPolicyURLString;
    public String TermsOfUseURLString;
    public String FeedTemplateHTMLURLString;
    public String DefaultMagazineImageURLString;
    public String AppRatingURL;
    public String AppDownloadURLChina;
    public String AppOfflineDownloadURLChina;
    public String AppChangeLog;
    public String AppLatestVersion;
    public String AppMinimumVersion;
    public String ColumnShareDomainName;
    public String ColumnSocialDomainName;
    public String HomeColumnDomainName;
    public String CountDownAPIBaseUrl;
    public String SectionWebUrl;
    public String FlipboardCDNHost;
    /**
     * Null unless the file supplies it, so a lookup must check for null first.
     */
    public Map<String, GeoCountryCode> geoCountryCode;
    public String FLIP_ARTICLE_CHINA_URL;
    public String FLIP_ARTICLE_CHINA_URL_NEW;
    public String FLIP_ARTICLE_CHINA_URL_NEW_TEST;
    public String FLIP_ARTICLE_CHINA_SHARE_URL;
    public String GoogleNotificationSenderID;
    public String DailyVideoTitle;
    /**
     * The tag that marks highlighted search words; em unless the file names another.
     */
    public String searchHighLightTag = "em";
    /**
     * Both translation key parts default to empty strings rather than null.
     */
    public String TranslationKeyPartOne = "";
    public String TranslationKeyPartTwo = "";
    public String AdOrderIdToResupply;
    /** Web URL prefix to the app deep link that opens it instead. */
    public Map<String, String> DeeplinksByUrl;
    /** Deep link prefix to the web URL shown when no app can open it. */
    public Map<String, String> DeeplinkFallbackUrls;

    // Lists
    public List<String> PhotoSaveDomainBlacklist;
    public List<String> ArticleNotShowReadMore;
    public List<String> DomainsToExposeUid;
    public List<String> WebViewAppIntentBlacklist;
    public List<String> ChannelsToBetaUpgrade;
    public List<String> ShouldUsePhoneStyleModel;
    public List<String> SystemFontLanguages;
    public List<String> TopicLocales;
    public List<String> TopicLanguageCodes;
    public List<String> TopicCountryCodes;
    public List<String> PushNotificationSettings;
    /**
     * Values keep whatever JSON type the file gives, so readers must check or cast them.
     */
    public Map<String, Object> PushNotificationSettingsDefaults;
    public Map<String, List<String>> AvaiableExternalSchemes;
    /**
     * Both lists of conditional sections stay null, not empty, when the file omits them.
     */
    public List<ConditionalSection> ConditionalFirstLaunchSections;
    public List<ConditionalSection> deviceSections;
    public List<PinWrapper> Pins;
    public List<FeedCategory> magazineCategories;
    public Map<String, Integer> StoryboardMultiSpanOverrideSizes;
    public Map<String, Map<String, String>> StoryboardReplacedImages;

    // Switches
    public boolean AllowSharingImageData = true;
    public boolean AllowUsingPreloadedArticleContent = true;
    /**
     * Switches without an initializer start false, so they stay off until the file turns them on.
     */
    public boolean DisableFlipmagOnAndroidN;
    public boolean DisplayRateMeOnlyIfHappyUser = true;
    public boolean EnableAuthorizationCodeCapture;
    public boolean EnableGiftOfFlipboardReceiveFlow;
    public boolean EnableItemEndOfArticleHTML = true;
    public boolean EnableItemEndPage = true;
    public boolean EnableSuggestedFollows = true;
    public boolean EnforceNetworkPaused;
    public boolean FirstRunNotificationEnabled;
    public boolean LoadUserAsync;
    public boolean MagazineEditEnabled = true;
    public boolean MagazineEnabled = true;
    public boolean MagazineFlipComposeEnabled = true;
    public boolean ModifyUserAgentForTabletServiceLogin;
    public boolean PreloadEnabled;
    public boolean PretendToBeValidStoryboardAdsClient;
    public boolean READ_LATER_ENABLED;
    public boolean TranslationEnabled = true;
    public boolean SECTION_SHARE_ENABLED = true;
    public boolean UseLayersToHideViewsInFlipUi;
    public boolean allowMetaDataRequestForSections = true;
    public boolean enableFollowFlipboardOnServiceDialog;
    public boolean finishLaunchActivityIfTaskAlreadyExist = true;

    // Counts, limits and times
    public int FeedFetchInitialItemCount = 20;
    /**
     * Items requested per load-more fetch; the first fetch uses FeedFetchInitialItemCount, also 20
     * by default.
     */
    public int FeedFetchLoadMoreItemCount = 20;
    public int FeedFetchLibraryTimeoutInterval = 30;
    /**
     * 86400 seconds is one day, both before the first notification and between repeats.
     */
    public int FirstRunNotificationInitialDelay = 86400;
    public int FirstRunNotificationRepeatDelay = 86400;
    /**
     * With 1, the first-run notification is shown at most once.
     */
    public int FirstRunNotificationMaxTimes = 1;
    public int MagazineFetchInterval = 3600;
    public int MaxNumberEmailsPerLookupRequest = 100;
    public int MaxSavedItemCount = 200;
    public int MaxTimesToDisplayRateMe = 3;
    public int MaxUpdateAlerts = 3;
    public int MinLaunchesToDisplayRateMe = 10;
    public int MinLaunchesToDisplayUpdate = 3;
    public int MinScoreToShowRateMeDialog = 100;
    /**
     * Declared float though whole seconds: 604800 seconds is seven days, the same after a
     * rate-later choice.
     */
    public float MinTimeToDisplayRateMe = 604800;
    public float MinTimeToDisplayRateMeAfterRateLater = 604800;
    public int MinimumCategoryPickerCount = 1;
    public int MinimumTopicPickerCount = 3;
    public int OnboardingSelectedCategoriesCountAtLeast = 1;
    /**
     * Network timeouts in seconds: 15 to connect, 30 to read and 30 to write.
     */
    public int NetworkConnectionTimeoutSeconds = 15;
    public int NetworkReadTimeoutSeconds = 30;
    public int NetworkWriteTimeoutSeconds = 30;
    /**
     * No initializer, so the refresh interval is 0 until the file sets one.
     */
    public long NotificationIdRefreshOnServerInterval;
    public int PauseNetworkAfterBackgroundedDelay = 60;
    public int PauseNetworkAfterBackgroundedDelayWifi = 300;
    public float PerformanceUsageSample = 1f;
    public int PreloadItemContentWindowCellular = 1;
    /**
     * Float here though the cellular window is an int, so the Wi-Fi window may be fractional.
     */
    public float PreloadItemContentWindowWifi = 3;
    public long PreloadInterval = 5000;
    /**
     * 3600 seconds is one hour.
     */
    public long RefetchSectionsAndConfigJSONBackgroundDuration = 3600;
    public int StoryboardAdDisplayTimesPerSession = 1;
    public int TranslationWordLimit = 5000;
    /**
     * Millisecond values: 3000 ms is three seconds, and 300000 ms on the next line is five
     * minutes.
     */
    public long launchOverdueMilliseconds = 3000;
    public long splashActiveMilliseconds = 300000;

    // Read by the screens and the widget; absent from config.json they stay off, zero or empty.
    public int ScoreAppEnter;
    public int ScoreOpenPush;
    public int AppOfflineUpdatePromptCount;
    public int HomeColumnScrollInterval;
    public int maxNumberWidgetItems;
    public boolean EnableGiftOfFlipboardSendFlow;
    public boolean WidgetLogoHintEnabled;
    public boolean enableGlobalCommentary;
    public boolean useHideOnCoverForWidget;
    public String UsageV2Host;
    public String BetaUsageV2Host;
    public String FacebookSingleSignOnReadPermissions = "";
    public String FacebookSingleSignOnPublishPermissions = "";

    // Rate-me scores
    public int ScoreItemLike = 2;
    public int ScoreItemShare = 3;
    public int ScoreItemViewed = 1;
    /**
     * Negative scores lower the rate-me score; a failed registration costs twice a failed network
     * call, -10 against -5.
     */
    public int ScoreNetworkFailed = -5;
    public int ScoreOpenCoverStory = 1;
    public int ScoreRegisterFailed = -10;
    public int ScoreRegularUser = 20;
    public int ScoreSerialOpenApp2 = 5;
    public int ScoreSerialOpenApp3 = 10;
    public int ScoreSerialOpenApp4 = 15;

    // Interest scores (UserInterestsTracker)
    public int SCORE_NOT_INTERESTED = -100;
    public int SCORE_ONBOARDING = 10;
    public int SCORE_ON_ITEM_LIKED = 3;
    public int SCORE_ON_ITEM_SHARED = 5;
    public int SCORE_ON_ITEM_VIEWED = 1;
    public int SCORE_ON_UNSUBSCRIBED_ITEM_VIEWED = 1;
    public int SCORE_ON_PUBLISHER_SECTION_SUBSCRIBE = 5;
    public int SCORE_ON_TOPIC_SECTION_SUBSCRIBE = 5;
    /**
     * Unsubscribing subtracts as much as a subscribe adds, 5 each way.
     */
    public int SCORE_ON_SECTION_UNSUBSCRIBE = -5;

    /** The app deep link configured for a web URL (longest matching prefix), or null. */
    public String getDeeplinkByUrl(String url) {
        // Example: with keys /a/ and /a/b/, the URL /a/b/c yields the value stored for /a/b/.
        return longestPrefixMatch(DeeplinksByUrl, url);
    }

    /** The web URL to show when the deep link cannot be opened, or null. */
    public String getDeeplinkFallbackUrl(String url) {
        // Same search over the fallback map; a null map or URL gives null.
        return longestPrefixMatch(DeeplinkFallbackUrls, url);
    }

    /**
     * Scans every entry once, keeping the value of the longest key that prefixes url; the result
     * is null when no key matches.
     */
    private static String longestPrefixMatch(Map<String, String> map, String url) {
        if (map == null || url == null) {
            return null;
        }
        String best = null;
        String result = null;
        for (Map.Entry<String, String> e : map.entrySet()) {
            // A strict greater-than suffices: two distinct keys of equal length cannot both be
            // prefixes of the same url, so the map's iteration order never decides the result.
            if (url.startsWith(e.getKey()) && (best == null || e.getKey().length() > best.length())) {
                best = e.getKey();
                result = e.getValue();
            }
        }
        return result;
    }
}
