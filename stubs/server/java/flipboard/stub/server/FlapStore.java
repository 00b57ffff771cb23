// Stand-in for the older app's server (not available): the in-memory store behind FlapServer.
// Seeded from a JSON data file (see stubs/server/flap-data.json); every answer is computed from it
// and every change (sign-up, profile edit, like, comment, follow, onboarding choices, home tabs,
// hashtag follow, status post, magazine, flip) is kept in it. Field names are those of the
// flipboard.model classes the app reads each answer into (Gson, field name = JSON name).
package flipboard.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FlapStore {

    /** An answer the app reads as a failed FlipboardBaseResponse: its code and errormessage. */
    static final class FlapError extends RuntimeException {
        final int code;

        FlapError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final String smsCode;
    /** The words of the post screens' original switch (the user info's personal.copyright). */
    private final String copyright;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> sections = new ArrayList<>();
    private final List<JsonObject> items = new ArrayList<>();
    private final List<JsonObject> homeTabs = new ArrayList<>();
    private final List<JsonObject> hashtags = new ArrayList<>();
    private final List<JsonObject> keywords = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> magazines = new ArrayList<>();
    private final List<JsonObject> statuses = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    /** Accounts of other services (service, userid, username, password, name, sections), and those each user signed in to. */
    private final List<JsonObject> serviceAccounts = new ArrayList<>();
    private final Map<String, List<JsonObject>> linkedAccounts = new HashMap<>();
    private final JsonObject staticFiles;

    /** "userid|oid", "follower|followed", "userid|hashtagId", "userid|statusId". */
    private final Set<String> likes = new LinkedHashSet<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final Set<String> hashtagFollows = new LinkedHashSet<>();
    private final Set<String> statusLikes = new LinkedHashSet<>();
    /** "userid|commentId": likes of comments. */
    private final Set<String> commentLikes = new LinkedHashSet<>();
    /** A user's own home tab order (tab ids), once changed. */
    private final Map<String, List<String>> userTabs = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    /** A user's saved state data (UserState.Data: tocSections, ...), once put, and its revision. */
    private final Map<String, JsonObject> stateData = new HashMap<>();
    private final Map<String, Integer> stateRevision = new HashMap<>();
    private int nextId = 1;

    FlapStore(Path dataFile) throws IOException {
        JsonObject root = JsonParser.parseString(
                new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        smsCode = str(root, "smsCode") != null ? str(root, "smsCode") : "123456";
        copyright = str(root, "copyright");
        addAll(users, root, "users");
        addAll(sections, root, "sections");
        addAll(items, root, "items");
        addAll(homeTabs, root, "homeTabs");
        addAll(hashtags, root, "hashtags");
        addAll(keywords, root, "keywords");
        addAll(comments, root, "comments");
        addAll(magazines, root, "magazines");
        addAll(statuses, root, "statuses");
        addAll(notifications, root, "notifications");
        addAll(serviceAccounts, root, "serviceAccounts");
        staticFiles = root.has("static") ? root.getAsJsonObject("static") : new JsonObject();
        for (JsonElement e : arr(root, "likes")) likes.add(str(e, "userid") + "|" + str(e, "oid"));
        for (JsonElement e : arr(root, "follows")) follows.add(str(e, "userid") + "|" + str(e, "follows"));
        for (JsonElement e : arr(root, "hashtagFollows")) hashtagFollows.add(str(e, "userid") + "|" + str(e, "hashtagId"));
        seedMore(root);
    }

    // ---- envelopes ----

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("code", 200);
        o.addProperty("time", System.currentTimeMillis() / 1000);
        return o;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("code", code);
        o.addProperty("errorcode", code);
        o.addProperty("errormessage", message);
        o.addProperty("displaymessage", message);
        o.addProperty("time", System.currentTimeMillis() / 1000);
        return o;
    }

    static JsonObject noAds() {
        JsonObject o = ok();
        o.add("ads", new JsonArray());
        o.addProperty("message", "no ad");
        return o;
    }

    static JsonObject unpaid() {
        JsonObject o = error(4020, "未支付");
        o.addProperty("payInfo", "");
        o.addProperty("purchased", false);
        return o;
    }

    // ---- users and sign-in ----

    /** The id if it names a user of the store, else null. */
    String knownUser(String id) {
        return id != null && user(id) != null ? id : null;
    }

    JsonObject login(String account, String password) {
        JsonObject u = account == null ? null : first(users, x -> account.equals(str(x, "username"))
                || account.equals(str(x, "email")) || account.equals(str(x, "mobile")));
        if (u == null || !String.valueOf(password).equals(str(u, "password"))) {
            throw new FlapError(1100, "用户名或密码错误");
        }
        return userInfo(str(u, "userid"));
    }

    JsonObject sendCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new FlapError(1104, "手机号格式不正确");
        sentCodes.put(mobile, smsCode);
        JsonObject o = ok();
        o.addProperty("result", "sent");
        return o;
    }

    JsonObject loginWithMobile(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(sentCodes.get(mobile))) throw new FlapError(1105, "验证码错误");
        sentCodes.remove(mobile);
        JsonObject u = first(users, x -> mobile.equals(str(x, "mobile")));
        if (u == null) {
            u = newUser("用户" + mobile.substring(mobile.length() - 4), null, null);
            u.addProperty("mobile", mobile);
        }
        JsonObject info = userInfo(str(u, "userid"));
        info.addProperty("isNewCreated", u.remove("new") != null);
        return info;
    }

    JsonObject createAccount(String email, String password, String name) {
        if (email == null || password == null || password.length() < 6) throw new FlapError(1101, "邮箱或密码格式不正确");
        if (first(users, x -> email.equals(str(x, "email"))) != null) throw new FlapError(1102, "该邮箱已注册");
        JsonObject u = newUser(name != null ? name : email, email, password);
        JsonObject info = userInfo(str(u, "userid"));
        info.addProperty("isNewCreated", true);
        return info;
    }

    JsonObject updateEmail(String uid, String email) {
        if (email == null || !email.contains("@")) throw new FlapError(1101, "邮箱格式不正确");
        if (first(users, x -> email.equals(str(x, "email")) && !uid.equals(str(x, "userid"))) != null) {
            throw new FlapError(1102, "该邮箱已注册");
        }
        user(uid).addProperty("email", email);
        JsonObject o = ok();
        o.addProperty("result", email);
        return o;
    }

    /** Removes the account with its follows, likes and comments. */
    JsonObject unregister(String uid) {
        users.remove(user(uid));
        follows.removeIf(f -> f.startsWith(uid + "|") || f.endsWith("|" + uid));
        likes.removeIf(f -> f.startsWith(uid + "|"));
        hashtagFollows.removeIf(f -> f.startsWith(uid + "|"));
        comments.removeIf(c -> uid.equals(str(c, "userid")));
        return ok();
    }

    JsonObject checkUsername(String username) {
        JsonObject o = ok();
        o.addProperty("available", username != null && first(users, x -> username.equals(str(x, "username"))) == null);
        return o;
    }

    /** The UserInfo answer for a user: account, its flipboard service and the magazines. */
    JsonObject userInfo(String uid) {
        JsonObject u = user(uid);
        if (u == null) throw new FlapError(1003, "请先登录");
        JsonObject o = ok();
        o.addProperty("userid", Long.parseLong(uid));
        o.addProperty("name", str(u, "name"));
        o.addProperty("gender", u.has("gender") ? u.get("gender").getAsInt() : 0);
        o.addProperty("token", "token-" + uid);
        o.addProperty("privateProfile", u.has("privateProfile") && u.get("privateProfile").getAsBoolean());
        JsonObject service = new JsonObject();
        service.addProperty("service", "flipboard");
        service.addProperty("userid", uid);
        service.addProperty("remoteid", uid);
        service.addProperty("name", str(u, "name"));
        service.addProperty("screenname", str(u, "username"));
        service.addProperty("email", str(u, "email"));
        service.addProperty("mobile", str(u, "mobile"));
        service.addProperty("description", str(u, "description"));
        service.addProperty("gender", u.has("gender") ? u.get("gender").getAsInt() : 0);
        service.addProperty("dob", str(u, "dob"));
        service.addProperty("introduction", str(u, "introduction"));
        service.add("profileImage", image(str(u, "imageURL")));
        JsonArray services = new JsonArray();
        services.add(service);
        JsonArray readLater = new JsonArray();
        // the accounts of other services the user signed in to (xauthLogin), social or read-later as services.json lists them
        for (JsonObject a : linkedAccounts.getOrDefault(uid, List.of())) {
            JsonObject linked = new JsonObject();
            linked.addProperty("service", str(a, "service"));
            linked.addProperty("userid", str(a, "userid"));
            linked.addProperty("remoteid", str(a, "userid"));
            linked.addProperty("name", str(a, "name"));
            linked.addProperty("screenname", str(a, "username"));
            (isReadLater(str(a, "service")) ? readLater : services).add(linked);
        }
        o.add("myServices", services);
        o.add("myReadLaterServices", readLater);
        JsonArray states = new JsonArray();
        states.add(state(uid));
        o.add("states", states);
        o.add("magazines", magazinesOf(uid));
        // the home's tabs after its own 关注 and 推荐 (the first home tab): the user's, as chosen in onboarding or edited
        JsonObject personal = new JsonObject();
        personal.addProperty("tab_news", "HOME_FEED");
        JsonArray feeds = new JsonArray();
        for (JsonElement t : tabsOf(uid)) if (!str(homeTabs.get(0), "id").equals(str(t, "id"))) feeds.add(t);
        personal.add("tab_news_feed", feeds);
        personal.addProperty("copyright", copyright);
        o.add("personal", personal);
        return o;
    }

    /** xauthLogin to another service: its account with these credentials (the data's serviceAccounts) joins the user's. */
    JsonObject serviceLogin(String uid, String service, String username, String password) {
        JsonObject a = first(serviceAccounts, x -> str(x, "service").equals(service) && str(x, "username").equals(username)
                && str(x, "password").equals(password));
        if (a == null) throw new FlapError(1100, "用户名或密码错误");
        List<JsonObject> mine = linkedAccounts.computeIfAbsent(uid, x -> new ArrayList<>());
        mine.removeIf(x -> service.equals(str(x, "service")));
        mine.add(a);
        return userInfo(uid);
    }

    /** SectionListResult: the sections of the user's account of the service the page key names ("getMyLists?service=<id>"). */
    JsonObject serviceSections(String uid, String pageKey) {
        Matcher m = Pattern.compile("service=([^&]+)").matcher(String.valueOf(pageKey));
        JsonObject a = m.find() ? find(linkedAccounts.getOrDefault(uid, List.of()), "service", m.group(1)) : null;
        if (a == null) throw new FlapError(1003, "请先登录该服务");
        JsonArray results = new JsonArray();
        for (JsonElement e : arr(a, "sections")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("type", "feed");
            s.addProperty("service", str(a, "service"));
            results.add(s);
        }
        JsonObject o = okWith("results", results);
        o.addProperty("pageKey", "");
        return o;
    }

    private boolean isReadLater(String service) {
        return find(asObjects(arr(staticFiles.getAsJsonObject("services.json"), "readLaterServices")), "id", service) != null;
    }

    JsonObject updateProfile(String uid, Map<String, List<String>> params) {
        JsonObject u = user(uid);
        copy(params, "realName", u, "name");
        copy(params, "description", u, "description");
        copy(params, "image", u, "imageURL");
        copy(params, "email", u, "email");
        copy(params, "dob", u, "dob");
        copy(params, "introduction", u, "introduction");
        if (params.containsKey("gender")) u.addProperty("gender", Integer.parseInt(params.get("gender").get(0)));
        if (params.containsKey("privateProfile")) {
            u.addProperty("privateProfile", Boolean.parseBoolean(params.get("privateProfile").get(0)));
        }
        JsonObject info = userInfo(uid);
        // the review of a new avatar and nickname: each taken as it is
        JsonObject censor = new JsonObject();
        censor.addProperty("avatarCensor", params.containsKey("image") ? "PASSED" : "UNCHANGE");
        censor.addProperty("nicknameCensor", params.containsKey("realName") ? "PASSED" : "UNCHANGE");
        info.add("censor", censor);
        return info;
    }

    /** UserState: the state saved last, or one following the data file's sections. */
    JsonObject userState(String uid) {
        JsonObject o = ok();
        o.addProperty("type", "user");
        o.addProperty("userid", Long.parseLong(uid));
        o.addProperty("revision", String.valueOf(stateRevision.getOrDefault(uid, 1)));
        o.add("state", state(uid));
        return o;
    }

    JsonObject putUserState(String uid, String data) {
        if (data == null) throw new FlapError(1401, "缺少状态数据");
        stateData.put(uid, JsonParser.parseString(data).getAsJsonObject());
        stateRevision.put(uid, stateRevision.getOrDefault(uid, 1) + 1);
        return userState(uid);
    }

    private JsonObject state(String uid) {
        JsonObject data = stateData.get(uid);
        if (data == null) {
            data = new JsonObject();
            JsonArray toc = new JsonArray();
            for (JsonObject s : sections) {
                JsonObject t = new JsonObject();
                t.addProperty("remoteid", str(s, "remoteid"));
                t.addProperty("title", str(s, "title"));
                t.addProperty("description", str(s, "description"));
                t.addProperty("feedType", str(s, "feedType"));
                t.addProperty("service", "flipboard");
                if (str(s, "imageURL") != null) t.add("image", image(str(s, "imageURL")));
                toc.add(t);
            }
            data.add("tocSections", toc);
        }
        JsonObject st = new JsonObject();
        st.addProperty("type", "user");
        st.addProperty("revision", String.valueOf(stateRevision.getOrDefault(uid, 1)));
        st.add("data", data.deepCopy());
        return st;
    }

    // ---- home tabs, cover and sections ----

    /** The tabs to add: those of the data file that the user's tabs leave out. */
    JsonObject homeFeedTabs(String uid) {
        JsonObject o = ok();
        List<String> mine = new ArrayList<>();
        for (JsonElement t : tabsOf(uid)) mine.add(str(t, "id"));
        o.add("items", FlapServer.array(filter(homeTabs, t -> !mine.contains(str(t, "id")))));
        o.addProperty("pageKey", "");
        return o;
    }

    JsonObject customizedTabs(String uid) {
        JsonObject o = ok();
        o.add("tabs", tabsOf(uid));
        return o;
    }

    /** Takes the tab ids in order from the settings field, as JSON or as the model's toString. */
    JsonObject updateCustomizedTabs(String uid, String settings) {
        List<String> ids = new ArrayList<>();
        if (settings != null && settings.trim().startsWith("{")) {
            for (JsonElement t : arr(JsonParser.parseString(settings).getAsJsonObject(), "tabs")) ids.add(str(t, "id"));
        } else if (settings != null) {
            Matcher m = Pattern.compile("\\bid=([^,)]+)").matcher(settings);
            while (m.find()) ids.add(m.group(1).trim());
        }
        if (ids.isEmpty()) throw new FlapError(1400, "频道设置为空");
        userTabs.put(uid, ids);
        return ok();
    }

    private JsonArray tabsOf(String uid) {
        List<String> ids = uid == null ? null : userTabs.get(uid);
        if (ids == null) return FlapServer.array(homeTabs);
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject tab = find(homeTabs, "id", id);
            if (tab == null && find(sections, "remoteid", id) != null) {
                tab = new JsonObject();
                tab.addProperty("id", id);
                tab.addProperty("name", str(find(sections, "remoteid", id), "title"));
                tab.addProperty("title", str(find(sections, "remoteid", id), "title"));
                tab.addProperty("type", "UPDATE_FEED");
            }
            if (tab != null) a.add(tab);
        }
        return a;
    }

    /**
     * Worldhot (the world-hot list the column host serves as api/homefeatured/worldHot.json): the ten
     * items most read (viewed by the most users), then most liked, then newest, with their read counts.
     */
    JsonObject worldhot() {
        Map<String, Integer> readers = new HashMap<>();
        for (List<String> list : viewed.values()) for (String oid : list) readers.merge(oid, 1, Integer::sum);
        List<JsonObject> ranked = new ArrayList<>(items);
        ranked.sort(Comparator.<JsonObject>comparingInt(x -> readers.getOrDefault(str(x, "id"), 0))
                .thenComparingInt(x -> count(likes, l -> l.endsWith("|" + str(x, "id"))))
                .thenComparingLong(x -> x.get("dateCreated").getAsLong()).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject it : ranked.subList(0, Math.min(10, ranked.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(it, "id"));
            o.add("image", image(str(it, "image")));
            o.addProperty("readCount", String.valueOf(readers.getOrDefault(str(it, "id"), 0)));
            o.addProperty("title", str(it, "title"));
            o.addProperty("annotation", str(it, "excerptText"));
            o.addProperty("sourceURL", str(it, "sourceURL"));
            o.addProperty("service", "flipboard");
            o.addProperty("originalTitle", str(it, "title"));
            o.addProperty("originalAuthorName", str(it, "publisherName"));
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", "worldhot");
        o.addProperty("feedTitle", "全球热读榜");
        o.addProperty("header", "本周全球热读");
        o.addProperty("sectionID", "default_worldhot");
        o.addProperty("featuredID", "worldhot");
        o.addProperty("dateID", ranked.isEmpty() ? "" : str(ranked.get(0), "dateCreated"));
        o.add("items", a);
        return o;
    }

    /** CoverPageItem: the first cover story, with the count of cover stories. */
    JsonObject coverPage() {
        List<JsonObject> cover = itemsOf("auth/flipboard/coverstories");
        JsonObject o = ok();
        o.addProperty("count", cover.size());
        o.add("item", cover.isEmpty() ? new JsonObject() : feedItem(cover.get(0), "auth/flipboard/coverstories"));
        return o;
    }

    List<String> sectionIds() {
        List<String> ids = new ArrayList<>();
        for (JsonObject s : sections) ids.add(str(s, "remoteid"));
        return ids;
    }

    /**
     * The updateFeed stream (read by Flap.UpdateRequest as FeedItems): for each section a
     * "metadata" item with the section, its items from the page key on, and an end-of-section item.
     */
    JsonArray updateFeed(String uid, List<String> sectionIds, int limit, String pageKey) {
        JsonArray out = new JsonArray();
        int from = pageKey == null || pageKey.isEmpty() ? 0 : Integer.parseInt(pageKey);
        for (String id : sectionIds) {
            JsonObject meta = new JsonObject();
            meta.addProperty("type", "metadata");
            meta.addProperty("sectionID", id);
            meta.add("section", feedSection(id));
            out.add(meta);
            List<JsonObject> list = "auth/flipboard/subfeed".equals(id) ? subFeed(uid) : itemsOf(id);
            int to = Math.min(list.size(), from + Math.max(limit, 1));
            for (int i = from; i < to; i++) out.add(feedItem(list.get(i), id));
            JsonObject end = new JsonObject();
            end.addProperty("type", "metadata");
            end.addProperty("sectionID", id);
            end.addProperty("EOS", true);
            end.addProperty("neverLoadMore", to >= list.size());
            if (to < list.size()) end.addProperty("pageKey", String.valueOf(to));
            if (list.isEmpty()) end.addProperty("noItemsText", "这里还没有内容");
            out.add(end);
        }
        return out;
    }

    /** The subscription feed (auth/flipboard/subfeed): the items of the sections the user follows, newest first. */
    private List<JsonObject> subFeed(String uid) {
        List<String> mine = new ArrayList<>();
        for (JsonObject s : subscribedSections(uid)) mine.add(str(s, "remoteid"));
        List<JsonObject> list = filter(items, x -> mine.contains(str(x, "sectionID")));
        list.sort(Comparator.<JsonObject>comparingLong(x -> x.get("dateCreated").getAsLong()).reversed());
        return list;
    }

    JsonObject sectionInfo(List<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject s = find(sections, "remoteid", id);
            if (s == null) continue;
            JsonObject info = new JsonObject();
            info.addProperty("remoteid", id);
            info.addProperty("title", str(s, "title"));
            info.addProperty("description", str(s, "description"));
            info.addProperty("imageURL", str(s, "imageURL"));
            a.add(info);
        }
        JsonObject o = ok();
        o.add("sections", a);
        return o;
    }

    /** Items of a section, or of a magazine (the items flipped into it), newest flip first. */
    private List<JsonObject> itemsOf(String sectionId) {
        JsonObject mag = find(magazines, "remoteid", sectionId);
        if (mag != null) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : arr(mag, "items")) {
                JsonObject it = find(items, "id", e.getAsString());
                if (it != null) list.add(it);
            }
            return list;
        }
        return filter(items, x -> sectionId.equals(str(x, "sectionID")));
    }

    private JsonObject feedSection(String id) {
        JsonObject s = find(sections, "remoteid", id);
        JsonObject mag = find(magazines, "remoteid", id);
        JsonObject out = new JsonObject();
        out.addProperty("remoteid", id);
        out.addProperty("service", "flipboard");
        if (s != null) {
            out.addProperty("title", str(s, "title"));
            out.addProperty("description", str(s, "description"));
            out.addProperty("feedType", str(s, "feedType"));
            if (str(s, "imageURL") != null) out.add("image", image(str(s, "imageURL")));
        } else if (mag != null) {
            out.addProperty("title", str(mag, "title"));
            out.addProperty("description", str(mag, "description"));
            out.addProperty("feedType", "magazine");
            out.addProperty("magazineTarget", str(mag, "magazineTarget"));
            out.addProperty("userid", str(mag, "ownerid"));
        }
        return out;
    }

    private JsonObject feedItem(JsonObject it, String sectionId) {
        JsonObject o = new JsonObject();
        o.addProperty("type", str(it, "type") != null ? str(it, "type") : "post");
        o.addProperty("id", str(it, "id"));
        o.addProperty("sectionID", sectionId);
        o.addProperty("title", str(it, "title"));
        o.addProperty("excerptText", str(it, "excerptText"));
        o.addProperty("publisherName", str(it, "publisherName"));
        o.addProperty("sourceURL", str(it, "sourceURL"));
        o.addProperty("dateCreated", it.has("dateCreated") ? it.get("dateCreated").getAsLong() : 0);
        if (str(it, "image") != null) o.add("image", image(str(it, "image")));
        // the service an item is of, and what the players of audio and video items play
        for (String k : new String[]{"service", "audioURL", "artist", "h264URL", "videoSiteURL", "videoEmbedHTML"}) {
            if (str(it, k) != null) o.addProperty(k, str(it, k));
        }
        // the image's size in pixels, which the app reads to choose layouts and widget items
        if (it.has("imageWidth")) {
            o.getAsJsonObject("image").add("original_width", it.get("imageWidth"));
            o.getAsJsonObject("image").add("original_height", it.get("imageHeight"));
        }
        // the section that is the item's source, which the app reads as its author section link
        if (str(it, "sourceSection") != null) {
            JsonObject link = feedSection(str(it, "sourceSection"));
            link.addProperty("type", "author");
            JsonArray links = new JsonArray();
            links.add(link);
            o.add("sectionLinks", links);
        }
        return o;
    }

    // ---- likes and comments ----

    JsonObject like(String uid, String oid, boolean on) {
        item(oid);
        if (on) likes.add(uid + "|" + oid); else likes.remove(uid + "|" + oid);
        return ok();
    }

    JsonObject comment(String uid, String articleId, String text) {
        String oid = str(item(articleId), "id");
        if (text == null || text.trim().isEmpty()) throw new FlapError(1201, "评论内容不能为空");
        JsonObject c = new JsonObject();
        c.addProperty("id", "cm" + (100 + nextId++));
        c.addProperty("oid", oid);
        c.addProperty("userid", uid);
        c.addProperty("text", text);
        c.addProperty("dateCreated", System.currentTimeMillis() / 1000);
        comments.add(c);
        JsonObject o = ok();
        JsonObject result = new JsonObject();
        result.addProperty("id", str(c, "id"));
        result.addProperty("text", text);
        o.add("result", result);
        return o;
    }

    JsonObject deleteComment(String uid, String commentId) {
        JsonObject c = find(comments, "id", commentId);
        if (c == null) throw new FlapError(1202, "评论不存在");
        if (!uid.equals(str(c, "userid"))) throw new FlapError(1203, "只能删除自己的评论");
        comments.remove(c);
        return ok();
    }

    /** CommentaryResult: per item its likes and comments (type "like" / "comment") and counts. */
    JsonObject commentary(List<String> oids, String me, String onlyType) {
        JsonArray list = new JsonArray();
        for (String oid : oids) {
            JsonArray entries = new JsonArray();
            int likeCount = 0;
            int commentCount = 0;
            for (String like : likes) {
                if (!like.endsWith("|" + oid)) continue;
                likeCount++;
                if (onlyType == null || onlyType.equals("like")) {
                    entries.add(commentaryEntry("like", like.substring(0, like.indexOf('|')), null, null, 0, me));
                }
            }
            for (JsonObject c : comments) {
                if (!oid.equals(str(c, "oid"))) continue;
                commentCount++;
                if (onlyType == null || onlyType.equals("comment")) {
                    entries.add(commentaryEntry("comment", str(c, "userid"), str(c, "id"), str(c, "text"),
                            c.get("dateCreated").getAsLong(), me));
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", oid);
            item.add("commentary", entries);
            item.addProperty("likeCount", likeCount);
            item.addProperty("commentCount", commentCount);
            item.addProperty("shareCount", 0);
            list.add(item);
        }
        JsonObject o = ok();
        o.add("items", list);
        return o;
    }

    JsonObject commentsCount(String oid) {
        JsonObject o = ok();
        o.addProperty("count", filter(comments, c -> String.valueOf(oid).equals(str(c, "oid"))).size());
        o.addProperty("commentDisabled", false);
        return o;
    }

    JsonObject likeComment(String uid, String commentId, boolean on) {
        JsonObject c = commentId == null ? null : find(comments, "id", commentId);
        if (c == null) throw new FlapError(1202, "评论不存在");
        String key = uid + "|" + commentId;
        if (on && commentLikes.add(key) && !uid.equals(str(c, "userid"))) {
            commentNotice(str(c, "userid"), uid, c, "like", "赞了你的评论：" + str(c, "text"));
        }
        if (!on) commentLikes.remove(key);
        return ok();
    }

    private JsonObject commentaryEntry(String type, String uid, String id, String text, long date, String me) {
        JsonObject u = user(uid);
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("id", id);
        o.addProperty("text", text);
        o.addProperty("dateCreated", date);
        o.addProperty("service", "flipboard");
        o.addProperty("userid", uid);
        o.addProperty("authorUsername", u == null ? null : str(u, "username"));
        o.addProperty("authorDisplayName", u == null ? null : str(u, "name"));
        if (u != null) o.add("authorImage", image(str(u, "imageURL")));
        o.addProperty("canDelete", uid.equals(me) && "comment".equals(type));
        return o;
    }

    // ---- follows and profiles ----

    JsonObject follow(String uid, List<String> targets, boolean on) {
        if (targets.isEmpty()) throw new FlapError(1300, "缺少关注对象");
        for (String t : targets) {
            if (user(t) == null) throw new FlapError(1301, "用户不存在");
            if (t.equals(uid)) throw new FlapError(1302, "不能关注自己");
        }
        for (String t : targets) {
            String key = uid + "|" + t;
            if (on && follows.add(key)) {
                // the follow list shows a notice's title and avatar, and opens fromUid's profile
                JsonObject n = notify(t, uid, "follow", "alert", str(user(uid), "name") + " 关注了你");
                n.addProperty("title", str(n, "text"));
            }
            if (!on) follows.remove(key);
        }
        JsonObject o = ok();
        o.add("sections", new JsonArray());
        return o;
    }

    /** FollowsListResponse: the users someone follows (or who follow them), as model.User. */
    JsonObject followList(String who, String me, boolean following) {
        if (user(who) == null) throw new FlapError(1301, "用户不存在");
        JsonArray a = new JsonArray();
        for (String f : follows) {
            String[] p = f.split("\\|");
            if (following && p[0].equals(who)) a.add(profileUser(p[1], me));
            if (!following && p[1].equals(who)) a.add(profileUser(p[0], me));
        }
        JsonObject o = ok();
        o.add("items", a);
        o.addProperty("pageKey", "");
        return o;
    }

    /** Users to follow: those the signed-in user does not follow yet (none from e-mail contacts). */
    JsonObject suggestedFollows(String me, boolean fromEmail) {
        JsonArray a = new JsonArray();
        for (JsonObject u : fromEmail ? List.<JsonObject>of() : users) {
            String id = str(u, "userid");
            if (!id.equals(me) && !follows.contains(me + "|" + id)) a.add(profileUser(id, me));
        }
        JsonObject o = ok();
        o.add("items", a);
        o.addProperty("pageKey", "");
        return o;
    }

    /** UserStatusResponse: a user's profile (model.User with counts and isFollowing) and posts. */
    JsonObject userStatuses(String who, String me) {
        if (user(who) == null) throw new FlapError(1301, "用户不存在");
        JsonArray a = new JsonArray();
        for (JsonObject s : statuses) if (who.equals(str(s, "uid"))) a.add(statusItem(s, me));
        JsonObject o = ok();
        o.add("items", a);
        o.addProperty("pageKey", "");
        o.add("user", profileUser(who, me));
        return o;
    }

    /** BigVProFileResponse: the influencer profile shape of the same user. */
    JsonObject influencerProfile(String who, String me) {
        JsonObject u = user(who);
        if (u == null) throw new FlapError(1301, "用户不存在");
        JsonObject p = new JsonObject();
        p.addProperty("uid", who);
        p.addProperty("id", who);
        p.addProperty("fl_uid", who);
        p.addProperty("nickname", str(u, "name"));
        p.addProperty("avatar", str(u, "imageURL"));
        p.addProperty("description", str(u, "description"));
        p.addProperty("gender", u.has("gender") ? u.get("gender").getAsInt() : 0);
        p.addProperty("followersCount", count(follows, x -> x.endsWith("|" + who)));
        p.addProperty("articlesCount", filter(statuses, s -> who.equals(str(s, "uid"))).size());
        JsonObject o = ok();
        o.add("user", p);
        o.add("items", new JsonArray());
        o.addProperty("pageKey", "");
        return o;
    }

    private JsonObject profileUser(String uid, String me) {
        JsonObject u = user(uid);
        JsonObject o = new JsonObject();
        o.addProperty("userid", uid);
        o.addProperty("displayName", str(u, "name"));
        o.addProperty("screenName", str(u, "username"));
        o.addProperty("imageUrl", str(u, "imageURL"));
        o.addProperty("description", str(u, "description"));
        o.addProperty("followersCount", count(follows, x -> x.endsWith("|" + uid)));
        o.addProperty("followCount", count(follows, x -> x.startsWith(uid + "|")));
        o.addProperty("followObjectCount", count(follows, x -> x.startsWith(uid + "|")));
        o.addProperty("statusesCount", filter(statuses, s -> uid.equals(str(s, "uid"))).size());
        o.addProperty("likesCount", count(statusLikes, x -> {
            JsonObject s = find(statuses, "id", x.substring(x.indexOf('|') + 1));
            return s != null && uid.equals(str(s, "uid"));
        }));
        o.addProperty("isFollowing", me != null && follows.contains(me + "|" + uid));
        return o;
    }

    // ---- onboarding ----

    /** OnboardingData: the interest keywords with their sections, the sections and hashtags. */
    JsonObject onboardingData() {
        JsonArray recSections = new JsonArray();
        for (JsonObject s : sections) {
            if (!"auth/flipboard/coverstories".equals(str(s, "remoteid"))) recSections.add(onboardingSection(s));
        }
        JsonArray kws = new JsonArray();
        for (JsonObject k : keywords) {
            JsonObject o = k.deepCopy();
            JsonArray secs = new JsonArray();
            for (JsonElement id : arr(k, "sections")) {
                JsonObject s = find(sections, "remoteid", id.getAsString());
                if (s != null) secs.add(onboardingSection(s));
            }
            o.add("sections", secs);
            kws.add(o);
        }
        JsonObject o = ok();
        o.add("defaultRecSections", recSections);
        JsonArray tags = new JsonArray();
        for (JsonObject h : hashtags) tags.add(onboardingHashtag(h));
        o.add("hashtags", tags);
        o.add("keywords", kws);
        return o;
    }

    /** The choices of the onboarding screens: gender, keywords, hashtags to join, sections as tabs. */
    JsonObject updateOnboarding(String uid, Map<String, List<String>> params) {
        JsonObject u = user(uid);
        if (params.containsKey("gender")) u.addProperty("gender", Integer.parseInt(params.get("gender").get(0)));
        copy(params, "keywords", u, "keywords");
        for (String id : splitList(params, "hashtagIds")) {
            if (find(hashtags, "hashtagId", id) != null) hashtagFollows.add(uid + "|" + id);
        }
        List<String> tabIds = new ArrayList<>();
        tabIds.add(str(homeTabs.get(0), "id"));
        for (String id : splitList(params, "sections")) {
            if (find(sections, "remoteid", id) != null && !tabIds.contains(id)) tabIds.add(id);
        }
        if (tabIds.size() > 1) userTabs.put(uid, tabIds);
        return ok();
    }

    /** The device's user id: a signed-in user keeps theirs; a device (udid) without one gets an anonymous user. */
    JsonObject onBoarding(String uid, String udid) {
        if (uid == null) {
            JsonObject u = udid == null ? null : first(users, x -> udid.equals(str(x, "udid")));
            if (u == null) {
                u = newUser("游客", null, null);
                u.remove("new");
                if (udid != null) u.addProperty("udid", udid);
            }
            uid = str(u, "userid");
        }
        JsonObject o = ok();
        o.addProperty("userid", Long.parseLong(uid));
        return o;
    }

    /** OnboardingData.Hashtag (no defaults apply to it: every field is sent). */
    private JsonObject onboardingHashtag(JsonObject h) {
        String id = str(h, "hashtagId");
        JsonObject o = new JsonObject();
        o.addProperty("hashtagId", id);
        o.addProperty("name", str(h, "name"));
        o.addProperty("displayName", str(h, "displayName"));
        o.addProperty("description", str(h, "description"));
        o.addProperty("logoImage", str(h, "logoImage"));
        o.addProperty("feedId", "");
        o.addProperty("sectionId", "");
        o.addProperty("status", "published");
        o.addProperty("isPublic", true);
        o.addProperty("acceptArticleStatus", h.has("acceptArticleStatus") && h.get("acceptArticleStatus").getAsBoolean());
        o.addProperty("acceptImageStatus", h.has("acceptImageStatus") && h.get("acceptImageStatus").getAsBoolean());
        o.addProperty("flMemberCount", count(hashtagFollows, x -> x.endsWith("|" + id)));
        o.add("userLogo", new JsonArray());
        o.addProperty("isChecked", false);
        return o;
    }

    private static JsonObject onboardingSection(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("remoteid", str(s, "remoteid"));
        o.addProperty("title", str(s, "title"));
        o.addProperty("description", str(s, "description"));
        o.addProperty("image", str(s, "imageURL"));
        o.addProperty("isFollow", true);
        return o;
    }

    // ---- hashtags (circles) and status posts ----

    JsonObject hashtags(String uid, boolean followedOnly) {
        JsonObject o = ok();
        o.add("hashtags", hashtagList(uid, followedOnly));
        o.add("recommendHashtags", hashtagList(uid, false));
        return o;
    }

    JsonObject followHashtag(String uid, String id, boolean on) {
        hashtag(id);
        if (on) hashtagFollows.add(uid + "|" + id); else hashtagFollows.remove(uid + "|" + id);
        return ok();
    }

    JsonObject isFollowingHashtag(String uid, String id) {
        hashtag(id);
        JsonObject o = ok();
        o.addProperty("isFollowing", uid != null && hashtagFollows.contains(uid + "|" + id));
        return o;
    }

    JsonObject hashtagDetail(String uid, String id) {
        JsonObject o = ok();
        o.add("hashtag", hashtagJson(hashtag(id), uid));
        return o;
    }

    /** HashtagStatusesResponse: the circle and the status posts made in it. */
    JsonObject hashtagStatuses(String uid, String id) {
        JsonObject h = hashtag(id);
        JsonArray a = new JsonArray();
        for (JsonObject s : statuses) {
            for (JsonElement hid : arr(s, "hashtagIds")) {
                if (hid.getAsString().equals(id)) a.add(statusItem(s, uid));
            }
        }
        JsonObject o = ok();
        o.add("hashtag", hashtagJson(h, uid));
        o.add("items", a);
        o.addProperty("pageKey", "");
        o.addProperty("neverLoadMore", true);
        return o;
    }

    /** HashtagStatusesResponse of every status post, newest first (the community feeds). */
    JsonObject allStatuses(String me) {
        return statusFeed(statuses, me);
    }

    /** HashtagStatusesResponse of one user's status posts, newest first. */
    JsonObject userStatusFeed(String who, String me) {
        return statusFeed(filter(statuses, s -> who.equals(str(s, "uid"))), me);
    }

    private JsonObject statusFeed(List<JsonObject> list, String me) {
        JsonArray a = new JsonArray();
        for (JsonObject s : list) a.add(statusItem(s, me));
        JsonObject o = ok();
        o.add("items", a);
        o.addProperty("pageKey", "");
        o.addProperty("neverLoadMore", true);
        return o;
    }

    /** UserStatusDetailV2Response: one status post and its author. */
    JsonObject statusDetail(String id, String me) {
        JsonObject s = status(id);
        JsonObject o = ok();
        o.add("user", profileUser(str(s, "uid"), me));
        o.add("userStatus", statusItem(s, me));
        o.add("permissions", new JsonArray());
        return o;
    }

    JsonObject postStatus(String uid, String title, String text, String hashtagIds) {
        if ((text == null || text.trim().isEmpty()) && (title == null || title.trim().isEmpty())) {
            throw new FlapError(1501, "内容不能为空");
        }
        JsonObject s = new JsonObject();
        s.addProperty("id", "st" + (100 + nextId++));
        s.addProperty("uid", uid);
        s.addProperty("title", title == null ? "" : title);
        s.addProperty("displayText", text == null ? "" : text);
        JsonArray ids = new JsonArray();
        if (hashtagIds != null) {
            for (String id : hashtagIds.split(",")) if (find(hashtags, "hashtagId", id.trim()) != null) ids.add(id.trim());
        }
        s.add("hashtagIds", ids);
        s.addProperty("postedAt", String.valueOf(System.currentTimeMillis()));
        statuses.add(0, s);
        JsonObject o = ok();
        o.addProperty("statusId", str(s, "id"));
        return o;
    }

    JsonObject deleteStatus(String uid, String id) {
        JsonObject s = status(id);
        if (!uid.equals(str(s, "uid"))) throw new FlapError(1503, "只能删除自己的内容");
        statuses.remove(s);
        return ok();
    }

    JsonObject likeStatus(String uid, String id, boolean on) {
        status(id);
        if (on) statusLikes.add(uid + "|" + id); else statusLikes.remove(uid + "|" + id);
        return ok();
    }

    private JsonObject statusItem(JsonObject s, String me) {
        String id = str(s, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("fltype", "status");
        o.addProperty("status", "published");
        o.addProperty("title", str(s, "title"));
        o.addProperty("displayText", str(s, "displayText"));
        // kept in epoch milliseconds; the app reads postedAt and createdAt as TimeUtil.parseIsoTime's UTC time with milliseconds
        String posted = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.ofEpochMilli(Long.parseLong(str(s, "postedAt"))));
        o.addProperty("postedAt", posted);
        o.addProperty("createdAt", posted);
        o.addProperty("uid", Long.parseLong(str(s, "uid")));
        o.add("user", profileUser(str(s, "uid"), me));
        JsonArray tags = new JsonArray();
        for (JsonElement hid : arr(s, "hashtagIds")) {
            JsonObject h = find(hashtags, "hashtagId", hid.getAsString());
            if (h != null) tags.add(hashtagJson(h, me));
        }
        o.add("hashtags", tags);
        JsonObject likes = new JsonObject();
        likes.addProperty("like_count", count(statusLikes, x -> x.endsWith("|" + id)));
        likes.addProperty("is_liked", me != null && statusLikes.contains(me + "|" + id));
        JsonObject inter = likes.deepCopy();
        inter.addProperty("commentCount", filter(comments, c -> id.equals(str(c, "oid"))).size());
        o.add("statusInteractiveData", inter);
        o.add("previews", arr(s, "vote").isEmpty() ? previews(s, likes) : votePreviews(id, me));
        return o;
    }

    /** PostPreview list of a status post: its video, its pictures ("image"), or its shared article (a text post's: an article without a link), whose flMetadata carries the post's likes (statusInteractiveData's like_count and is_liked). */
    private JsonArray previews(JsonObject s, JsonObject likes) {
        JsonArray a = new JsonArray();
        if (str(s, "videoId") != null) {
            JsonObject p = new JsonObject();
            p.addProperty("type", "video");
            p.addProperty("videoId", str(s, "videoId"));
            p.addProperty("coverImage", str(s, "videoCover"));
            p.addProperty("title", str(s, "title"));
            p.addProperty("description", str(s, "displayText"));
            // the uploaded file: its size and length (seconds)
            JsonObject play = new JsonObject();
            play.addProperty("format", "mp4");
            play.addProperty("size", s.has("videoSize") ? s.get("videoSize").getAsLong() : 0);
            play.addProperty("duration", String.valueOf(s.has("videoSeconds") ? s.get("videoSeconds").getAsDouble() : 0));
            JsonArray plays = new JsonArray();
            plays.add(play);
            p.add("playInfoList", plays);
            a.add(p);
        }
        for (JsonElement url : arr(s, "mediaUrls")) {
            JsonObject p = new JsonObject();
            p.addProperty("type", "image");
            p.addProperty("image", url.getAsString());
            p.add("imageDetails", image(url.getAsString()));
            a.add(p);
        }
        if (a.isEmpty()) {
            JsonObject it = str(s, "articleID") == null ? null : find(items, "id", str(s, "articleID"));
            JsonObject p = new JsonObject();
            p.addProperty("type", "article");
            p.addProperty("url", str(s, "url") != null ? str(s, "url") : "");
            p.addProperty("title", it != null ? str(it, "title") : str(s, "title"));
            p.addProperty("description", it != null ? str(it, "excerptText") : str(s, "displayText"));
            if (it != null) {
                p.addProperty("itemId", str(it, "id"));
                p.addProperty("publisherDisplayName", str(it, "publisherName"));
                if (str(it, "image") != null) p.addProperty("image", str(it, "image"));
            }
            p.add("flMetadata", likes);
            a.add(p);
        }
        return a;
    }

    private JsonArray hashtagList(String uid, boolean followedOnly) {
        JsonArray a = new JsonArray();
        for (JsonObject h : hashtags) {
            if (!followedOnly || hashtagFollows.contains(uid + "|" + str(h, "hashtagId"))) a.add(hashtagJson(h, uid));
        }
        return a;
    }

    private JsonObject hashtagJson(JsonObject h, String uid) {
        String id = str(h, "hashtagId");
        JsonObject o = h.deepCopy();
        o.addProperty("isFollowed", uid != null && hashtagFollows.contains(uid + "|" + id));
        o.addProperty("flMemberCount", count(hashtagFollows, x -> x.endsWith("|" + id)));
        return o;
    }

    // ---- magazines and flips ----

    /** MagazineListResult. */
    JsonObject magazines(String owner) {
        JsonObject o = ok();
        o.add("magazines", magazinesOf(owner));
        return o;
    }

    JsonObject createMagazine(String uid, String title, String description, String visibility) {
        if (title == null || title.trim().isEmpty()) throw new FlapError(1601, "杂志名称不能为空");
        String target = "m" + (100 + nextId++);
        JsonObject m = new JsonObject();
        m.addProperty("remoteid", "flipboard/mag%2F" + target);
        m.addProperty("magazineTarget", target);
        m.addProperty("title", title);
        m.addProperty("description", description == null ? "" : description);
        m.addProperty("ownerid", uid);
        m.addProperty("magazineVisibility", visibility == null ? "public" : visibility);
        m.add("items", new JsonArray());
        magazines.add(m);
        JsonObject o = ok();
        o.add("magazine", magazineJson(m));
        o.add("result", magazineJson(m));
        return o;
    }

    JsonObject destroyMagazine(String uid, String target) {
        magazines.remove(ownMagazine(uid, target));
        return ok();
    }

    /** Flips an item (by id or by its source URL) into the user's magazines named by target. */
    JsonObject flip(String uid, List<String> targets, String oid, String url, String text) {
        JsonObject it = oid != null ? find(items, "id", oid) : find(items, "sourceURL", url);
        if (it == null && url != null) {
            it = new JsonObject();
            it.addProperty("id", "i" + (100 + nextId++));
            it.addProperty("title", text != null && !text.isEmpty() ? text : url);
            it.addProperty("sourceURL", url);
            it.addProperty("dateCreated", System.currentTimeMillis() / 1000);
            items.add(it);
        }
        if (it == null) throw new FlapError(1202, "内容不存在");
        // A post with no magazine target (ComposeActivity's, on the user's own account) is the user's status.
        if (targets.isEmpty()) return postStatus(uid, str(it, "title"), text, null);
        for (String target : targets) {
            JsonArray list = arr(ownMagazine(uid, target), "items");
            list.remove(it.get("id"));
            JsonArray reordered = new JsonArray();
            reordered.add(it.get("id"));
            reordered.addAll(list);
            ownMagazine(uid, target).add("items", reordered);
        }
        return ok();
    }

    JsonObject unflip(String uid, String target, String oid) {
        JsonObject m = ownMagazine(uid, target);
        arr(m, "items").remove(new com.google.gson.JsonPrimitive(String.valueOf(oid)));
        return ok();
    }

    private JsonObject ownMagazine(String uid, String target) {
        JsonObject m = first(magazines, x -> String.valueOf(target).equals(str(x, "magazineTarget"))
                || String.valueOf(target).equals(str(x, "remoteid")));
        if (m == null) throw new FlapError(1603, "杂志不存在");
        if (!uid.equals(str(m, "ownerid"))) throw new FlapError(1604, "不是你的杂志");
        return m;
    }

    private JsonArray magazinesOf(String owner) {
        JsonArray a = new JsonArray();
        for (JsonObject m : magazines) if (String.valueOf(owner).equals(str(m, "ownerid"))) a.add(magazineJson(m));
        return a;
    }

    private JsonObject magazineJson(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"remoteid", "magazineTarget", "title", "description", "magazineVisibility", "magazineCategory"}) {
            o.addProperty(k, str(m, k));
        }
        o.addProperty("magazineContributorsCanInviteOthers", Boolean.parseBoolean(str(m, "magazineContributorsCanInviteOthers")));
        o.addProperty("service", "flipboard");
        o.addProperty("feedType", "magazine");
        JsonObject owner = user(str(m, "ownerid"));
        JsonObject author = new JsonObject();
        author.addProperty("userid", str(m, "ownerid"));
        author.addProperty("service", "flipboard");
        author.addProperty("authorDisplayName", owner == null ? null : str(owner, "name"));
        o.add("author", author);
        return o;
    }

    // ---- notifications, search, static files ----

    /** NotificationResponse: the user's notifications of the kind asked (notiType; all when none), newest first. */
    JsonObject notifications(String uid, String kind) {
        JsonArray a = new JsonArray();
        for (JsonObject n : notifications) {
            if (!notice(n, uid, kind)) continue;
            JsonObject o = n.deepCopy();
            o.remove("userid");
            o.remove("read");
            o.remove("notiType");
            // the data file's seconds, as the milliseconds the notification list reads
            if (o.has("createdDate")) o.addProperty("createdDate", o.get("createdDate").getAsLong() * 1000);
            a.add(o);
            n.addProperty("read", true);
        }
        JsonObject o = ok();
        o.add("result", a);
        o.addProperty("itemKey", "");
        o.addProperty("expireTime", 0);
        return o;
    }

    JsonObject deleteNotifications(String uid, String kind) {
        notifications.removeIf(n -> notice(n, uid, kind));
        JsonObject o = ok();
        o.add("result", new JsonArray());
        return o;
    }

    /** Whether n is the user's notice of the kind (notiType; any kind when null). */
    private static boolean notice(JsonObject n, String uid, String kind) {
        return uid.equals(str(n, "userid")) && (kind == null || kind.equals(str(n, "notiType")));
    }

    JsonObject unreadCount(String uid) {
        JsonObject o = ok();
        o.addProperty("unreadCount", uid == null ? 0
                : filter(notifications, n -> uid.equals(str(n, "userid")) && !n.has("read")).size());
        return o;
    }

    /** A notice to uid of what from did, of the kind (notiType) the lists ask for; type is what the app shows it as. */
    private JsonObject notify(String uid, String from, String kind, String type, String text) {
        // a new notice raises its recipient's unread count of its kind
        pushNums(uid).merge(kind, 1, Integer::sum);
        JsonObject n = new JsonObject();
        n.addProperty("id", "n" + (100 + nextId++));
        n.addProperty("userid", uid);
        n.addProperty("notiType", kind);
        n.addProperty("type", type);
        n.addProperty("title", "");
        n.addProperty("text", text);
        n.addProperty("createdDate", System.currentTimeMillis() / 1000);
        JsonObject action = new JsonObject();
        action.addProperty("deepLink", "flipboard://profile/" + uid);
        action.addProperty("browserSafeLink", "");
        action.addProperty("thirdDeepLink", "");
        n.add("actionURL", action);
        n.addProperty("itemid", "");
        n.addProperty("fromUid", from);
        n.addProperty("avatar", str(user(from), "imageURL"));
        notifications.add(0, n);
        return n;
    }

    /**
     * A notice to recipient of what from did to the comment c (a reply, or the comment liked), in the shape the rows and their tap read:
     * from's name (and, as every notice, avatar and uid); c's id, thread (rootId) and status post; the link opening the comment screen at c.
     */
    private JsonObject commentNotice(String recipient, String from, JsonObject c, String kind, String text) {
        String oid = str(c, "oid");
        boolean onStatus = find(statuses, "id", oid) != null;
        JsonObject n = notify(recipient, from, kind, kind, text);
        n.addProperty("id", str(c, "id"));
        n.addProperty("name", str(user(from), "name"));
        n.addProperty("rootId", c.has("rootId") ? str(c, "rootId") : str(c, "id"));
        n.addProperty("statusId", onStatus ? oid : "");
        // url names what was commented on as v2/article/comments takes it: the item's source URL, or the status post
        String url = onStatus ? oid : str(item(oid), "sourceURL");
        n.getAsJsonObject("actionURL").addProperty("deepLink", "flipboardcn://open/vcomment?url=" + java.net.URLEncoder.encode(url, StandardCharsets.UTF_8)
                + "&id=" + str(c, "id") + (onStatus ? "&statusId=" + oid : ""));
        return n;
    }

    /** SearchResponse: items, sections, hashtags and users whose names hold the query. */
    JsonObject search(String q, String me) {
        if (q == null || q.trim().isEmpty()) throw new FlapError(1701, "请输入搜索内容");
        String needle = q.trim().toLowerCase();
        Predicate<String> hit = s -> s != null && s.toLowerCase().contains(needle);
        JsonArray found = new JsonArray();
        for (JsonObject it : items) {
            if (!hit.test(str(it, "title")) && !hit.test(str(it, "excerptText"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(it, "id"));
            o.addProperty("itemid", str(it, "id"));
            o.addProperty("type", "post");
            o.addProperty("title", str(it, "title"));
            o.addProperty("excerptText", str(it, "excerptText"));
            o.addProperty("publisherName", str(it, "publisherName"));
            o.addProperty("url", str(it, "sourceURL"));
            if (str(it, "image") != null) o.add("image", image(str(it, "image")));
            // the search result's Date, which the app reads as an ISO-8601 text
            if (it.has("dateCreated")) o.addProperty("dateCreated", java.time.Instant.ofEpochSecond(it.get("dateCreated").getAsLong()).toString());
            found.add(o);
        }
        JsonArray secs = new JsonArray();
        for (JsonObject s : sections) {
            if (!hit.test(str(s, "title"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("remoteid", str(s, "remoteid"));
            o.addProperty("title", str(s, "title"));
            o.addProperty("description", str(s, "description"));
            o.addProperty("imageURL", str(s, "imageURL"));
            o.addProperty("type", "topic");
            secs.add(o);
        }
        JsonArray tags = new JsonArray();
        for (JsonObject h : hashtags) if (hit.test(str(h, "displayName"))) tags.add(hashtagJson(h, null));
        JsonArray people = new JsonArray();
        for (JsonObject u : users) {
            if (!hit.test(str(u, "name")) && !hit.test(str(u, "username"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uid", str(u, "userid"));
            o.addProperty("nickname", str(u, "name"));
            o.addProperty("isFollowing", me != null && follows.contains(me + "|" + str(u, "userid")));
            o.addProperty("avatar", str(u, "imageURL"));
            o.addProperty("description", str(u, "description"));
            people.add(o);
        }
        JsonObject o = ok();
        o.add("items", found);
        o.add("sections", secs);
        o.add("hashtags", tags);
        o.add("referrers", people);
        o.add("topics", new JsonArray());
        return o;
    }

    /**
     * LengthenURLResponse: a short link this store made (lengthenURL), else for "https://flip.it/<name>" the section whose remote id ends
     * in <name>, as a flipboard://showSection link (the remote id path-encoded).
     */
    JsonObject lengthen(String shortUrl) {
        if (shortUrl != null && shortToLong.containsKey(shortUrl)) return lengthenURL(shortUrl);
        String name = shortUrl == null ? "" : shortUrl.substring(shortUrl.lastIndexOf('/') + 1);
        JsonObject s = name.isEmpty() ? null : first(sections, x -> str(x, "remoteid").endsWith(name));
        if (s == null) throw new FlapError(1404, "链接不存在");
        JsonObject result = new JsonObject();
        result.addProperty("type", "section");
        result.addProperty("url", "flipboard://showSection/" + str(s, "remoteid").replace("%", "%25").replace("/", "%2F"));
        result.addProperty("link", shortUrl);
        JsonObject o = ok();
        o.add("result", result);
        return o;
    }

    /** A static file the data file holds under "static", or null (404). */
    JsonElement staticFile(String name) {
        return staticFiles.get(name);
    }

    /** The article page of the item with this source URL: its title, publisher and text; null for none. */
    String articlePage(String sourceUrl) {
        JsonObject it = find(items, "sourceURL", sourceUrl);
        if (it == null) return null;
        return "<html><head><meta charset=\"utf-8\"><title>" + escape(str(it, "title")) + "</title></head><body><h1>"
                + escape(str(it, "title")) + "</h1><p>" + escape(str(it, "publisherName")) + "</p><p>"
                + escape(str(it, "excerptText")) + "</p></body></html>";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- comments keyed by an article's URL or a status post, and replies ----

    /** The comment target an articleID names: the status post given, an item by id or source URL. */
    String articleOid(String articleId, String statusId) {
        if (statusId != null && find(statuses, "id", statusId) != null) return statusId;
        JsonObject it = articleId == null ? null : first(items, x -> articleId.equals(str(x, "id"))
                || articleId.equals(str(x, "sourceURL")));
        if (it == null) throw new FlapError(1202, "内容不存在");
        return str(it, "id");
    }

    /** A comment on an item or status post; with replyId, a reply in the thread of rootId. */
    JsonObject articleComment(String uid, String oid, String text, String replyId, String rootId) {
        if (text == null || text.trim().isEmpty()) throw new FlapError(1201, "评论内容不能为空");
        JsonObject target = replyId == null || replyId.isEmpty() ? null : find(comments, "id", replyId);
        if (replyId != null && !replyId.isEmpty() && target == null) throw new FlapError(1202, "评论不存在");
        JsonObject c = new JsonObject();
        c.addProperty("id", "cm" + (100 + nextId++));
        c.addProperty("oid", oid);
        c.addProperty("userid", uid);
        c.addProperty("text", text);
        c.addProperty("dateCreated", System.currentTimeMillis() / 1000);
        if (target != null) {
            c.addProperty("replyId", replyId);
            c.addProperty("rootId", rootId == null || rootId.isEmpty() ? replyId : rootId);
            c.addProperty("replyUid", str(target, "userid"));
            // the reply row shows the reply and, as the notice's text, the comment it answers
            if (!uid.equals(str(target, "userid"))) commentNotice(str(target, "userid"), uid, c, "comment", str(target, "text")).addProperty("reply", text);
        }
        comments.add(c);
        JsonObject o = ok();
        JsonObject result = new JsonObject();
        result.addProperty("id", str(c, "id"));
        result.addProperty("text", text);
        o.add("result", result);
        return o;
    }

    /** BigVCommentaries of an item or status post, replies carrying their thread and author replied to. */
    JsonObject threadCommentaries(String oid, String me) {
        List<JsonObject> all = comments;
        JsonObject o = ok();
        JsonArray a = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i);
            if (!oid.equals(str(c, "oid"))) continue;
            String id = str(c, "id");
            JsonObject u = user(str(c, "userid"));
            JsonObject e = new JsonObject();
            e.addProperty("id", id);
            e.addProperty("text", str(c, "text"));
            e.addProperty("userid", str(c, "userid"));
            e.addProperty("authorDisplayName", u == null ? null : str(u, "name"));
            e.addProperty("authorUsername", u == null ? null : str(u, "username"));
            if (u != null) e.add("authorImage", image(str(u, "imageURL")));
            // kept in seconds; this answer's readers (CommentariesItem, ChinaCommentary.Comment) take milliseconds
            e.addProperty("dateCreated", c.get("dateCreated").getAsLong() * 1000);
            e.addProperty("createTime", c.get("dateCreated").getAsLong() * 1000);
            e.addProperty("can_delete", str(c, "userid").equals(me));
            e.addProperty("like_count", count(commentLikes, x -> x.endsWith("|" + id)));
            e.addProperty("is_liked", me != null && commentLikes.contains(me + "|" + id));
            if (c.has("replyId")) {
                e.addProperty("replyId", str(c, "replyId"));
                e.addProperty("rootId", str(c, "rootId"));
                JsonObject ru = user(str(c, "replyUid"));
                JsonObject author = new JsonObject();
                author.addProperty("userid", str(c, "replyUid"));
                author.addProperty("authorDisplayName", ru == null ? null : str(ru, "name"));
                e.add("replyAuthor", author);
            }
            a.add(e);
        }
        o.addProperty("article_id", oid);
        o.add("commentaries", a);
        o.addProperty("page", 0);
        o.addProperty("can_load_more", false);
        return o;
    }

    // ---- circle weekly rank ----

    /** CircleRankInfo: users by their score (10 a status post, 2 a comment, 1 an applause received), and the caller's place. */
    JsonObject circleRank(String me) {
        Map<String, Integer> score = new HashMap<>();
        for (JsonObject s : statuses) {
            score.merge(str(s, "uid"), 10, Integer::sum);
            String id = str(s, "id");
            score.merge(str(s, "uid"), count(statusLikes, x -> x.endsWith("|" + id)), Integer::sum);
        }
        for (JsonObject c : comments) score.merge(str(c, "userid"), 2, Integer::sum);
        List<String> ranked = new ArrayList<>();
        for (JsonObject u : users) if (score.getOrDefault(str(u, "userid"), 0) > 0) ranked.add(str(u, "userid"));
        ranked.sort((a, b) -> score.get(b) - score.get(a));
        JsonArray a = new JsonArray();
        for (String uid : ranked) {
            JsonObject u = profileUser(uid, me);
            u.addProperty("fscore", score.get(uid));
            a.add(u);
        }
        JsonObject o = ok();
        o.addProperty("fscore", me == null ? 0 : score.getOrDefault(me, 0));
        o.addProperty("rank", me == null || !ranked.contains(me) ? -1 : ranked.indexOf(me) + 1);
        o.add("rankings", a);
        return o;
    }

    // ---- user tags (keywords) ----

    /** Tags users created (createKeyword), besides the interest keywords and their names. */
    private final List<String> createdTags = new ArrayList<>();

    private List<String> tags() {
        List<String> out = new ArrayList<>();
        for (JsonObject k : keywords) {
            if (!out.contains(str(k, "displayName"))) out.add(str(k, "displayName"));
            for (String key : new String[] {"recName", "recName2nd"}) {
                for (JsonElement e : arr(k, key)) if (!out.contains(e.getAsString())) out.add(e.getAsString());
            }
        }
        for (String s : createdTags) if (!out.contains(s)) out.add(s);
        return out;
    }

    /** KeywordSearchResponse: tags holding the query, or with no query the trending tags. */
    JsonObject keywordSearch(String q) {
        JsonArray found = new JsonArray();
        JsonArray trending = new JsonArray();
        for (String tag : tags()) {
            if (q == null || q.trim().isEmpty()) trending.add(tag);
            else if (tag.contains(q.trim())) found.add(tag);
        }
        JsonObject o = ok();
        o.add("q", found);
        o.add("trending", trending);
        return o;
    }

    JsonObject createKeyword(String q) {
        if (q == null || q.trim().length() < 3 || q.trim().length() > 15) throw new FlapError(1801, "长度应为3-15个字");
        if (!tags().contains(q.trim())) createdTags.add(q.trim());
        JsonObject o = ok();
        o.addProperty("q", q.trim());
        o.addProperty("displayMessage", "");
        return o;
    }

    // ---- who applauded a status post ----

    /** ListStatusLikeUserResponse: the users who liked a status post, as model.User. */
    JsonObject statusLikeUsers(String statusId, String me) {
        status(statusId);
        JsonArray a = new JsonArray();
        for (String like : statusLikes) {
            if (like.endsWith("|" + statusId)) a.add(profileUser(like.substring(0, like.indexOf('|')), me));
        }
        JsonObject o = ok();
        o.add("items", a);
        o.addProperty("pageKey", "");
        return o;
    }

    // ---- picture posts ----

    /** A status post with its pictures (mediaUrls: the uploaded URLs, comma-separated) or its uploaded video. */
    JsonObject postStatusWithMedia(String uid, String title, String text, String hashtagIds, String mediaUrls, String videoId, String videoCover,
                                   String articleId) {
        if (videoId != null && !videoId.isEmpty() && !(uploads.containsKey(videoId) && uploads.get(videoId).has("size"))) throw new FlapError(2604, "视频不存在");
        JsonObject o = postStatus(uid, title, text, hashtagIds);
        JsonArray media = new JsonArray();
        if (mediaUrls != null) for (String url : mediaUrls.split(",")) if (!url.trim().isEmpty()) media.add(url.trim());
        statuses.get(0).add("mediaUrls", media);
        if (videoId != null && !videoId.isEmpty()) {
            statuses.get(0).addProperty("videoId", videoId);
            statuses.get(0).addProperty("videoCover", videoCover == null ? "" : videoCover);
            statuses.get(0).add("videoSize", uploads.get(videoId).get("size"));
            statuses.get(0).add("videoSeconds", uploads.get(videoId).get("seconds"));
        }
        // the article shared (its URL or item id): an item of the store is kept by its id and source URL
        if (articleId != null && !articleId.isEmpty()) {
            JsonObject it = first(items, x -> articleId.equals(str(x, "id")) || articleId.equals(str(x, "sourceURL")));
            statuses.get(0).addProperty("url", it != null ? str(it, "sourceURL") : articleId);
            if (it != null) statuses.get(0).addProperty("articleID", str(it, "id"));
        }
        return o;
    }

    // ---- helpers ----

    private JsonObject newUser(String name, String email, String password) {
        JsonObject u = new JsonObject();
        long max = 1000;
        for (JsonObject x : users) max = Math.max(max, Long.parseLong(str(x, "userid")));
        u.addProperty("userid", String.valueOf(max + 1));
        u.addProperty("username", "user" + (max + 1));
        u.addProperty("name", name);
        if (email != null) u.addProperty("email", email);
        if (password != null) u.addProperty("password", password);
        u.addProperty("new", true);
        users.add(u);
        return u;
    }

    private JsonObject user(String id) {
        return id == null ? null : find(users, "userid", id);
    }

    /** An item by its id or, as the article comment screens send it, by its source URL. */
    private JsonObject item(String oid) {
        JsonObject it = oid == null ? null : first(items, x -> oid.equals(str(x, "id")) || oid.equals(str(x, "sourceURL")));
        if (it == null) throw new FlapError(1202, "内容不存在");
        return it;
    }

    private JsonObject hashtag(String id) {
        JsonObject h = id == null ? null : find(hashtags, "hashtagId", id);
        if (h == null) throw new FlapError(1502, "圈子不存在");
        return h;
    }

    private JsonObject status(String id) {
        JsonObject s = id == null ? null : find(statuses, "id", id);
        if (s == null) throw new FlapError(1504, "动态不存在");
        return s;
    }

    static JsonObject image(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("smallURL", url);
        o.addProperty("mediumURL", url);
        o.addProperty("largeURL", url);
        return o;
    }

    private static void copy(Map<String, List<String>> params, String from, JsonObject to, String key) {
        List<String> v = params.get(from);
        if (v != null && !v.isEmpty()) to.addProperty(key, v.get(0));
    }

    /** A list parameter sent either repeated or comma-separated. */
    private static List<String> splitList(Map<String, List<String>> params, String name) {
        List<String> out = new ArrayList<>();
        for (String v : params.getOrDefault(name, List.of())) {
            for (String s : v.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    private static int count(Set<String> set, Predicate<String> p) {
        int n = 0;
        for (String s : set) if (p.test(s)) n++;
        return n;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (p.test(o)) out.add(o);
        return out;
    }

    private static JsonObject first(List<JsonObject> list, Predicate<JsonObject> p) {
        for (JsonObject o : list) if (p.test(o)) return o;
        return null;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        return first(list, o -> value.equals(str(o, key)));
    }

    private static void addAll(List<JsonObject> into, JsonObject root, String key) {
        for (JsonElement e : arr(root, key)) into.add(e.getAsJsonObject());
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String str(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return null;
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    // ---- blocks and reports ----

    /** The success envelope with one field. */
    private static JsonObject okWith(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    /** The success envelope of a list answer read in one page: items and an empty pageKey. */
    private static JsonObject okPage(JsonArray items) {
        JsonObject o = okWith("items", items);
        o.addProperty("pageKey", "");
        return o;
    }

    /** "userid|blockedUserid". */
    private final Set<String> blocks = new LinkedHashSet<>();
    /** Every report (of an item, comment, user or status post), as sent, with its reporter. */
    private final List<JsonObject> reports = new ArrayList<>();

    /** A block ends the user's follow of the target (checked as an unfollow is); an unblock needs a block. */
    JsonObject block(String uid, List<String> targets, boolean on) {
        if (targets.contains(uid)) throw new FlapError(1305, "不能屏蔽自己");
        if (on) follow(uid, targets, false);
        for (String t : targets) if (!on && !blocks.contains(uid + "|" + t)) throw new FlapError(1306, "未屏蔽该用户");
        for (String t : targets) {
            if (on) blocks.add(uid + "|" + t); else blocks.remove(uid + "|" + t);
        }
        return ok();
    }

    /** BlockedUsersResponse: the users someone blocked, as FeedSectionLinks. */
    JsonObject blocks(String uid) {
        JsonArray a = new JsonArray();
        for (String b : blocks) {
            if (!b.startsWith(uid + "|")) continue;
            a.add(userLink(b.substring(b.indexOf('|') + 1)));
        }
        return okWith("items", a);
    }

    /** A user as a link to their profile (FeedSectionLink, SectionListItem, SearchResultItem fields). */
    private JsonObject userLink(String id) {
        JsonObject u = user(id);
        JsonObject o = new JsonObject();
        o.addProperty("userID", id);
        o.addProperty("userid", id);
        o.addProperty("id", id);
        o.addProperty("title", str(u, "name"));
        o.addProperty("username", str(u, "username"));
        o.addProperty("description", str(u, "description"));
        o.addProperty("imageURL", str(u, "imageURL"));
        o.add("image", image(str(u, "imageURL")));
        o.addProperty("remoteid", "flipboard/user%2F" + id);
        o.addProperty("service", "flipboard");
        o.addProperty("type", "user");
        o.addProperty("feedType", "profile");
        return o;
    }

    /** Keeps a report; what it is about must exist (kind: item, comment, user, status). */
    JsonObject report(String uid, String kind, String target, Map<String, List<String>> params) {
        boolean known = switch (kind) {
            case "item" -> target != null && (find(items, "id", target) != null || find(items, "sourceURL", target) != null);
            case "comment" -> target != null && find(comments, "id", target) != null;
            case "user" -> user(target) != null;
            default -> target != null && find(statuses, "id", target) != null;
        };
        if (!known) throw new FlapError(1801, "举报的内容不存在");
        JsonObject r = new JsonObject();
        r.addProperty("reporter", uid);
        r.addProperty("kind", kind);
        r.addProperty("target", target);
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            if (!e.getValue().isEmpty() && !r.has(e.getKey())) r.addProperty(e.getKey(), e.getValue().get(0));
        }
        r.addProperty("reportedAt", System.currentTimeMillis() / 1000);
        reports.add(r);
        return ok();
    }

    /** Moderation of a user (a = nocomment, nopost: seven days; report) or of a status post (a = delete, report...). */
    private final Map<String, Long> bans = new HashMap<>();

    JsonObject manageUser(String uid, String target, String action) {
        if (user(target) == null) throw new FlapError(1301, "用户不存在");
        if ("nocomment".equals(action) || "nopost".equals(action)) {
            if (!moderator(uid)) throw new FlapError(1604, "没有管理权限");
            bans.put(target + "|" + action, System.currentTimeMillis() + 7 * 24 * 3600_000L);
            return ok();
        }
        return report(uid, "user", target, Map.of("a", List.of(String.valueOf(action))));
    }

    JsonObject manageUserStatus(String uid, String statusId, String action) {
        JsonObject s = status(statusId);
        if ("delete".equals(action)) {
            if (!uid.equals(str(s, "uid"))) throw new FlapError(1503, "只能删除自己的内容");
            statuses.remove(s);
            return ok();
        }
        if ("sticky".equals(action) || "unsticky".equals(action)) {
            s.addProperty("sticky", "sticky".equals(action));
            return ok();
        }
        return report(uid, "status", statusId, Map.of("a", List.of(String.valueOf(action))));
    }

    /** Moderators are the users the data file marks "moderator". */
    private boolean moderator(String uid) {
        JsonObject u = user(uid);
        return u != null && u.has("moderator") && u.get("moderator").getAsBoolean();
    }

    /** PermissionResponse: what the user may do; bans set through manageUser take it away. */
    JsonObject permission(String uid) {
        long now = System.currentTimeMillis();
        long noComment = bans.getOrDefault(uid + "|nocomment", 0L);
        long noPost = bans.getOrDefault(uid + "|nopost", 0L);
        JsonObject p = new JsonObject();
        p.addProperty("COMMENT_TO_USER_STATUS", uid != null && noComment < now);
        p.addProperty("POST_USER_STATUS", uid != null && noPost < now);
        p.addProperty("POST_IMAGE_STATUS", uid != null && noPost < now);
        p.addProperty("SHOW_MAIN_POST_BTN", uid != null);
        p.addProperty("STICKY_COMMENT", uid != null);
        p.addProperty("NOCOMMENT", noComment >= now);
        p.addProperty("MANAGE_USER_NOCOMMENT", moderator(uid));
        p.addProperty("MANAGE_USER_NOPOST", moderator(uid));
        p.addProperty("SUPER_APPLAUD", moderator(uid));
        JsonObject commentBan = new JsonObject();
        commentBan.addProperty("expiredAt", noComment);
        p.add("NOCOMMENT_SETTING", commentBan);
        JsonObject postBan = new JsonObject();
        postBan.addProperty("expiredAt", noPost);
        p.add("NOPOST_SETTING", postBan);
        return okWith("permission", p);
    }

    /** CommentCheck: a reply is refused when the comment's author blocked the user. */
    JsonObject commentCheck(String uid, String commentId) {
        JsonObject c = commentId == null ? null : find(comments, "id", commentId);
        if (c == null) throw new FlapError(1202, "评论不存在");
        JsonObject o = ok();
        o.addProperty("disableReply", blocks.contains(str(c, "userid") + "|" + uid));
        return o;
    }

    /** Pins (or unpins) a comment: only the author of the status post it is under may. */
    JsonObject commentSticky(String uid, String commentId, String statusId, boolean sticky) {
        JsonObject c = commentId == null ? null : find(comments, "id", commentId);
        if (c == null) throw new FlapError(1202, "评论不存在");
        if (statusId != null && !statusId.isEmpty() && !uid.equals(str(status(statusId), "uid"))) {
            throw new FlapError(1604, "只有作者可以置顶评论");
        }
        c.addProperty("sticky", sticky);
        return ok();
    }

    /** A comment under a status post: "delete" by its writer or the post's author; "superApplaud" (moderators) likes it. */
    JsonObject manageStatusComment(String uid, String commentId, String statusId, String action) {
        JsonObject c = commentId == null ? null : find(comments, "id", commentId);
        if (c == null) throw new FlapError(1202, "评论不存在");
        if ("delete".equals(action)) {
            String author = statusId == null || find(statuses, "id", statusId) == null ? null : str(status(statusId), "uid");
            if (!uid.equals(str(c, "userid")) && !uid.equals(author)) throw new FlapError(1203, "不能删除这条评论");
            comments.remove(c);
        } else {
            if (!moderator(uid)) throw new FlapError(1604, "没有管理权限");
            commentLikes.add(uid + "|" + commentId);
            c.addProperty("superApplauded", true);
        }
        return ok();
    }

    // ---- viewed history, push registration and push counts ----

    /** A user's viewed item ids, newest last. */
    private final Map<String, List<String>> viewed = new HashMap<>();
    private final Map<String, Set<String>> pushIds = new HashMap<>();
    /** A user's unread push counts by type (like, follow, comment, notification, system). */
    private final Map<String, Map<String, Integer>> pushNums = new HashMap<>();

    JsonObject viewed(String uid, String oid) {
        if (oid == null || oid.isEmpty()) throw new FlapError(1202, "内容不存在");
        List<String> list = viewed.computeIfAbsent(uid, x -> new ArrayList<>());
        list.remove(oid);
        list.add(oid);
        return ok();
    }

    JsonObject clearViewed(String uid) {
        List<String> list = viewed.remove(uid);
        JsonObject o = ok();
        o.addProperty("result", String.valueOf(list == null ? 0 : list.size()));
        return o;
    }

    JsonObject registerPush(String uid, String registrationId, boolean on) {
        if (registrationId == null || registrationId.isEmpty()) throw new FlapError(1901, "缺少推送注册号");
        if (on) pushIds.computeIfAbsent(uid, x -> new LinkedHashSet<>()).add(registrationId);
        else pushIds.getOrDefault(uid, new LinkedHashSet<>()).remove(registrationId);
        JsonObject o = ok();
        o.addProperty("result", registrationId);
        return o;
    }

    /** PushNumResponse: set, lowered (not below 0) or read as it stands. */
    JsonObject pushNum(String uid, String type, Integer amount, boolean decrease) {
        Map<String, Integer> nums = pushNums(uid);
        if (amount != null) {
            if (type == null || !List.of("like", "follow", "comment", "notification", "system").contains(type)) {
                throw new FlapError(1902, "未知的通知类型");
            }
            nums.put(type, decrease ? Math.max(0, nums.getOrDefault(type, 0) - amount) : amount);
        }
        JsonObject data = new JsonObject();
        for (String t : new String[] {"like", "follow", "comment", "notification", "system"}) data.addProperty(t, nums.getOrDefault(t, 0));
        JsonObject o = ok();
        o.addProperty("status", 0);
        o.addProperty("msg", "");
        o.add("data", data);
        return o;
    }

    /** A user's unread counts by type; "notification" starts at the unread notices of that kind. */
    private Map<String, Integer> pushNums(String uid) {
        return pushNums.computeIfAbsent(uid, x -> {
            Map<String, Integer> m = new HashMap<>();
            m.put("notification", filter(notifications, n -> notice(n, uid, "notification") && !n.has("read")).size());
            return m;
        });
    }

    // ---- notification settings ----

    /** NotificationSettings groups (seeded) and a user's own switches over them. */
    private final List<JsonObject> notificationGroups = new ArrayList<>();
    private final Map<String, Map<String, Boolean>> userSwitches = new HashMap<>();
    private final Map<String, Boolean> notificationsOn = new HashMap<>();
    /** "userid|hashtagId" -> notification switch of a followed circle. */
    private final Map<String, Boolean> hashtagSwitches = new HashMap<>();

    JsonObject notificationSettings(String uid) {
        Map<String, Boolean> mine = userSwitches.getOrDefault(uid, Map.of());
        JsonArray groups = new JsonArray();
        for (JsonObject g : notificationGroups) {
            JsonObject copy = g.deepCopy();
            for (JsonElement st : arr(copy, "settings")) {
                String id = str(st, "id");
                if (mine.containsKey(id)) st.getAsJsonObject().addProperty("enabled", mine.get(id));
            }
            groups.add(copy);
        }
        JsonObject o = ok();
        o.addProperty("enableNotifications", notificationsOn.getOrDefault(uid, true));
        o.add("groups", groups);
        return o;
    }

    /** Takes CustomSetting / CustomTotalSetting as JSON or as the data classes' toString. */
    JsonObject updateNotificationSettings(String uid, String settings) {
        if (settings == null || settings.isEmpty()) throw new FlapError(1400, "通知设置为空");
        Map<String, Boolean> mine = userSwitches.computeIfAbsent(uid, x -> new HashMap<>());
        if (settings.trim().startsWith("{")) {
            JsonObject js = JsonParser.parseString(settings).getAsJsonObject();
            if (js.has("enableNotifications")) notificationsOn.put(uid, js.get("enableNotifications").getAsBoolean());
            for (JsonElement e : arr(js, "customizedNotificationSettings")) {
                mine.put(str(e, "id"), e.getAsJsonObject().get("enabled").getAsBoolean());
            }
        } else {
            Matcher all = Pattern.compile("enableNotifications=(true|false)").matcher(settings);
            if (all.find()) notificationsOn.put(uid, Boolean.parseBoolean(all.group(1)));
            Matcher m = Pattern.compile("id=([^,)]+), enabled=(true|false)").matcher(settings);
            while (m.find()) mine.put(m.group(1).trim(), Boolean.parseBoolean(m.group(2)));
        }
        return ok();
    }

    JsonObject hashtagSwitch(String uid, String hashtagId, String on) {
        hashtag(hashtagId);
        if (!hashtagFollows.contains(uid + "|" + hashtagId)) throw new FlapError(1505, "请先加入圈子");
        hashtagSwitches.put(uid + "|" + hashtagId, Boolean.parseBoolean(on));
        return ok();
    }

    // ---- short links ----

    /** short code <-> long URL, both ways. */
    private final Map<String, String> shortToLong = new HashMap<>();
    private final Map<String, String> longToShort = new HashMap<>();

    private String shorten(String url) {
        return longToShort.computeIfAbsent(url, u -> {
            String s = "https://flip.it/s" + (100 + nextId++);
            shortToLong.put(s, u);
            return s;
        });
    }

    /** ShortenURLResponse: result the short link, meta.url the long one. */
    JsonObject shortenURL(String url) {
        if (url == null || url.isEmpty()) throw new FlapError(2001, "缺少链接");
        JsonObject o = ok();
        o.addProperty("result", shorten(url));
        JsonObject meta = new JsonObject();
        meta.addProperty("url", url);
        o.add("meta", meta);
        return o;
    }

    /** ShortenSectionResponse: a link to the section (topic, magazine, circle, profile), the same one each time. */
    JsonObject shortenSection(String sectionId) {
        if (sectionId == null || (find(sections, "remoteid", sectionId) == null && find(magazines, "remoteid", sectionId) == null
                && find(hashtags, "hashtagId", sectionId) == null
                && (!sectionId.startsWith("flipboard/user%2F") || user(sectionId.substring(17)) == null))) {
            throw new FlapError(2002, "版块不存在");
        }
        String permalink = "flipboard://section/" + sectionId;
        JsonObject o = ok();
        o.addProperty("result", shorten(permalink));
        JsonObject meta = new JsonObject();
        meta.addProperty("permalink", permalink);
        o.add("meta", meta);
        return o;
    }

    /** shortenWithIntent: a link for sharing an item (oid/url) or a section (remoteid), with the intent. */
    JsonObject shortenWithIntent(String intent, String remoteId, String url, String oid) {
        String target = url != null && !url.isEmpty() ? url
                : oid != null && find(items, "id", oid) != null ? str(find(items, "id", oid), "sourceURL")
                : remoteId != null && !remoteId.isEmpty() ? "flipboard://section/" + remoteId : null;
        if (target == null) throw new FlapError(2001, "缺少链接");
        JsonObject o = shortenURL(target);
        o.getAsJsonObject("meta").addProperty("intent", intent);
        return o;
    }

    /** LengthenURLResponse: the long URL of a short link this store made. */
    JsonObject lengthenURL(String shortUrl) {
        String url = shortUrl == null ? null : shortToLong.get(shortUrl);
        if (url == null) throw new FlapError(2003, "链接不存在");
        JsonObject result = new JsonObject();
        result.addProperty("type", url.startsWith("flipboard://section/") ? "section" : "url");
        result.addProperty("url", url);
        result.addProperty("link", shortUrl);
        return okWith("result", result);
    }

    /** FlipusResponse: a short link and the item's title and images for the URL. */
    JsonObject flipus(String url) {
        if (url == null || url.isEmpty()) throw new FlapError(2001, "缺少链接");
        JsonObject it = find(items, "sourceURL", url);
        JsonObject flus = new JsonObject();
        flus.addProperty("ok", true);
        flus.addProperty("url", shorten(url));
        JsonObject data = new JsonObject();
        data.addProperty("title", it == null ? url : str(it, "title"));
        JsonArray images = new JsonArray();
        if (it != null && str(it, "image") != null) images.add(image(str(it, "image")));
        data.add("images", images);
        JsonObject flip = new JsonObject();
        flip.add(url, data);
        JsonObject o = ok();
        o.add("flus", flus);
        o.add("flip", flip);
        return o;
    }

    /** A QR picture (UserStatusDetailQRResponse.imageUrl) for what exists: a URL, status post or publication. */
    JsonObject qr(String kind, String id) {
        if (id == null || id.isEmpty()) throw new FlapError(2004, "缺少二维码内容");
        if ("status".equals(kind)) status(id);
        if ("publication".equals(kind) && find(publications, "_id", id) == null) throw new FlapError(2005, "刊物不存在");
        JsonObject o = ok();
        o.addProperty("imageUrl", "https://static.example/qr/" + kind + "/"
                + java.net.URLEncoder.encode(shorten("status".equals(kind) ? "flipboard://status/" + id
                        : "publication".equals(kind) ? "flipboard://publication/" + id : id), StandardCharsets.UTF_8) + ".png");
        return o;
    }

    // ---- sharp tags, votes and status likers ----

    /** Sharp tags (seeded: name, description, hashtagIds, creator); a post uses one by "#name" in its text. */
    private final List<JsonObject> sharptags = new ArrayList<>();
    /** "userid|statusId" -> the option ids voted. */
    private final Map<String, List<String>> votes = new HashMap<>();
    private final List<JsonObject> publications = new ArrayList<>();

    /** Reads the parts of the data file the later routes use. */
    private void seedMore(JsonObject root) {
        addAll(sharptags, root, "sharptags");
        addAll(publications, root, "publications");
        addAll(notificationGroups, root, "notificationGroups");
        addAll(dailyVideos, root, "dailyVideos");
    }

    private List<JsonObject> sharptagStatusList(String name) {
        return filter(statuses, s -> str(s, "displayText") != null && str(s, "displayText").contains("#" + name));
    }

    private JsonObject sharptagJson(JsonObject t, String me) {
        String name = str(t, "name");
        List<JsonObject> posts = sharptagStatusList(name);
        Set<String> people = new LinkedHashSet<>();
        for (JsonObject s : posts) people.add(str(s, "uid"));
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("description", str(t, "description"));
        o.addProperty("userCount", people.size());
        o.addProperty("postCount", posts.size());
        JsonArray tags = new JsonArray();
        for (JsonElement id : arr(t, "hashtagIds")) {
            JsonObject h = find(hashtags, "hashtagId", id.getAsString());
            if (h != null) tags.add(hashtagJson(h, me));
        }
        o.add("hashtags", tags);
        if (user(str(t, "creator")) != null) o.add("creatorObj", profileUser(str(t, "creator"), me));
        return o;
    }

    private JsonObject sharptag(String name) {
        JsonObject t = name == null ? null : find(sharptags, "name", name.replace("#", "").trim());
        if (t == null) throw new FlapError(2101, "话题不存在");
        return t;
    }

    /** SharpTags: every sharp tag, the most used first ("hot"), else in seeded order. */
    JsonObject sharptags(String type, String me) {
        List<JsonObject> list = new ArrayList<>(sharptags);
        if ("hot".equals(type)) list.sort((a, b) -> sharptagStatusList(str(b, "name")).size() - sharptagStatusList(str(a, "name")).size());
        JsonArray a = new JsonArray();
        for (JsonObject t : list) a.add(sharptagJson(t, me));
        return okPage(a);
    }

    /** SharpTagStatusResponse: the sharp tag and the posts that use it. */
    JsonObject sharptagStatuses(String name, String me) {
        JsonObject t = sharptag(name);
        JsonArray a = new JsonArray();
        for (JsonObject s : sharptagStatusList(str(t, "name"))) a.add(statusItem(s, me));
        JsonObject o = ok();
        o.add("sharptag", sharptagJson(t, me));
        o.add("items", a);
        o.addProperty("pageKey", "");
        return o;
    }

    /** SharptagsComposeResponse: the sharp tags offered when writing a post. */
    JsonObject sharptagActivities() {
        JsonArray a = new JsonArray();
        for (JsonObject t : sharptags) {
            String name = str(t, "name");
            JsonObject o = new JsonObject();
            o.addProperty("id", name);
            o.addProperty("name", name);
            o.addProperty("sharpTagName", name);
            o.addProperty("description", str(t, "description"));
            o.addProperty("subtitle", sharptagStatusList(name).size() + " 条想法");
            o.addProperty("type", "sharptag");
            JsonObject action = new JsonObject();
            action.addProperty("deepLink", "flipboard://sharptag/" + name);
            action.addProperty("browserSafeLink", "");
            action.addProperty("thirdDeepLink", "");
            o.add("actionURL", action);
            a.add(o);
        }
        return okPage(a);
    }

    /** Counts a vote on a post's poll (its "vote" options, ids sent as a JSON array); a second vote replaces the first. */
    JsonObject vote(String uid, String statusId, String optionIds) {
        JsonObject s = status(statusId);
        List<String> chosen = new ArrayList<>();
        if (optionIds != null) for (JsonElement id : JsonParser.parseString(optionIds).getAsJsonArray()) chosen.add(id.getAsString());
        if (chosen.isEmpty()) throw new FlapError(2201, "请选择投票选项");
        for (String id : chosen) {
            if (first(asObjects(arr(s, "vote")), x -> id.equals(str(x, "id"))) == null) throw new FlapError(2202, "投票选项不存在");
        }
        votes.put(uid + "|" + statusId, chosen);
        return ok();
    }

    /** The post's poll as a "vote" PostPreview: every option with its count and whether the user chose it. */
    private JsonArray votePreviews(String statusId, String me) {
        JsonObject s = find(statuses, "id", statusId);
        JsonArray previews = new JsonArray();
        if (s == null || arr(s, "vote").isEmpty()) return previews;
        JsonArray options = new JsonArray();
        for (JsonObject opt : asObjects(arr(s, "vote"))) {
            String id = str(opt, "id");
            int n = 0;
            for (List<String> v : votes.values()) if (v.contains(id)) n++;
            JsonObject o = opt.deepCopy();
            o.addProperty("number", n);
            o.addProperty("selected", me != null && votes.getOrDefault(me + "|" + statusId, List.of()).contains(id));
            options.add(o);
        }
        JsonObject preview = new JsonObject();
        preview.addProperty("type", "vote");
        preview.addProperty("title", str(s, "title"));
        preview.add("options", options);
        previews.add(preview);
        return previews;
    }

    private static List<JsonObject> asObjects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    // ---- circles: feeds, publications, categories ----

    /** HashtagStatusesResponse for a circle's feed (feedId is the circle's feedId or hashtagId; VIDEO_STATUSES: video posts). */
    JsonObject hashtagFeed(String uid, String feedId) {
        if ("VIDEO_STATUSES".equals(feedId)) {
            JsonArray a = new JsonArray();
            for (JsonObject s : statuses) if (str(s, "videoId") != null) a.add(statusItem(s, uid));
            JsonObject o = okPage(a);
            o.addProperty("neverLoadMore", true);
            return o;
        }
        JsonObject h = feedId == null ? null : first(hashtags, x -> feedId.equals(str(x, "feedId")) || feedId.equals(str(x, "hashtagId")));
        if (h == null) throw new FlapError(1502, "圈子不存在");
        return hashtagStatuses(uid, str(h, "hashtagId"));
    }

    /** PublicationListResponse: a circle's publications (seeded), newest first. */
    JsonObject hashtagPublications(String hashtagId, String me) {
        hashtag(hashtagId);
        JsonArray a = new JsonArray();
        for (JsonObject p : publications) {
            if (!hashtagId.equals(str(p, "hashtag"))) continue;
            JsonObject o = p.deepCopy();
            o.remove("authorId");
            o.add("author", profileUser(str(p, "authorId"), me));
            o.add("slides", arr(p, "slides"));
            o.add("theme", p.has("theme") ? p.get("theme") : new JsonObject());
            a.add(o);
        }
        return okPage(a);
    }

    /** ListRelatedHashtagsResponse: the circles whose posts or name relate to the article at url. */
    JsonObject relatedHashtags(String url, String me) {
        JsonObject it = url == null ? null : find(items, "sourceURL", url);
        JsonArray a = new JsonArray();
        for (JsonObject h : hashtags) {
            String title = it == null ? "" : str(it, "title") + str(it, "excerptText");
            if (it == null || title.contains(str(h, "displayName")) || hashtagFollows.contains(me + "|" + str(h, "hashtagId"))) {
                a.add(hashtagJson(h, me));
            }
        }
        JsonObject o = ok();
        o.add("hashtags", a);
        o.addProperty("showShareToHashtag", a.size() > 0);
        return o;
    }

    /** ListAllCategoryHashtagsResponse: the circles in one category each (seeded "category", else "全部"). */
    JsonObject hashtagCategories(String me) {
        Map<String, JsonArray> byCategory = new java.util.LinkedHashMap<>();
        for (JsonObject h : hashtags) {
            String c = str(h, "category") != null ? str(h, "category") : "全部";
            byCategory.computeIfAbsent(c, x -> new JsonArray()).add(hashtagJson(h, me));
        }
        JsonArray cats = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byCategory.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("_id", e.getKey());
            c.addProperty("name", e.getKey());
            c.add("hashtags", e.getValue());
            cats.add(c);
        }
        return okWith("categories", cats);
    }

    /** Status posts of followed people and circles (the subscription feed). */
    private List<JsonObject> subscribedStatuses(String uid) {
        return filter(statuses, s -> {
            if (follows.contains(uid + "|" + str(s, "uid"))) return true;
            for (JsonElement h : arr(s, "hashtagIds")) if (hashtagFollows.contains(uid + "|" + h.getAsString())) return true;
            return false;
        });
    }

    /** HasNewSubscriptionStatusesResponse: a subscribed post newer than pageKey (ms; none given: any). */
    JsonObject hasNewSubscriptionStatuses(String uid, String pageKey) {
        long since = 0;
        try {
            if (pageKey != null && !pageKey.isEmpty()) since = Long.parseLong(pageKey);
        } catch (NumberFormatException e) {
            throw new FlapError(400, "pageKey 格式不正确");
        }
        long after = since;
        JsonObject o = ok();
        o.addProperty("hasNew", !filter(subscribedStatuses(uid), s -> Long.parseLong(str(s, "postedAt")) > after).isEmpty());
        return o;
    }

    /** HashtagStatusesResponse of the subscription feed's card: the subscribed posts. */
    JsonObject subscriptionCard(String uid) {
        JsonArray a = new JsonArray();
        for (JsonObject s : subscribedStatuses(uid)) a.add(statusItem(s, uid));
        JsonObject o = ok();
        o.add("items", a);
        o.addProperty("pageKey", "");
        o.addProperty("neverLoadMore", true);
        return o;
    }

    /** InfluencerCircleResponse: a section (circleId, else every section's items) as a circle of articles. */
    JsonObject influencerCircle(String circleId) {
        JsonObject s = circleId == null || circleId.isEmpty() ? null : find(sections, "remoteid", circleId);
        if (circleId != null && !circleId.isEmpty() && s == null) throw new FlapError(2002, "版块不存在");
        JsonObject meta = new JsonObject();
        meta.addProperty("id", s == null ? "" : str(s, "remoteid"));
        meta.addProperty("name", s == null ? "" : str(s, "title"));
        meta.addProperty("description", s == null ? "" : str(s, "description"));
        meta.addProperty("cover", s == null ? "" : str(s, "imageURL"));
        meta.addProperty("status", "published");
        JsonArray a = new JsonArray();
        for (JsonObject it : s == null ? items : itemsOf(circleId)) {
            String id = str(it, "id");
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("fl_itemId", id);
            o.addProperty("title", str(it, "title"));
            o.addProperty("excerpt", str(it, "excerptText"));
            o.addProperty("sourceUrl", str(it, "sourceURL"));
            o.addProperty("fl_url", str(it, "sourceURL"));
            o.addProperty("publisherDisplayName", str(it, "publisherName"));
            o.addProperty("commentCount", filter(comments, c -> id.equals(str(c, "oid"))).size());
            JsonArray covers = new JsonArray();
            if (str(it, "image") != null) {
                JsonObject c = new JsonObject();
                c.addProperty("url", str(it, "image"));
                covers.add(c);
            }
            o.add("covers", covers);
            a.add(o);
        }
        JsonObject o = ok();
        o.add("meta", meta);
        o.add("items", a);
        o.addProperty("total", a.size());
        o.addProperty("pageKey", "");
        return o;
    }

    // ---- sections: lists, guide, recommendations, articles ----

    private List<JsonObject> topicSections() {
        return filter(sections, s -> !"auth/flipboard/coverstories".equals(str(s, "remoteid")));
    }

    /** A section as model.Section / ProfileSection / TopicInfo / TocSection read it. */
    private static JsonObject sectionJson(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("remoteid", str(s, "remoteid"));
        o.addProperty("title", str(s, "title"));
        o.addProperty("sectionTitle", str(s, "title"));
        o.addProperty("description", str(s, "description"));
        o.addProperty("imageURL", str(s, "imageURL"));
        o.addProperty("feedType", str(s, "feedType"));
        o.addProperty("type", str(s, "feedType"));
        o.addProperty("service", "flipboard");
        return o;
    }

    /** The sections in the user's saved state (tocSections), else the data file's topics. */
    private List<JsonObject> subscribedSections(String uid) {
        JsonObject data = uid == null ? null : stateData.get(uid);
        if (data == null) return topicSections();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement t : arr(data, "tocSections")) {
            JsonObject s = find(sections, "remoteid", String.valueOf(str(t, "remoteid")));
            if (s != null && !out.contains(s)) out.add(s);
        }
        return out;
    }

    /** ProfileSectionResult: the user's subscriptions, one category per interest keyword. */
    JsonObject profileSections(String uid) {
        List<JsonObject> mine = subscribedSections(uid);
        JsonArray cats = new JsonArray();
        for (JsonObject k : keywords) {
            JsonArray topics = new JsonArray();
            JsonArray recommend = new JsonArray();
            for (JsonElement id : arr(k, "sections")) {
                JsonObject s = find(sections, "remoteid", id.getAsString());
                if (s == null) continue;
                JsonObject o = sectionJson(s);
                o.addProperty("isFollowing", mine.contains(s));
                (mine.contains(s) ? topics : recommend).add(o);
            }
            JsonObject c = new JsonObject();
            c.addProperty("categoryId", str(k, "displayName"));
            c.addProperty("title", str(k, "displayName"));
            c.addProperty("imageURL", str(k, "imageURL"));
            c.add("topics", topics);
            c.add("publishers", new JsonArray());
            c.add("recommendTopics", recommend);
            c.add("recommendPublishers", new JsonArray());
            cats.add(c);
        }
        return okWith("categories", cats);
    }

    /** SectionList: every topic, one category per interest keyword. */
    JsonObject sectionList() {
        JsonArray cats = new JsonArray();
        for (JsonObject k : keywords) {
            JsonArray topics = new JsonArray();
            for (JsonElement id : arr(k, "sections")) {
                JsonObject s = find(sections, "remoteid", id.getAsString());
                if (s != null) topics.add(sectionJson(s));
            }
            JsonObject c = new JsonObject();
            c.addProperty("title", str(k, "displayName"));
            c.addProperty("imageURL", str(k, "imageURL"));
            c.add("topics", topics);
            c.add("publishers", new JsonArray());
            cats.add(c);
        }
        JsonObject o = ok();
        o.add("categories", cats);
        o.addProperty("version", sections.size() + keywords.size());
        return o;
    }

    /** TocClusterResponse: the user's subscribed sections. */
    JsonObject tocClusters(String uid) {
        JsonArray a = new JsonArray();
        for (JsonObject s : subscribedSections(uid)) a.add(sectionJson(s));
        return okWith("tocClusters", a);
    }

    private static JsonObject actionURL(String deepLink) {
        JsonObject a = new JsonObject();
        a.addProperty("deepLink", deepLink);
        a.addProperty("browserSafeLink", "");
        a.addProperty("thirdDeepLink", "");
        return a;
    }

    /** ContentGuide: the cover stories as the carousel, one group per topic with its sections' items. */
    JsonObject contentGuide() {
        JsonArray promoted = new JsonArray();
        for (JsonObject it : itemsOf("auth/flipboard/coverstories")) {
            JsonObject c = new JsonObject();
            c.addProperty("imageURL", str(it, "image"));
            c.add("actionURL", actionURL("flipboard://item/" + str(it, "id")));
            promoted.add(c);
        }
        JsonObject carousel = new JsonObject();
        carousel.addProperty("aspectRatio", 1.33f);
        carousel.add("promotedList", promoted);
        JsonArray groups = new JsonArray();
        for (JsonObject s : topicSections()) {
            JsonArray list = new JsonArray();
            for (JsonObject it : itemsOf(str(s, "remoteid"))) {
                String id = str(it, "id");
                JsonObject si = new JsonObject();
                si.addProperty("title", str(it, "title"));
                si.addProperty("description", str(it, "excerptText"));
                si.addProperty("itemType", "article");
                si.addProperty("topic", str(s, "title"));
                si.addProperty("duration", "");
                si.addProperty("readCount", "0");
                si.addProperty("likeCount", String.valueOf(count(likes, x -> x.endsWith("|" + id))));
                si.addProperty("kicker", str(it, "publisherName"));
                si.addProperty("itemId", id);
                si.addProperty("remoteid", str(s, "remoteid"));
                si.addProperty("imageURL", str(it, "image"));
                si.addProperty("preview", str(it, "excerptText"));
                si.add("actionURL", actionURL("flipboard://item/" + id));
                list.add(si);
            }
            JsonObject g = new JsonObject();
            g.addProperty("title", str(s, "title"));
            g.addProperty("aspectRatio", 1.33f);
            g.addProperty("type", "topic");
            g.add("actionURL", actionURL("flipboard://section/" + str(s, "remoteid")));
            g.addProperty("actionText", "查看更多");
            g.add("itemList", list);
            g.addProperty("imageURL", str(s, "imageURL"));
            groups.add(g);
        }
        JsonObject o = ok();
        o.add("carousel", carousel);
        o.add("collectionGroups", groups);
        o.addProperty("expireTime", System.currentTimeMillis() + 3600_000L);
        return o;
    }

    /** RecommendSectionResult: topics the user has not subscribed (of a keyword category), each with its newest item. */
    JsonObject sectionRecommend(String uid, String categoryId) {
        JsonObject k = categoryId == null || categoryId.isEmpty() ? null : find(keywords, "displayName", categoryId);
        List<JsonObject> mine = uid == null ? List.of() : subscribedSections(uid);
        JsonArray a = new JsonArray();
        for (JsonObject s : topicSections()) {
            if (k != null && !arr(k, "sections").contains(s.get("remoteid"))) continue;
            if (uid != null && stateData.containsKey(uid) && mine.contains(s)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("remoteid", str(s, "remoteid"));
            o.addProperty("title", str(s, "title"));
            o.addProperty("description", str(s, "description"));
            o.addProperty("image", str(s, "imageURL"));
            o.addProperty("type", str(s, "feedType"));
            List<JsonObject> its = itemsOf(str(s, "remoteid"));
            if (!its.isEmpty()) {
                JsonObject it = its.get(0);
                JsonObject ri = new JsonObject();
                ri.addProperty("id", str(it, "id"));
                ri.addProperty("title", str(it, "title"));
                ri.addProperty("url", str(it, "sourceURL"));
                ri.addProperty("dateCreated", it.get("dateCreated").getAsLong());
                ri.add("inlineImage", image(str(it, "image")));
                o.add("item", ri);
            }
            a.add(o);
        }
        return okWith("sections", a);
    }

    /** ServerTopicPickerResponse: the topics as TopicInfo, with limit (0: all). */
    JsonObject recommendedTopics(int limit) {
        JsonArray a = new JsonArray();
        for (JsonObject s : topicSections()) if (limit <= 0 || a.size() < limit) a.add(sectionJson(s));
        return okWith("results", a);
    }

    /** RecommendedMagazinesResponse: per topic the public magazines holding its items. */
    JsonObject recommendedMagazines(List<String> topicIds, int count) {
        JsonObject byTopic = new JsonObject();
        for (String t : topicIds) {
            JsonArray a = new JsonArray();
            for (JsonObject m : magazines) {
                if (count > 0 && a.size() >= count) break;
                if (!"public".equals(str(m, "magazineVisibility"))) continue;
                boolean holds = false;
                for (JsonElement id : arr(m, "items")) holds |= t.equals(str(find(items, "id", id.getAsString()), "sectionID"));
                if (holds) a.add(magazineJson(m));
            }
            JsonObject r = new JsonObject();
            r.add("results", a);
            byTopic.add(t, r);
        }
        return okWith("magazines", byTopic);
    }

    private JsonObject itemByUrl(String url) {
        JsonObject it = url == null ? null : find(items, "sourceURL", url);
        if (it == null) throw new FlapError(1202, "内容不存在");
        return it;
    }

    /** ArticleInfo: the article at url. */
    JsonObject lookupUrl(String url) {
        // A status post without an article asks with an empty url: there is nothing to look up.
        if (url == null || url.isEmpty()) return ok();
        JsonObject it = itemByUrl(url);
        JsonObject d = new JsonObject();
        d.addProperty("itemId", str(it, "id"));
        d.addProperty("flitId", str(it, "id"));
        d.addProperty("title", str(it, "title"));
        d.addProperty("url", url);
        d.addProperty("type", "post");
        d.addProperty("shareType", "article");
        d.addProperty("author", str(it, "publisherName"));
        d.addProperty("publisherName", str(it, "publisherName"));
        d.addProperty("publisherPrimaryFeed", str(it, "sectionID"));
        d.addProperty("excerpt2", str(it, "excerptText"));
        d.addProperty("excerptWeb", str(it, "excerptText"));
        d.addProperty("shortExcerpt", str(it, "excerptText"));
        d.addProperty("feed_title", str(find(sections, "remoteid", str(it, "sectionID")), "title"));
        d.addProperty("feed_url", str(it, "sectionID"));
        d.addProperty("language", "zh");
        d.addProperty("display", "article");
        JsonArray imgs = new JsonArray();
        if (str(it, "image") != null) imgs.add(image(str(it, "image")));
        d.add("images", imgs);
        return okWith("data", d);
    }

    /** SectionInfoResponse: the section the article at url belongs to. */
    JsonObject sectionInfoByArticle(String url) {
        return sectionInfo(List.of(str(itemByUrl(url), "sectionID")));
    }

    /** RelatedItemsResponse: the other items of the article's section (or of sectionId). */
    JsonObject relatedItems(String url, String sectionId) {
        JsonObject it = url == null ? null : find(items, "sourceURL", url);
        String sid = it != null ? str(it, "sectionID") : sectionId;
        if (sid == null) throw new FlapError(1202, "内容不存在");
        JsonArray a = new JsonArray();
        for (JsonObject x : itemsOf(sid)) {
            if (x == it) continue;
            JsonObject f = feedItem(x, sid);
            f.addProperty("publisherPrimaryFeed", sid);
            a.add(f);
        }
        return okWith("items", a);
    }

    /** PreviewUri: title, text and picture of an article link (known or not). */
    JsonObject previewUri(String uri) {
        if (uri == null || uri.isEmpty()) throw new FlapError(2001, "缺少链接");
        JsonObject it = find(items, "sourceURL", uri);
        JsonObject p = new JsonObject();
        p.addProperty("contentType", "article");
        p.addProperty("url", uri);
        p.addProperty("title", it == null ? uri : str(it, "title"));
        p.addProperty("description", it == null ? "" : str(it, "excerptText"));
        p.addProperty("image", it == null ? "" : str(it, "image"));
        return okWith("preview", p);
    }

    /** PreviewStatusResponse: a link may be posted when it names a known article (else code 201). */
    JsonObject previewStatus(String url) {
        JsonObject it = url == null ? null : find(items, "sourceURL", url);
        JsonObject o = ok();
        if (it == null) {
            o.addProperty("code", 201);
            o.addProperty("result", false);
            o.addProperty("displayMessage", "无法解析这个链接");
            return o;
        }
        JsonObject cover = new JsonObject();
        cover.addProperty("type", "image");
        cover.addProperty("url", str(it, "image"));
        JsonObject p = new JsonObject();
        p.add("cover", cover);
        p.addProperty("title", str(it, "title"));
        o.addProperty("result", true);
        o.add("preview", p);
        return o;
    }

    /** UrlRelatedStatusResponse: the newest status post about the url ("" when none). */
    JsonObject urlRelatedStatus(String url) {
        JsonObject it = url == null ? null : find(items, "sourceURL", url);
        JsonObject s = first(statuses, x -> url != null && (url.equals(str(x, "url"))
                || it != null && str(it, "id").equals(str(x, "articleID"))));
        JsonObject o = ok();
        o.addProperty("statusId", s == null ? "" : str(s, "id"));
        return o;
    }

    /** LinkedToVoteResponse: the post (with a poll) about the url, or the article itself. */
    JsonObject relatedDeeplink(String url) {
        JsonObject it = itemByUrl(url);
        JsonObject s = first(statuses, x -> !arr(x, "vote").isEmpty() && str(it, "id").equals(str(x, "articleID")));
        JsonObject o = ok();
        o.addProperty("title", s != null ? str(s, "title") : str(it, "title"));
        o.addProperty("deepLink", s != null ? "flipboard://status/" + str(s, "id") : "flipboard://item/" + str(it, "id"));
        return o;
    }

    // ---- searches ----

    /** sectionSearch (people to mention): a stream of ProfileSearchResults, the users whose names hold q. */
    JsonArray sectionSearch(String q, String me) {
        String needle = q == null ? "" : q.trim().toLowerCase();
        JsonArray people = new JsonArray();
        for (JsonObject u : users) {
            if (str(u, "userid").equals(me)) continue;
            if (!String.valueOf(str(u, "name")).toLowerCase().contains(needle)
                    && !String.valueOf(str(u, "username")).toLowerCase().contains(needle)) continue;
            people.add(userLink(str(u, "userid")));
        }
        JsonObject r = new JsonObject();
        r.add("searchResultItems", people);
        JsonArray out = new JsonArray();
        out.add(r);
        return out;
    }

    // ---- preferences, interests and scores ----

    /** "positive"/"negative" preferences: "userid|type|entity". */
    private final Set<String> positive = new LinkedHashSet<>();
    private final Set<String> negative = new LinkedHashSet<>();
    /** "userid|type|entity" -> how often the user asked to see less of it. */
    private final Map<String, Integer> showLess = new java.util.LinkedHashMap<>();
    private final Map<String, List<String>> createdKeywords = new HashMap<>();
    private final Map<String, List<String>> userTags = new HashMap<>();
    /** The f-score last read with reset, and when. */
    private final Map<String, long[]> fscoreMarks = new HashMap<>();

    JsonObject preference(String uid, boolean positiveOne, String type, String entity, boolean undo) {
        if (type == null || entity == null || entity.isEmpty()) throw new FlapError(2301, "缺少偏好内容");
        Set<String> set = positiveOne ? positive : negative;
        String key = uid + "|" + type + "|" + entity;
        if (undo) set.remove(key);
        else {
            set.add(key);
            (positiveOne ? negative : positive).remove(key);
        }
        JsonObject o = ok();
        o.addProperty("result", entity);
        return o;
    }

    /** ShowLessResponse: counts a "show less" of each entity (comma list); undo takes one back. */
    JsonObject showLess(String uid, String type, String entities, boolean undo) {
        if (type == null || entities == null || entities.isEmpty()) throw new FlapError(2301, "缺少偏好内容");
        String last = null;
        int n = 0;
        for (String e : entities.split(",")) {
            if (e.trim().isEmpty()) continue;
            last = e.trim();
            String key = uid + "|" + type + "|" + last;
            n = Math.max(0, showLess.getOrDefault(key, 0) + (undo ? -1 : 1));
            if (n == 0) showLess.remove(key); else showLess.put(key, n);
        }
        JsonObject r = new JsonObject();
        r.addProperty("showLessCount", n);
        r.addProperty("userid", Long.parseLong(uid));
        r.addProperty("type", type);
        r.addProperty("entity", last);
        return okWith("result", r);
    }

    /** ShowLessListResponse: the people and sections the user sees less of (of one type, or "all"). */
    JsonObject showLessList(String uid, String type) {
        JsonArray persons = new JsonArray();
        JsonArray secs = new JsonArray();
        for (Map.Entry<String, Integer> e : showLess.entrySet()) {
            String[] k = e.getKey().split("\\|", 3);
            if (!k[0].equals(uid) || (type != null && !type.isEmpty() && !"all".equals(type) && !type.equals(k[1]))) continue;
            JsonObject u = user(k[2]);
            JsonObject s = find(sections, "remoteid", k[2]);
            if (u != null) {
                JsonObject p = new JsonObject();
                p.addProperty("userid", k[2]);
                p.addProperty("screenName", str(u, "username"));
                p.addProperty("displayName", str(u, "name"));
                p.addProperty("description", str(u, "description"));
                p.addProperty("imageUrl", str(u, "imageURL"));
                p.addProperty("showLessCount", e.getValue());
                persons.add(p);
            } else {
                JsonObject p = new JsonObject();
                p.addProperty("remoteid", k[2]);
                p.addProperty("title", s == null ? k[2] : str(s, "title"));
                p.addProperty("imageURL", s == null ? "" : str(s, "imageURL"));
                p.addProperty("description", s == null ? "" : str(s, "description"));
                p.addProperty("showLessCount", e.getValue());
                p.addProperty("type", k[1]);
                secs.add(p);
            }
        }
        JsonObject o = ok();
        o.add("persons", persons);
        o.add("sections", secs);
        return o;
    }

    /** DefaultUserTagListResponse: the interest tags (keywords), the user's own first when set. */
    JsonObject defaultTaglist(String uid) {
        Set<String> tags = new LinkedHashSet<>(userTags.getOrDefault(uid, List.of()));
        for (JsonObject k : keywords) tags.add(str(k, "displayName"));
        JsonArray a = new JsonArray();
        tags.forEach(a::add);
        JsonObject o = ok();
        o.add("taglist", a);
        o.addProperty("pageKey", "");
        return o;
    }

    /** Keeps the user's tags (a JSON list of strings in the body). */
    JsonObject updateTaglist(String uid, byte[] body) {
        JsonElement e = body == null || body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (e == null || !e.isJsonArray()) throw new FlapError(1400, "标签列表为空");
        List<String> tags = new ArrayList<>();
        for (JsonElement t : e.getAsJsonArray()) tags.add(t.getAsString());
        userTags.put(uid, tags);
        return ok();
    }

    /** The user's f-score: likes, comments and posts they made plus likes and followers they got. */
    private int fscore(String uid) {
        return count(likes, x -> x.startsWith(uid + "|")) + filter(comments, c -> uid.equals(str(c, "userid"))).size()
                + 5 * filter(statuses, s -> uid.equals(str(s, "uid"))).size() + 2 * count(follows, x -> x.endsWith("|" + uid))
                + count(statusLikes, x -> {
                    JsonObject s = find(statuses, "id", x.substring(x.indexOf('|') + 1));
                    return s != null && uid.equals(str(s, "uid"));
                });
    }

    /** FScoreIncr: the score now and at the last reset; reset makes now the new mark. */
    JsonObject fscoreWithIncr(String uid, boolean reset) {
        int now = fscore(uid);
        long ts = System.currentTimeMillis();
        long[] mark = fscoreMarks.computeIfAbsent(uid, x -> new long[] {0, 0});
        JsonObject o = ok();
        o.addProperty("current", now);
        o.addProperty("old", mark[0]);
        o.addProperty("incr", now - mark[0]);
        o.addProperty("currentTimestamp", ts);
        o.addProperty("oldTimestamp", mark[1]);
        if (reset) fscoreMarks.put(uid, new long[] {now, ts});
        return o;
    }

    // ---- magazines: contributors, edits, order ----

    private JsonObject magazineByAnyId(String id) {
        JsonObject m = id == null ? null : first(magazines, x -> id.equals(str(x, "magazineTarget")) || id.equals(str(x, "remoteid")));
        if (m == null) throw new FlapError(1603, "杂志不存在");
        return m;
    }

    /** MagazineListResult: the magazines someone contributes to (listed in a magazine's "contributors"). */
    JsonObject contributorMagazines(String contributor) {
        if (user(contributor) == null) throw new FlapError(1301, "用户不存在");
        JsonArray a = new JsonArray();
        for (JsonObject m : magazines) {
            if (arr(m, "contributors").contains(new com.google.gson.JsonPrimitive(contributor))) a.add(magazineJson(m));
        }
        return okWith("magazines", a);
    }

    /** ContributorsResponse: the magazine's owner and contributors as Commentary entries. */
    JsonObject magazineContributors(String sectionId, String me) {
        JsonObject m = magazineByAnyId(sectionId);
        JsonArray a = new JsonArray();
        a.add(commentaryEntry("owner", str(m, "ownerid"), null, null, 0, me));
        for (JsonElement c : arr(m, "contributors")) a.add(commentaryEntry("contributor", c.getAsString(), null, null, 0, me));
        return okWith("contributors", a);
    }

    /** The owner removes a contributor, or a contributor leaves. */
    JsonObject removeContributor(String uid, String target, String contributor) {
        JsonObject m = magazineByAnyId(target);
        if (!uid.equals(str(m, "ownerid")) && !uid.equals(contributor)) throw new FlapError(1604, "不是你的杂志");
        if (!arr(m, "contributors").remove(new com.google.gson.JsonPrimitive(String.valueOf(contributor)))) {
            throw new FlapError(1605, "不是这本杂志的作者");
        }
        return ok();
    }

    /** editMagazine: each key with the value in its place (title, description, magazineVisibility, coverItemId, ...) or the named fields. */
    JsonObject editMagazine(String uid, String target, Map<String, List<String>> params) {
        JsonObject m = ownMagazine(uid, target);
        List<String> keys = params.getOrDefault("key", List.of()), values = params.getOrDefault("value", List.of());
        int title = keys.indexOf("title");
        if (title >= 0 && (title >= values.size() || values.get(title).trim().isEmpty())) {
            throw new FlapError(1601, "杂志名称不能为空");
        }
        for (int i = 0; i < keys.size(); i++) m.addProperty(keys.get(i), i < values.size() ? values.get(i) : "");
        for (String k : new String[] {"title", "description", "magazineVisibility", "magazineCategory", "contributorsCanInvite"}) {
            copy(params, k, m, k);
        }
        JsonObject o = ok();
        o.add("result", magazineJson(m));
        return o;
    }

    /** Moves a magazine of the user right after another (anchor; none: to the front). */
    JsonObject moveMagazine(String uid, String moveId, String anchorId) {
        JsonObject move = ownMagazine(uid, moveId);
        JsonObject anchor = anchorId == null || anchorId.isEmpty() ? null : ownMagazine(uid, anchorId);
        magazines.remove(move);
        magazines.add(anchor == null ? 0 : magazines.indexOf(anchor) + 1, move);
        return ok();
    }

    /** sourceMagazineURL: the magazine a flipped item (by its URL) sits in. */
    JsonObject sourceMagazineURL(String url) {
        JsonObject it = itemByUrl(url);
        JsonObject m = first(magazines, x -> arr(x, "items").contains(it.get("id")));
        if (m == null) throw new FlapError(1603, "杂志不存在");
        JsonObject o = ok();
        o.addProperty("sourceMagazineURL", "flipboard://section/" + str(m, "remoteid"));
        return o;
    }

    // ---- accounts: mobile, single sign-on, tokens, publishers ----

    /** CheckMobileResponse: whether an account holds the number. */
    JsonObject checkMobile(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new FlapError(1104, "手机号格式不正确");
        JsonObject o = ok();
        o.addProperty("exists", first(users, x -> mobile.equals(str(x, "mobile"))) != null);
        return o;
    }

    /** Binds a number (with the sent code) to the user; one held by another account needs forceBind, which moves it. */
    JsonObject bindMobile(String uid, String mobile, String code, boolean force) {
        if (mobile == null || code == null || !code.equals(sentCodes.get(mobile))) throw new FlapError(1105, "验证码错误");
        JsonObject other = first(users, x -> mobile.equals(str(x, "mobile")) && !uid.equals(str(x, "userid")));
        if (other != null && !force) throw new FlapError(1106, "该手机号已绑定其他账号");
        if (other != null) other.remove("mobile");
        sentCodes.remove(mobile);
        user(uid).addProperty("mobile", mobile);
        return ok();
    }

    /** "service|serviceId" -> userid. */
    private final Map<String, String> ssoBindings = new HashMap<>();

    JsonObject bindSso(String uid, String service, String serviceId, boolean force, boolean on) {
        if (service == null || serviceId == null || serviceId.isEmpty()) throw new FlapError(2401, "缺少第三方账号");
        String key = service + "|" + serviceId;
        if (!on) {
            if (!uid.equals(ssoBindings.get(key))) throw new FlapError(2402, "未绑定该账号");
            ssoBindings.remove(key);
            return ok();
        }
        if (ssoBindings.containsKey(key) && !uid.equals(ssoBindings.get(key)) && !force) {
            throw new FlapError(2403, "该账号已绑定其他用户");
        }
        ssoBindings.put(key, uid);
        return ok();
    }

    /** WeChatAccessTokenResponse: the token and WeChat user (open id) an authorization code stands for. */
    JsonObject weChatAccessToken(String code) {
        // Any non-empty code is accepted here, as often as it is sent, and the access token,
        // refresh token and open id are all built from the code itself, so one code always gives
        // the same open id. WeChat's OAuth token exchange accepts only a code it issued, takes
        // each code once and for a short time only, and answers error 40029 for any other code.
        if (code == null || code.isEmpty()) throw new FlapError(40029, "invalid code");
        JsonObject o = new JsonObject();
        o.addProperty("access_token", "wx-token-" + code);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", "wx-refresh-" + code);
        o.addProperty("openid", "wx-" + code);
        o.addProperty("scope", "snsapi_userinfo");
        return o;
    }

    /** SSOCheckResult: whether the third-party account is bound. */
    JsonObject checkSso(String service, String serviceId) {
        JsonObject o = ok();
        o.addProperty("exists", ssoBindings.containsKey(service + "|" + serviceId));
        return o;
    }

    /** Signs in with a third-party token (its id): the bound user, or a new one bound to it (autoCreate). */
    JsonObject ssoLogin(String service, String token) {
        if (service == null || token == null || token.isEmpty()) throw new FlapError(2401, "缺少第三方账号");
        String key = service + "|" + token;
        String uid = ssoBindings.get(key);
        if (uid == null || user(uid) == null) {
            JsonObject u = newUser(service + "用户", null, null);
            uid = str(u, "userid");
            ssoBindings.put(key, uid);
        }
        JsonObject info = userInfo(uid);
        info.addProperty("isNewCreated", user(uid).remove("new") != null);
        return info;
    }

    /** A signed-in user's API token (the same "token-<uid>" userInfo gives), for authorizeToken/getApiToken/convertToken. */
    JsonObject apiToken(String uid, String clientId) {
        JsonObject o = ok();
        o.addProperty("result", "token-" + uid);
        o.addProperty("access_token", "token-" + uid);
        o.addProperty("client_id", clientId);
        return o;
    }

    /** authorizeToken: accepts the token of a known user. */
    JsonObject authorizeToken(String token) {
        String uid = token != null && token.startsWith("token-") ? knownUser(token.substring(6)) : null;
        if (uid == null) throw new FlapError(1003, "登录已失效");
        JsonObject o = ok();
        o.addProperty("result", uid);
        return o;
    }

    /** Publisher accounts: userid -> the publisher's state (status, contract, sheet). */
    private final Map<String, JsonObject> publishers = new java.util.LinkedHashMap<>();
    /** Mails sent (activation, password reset): to, kind. */
    private final List<JsonObject> sentMails = new ArrayList<>();

    JsonObject publisherSignup(String email, String password) {
        JsonObject info = createAccount(email, password, null);
        JsonObject p = new JsonObject();
        p.addProperty("statusEnum", "registered");
        publishers.put(info.get("userid").getAsString(), p);
        mail(email, "activation");
        return ok();
    }

    private void mail(String to, String kind) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("kind", kind);
        m.addProperty("sentAt", System.currentTimeMillis() / 1000);
        sentMails.add(m);
    }

    JsonObject publisherMail(String email, String kind) {
        JsonObject u = email == null ? null : first(users, x -> email.equals(str(x, "email")));
        if (u == null) throw new FlapError(1103, "该邮箱未注册");
        if ("activation".equals(kind) && !publishers.containsKey(str(u, "userid"))) throw new FlapError(2501, "不是出版者账号");
        mail(email, kind);
        return ok();
    }

    private JsonObject publisherOf(String uid) {
        return publishers.computeIfAbsent(uid, x -> {
            JsonObject p = new JsonObject();
            p.addProperty("statusEnum", "none");
            return p;
        });
    }

    /** PublisherInfoResponse: the user's publisher status, sheet, magazines and figures. */
    JsonObject publisherInfo(String uid) {
        JsonObject p = publisherOf(uid);
        JsonObject u = user(uid);
        JsonObject status = new JsonObject();
        for (String k : new String[] {"bannedAt", "contractSignedAt", "publishedAt", "sheetApprovedAt", "sheetRefusedAt",
                "sheetRefusedReason", "sheetUpdatedAt", "activatedAt"}) {
            status.addProperty(k, str(p, k) == null ? "" : str(p, k));
        }
        status.addProperty("statusEnum", str(p, "statusEnum"));
        JsonArray secs = new JsonArray();
        for (JsonObject m : magazines) {
            if (!uid.equals(str(m, "ownerid"))) continue;
            JsonObject s = new JsonObject();
            s.addProperty("remoteid", str(m, "remoteid"));
            s.addProperty("title", str(m, "title"));
            s.addProperty("description", str(m, "description"));
            s.addProperty("imageURL", "");
            s.addProperty("authorImageURL", str(u, "imageURL"));
            s.addProperty("category", "");
            s.addProperty("categoryId", "");
            s.addProperty("createTime", 0);
            secs.add(s);
        }
        JsonObject pu = new JsonObject();
        pu.addProperty("email", str(u, "email"));
        pu.addProperty("uid", uid);
        pu.addProperty("sectionId", "flipboard/user%2F" + uid);
        pu.addProperty("followersCount", count(follows, x -> x.endsWith("|" + uid)));
        pu.addProperty("displayName", str(u, "name"));
        pu.addProperty("imageUrl", str(u, "imageURL"));
        JsonObject metric = new JsonObject();
        int liked = 0;
        for (JsonObject m : magazines) {
            if (!uid.equals(str(m, "ownerid"))) continue;
            for (JsonElement id : arr(m, "items")) liked += count(likes, x -> x.endsWith("|" + id.getAsString()));
        }
        metric.addProperty("article_latest", filter(statuses, s -> uid.equals(str(s, "uid"))).size());
        metric.addProperty("like_latest", liked);
        metric.addProperty("subscribe_latest", count(follows, x -> x.endsWith("|" + uid)));
        JsonObject info = new JsonObject();
        info.add("publisherStatus", status);
        info.add("sections", secs);
        info.add("sheet", p.has("sheet") ? p.get("sheet") : new JsonObject());
        info.addProperty("status", "none".equals(str(p, "statusEnum")) ? 0 : 1);
        info.add("user", pu);
        info.add("metric", metric);
        return okWith("publisherInfo", info);
    }

    /** updatePublisherInfo: the sheet (JSON body); needs sheetName; meta.details lists the fields taken. */
    JsonObject updatePublisherInfo(String uid, byte[] body) {
        JsonElement e = body == null || body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (e == null || !e.isJsonObject()) throw new FlapError(1400, "资料为空");
        JsonObject sheet = e.getAsJsonObject().has("sheet") && e.getAsJsonObject().get("sheet").isJsonObject()
                ? e.getAsJsonObject().getAsJsonObject("sheet") : e.getAsJsonObject();
        if (str(sheet, "sheetName") == null || str(sheet, "sheetName").trim().isEmpty()) throw new FlapError(2502, "请填写名称");
        JsonObject p = publisherOf(uid);
        p.add("sheet", sheet);
        p.addProperty("sheetUpdatedAt", String.valueOf(System.currentTimeMillis()));
        p.addProperty("statusEnum", "sheetSubmitted");
        JsonArray details = new JsonArray();
        for (String k : sheet.keySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("field", k);
            details.add(d);
        }
        JsonObject meta = new JsonObject();
        meta.add("details", details);
        return okWith("meta", meta);
    }

    JsonObject signContract(String uid) {
        JsonObject p = publisherOf(uid);
        if (!p.has("sheet")) throw new FlapError(2503, "请先提交资料");
        p.addProperty("contractSignedAt", String.valueOf(System.currentTimeMillis()));
        p.addProperty("statusEnum", "contractSigned");
        return ok();
    }

    // ---- uploads ----

    /** Uploaded files: id -> size, kind. */
    private final Map<String, JsonObject> uploads = new java.util.LinkedHashMap<>();

    /** Keeps an upload (the body) and answers its URL in result. */
    JsonObject upload(String uid, String kind, byte[] body) {
        if (body == null || body.length == 0) throw new FlapError(2601, "上传内容为空");
        String id = "u" + (100 + nextId++);
        JsonObject u = new JsonObject();
        u.addProperty("userid", uid);
        u.addProperty("kind", kind);
        u.addProperty("size", body.length);
        uploads.put(id, u);
        JsonObject o = ok();
        o.addProperty("result", "https://static.example/uploads/" + id + ".jpg");
        return o;
    }

    /** OSSVideoAuth: a video id and upload address (under uploadBase) for filename. */
    JsonObject createUploadVideo(String uid, String filename, String uploadBase) {
        if (filename == null || filename.isEmpty()) throw new FlapError(2602, "缺少文件名");
        String id = "v" + (100 + nextId++);
        JsonObject u = new JsonObject();
        u.addProperty("userid", uid);
        u.addProperty("kind", "video");
        u.addProperty("filename", filename);
        uploads.put(id, u);
        JsonObject o = ok();
        o.addProperty("videoId", id);
        o.addProperty("uploadAddress", uploadBase + id);
        o.addProperty("uploadAuth", "stand-in-" + id);
        return o;
    }

    /** The video file sent to the upload address createUploadVideo gave. */
    JsonObject uploadVideo(String videoId, byte[] body) {
        JsonObject u = uploads.get(videoId);
        if (u == null) throw new FlapError(2604, "视频不存在");
        if (body == null || body.length == 0) throw new FlapError(2601, "上传内容为空");
        u.addProperty("size", body.length);
        u.addProperty("seconds", mp4Seconds(body));
        return ok();
    }

    /** The length in seconds the MP4 movie header ("mvhd": version, times, timescale, duration) gives; 0 for a file without one. */
    private static double mp4Seconds(byte[] b) {
        for (int i = 4; i + 32 < b.length; i++) {
            if (b[i] != 'm' || b[i + 1] != 'v' || b[i + 2] != 'h' || b[i + 3] != 'd') continue;
            java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b, i + 4, b.length - i - 4);
            boolean wide = h.getInt() >>> 24 == 1;
            h.position(h.position() + (wide ? 16 : 8));
            int scale = h.getInt();
            long duration = wide ? h.getLong() : h.getInt() & 0xffffffffL;
            return scale > 0 ? (double) duration / scale : 0;
        }
        return 0;
    }

    /** OSSVideo: count file names reserved under the user's upload path (stand-in, not real credentials). */
    JsonObject ossSts(String uid, String type, int count) {
        if (count <= 0) throw new FlapError(2603, "数量不正确");
        JsonArray names = new JsonArray();
        for (int i = 0; i < count; i++) {
            String id = "f" + (100 + nextId++);
            JsonObject u = new JsonObject();
            u.addProperty("userid", uid);
            u.addProperty("kind", type);
            uploads.put(id, u);
            names.add(id + ("video".equals(type) ? ".mp4" : ".jpg"));
        }
        JsonObject o = ok();
        o.addProperty("accessKeyId", "stand-in");
        o.addProperty("accessKeySecret", "stand-in");
        o.addProperty("securityToken", "stand-in");
        o.addProperty("bucket", "uploads");
        o.addProperty("fileHost", "https://static.example");
        o.addProperty("path", "uploads/" + uid + "/");
        o.addProperty("expiration", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        o.add("filenames", names);
        return o;
    }

    /** reserveURL: a short link reserved for a post to come. */
    JsonObject reserveURL(String uid) {
        JsonObject o = ok();
        o.addProperty("result", shorten("flipboard://reserved/" + uid + "/" + (nextId++)));
        return o;
    }

    // ---- saves, shares, reads, suggestions ----

    /** "userid|oid": read-later saves, read items, shares. */
    private final Set<String> saves = new LinkedHashSet<>();
    private final Set<String> reads = new LinkedHashSet<>();
    private final Set<String> shares = new LinkedHashSet<>();

    JsonObject save(String uid, String oid, String url) {
        JsonObject it = oid != null && find(items, "id", oid) != null ? find(items, "id", oid) : itemByUrl(url);
        saves.add(uid + "|" + str(it, "id"));
        return ok();
    }

    JsonObject share(String uid, String oid) {
        item(oid);
        shares.add(uid + "|" + oid);
        JsonObject o = ok();
        o.addProperty("shareCount", count(shares, x -> x.endsWith("|" + oid)));
        return o;
    }

    /** CommentaryResult of who shared each item (type "share"), for the social info "shares" list. */
    JsonObject shareCommentary(List<String> oids, String me) {
        JsonArray list = new JsonArray();
        for (String oid : oids) {
            JsonArray entries = new JsonArray();
            for (String sh : shares) {
                if (sh.endsWith("|" + oid)) entries.add(commentaryEntry("share", sh.substring(0, sh.indexOf('|')), null, null, 0, me));
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", oid);
            item.add("commentary", entries);
            item.addProperty("shareCount", entries.size());
            list.add(item);
        }
        return okWith("items", list);
    }

    JsonObject read(String uid, List<String> oids, boolean on) {
        for (String oid : oids) {
            if (on) reads.add(uid + "|" + oid); else reads.remove(uid + "|" + oid);
        }
        JsonObject o = ok();
        o.addProperty("count", count(reads, x -> x.startsWith(uid + "|")));
        return o;
    }

    /** The viewed/displayed history cleared: viewed items and read marks. */
    JsonObject clearDisplayed(String uid) {
        viewed.remove(uid);
        reads.removeIf(x -> x.startsWith(uid + "|"));
        return ok();
    }

    /** Forgets which status posts the user viewed (ids of posts in the viewed history). */
    JsonObject deleteStatusHistory(String uid) {
        List<String> list = viewed.get(uid);
        if (list != null) list.removeIf(id -> find(statuses, "id", id) != null);
        return ok();
    }

    /** SectionListResult of suggested people: users the user neither follows nor blocked. */
    JsonObject suggestedFollows(String uid) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users) {
            String id = str(u, "userid");
            if (!id.equals(uid) && !follows.contains(uid + "|" + id) && !blocks.contains(uid + "|" + id)) a.add(userLink(id));
        }
        JsonObject o = ok();
        o.add("items", a);
        o.add("results", a);
        o.addProperty("pageKey", "");
        return o;
    }

    /** SectionListResult: the user's magazines (the lists one can share into). */
    JsonObject myShareLists(String uid) {
        JsonArray a = new JsonArray();
        for (JsonElement m : magazinesOf(uid)) a.add(m);
        JsonObject o = ok();
        o.add("results", a);
        o.addProperty("pageKey", "");
        return o;
    }

    // ---- reported issues (ReportIssueActivity through JiraClient) ----

    private final List<JsonObject> issues = new ArrayList<>();

    /** Files {"fields": {"project": {"key"}, "issuetype": {"id"}, "summary", "description"}}; answers the new key. */
    JsonObject createIssue(String body) {
        JsonObject fields = body == null ? null : com.google.gson.JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("fields");
        if (fields == null || str(fields, "summary") == null || str(fields, "summary").trim().isEmpty()) {
            throw new FlapError(400, "请填写问题摘要");
        }
        // Only a summary is required here: a missing project falls back to the key prefix "ISSUE",
        // and the issue type is never checked. The answer carries just id and key. The issue
        // tracker's create-issue API refuses a request without a valid project and issue type, and
        // its answer also carries a "self" link to the new issue.
        String project = fields.has("project") ? str(fields.get("project"), "key") : null;
        String key = (project == null ? "ISSUE" : project) + "-" + (issues.size() + 1);
        JsonObject issue = fields.deepCopy();
        issue.addProperty("key", key);
        issues.add(issue);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(issues.size()));
        o.addProperty("key", key);
        return o;
    }

    /** The users whose name or e-mail starts with the given text, as the tracker lists them. */
    JsonArray issueReporters(String prefix) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users) {
            String email = str(u, "email");
            if (prefix == null || String.valueOf(str(u, "username")).startsWith(prefix) || (email != null && email.startsWith(prefix))) {
                JsonObject o = new JsonObject();
                o.addProperty("name", str(u, "username"));
                o.addProperty("displayName", str(u, "name"));
                o.addProperty("emailAddress", email);
                a.add(o);
            }
        }
        return a;
    }

    // ---- the daily video service and the ad server's reports ----

    private final List<JsonObject> dailyVideos = new ArrayList<>();
    /** "user|vid": likes of daily videos; plays per video. */
    private final Set<String> videoLikes = new LinkedHashSet<>();
    private final Map<String, Integer> videoPlays = new HashMap<>();
    final List<String> adReports = new ArrayList<>();

    /** DailyVideoResult: one page of the daily videos. */
    JsonObject dailyVideoFeed(int page, int size) {
        int from = Math.min(page * size, dailyVideos.size());
        int to = Math.min(from + size, dailyVideos.size());
        JsonObject o = ok();
        o.add("videos", FlapServer.array(dailyVideos.subList(from, to)));
        o.addProperty("canLoadMore", to < dailyVideos.size());
        return o;
    }

    /** DailyVideoResponse to play (counted), likestatus, like and unlike of a video by the user. */
    JsonObject dailyVideo(String action, String vid, String user) {
        if (find(dailyVideos, "vid", vid) == null) throw new FlapError(1301, "视频不存在");
        String key = user + "|" + vid;
        if (action.equals("play")) videoPlays.merge(vid, 1, Integer::sum);
        if (action.equals("like")) videoLikes.add(key);
        if (action.equals("unlike")) videoLikes.remove(key);
        JsonObject o = ok();
        o.addProperty("count", action.equals("play") ? videoPlays.get(vid)
                : (int) videoLikes.stream().filter(l -> l.endsWith("|" + vid)).count());
        o.addProperty("liked", videoLikes.contains(key));
        return o;
    }

    JsonObject adReport(String kind, String value, String detail) {
        adReports.add(kind + " " + value + " " + detail);
        return ok();
    }

    // ---- usage events ----

    private final JsonArray usageEvents = new JsonArray();

    /** Keeps the usage events of an upload (a JSON array); with none sent, lists those kept. */
    JsonObject usage(String data) {
        if (data != null) usageEvents.addAll(JsonParser.parseString(data).getAsJsonArray());
        JsonObject o = ok();
        o.add("events", usageEvents.deepCopy());
        return o;
    }
}
