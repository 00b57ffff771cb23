// Stand-in for the newer app's server (not available): a small HTTP server on this machine that
// answers the endpoints of flipboard.cn.data.remote.ApiService (API, static config host and ad
// service) from an in-memory Store seeded from a JSON data file. JDK and Gson only.
//
// API answers are the ApiResponse wrapper {"code":0,"success":true,"message":"ok","data":...};
// a refused request (wrong SMS code, not logged in, unknown item, ...) is HTTP 200 with
// {"code":<n>,"success":false,"message":"<reason>","data":null}. The static files (config.toml,
// app-cover.json, menu, bulletin) and the ad service answer their own bodies unwrapped.
//
// Run on its own: java flipboard.stub.server.NewsServer stubs/server/data.json 8080
// and start the app with -Dapi.baseUrl=http://127.0.0.1:8080/ (see di/NetworkModule.kt).
package flipboard.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NewsServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One request as the handlers see it. */
    private static final class Req {
        String method;
        String path;
        Matcher params;
        Map<String, String> query = new HashMap<>();
        byte[] body;
        String contentType;
        String baseUrl;
        /** The user the bearer token belongs to, or null. */
        String uid;

        String param(int i) {
            return params.group(i);
        }

        JsonObject json() {
            if (body == null || body.length == 0) return new JsonObject();
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) throw new Store.ApiError(4000, "请求格式错误");
            return e.getAsJsonObject();
        }

        /** The logged-in user, who must be the one the path names. */
        String self(String pathUid) {
            if (uid == null) throw new Store.ApiError(401, "请先登录");
            if (!uid.equals(pathUid)) throw new Store.ApiError(403, "无权操作其他用户");
            return uid;
        }
    }

    /** What a handler answers: a status, a content type and the bytes. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private interface Handler {
        Object handle(Req r) throws IOException;
    }

    private record Route(String method, Pattern pattern, boolean wrapped, Handler handler) {}

    private final Store store;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private boolean verbose;

    private NewsServer(Store store, HttpServer http) {
        this.store = store;
        this.http = http;
        defineRoutes();
        http.createContext("/", this::serve);
    }

    /** Starts a server on the loopback address; port 0 takes any free port. */
    public static NewsServer start(Path dataFile, int port) throws IOException {
        Store store = new Store(dataFile);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        NewsServer server = new NewsServer(store, http);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        NewsServer server = start(data, port);
        server.verbose = true;
        System.out.println("NewsServer on http://127.0.0.1:" + server.port() + "/ with " + data);
    }

    // ---- routes: the endpoints of ApiService ----

    private void api(String method, String regex, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex), true, h));
    }

    private void raw(String method, String regex, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex), false, h));
    }

    private void defineRoutes() {
        // Articles and feeds.
        api("GET", "/v2/items/articles", r -> {
            String feed = r.query.get("feed");
            return store.feedPage(store.feedArticles(feed, r.uid), feed, r.query.get("after"), r.uid);
        });
        api("GET", "/v2/items/articles/([^/]+)", r -> store.articleDetail(r.param(1), r.uid));
        api("GET", "/v2/users/([^/]+)/feeds",
                r -> store.feedPage(store.followFeedArticles(r.param(1)), null, r.query.get("after"), r.uid));
        api("GET", "/v2/users/([^/]+)/follows", r -> store.followList(r.param(1), r.query.get("type"), r.query.get("after")));
        api("POST", "/v2/users/([^/]+)/follows", r -> {
            JsonObject b = r.json();
            return store.toggleFollow(r.self(r.param(1)), Store.str(b, "id"), Store.str(b, "type"));
        });

        // Likes, collects, report, share.
        api("POST", "/v2/items/likes", r -> like(r, true));
        api("DELETE", "/v2/items/likes", r -> like(r, false));
        api("POST", "/v2/items/collects", r -> collect(r, true));
        api("DELETE", "/v2/items/collects", r -> collect(r, false));
        api("POST", "/v2/items/report", r -> {
            JsonObject b = r.json();
            store.report(r.uid, Store.str(b, "itemType"), Store.str(b, "itemId"), Store.str(b, "reason"));
            return new JsonObject();
        });
        api("POST", "/v2/items/shareinfo", r -> {
            JsonObject b = r.json();
            return store.shareInfo(Store.str(b, "itemType"), Store.str(b, "itemId"));
        });

        // Videos and polls.
        api("GET", "/v2/items/videos", r -> store.videoPage(r.query.get("after")));
        api("GET", "/v2/items/videos/([^/]+)", r -> store.videoDetail(r.param(1)));
        api("GET", "/v2/items/polls", r -> store.pollPage(r.query.get("after"), r.uid));
        api("GET", "/v2/items/polls/([^/]+)", r -> store.pollDetail(r.param(1), r.uid));
        api("POST", "/v2/items/polls/([^/]+)/vote", r -> {
            store.vote(r.param(1), Store.str(r.json(), "optionId"), r.uid);
            return new JsonObject();
        });

        // Comments.
        api("GET", "/v2/items/comments",
                r -> store.commentPage(r.query.get("itemId"), r.query.get("itemType"), r.query.get("after"), r.uid));
        api("POST", "/v2/items/comments", r -> {
            JsonObject b = r.json();
            return store.postComment(r.uid, Store.str(b, "itemId"), Store.str(b, "itemType"),
                    Store.str(b, "content"), Store.str(b, "replyTo"));
        });
        api("DELETE", "/v2/items/comments/([^/]+)", r -> {
            store.deleteComment(r.uid, r.param(1));
            return new JsonObject();
        });

        // Search and notifications.
        api("GET", "/v2/search", r -> store.search(r.query.get("q"), r.query.get("after"), r.uid));
        api("GET", "/v2/users/([^/]+)/notifications", r -> store.notificationsOf(r.self(r.param(1))));

        // Login.
        api("POST", "/auth/sms-code", r -> {
            store.sendSmsCode(Store.str(r.json(), "phone"));
            return new JsonObject();
        });
        api("POST", "/auth/register", r -> {
            JsonObject b = r.json();
            return store.register(Store.str(b, "name"), Store.str(b, "email"), Store.str(b, "password"));
        });
        api("POST", "/auth/login", r -> {
            JsonObject b = r.json();
            String account = Store.str(b, "email") != null ? Store.str(b, "email") : Store.str(b, "phone");
            return store.login(account, Store.str(b, "password"));
        });
        api("POST", "/auth/([^/]+)/login", r -> {
            JsonObject d = Store.obj(r.json(), "data");
            return store.loginWithSmsCode(Store.str(d, "phone"), Store.str(d, "code"));
        });
        api("POST", "/auth/([^/]+)/third-party-login", r -> {
            JsonObject b = r.json();
            return store.thirdPartyLogin(Store.str(b, "provider"), Store.obj(b, "data"));
        });

        // Profile, avatar, social accounts.
        api("GET", "/users/profile", r -> store.profile(r.uid));
        api("PATCH", "/users/profile", r -> store.updateProfile(r.uid, r.json()));
        api("POST", "/v2/users/([^/]+)/avatar",
                r -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("url", store.saveAvatar(r.self(r.param(1)), filePart(r), r.baseUrl));
                    return o;
                });
        api("POST", "/users/social-accounts", r -> {
            JsonObject b = r.json();
            store.bindSocial(r.uid, provider(b), firstOf(b, "openId", "code", "token", "accessToken"));
            return store.profile(r.uid);
        });
        api("DELETE", "/users/social-accounts", r -> {
            store.unbindSocial(r.uid, provider(r.json()));
            return store.profile(r.uid);
        });

        // Static host: config, app cover, menu and bulletin board; avatars saved by upload.
        raw("GET", "/api/app/config.toml",
                r -> new Reply(200, "text/plain; charset=utf-8", toml(store.config).getBytes(StandardCharsets.UTF_8)));
        raw("GET", "/api/app/app-cover.json", r -> store.appCover);
        raw("GET", "/api/app/menu.json", r -> {
            JsonObject o = new JsonObject();
            o.add("menu", store.menu);
            return o;
        });
        raw("GET", "/api/app/bulletin-board.json", r -> store.bulletin);
        raw("GET", "/avatars/[^/]+", r -> {
            byte[] image = store.avatar(r.path);
            return image == null ? notFound() : new Reply(200, "image/jpeg", image);
        });

        // Ad service: the ads of the data file for the requested slot (none in the example: "no ad").
        raw("POST", "/api/ads", r -> {
            String slot = Store.str(r.json(), "slot");
            com.google.gson.JsonArray found = new com.google.gson.JsonArray();
            for (JsonElement e : store.ads) {
                if (e.isJsonObject() && String.valueOf(slot).equals(Store.str(e.getAsJsonObject(), "slot"))) found.add(e);
            }
            JsonObject o = new JsonObject();
            o.add("ads", found);
            o.addProperty("success", true);
            o.addProperty("message", found.size() == 0 ? "no ad" : "ok");
            return o;
        });
    }

    private JsonObject like(Req r, boolean on) {
        JsonObject b = r.json();
        return store.toggleLike(r.uid, Store.str(b, "itemType"), Store.str(b, "itemId"), on);
    }

    private JsonObject collect(Req r, boolean on) {
        JsonObject b = r.json();
        return store.toggleCollect(r.uid, Store.str(b, "itemType"), Store.str(b, "itemId"), on);
    }

    private static String provider(JsonObject b) {
        return firstOf(b, "provider", "type", "platform");
    }

    private static String firstOf(JsonObject b, String... keys) {
        for (String k : keys) if (Store.str(b, k) != null) return Store.str(b, k);
        return null;
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Store.ApiError e) {
            reply = json(200, envelope(e.code, e.getMessage(), JsonNull.INSTANCE));
        } catch (RuntimeException e) {
            reply = json(400, envelope(4000, "请求格式错误: " + e.getMessage(), JsonNull.INSTANCE));
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private Reply dispatch(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                r.query.putIfAbsent(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String host = ex.getRequestHeaders().getFirst("Host");
        r.baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + port());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        synchronized (store) {
            if (auth != null && auth.startsWith("Bearer ")) r.uid = store.userIdForToken(auth.substring(7).trim());
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(r.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route.method.equals(r.method)) continue;
                r.params = m;
                Object out = route.handler.handle(r);
                if (out instanceof Reply reply) return reply;
                JsonElement data = (JsonElement) out;
                return json(200, route.wrapped ? envelope(0, "ok", data) : data);
            }
            return pathKnown ? json(405, envelope(405, "不支持的请求方法", JsonNull.INSTANCE)) : notFound();
        }
    }

    private static Reply notFound() {
        return json(404, envelope(404, "接口不存在", JsonNull.INSTANCE));
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", code == 0);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The bytes of the first file part of a multipart/form-data body. */
    private static byte[] filePart(Req r) {
        String type = String.valueOf(r.contentType);
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.startsWith("multipart/") || !b.find()) throw new Store.ApiError(4000, "需要 multipart 请求");
        // ISO-8859-1 maps each byte to one char, so indexes in the string are indexes in the body.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        int at = body.indexOf(delimiter);
        while (at >= 0) {
            int headersEnd = body.indexOf("\r\n\r\n", at);
            int next = body.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0) break;
            if (body.substring(at, headersEnd).contains("filename=")) {
                return body.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            at = next + 2;
        }
        throw new Store.ApiError(4008, "未收到图片");
    }

    /** Writes a JSON object as TOML: plain keys first, then [tables] and [[arrays of tables]]. */
    static String toml(JsonObject o) {
        StringBuilder sb = new StringBuilder();
        writeToml(sb, "", o);
        return sb.toString();
    }

    private static void writeToml(StringBuilder sb, String prefix, JsonObject o) {
        List<Map.Entry<String, JsonElement>> tables = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            boolean tableArray = v.isJsonArray() && v.getAsJsonArray().size() > 0 && v.getAsJsonArray().get(0).isJsonObject();
            if (v.isJsonObject() || tableArray) {
                tables.add(e);
            } else if (!v.isJsonNull()) {
                sb.append(e.getKey()).append(" = ").append(tomlValue(v)).append('\n');
            }
        }
        for (Map.Entry<String, JsonElement> e : tables) {
            String name = prefix + e.getKey();
            if (e.getValue().isJsonObject()) {
                sb.append("\n[").append(name).append("]\n");
                writeToml(sb, name + ".", e.getValue().getAsJsonObject());
            } else {
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    sb.append("\n[[").append(name).append("]]\n");
                    writeToml(sb, name + ".", item.getAsJsonObject());
                }
            }
        }
    }

    private static String tomlValue(JsonElement v) {
        if (v.isJsonArray()) {
            List<String> parts = new ArrayList<>();
            for (JsonElement e : v.getAsJsonArray()) parts.add(tomlValue(e));
            return "[" + String.join(", ", parts) + "]";
        }
        if (v.getAsJsonPrimitive().isString()) {
            return GSON.toJson(v.getAsString());
        }
        return v.getAsString();
    }
}
