// Stand-in for the older app's server (not available): a small HTTP server on this machine that
// answers the endpoints of flipboard.service.FlapNetwork (Retrofit), the hand-rolled *Request
// classes of flipboard.service.Flap and the ad server they call, from an in-memory FlapStore
// seeded from a JSON data file (see stubs/server/flap-data.json). JDK and Gson only.
//
// Paths are the app's own: "<base>/v1/flipboard/login/<uid>?username=..&password=..", the last
// segment being the signed-in user's id ("0" when nobody is). Parameters come from the query and
// from a form body. Answers follow FlipboardBaseResponse: {"success":true,"code":200,"time":..}
// plus the fields of the model class the app reads; a refused request is HTTP 200 with
// {"success":false,"code":n,"errorcode":n,"errormessage":"<reason>"}. The ad server paths
// (/query, /impression, /metric, /click and v2/ad/query) answer no ads; payments answer unpaid.
// Endpoints not listed here answer the plain success envelope.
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
        on("/v1/users/updateFeed", r -> store.updateFeed(split(r.p("sections")), r.i("limit", 20), r.p("pageKey")));
        on("/v1/flipboard/sectionInfo", r -> store.sectionInfo(split(r.p("sections"))));
        on("/v1/users/topNSubscribe", r -> store.sectionInfo(store.sectionIds()));

        // Likes and comments on items.
        on("/v1/social/like", r -> store.like(r.self(), r.p("oid"), true));
        on("/v1/social/unlike", r -> store.like(r.self(), r.p("oid"), false));
        on("/v1/social/reply", r -> store.comment(r.self(), r.p("oid"), r.p("text")));
        on("/v2/article/comments", r -> store.comment(r.self(), r.p("articleID"), r.p("comments")));
        on("/v2/article/deleteComment", r -> store.deleteComment(r.self(), r.p("commentaryID")));
        on("/v1/social/commentary", r -> store.commentary(r.all("oid"), r.uid, null));
        on("/v1/social/comments", r -> store.commentary(r.all("oid"), r.uid, "comment"));
        on("/v1/social/likes", r -> store.commentary(r.all("oid"), r.uid, "like"));
        on("/v1/social/activity", r -> store.commentary(r.all("oid"), r.uid, null));
        on("/v2/article/commentsCount", r -> store.commentsCount(r.p("articleID")));
        on("/v2/article/commentaries", r -> store.articleCommentaries(r.p("articleID"), r.uid));
        on("/v2/article/like", r -> store.likeComment(r.self(), r.p("commentaryID"), r.i("like", 1) == 1));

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
        on("/v1/social/subsFeed", r -> store.allStatuses(r.uid));
        on("/v1/social/getUserStatusDetailV2", r -> store.statusDetail(r.p("statusId"), r.uid));
        on("/v1/social/postUserStatus", r -> store.postStatus(r.self(), r.p("title"), r.p("comments"), r.p("hashtags")));
        on("/v1/social/deleteUserStatus", r -> store.deleteStatus(r.self(), r.p("statusId")));
        on("/v1/social/likeStatus", r -> store.likeStatus(r.self(), r.p("statusId"), true));
        on("/v1/social/unlikeStatus", r -> store.likeStatus(r.self(), r.p("statusId"), false));

        // Magazines and flips.
        on("/v1/curator/magazines", r -> store.magazines(r.p("ownerid") != null ? r.p("ownerid") : r.self()));
        on("/v1/curator/createMagazine", r -> store.createMagazine(r.self(), r.p("title"), r.p("description"), r.p("magazineVisibility")));
        on("/v1/curator/destroyMagazine", r -> store.destroyMagazine(r.self(), r.p("target")));
        on("/v1/social/shareWithComment", r -> store.flip(r.self(), r.all("target"), r.p("oid"), r.p("url"), r.p("text")));
        on("/v1/social/compose", r -> store.flip(r.self(), r.all("target"), null, r.p("url"), r.p("message")));
        on("/v1/social/destroy", r -> store.unflip(r.self(), r.p("target"), r.p("oid")));

        // Notifications and search.
        on("/v2/notification/list", r -> store.notifications(r.self()));
        on("/v2/notification/delete", r -> store.deleteNotifications(r.self()));
        on("/v1/social/unreadCount", r -> store.unreadCount(r.uid));
        on("/v2/social/search", r -> store.search(r.p("q"), r.uid));

        // Ads: none. Payments: never paid.
        on("/v2/ad/query", r -> FlapStore.noAds());
        on("/query", r -> FlapStore.noAds());
        on("/impression", r -> FlapStore.ok());
        on("/metric", r -> FlapStore.ok());
        on("/click", r -> FlapStore.ok());
        on("/pay/alipay/app/request/post", r -> FlapStore.unpaid());
        on("/pay/alipay/app/verify", r -> FlapStore.unpaid());
        on("/pay/app/purchased/post", r -> {
            JsonObject o = FlapStore.ok();
            o.addProperty("purchased", false);
            return o;
        });

        // Static files (v1/static/<name>): those the data file holds.
        on("/v1/static", r -> store.staticFile(r.path.substring(r.path.lastIndexOf('/') + 1)));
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
            body = FlapStore.error(404, "文件不存在");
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
        return FlapStore.ok();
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
