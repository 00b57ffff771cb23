// Stand-in for the older app's server (not available): a small HTTP server on this machine that
// answers the endpoints of flipboard.service.FlapNetwork (Retrofit), the hand-rolled *Request
// classes of flipboard.service.Flap and the ad server they call, from an in-memory FlapStore
// seeded from a JSON data file (see stubs/server/flap-data.json). JDK and Gson only.
//
// Paths are the app's own: "<base>/v1/flipboard/login/<uid>?username=.." (the password in a POST's
// form body), the last segment being the signed-in user's id ("0" when nobody is). Parameters come
// from the query and from a form body. Answers follow FlipboardBaseResponse: {"success":true,"code":200,"time":..}
// plus the fields of the model class the app reads; a refused request is HTTP 200 with
// {"success":false,"code":n,"errorcode":n,"errormessage":"<reason>"}. The ad server paths
// (/query, /impression, /metric, /click and v2/ad/query) answer no ads and keep the impressions and
// metrics they are told (adReports()); payments answer unpaid. The daily video service's paths
// (/hintvideofeed, /play, /like, ...) are answered from the data file's "dailyVideos".
// Paths not listed here answer HTTP 404 with an error envelope. config.json names this server's article
// pages ("/article/<source URL>", HTML) as the article page template (FLIP_ARTICLE_CHINA_URL) and its
// usage route (/v2/usage, which keeps the usage events it is sent) as UsageV2Host.
//
// Run on its own: java flipboard.stub.server.FlapServer stubs/server/flap-data.json 8081
// and point the app at it: preferences "redboard_settings" server_baseurl and adserver_baseurl
// = http://127.0.0.1:8081 (no trailing slash).
package flipboard.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FlapServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One request as the handlers see it. */
    static final class Req {
        String path;
        /** Query and form parameters; a repeated name keeps every value. */
        final Map<String, List<String>> params = new LinkedHashMap<>();
        /** The user the path's last segment names, or null ("0", unknown). */
        String uid;
        /** The raw request body (JSON or file uploads). */
        byte[] body;
        /** The daily video service's user (its x-flvideo-auth header). */
        String videoUser;

        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? Collections.emptyList() : v;
        }

        int i(String name, int otherwise) {
            try {
                return p(name) == null ? otherwise : Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        /** The signed-in user, who must be there. */
        String self() {
            if (uid == null) throw new FlapStore.FlapError(1003, "请先登录");
            return uid;
        }
    }

    private interface Handler {
        JsonElement handle(Req r) throws IOException;
    }

    private record Route(Pattern pattern, Handler handler) {}

    private final FlapStore store;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private boolean verbose;

    private FlapServer(FlapStore store, HttpServer http) {
        this.store = store;
        this.http = http;
        defineRoutes();
        http.createContext("/", this::serve);
    }

    /** Starts a server on the loopback address; port 0 takes any free port. */
    public static FlapServer start(Path dataFile, int port) throws IOException {
        FlapStore store = new FlapStore(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        FlapServer server = new FlapServer(store, http);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What the app's server_baseurl (and adserver_baseurl) preference should hold. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** What the ad server was told, in order: "impression <value> <event>" and "metric <value> <n>". */
    public List<String> adReports() {
        synchronized (store) {
            return new ArrayList<>(store.adReports);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/flap-data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        FlapServer server = start(data, port);
        server.verbose = true;
        System.out.println("FlapServer on " + server.baseUrl() + " with " + data);
    }

    // ---- routes: the endpoints of FlapNetwork and Flap ----

    /** A route for "path" followed by an optional "/<uid>" segment. */
    private void on(String path, Handler h) {
        routes.add(new Route(Pattern.compile(Pattern.quote(path) + "(?:/([^/]*))?"), h));
    }

    private void defineRoutes() {
        // Accounts and sign-in.
        on("/v1/flipboard/login", r -> store.login(r.p("username"), r.p("password")));
        on("/v1/publisher/signin", r -> store.login(r.p("email"), r.p("password")));
        on("/v1/flipboard/sendCode", r -> store.sendCode(r.p("mobile")));
        on("/v1/flipboard/quickLogin", r -> store.loginWithMobile(r.p("mobile"), r.p("code")));
        on("/v1/flipboard/connect", r -> store.createAccount(r.p("email"), r.p("password"), r.p("realName")));
        on("/v1/flipboard/checkUsername", r -> store.checkUsername(r.p("username")));
        on("/v1/flipboard/userInfo", r -> store.userInfo(r.self()));
        on("/v1/flipboard/updateAccountProfile", r -> store.updateProfile(r.self(), r.params));
        on("/v1/flipboard/removeService", r -> FlapStore.ok());
        on("/v1/flipboard/updateEmail", r -> store.updateEmail(r.self(), r.p("email")));
        on("/v1/flipboard/unregisterAccount", r -> store.unregister(r.self()));
        on("/v1/social/getState", r -> store.userState(r.self()));
        on("/v1/social/putState", r -> store.putUserState(r.self(), r.p("data")));

        // Home tabs, cover, sections and their items.
        on("/v1/social/homefeedtabs", r -> store.homeFeedTabs(r.uid));
        on("/v1/social/customizedHomefeedtabs", r -> store.customizedTabs(r.uid));
        on("/v1/social/updateCustomizedHomefeedtabs", r -> store.updateCustomizedTabs(r.self(), r.p("settings")));
        on("/v3/tile/home", r -> store.coverPage());
        // The column host (config HomeColumnDomainName) the world-hot list comes from.
        on("/api/homefeatured/worldHot.json", r -> store.worldhot());
        on("/v1/users/updateFeed", r -> store.updateFeed(r.uid, split(r.p("sections")), r.i("limit", 20), r.p("pageKey")));
        on("/v1/flipboard/sectionInfo", r -> store.sectionInfo(split(r.p("sections"))));
        on("/v1/users/topNSubscribe", r -> store.sectionInfo(store.sectionIds()));

        // Likes and comments on items.
        on("/v1/social/like", r -> store.like(r.self(), r.p("oid"), true));
        on("/v1/social/unlike", r -> store.like(r.self(), r.p("oid"), false));
        on("/v1/social/reply", r -> store.comment(r.self(), r.p("oid"), r.p("text")));
        on("/v2/article/comments", r -> store.articleComment(r.self(), store.articleOid(r.p("articleID"), r.p("statusId")),
                r.p("comments"), r.p("replyId"), r.p("rootId")));
        on("/v2/article/deleteComment", r -> store.deleteComment(r.self(), r.p("commentaryID")));
        on("/v1/social/commentary", r -> store.commentary(r.all("oid"), r.uid, null));
        on("/v1/social/comments", r -> store.commentary(r.all("oid"), r.uid, "comment"));
        on("/v1/social/likes", r -> store.commentary(r.all("oid"), r.uid, "like"));
        on("/v1/social/activity", r -> store.commentary(r.all("oid"), r.uid, null));
        on("/v2/article/commentsCount", r -> store.commentsCount(store.articleOid(r.p("articleID"), null)));
        on("/v2/article/commentaries", r -> store.threadCommentaries(store.articleOid(r.p("articleID"), r.p("statusId")), r.uid));
        // without a comment, the like of a status post's shared article (statusId) likes the post
        on("/v2/article/like", r -> (r.p("commentaryID") == null || r.p("commentaryID").isEmpty()) && r.p("statusId") != null
                ? store.likeStatus(r.self(), r.p("statusId"), r.i("like", 1) == 1)
                : store.likeComment(r.self(), r.p("commentaryID"), r.i("like", 1) == 1));

        // Follows and profiles.
        on("/v1/social/follow", r -> store.follow(r.self(), r.all("serviceUserid"), true));
        on("/v1/social/unfollow", r -> store.follow(r.self(), r.all("serviceUserid"), false));
        on("/v1/social/follows", r -> store.followList(who(r), r.uid, true));
        on("/v1/social/followers", r -> store.followList(who(r), r.uid, false));
        on("/v1/social/suggestedFollows", r -> store.suggestedFollows(r.uid, false));
        on("/v1/social/suggestedFollowsFromEmail", r -> store.suggestedFollows(r.uid, true));
        on("/v1/social/userStatuses", r -> store.userStatuses(who(r), r.uid));
        on("/v1/social/influencerProfile", r -> store.influencerProfile(r.p("influencerId"), r.uid));

        // Onboarding interests.
        on("/v1/users/onBoardingKeywordsV2", r -> store.onboardingData());
        on("/v1/users/onBoardingUpdateKeywordsV2", r -> store.updateOnboarding(r.self(), r.params));
        on("/v1/users/onBoarding", r -> store.onBoarding(r.uid, r.p("udid")));

        // Hashtags (circles) and user status posts.
        on("/v1/social/listHashtags", r -> store.hashtags(r.uid, false));
        on("/v1/social/listAllHashtags", r -> store.hashtags(r.uid, false));
        on("/v1/users/recommendHashtags", r -> store.hashtags(r.uid, false));
        on("/v1/social/followsHashtag", r -> store.hashtags(r.self(), true));
        on("/v1/social/followHashtag", r -> store.followHashtag(r.self(), r.p("hashtagId"), true));
        on("/v1/social/unfollowHashtag", r -> store.followHashtag(r.self(), r.p("hashtagId"), false));
        on("/v1/social/isFollowingHashtag", r -> store.isFollowingHashtag(r.uid, r.p("hashtagId")));
        on("/v1/social/hashtagDetail", r -> store.hashtagDetail(r.uid, r.p("hashtagId")));
        on("/v1/social/hashtagStatuses", r -> store.hashtagStatuses(r.uid, r.p("hashtagId")));
        on("/v1/social/hashtagStatusesAll", r -> store.hashtagStatuses(r.uid, r.p("hashtagId")));
        on("/v1/social/hotStatusesV3", r -> store.allStatuses(r.uid));
        // filterType: a user's id lists the posts of that user (the participated list); the other types every post
        on("/v1/social/subsFeed", r -> r.p("filterType") != null && store.knownUser(r.p("filterType")) != null
                ? store.userStatusFeed(r.p("filterType"), r.uid) : store.allStatuses(r.uid));
        on("/v1/social/getUserStatusDetailV2", r -> store.statusDetail(r.p("statusId"), r.uid));
        on("/v1/social/postUserStatus", r -> store.postStatusWithMedia(r.self(), r.p("title"), r.p("comments"), r.p("hashtags"), r.p("mediaUrls"),
                r.p("videoId"), r.p("videoCoverImage"), r.p("articleID")));
        on("/v1/social/deleteUserStatus", r -> store.deleteStatus(r.self(), r.p("statusId")));
        on("/v1/social/likeStatus", r -> store.likeStatus(r.self(), r.p("statusId"), true));
        on("/v1/social/unlikeStatus", r -> store.likeStatus(r.self(), r.p("statusId"), false));

        on("/v1/social/flank", r -> store.circleRank(r.uid));

        on("/v1/social/keywordSearch", r -> store.keywordSearch(r.p("q")));
        on("/v1/social/createKeyword", r -> store.createKeyword(r.p("q")));

        on("/v1/social/listStatusLikeUser", r -> store.statusLikeUsers(r.p("statusId"), r.uid));

        // Magazines and flips.
        on("/v1/curator/magazines", r -> store.magazines(r.p("ownerid") != null ? r.p("ownerid") : r.self()));
        on("/v1/curator/createMagazine", r -> store.createMagazine(r.self(), r.p("title"), r.p("description"), r.p("magazineVisibility")));
        on("/v1/curator/destroyMagazine", r -> store.destroyMagazine(r.self(), r.p("target")));
        on("/v1/social/shareWithComment", r -> store.flip(r.self(), r.all("target"), r.p("oid"), r.p("url"), r.p("text")));
        on("/v1/social/compose", r -> store.flip(r.self(), r.all("target"), null, r.p("url"), r.p("message")));
        on("/v1/social/destroy", r -> store.unflip(r.self(), r.p("target"), r.p("oid")));

        // Notifications and search.
        on("/v2/notification/list", r -> store.notifications(r.self(), r.p("notiType")));
        on("/v2/notification/delete", r -> store.deleteNotifications(r.self(), r.p("notiType")));
        on("/v1/social/unreadCount", r -> store.unreadCount(r.uid));
        on("/v2/social/search", r -> store.search(r.p("q"), r.uid));
        on("/v1/social/lengthenURL", r -> store.lengthen(r.p("url")));

        // Ads: none. Payments: never paid.
        on("/v2/ad/query", r -> FlapStore.noAds());
        on("/query", r -> FlapStore.noAds());
        on("/impression", r -> store.adReport("impression", r.p("impression_value"), r.p("impression_event")));
        on("/metric", r -> store.adReport("metric", r.p("metric_value"), r.p("metric_duration")));
        on("/click", r -> FlapStore.ok());
        on("/pay/alipay/app/request/post", r -> FlapStore.unpaid());
        on("/pay/alipay/app/verify", r -> FlapStore.unpaid());
        on("/pay/app/purchased/post", r -> {
            JsonObject o = FlapStore.ok();
            o.addProperty("purchased", false);
            return o;
        });

        // The daily video service (FlapClient.getDailyVideo and the video requests of FlapRequests).
        on("/hintvideofeed", r -> store.dailyVideoFeed(r.i("page", 0), r.i("page_size", 10)));
        for (String action : new String[]{"play", "likestatus", "like", "unlike"}) {
            on("/" + action, r -> store.dailyVideo(action, r.p("vid"), r.videoUser));
        }

        // Push notification settings, for the signed-in user or the anonymous device ("0").
        on("/v1/social/getCustomizedNotificationSettings", r -> store.notificationSettings(r.uid == null ? "0" : r.uid));
        on("/v1/social/updateCustomizedNotificationSettings", r -> store.updateNotificationSettings(r.uid == null ? "0" : r.uid, r.p("settings")));

        // The issue tracker the report-issue screen files to (JiraClient), asked through the same base URL.
        on("/rest/api/2/issue", r -> store.createIssue(new String(r.body, StandardCharsets.UTF_8)));
        on("/rest/api/2/user/search", r -> store.issueReporters(r.p("username")));

        // Static files (v1/static/<name>): those the data file holds.
        // config.json (ConfigSetting): article page templates it does not set itself name this server's article
        // pages, where FeedItem.fillupURL puts the item's source URL in place of "sourceURL".
        on("/v1/static", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonElement file = store.staticFile(name);
            if (!name.equals("config.json")) return file;
            JsonObject config = file != null ? file.getAsJsonObject().deepCopy() : new JsonObject();
            for (String key : List.of("FLIP_ARTICLE_CHINA_URL", "FLIP_ARTICLE_CHINA_SHARE_URL")) {
                if (!config.has(key)) config.addProperty(key, baseUrl() + "/article/sourceURL");
            }
            // where UsageManager posts its usage events: this server's usage route
            if (!config.has("UsageV2Host")) config.addProperty("UsageV2Host", baseUrl() + "/v2/usage");
            return config;
        });

        // Usage events (UsageManager): a deflated form whose "data" is a JSON array of events, kept in order.
        on("/v2/usage", r -> store.usage(r.p("data")));

        // Blocks, reports and moderation.
        on("/v1/social/block", r -> store.block(r.self(), r.all("serviceUserid"), true));
        on("/v1/social/unblock", r -> store.block(r.self(), r.all("serviceUserid"), false));
        on("/v1/social/blocks", r -> store.blocks(r.self()));
        on("/v1/social/flagItem", r -> r.p("commentid") != null && !r.p("commentid").isEmpty()
                ? store.report(r.self(), "comment", r.p("commentid"), r.params)
                : store.report(r.self(), "item", r.p("oid") != null ? r.p("oid") : r.p("url"), r.params));
        on("/v1/social/reportUser", r -> store.report(r.self(), "user", r.p("serviceUserid"), r.params));
        on("/v1/social/reportUserStatus", r -> store.report(r.self(), "status", r.p("statusId"), r.params));
        on("/v2/article/report", r -> store.report(r.self(), "comment",
                r.p("commentaryID") != null ? r.p("commentaryID") : r.p("commentaryId"), r.params));
        on("/v1/social/manageUser", r -> store.manageUser(r.self(), r.p("serviceUserid"), r.p("a")));
        on("/v1/social/manageUserStatus", r -> store.manageUserStatus(r.self(), r.p("statusId"), r.p("a")));
        on("/v1/flipboard/permission", r -> store.permission(r.uid));
        on("/v2/article/commentCheck", r -> store.commentCheck(r.self(), r.p("commentaryID")));
        on("/v2/article/commentarySticky", r -> store.commentSticky(r.self(), r.p("commentaryID"), r.p("statusId"),
                Boolean.parseBoolean(r.p("isSticky"))));
        on("/v2/article/manageStatusComment", r -> store.manageStatusComment(r.self(), r.p("commentaryID"), r.p("statusId"), r.p("a")));

        // Viewed history, push registration, push counts and notification settings.
        on("/v1/social/viewed", r -> store.viewed(r.self(), r.p("oid")));
        on("/v1/social/clearViewedHistorys", r -> store.clearViewed(r.self()));
        on("/v1/users/clearDisplayed", r -> store.clearDisplayed(r.self()));
        on("/v1/social/deleteHotStatusHistory", r -> store.deleteStatusHistory(r.self()));
        on("/v1/social/registerNotification", r -> store.registerPush(r.self(), r.p("registrationId"), true));
        on("/v1/social/upsertJpushRegistrationId", r -> store.registerPush(r.self(), r.p("registrationId"), true));
        on("/v1/social/unregisterNotification", r -> store.registerPush(r.self(), r.p("registrationId"), false));
        on("/v2/notification/getPushNum", r -> store.pushNum(r.self(), null, null, false));
        on("/v2/notification/setPushNum", r -> store.pushNum(r.self(), r.p("notiType"), r.i("amount", 0), false));
        on("/v2/notification/decrPushNum", r -> store.pushNum(r.self(), r.p("notiType"), r.i("amount", 1), true));
        on("/v1/social/updateUserHashtagSwitch", r -> store.hashtagSwitch(r.self(), r.p("hashtagId"), r.p("notificationSwitch")));

        // Short links, link previews and QR pictures.
        on("/v1/social/shortenURL", r -> store.shortenURL(r.p("url")));
        on("/v1/social/shortenSection", r -> store.shortenSection(r.p("sectionid")));
        on("/v1/social/shortenWithIntent", r -> store.shortenWithIntent(r.p("intent"), r.p("remoteid"), r.p("url"), r.p("oid")));
        on("/v1/social/reserveURL", r -> store.reserveURL(r.self()));
        on("/v1/content/flipus", r -> store.flipus(r.p("url")));
        on("/v1/social/getQR", r -> store.qr("url", r.p("url")));
        on("/v1/social/getUserStatusDetailQR", r -> store.qr("status", r.p("statusId")));
        on("/v1/social/getHashtagPublicationQR", r -> store.qr("publication", r.p("publicationId")));
        on("/v1/social/previewUri", r -> store.previewUri(r.p("uri")));
        on("/v1/social/previewStatus", r -> store.previewStatus(r.p("url")));
        on("/v1/social/urlRelatedStatus", r -> store.urlRelatedStatus(r.p("url")));
        on("/v1/content/relatedDeeplink", r -> store.relatedDeeplink(r.p("url")));

        // Sharp tags, votes and who liked a post.
        on("/v1/social/sharptags", r -> store.sharptags(r.p("type"), r.uid));
        on("/v1/social/sharptagDetail", r -> store.sharptagStatuses(r.p("sharptag"), r.uid));
        on("/v1/social/sharptagStatuses", r -> store.sharptagStatuses(r.p("sharptag"), r.uid));
        on("/v1/social/getActivities", r -> store.sharptagActivities());
        on("/v1/social/vote", r -> store.vote(r.self(), r.p("statusId"), r.p("options")));

        // Circles: feeds, publications, categories, subscriptions.
        on("/v1/social/hashtagFeed", r -> store.hashtagFeed(r.uid, r.p("feedId")));
        on("/v1/social/hashtagPublications", r -> store.hashtagPublications(r.p("hashtagId"), r.uid));
        on("/v1/social/listRelatedHashtags", r -> store.relatedHashtags(r.p("url"), r.uid));
        on("/v1/social/listAllHashtagsV2", r -> store.hashtagCategories(r.uid));
        on("/v1/social/hasNewSubscriptionStatuses", r -> store.hasNewSubscriptionStatuses(r.self(), r.p("pageKey")));
        on("/v1/social/subsFeedCard", r -> store.subscriptionCard(r.self()));
        on("/v1/social/influencerCircle", r -> store.influencerCircle(r.p("circleId")));

        // Sections: lists, guide, recommendations, articles; searches.
        on("/v2/sections/profile", r -> store.profileSections(r.uid));
        on("/v1/flipboard/sectionList", r -> store.sectionList());
        on("/v1/flipboard/tocClusters", r -> store.tocClusters(r.uid));
        on("/v2/cg/contentGuide", r -> store.contentGuide());
        on("/v1/users/sectionRecommend", r -> store.sectionRecommend(r.uid, r.p("categoryId")));
        on("/v1/social/recommendedTopics", r -> store.recommendedTopics(r.i("limit", 0)));
        on("/v1/social/multiRecommendedMagazines", r -> store.recommendedMagazines(r.all("remoteIds"), r.i("count", 0)));
        on("/v1/content/lookupUrl", r -> store.lookupUrl(r.p("url")));
        on("/v1/flipboard/getSectionInfoByArticle", r -> store.sectionInfoByArticle(r.p("url")));
        on("/v1/content/relatedItems", r -> store.relatedItems(r.p("url"), r.p("sectionId")));
        on("/v1/social/sectionSearch", r -> store.sectionSearch(r.p("q"), r.uid));

        // Preferences, interest tags and scores.
        on("/v1/flipboard/positivePreferences", r -> store.preference(r.self(), true, r.p("type"), r.p("entity"),
                Boolean.parseBoolean(r.p("undo"))));
        on("/v1/flipboard/negativePreferences", r -> store.preference(r.self(), false, r.p("type"), r.p("entity"),
                Boolean.parseBoolean(r.p("undo"))));
        on("/v1/flipboard/showLess", r -> store.showLess(r.self(), r.p("type"), r.p("entities"), Boolean.parseBoolean(r.p("undo"))));
        on("/v1/flipboard/showLessList", r -> store.showLessList(r.self(), r.p("type")));
        on("/v1/flipboard/defaultUserTaglist", r -> store.defaultTaglist(r.uid));
        on("/v1/flipboard/updateAccountTaglist", r -> store.updateTaglist(r.self(), r.body));
        on("/v1/social/fScoreWithIncr", r -> store.fscoreWithIncr(r.self(), Boolean.parseBoolean(r.p("reset"))));

        // Magazines: contributors, edits, order, sources.
        on("/v1/curator/contributorMagazines", r -> store.contributorMagazines(r.p("contributorid") != null ? r.p("contributorid") : r.self()));
        on("/v1/curator/magazineContributors", r -> store.magazineContributors(r.p("sectionid"), r.uid));
        on("/v1/curator/removeContributor", r -> store.removeContributor(r.self(), r.p("target"), r.p("contributorid")));
        on("/v1/curator/editMagazine", r -> store.editMagazine(r.self(), r.p("target"), r.params));
        on("/v1/curator/moveMagazineAfterMagazine", r -> store.moveMagazine(r.self(), r.p("moveId"), r.p("anchorId")));
        on("/v1/users/sourceMagazineURL", r -> store.sourceMagazineURL(r.p("url")));

        // Accounts: mobile, single sign-on, tokens, publishers.
        on("/v1/flipboard/checkMobile", r -> store.checkMobile(r.p("mobile")));
        on("/v1/flipboard/bindMobile", r -> store.bindMobile(r.self(), r.p("mobile"), r.p("code"), Boolean.parseBoolean(r.p("forceBind"))));
        on("/v1/flipboard/bindSsoService", r -> store.bindSso(r.self(), r.p("service"), r.p("serviceId"),
                Boolean.parseBoolean(r.p("forceBind")), true));
        on("/v1/flipboard/unbindSsoService", r -> store.bindSso(r.self(), r.p("service"), r.p("serviceId"), false, false));
        on("/v1/flipboard/checkSsoService", r -> store.checkSso(r.p("service"), r.p("serviceId")));
        on("/v1/flipboard/loginWithSSOWithToken", r -> store.ssoLogin(r.p("service"), r.p("access_token")));
        on("/v1/flipboard/connectWithSSOWithToken", r -> store.ssoLogin(r.p("service"), r.p("access_token")));
        // WeChat's OAuth server, where Flap.WeChatAccessTokenRequest trades WeChat's authorization code.
        on("/sns/oauth2/access_token", r -> store.weChatAccessToken(r.p("code")));
        on("/v1/users/xauthLogin", r -> r.p("loginService") != null && !r.p("loginService").equals("flipboard")
                ? store.serviceLogin(r.self(), r.p("loginService"), r.p("username") != null ? r.p("username") : r.p("email"), r.p("password"))
                : store.login(r.p("username") != null ? r.p("username") : r.p("email"), r.p("password")));
        on("/v1/flipboard/authorizeToken", r -> store.authorizeToken(r.p("token")));
        on("/v1/users/getApiToken", r -> store.apiToken(r.self(), r.p("client_id")));
        on("/v1/users/convertToken", r -> store.apiToken(r.self(), null));
        on("/v1/publisher/signup", r -> store.publisherSignup(r.p("email"), r.p("password")));
        on("/v1/publisher/forgetPassword", r -> store.publisherMail(r.p("email"), "resetPassword"));
        on("/v1/publisher/sendActivationEmail", r -> store.publisherMail(r.p("email"), "activation"));
        on("/v1/publisher/queryPublisherInfo", r -> store.publisherInfo(r.self()));
        on("/v1/publisher/updatePublisherInfo", r -> store.updatePublisherInfo(r.self(), r.body));
        on("/v1/publisher/signContract", r -> store.signContract(r.self()));

        // Uploads.
        on("/v1/social/imageURL", r -> store.upload(r.self(), "image", r.body));
        on("/v1/flipboard/uploadImage", r -> store.upload(r.self(), r.p("type") != null ? r.p("type") : "image", r.body));
        on("/v1/social/uploadMediaFile", r -> store.upload(r.self(), "media", r.body));
        on("/v1/users/createUploadVideo", r -> store.createUploadVideo(r.self(), r.p("filename"), baseUrl() + "/vod/upload/"));
        // The video cloud's upload address that createUploadVideo names: the file's bytes, kept with the video.
        on("/vod/upload", r -> store.uploadVideo(r.path.substring(r.path.lastIndexOf('/') + 1), r.body));
        on("/v1/users/getOssSts", r -> store.ossSts(r.self(), r.p("type"), r.i("count", 1)));

        // Saves, shares, read marks, suggestions; the shop (no products).
        on("/v1/social/save", r -> store.save(r.self(), r.p("oid"), r.p("url")));
        on("/v1/social/share", r -> store.share(r.self(), r.p("oid")));
        on("/v1/social/shares", r -> store.shareCommentary(r.all("oid"), r.uid));
        on("/v1/social/read", r -> store.read(r.self(), r.all("oid"), true));
        on("/v1/social/unread", r -> store.read(r.self(), r.all("oid"), false));
        on("/v1/social/suggestedFollows", r -> store.suggestedFollows(r.self()));
        on("/v1/social/suggestedFollowsFromEmail", r -> store.suggestedFollows(r.self()));
        on("/v1/social/getMyShareLists", r -> store.myShareLists(r.self()));
        // The section list of a linked service (services.json's subsectionMethodName), for the page key the app sends.
        on("/v1/social/sectionList", r -> store.serviceSections(r.self(), r.p("pageKey")));
        on("/v1/member/feed", r -> {
            JsonObject o = FlapStore.ok();
            o.add("items", new JsonArray());
            o.addProperty("pageKey", "");
            return o;
        });
    }


    /** The user a list or profile request is about: serviceUserid, or the signed-in user. */
    private static String who(Req r) {
        return r.p("serviceUserid") != null ? r.p("serviceUserid") : r.self();
    }

    private static List<String> split(String commaList) {
        List<String> out = new ArrayList<>();
        if (commaList != null) {
            for (String s : commaList.split(",")) if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        // The article page (FeedItem.getFlipmagRssURL): "/article/<the item's source URL>", an HTML page.
        if (ex.getRequestURI().getPath().startsWith("/article/")) {
            String html;
            synchronized (store) {
                html = store.articlePage(ex.getRequestURI().getPath().substring("/article/".length()));
            }
            byte[] bytes = html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(html == null ? 404 : 200, html == null ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        int status = 200;
        JsonElement body;
        try {
            body = dispatch(ex);
        } catch (FlapStore.FlapError e) {
            body = FlapStore.error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            body = FlapStore.error(400, "请求格式错误: " + e);
        }
        if (body == null) {
            status = 404;
            body = FlapStore.error(404, "未找到");
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + GSON.toJson(body));
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // FlapClient.fetchStaticFile2 refuses answers without this header.
        ex.getResponseHeaders().set("X-Flipboard-Server", "stand-in");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement dispatch(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        addParams(r, ex.getRequestURI().getRawQuery());
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        // updateFeed (known item ids) and putState (the state) send their form deflated.
        if ("deflate".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) raw = inflate(raw);
        r.body = raw;
        r.videoUser = ex.getRequestHeaders().getFirst("x-flvideo-auth");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            addParams(r, new String(raw, StandardCharsets.UTF_8));
        }
        synchronized (store) {
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(r.path);
                if (!m.matches()) continue;
                String segment = m.group(1);
                if (segment == null || segment.isEmpty() || segment.equals("0")) segment = r.p("userid");
                r.uid = store.knownUser(segment);
                return route.handler.handle(r);
            }
        }
        return null;
    }

    private static void addParams(Req r, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static byte[] inflate(byte[] raw) {
        java.util.zip.Inflater inflater = new java.util.zip.Inflater();
        inflater.setInput(raw);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buffer, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new FlapStore.FlapError(400, "请求体无法解压");
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }
}
