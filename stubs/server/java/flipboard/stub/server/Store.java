// Stand-in for the newer app's server (not available): the in-memory store behind NewsServer.
// Seeded from a JSON data file (see stubs/server/data.json); every answer is computed from it and
// every change (like, collect, follow, comment, vote, profile edit, login) is kept in it.
package flipboard.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

final class Store {

    /** An answer the app reads as a failed ApiResponse: its code and message. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final int PAGE_SIZE = 10;
    /** Feed pages (one FeedResponse each) returned per request. */
    static final int FEED_PAGES = 3;
    /** Layouts the feed pages cycle through, with the number of articles each one holds. */
    private static final String[] LAYOUTS = {"fullPage", "triArticle", "quadArticle"};
    private static final int[] LAYOUT_SIZES = {1, 3, 4};

    final JsonObject config;
    final JsonObject appCover;
    final JsonArray menu;
    final JsonObject bulletin;
    final JsonArray ads;
    private final String smsCode;

    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> sections = new ArrayList<>();
    private final List<JsonObject> articles = new ArrayList<>();
    private final List<JsonObject> videos = new ArrayList<>();
    private final List<JsonObject> polls = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();

    /** "userId|itemType|itemId", in the order made. */
    private final Set<String> likes = new LinkedHashSet<>();
    private final Set<String> collects = new LinkedHashSet<>();
    private final Set<String> follows = new LinkedHashSet<>();
    /** "userId|pollId" to the options chosen. */
    private final Map<String, List<String>> votes = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** Phone to the code last sent to it. */
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private int nextId = 1;

    Store(Path dataFile) throws IOException {
        JsonObject root = JsonParser.parseString(
                new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        config = obj(root, "config");
        appCover = obj(root, "appCover");
        bulletin = obj(root, "bulletin");
        menu = arr(root, "menu");
        ads = arr(root, "ads");
        smsCode = str(root, "smsCode") != null ? str(root, "smsCode") : "123456";
        addAll(users, root, "users");
        addAll(sections, root, "sections");
        addAll(articles, root, "articles");
        addAll(videos, root, "videos");
        addAll(polls, root, "polls");
        addAll(comments, root, "comments");
        addAll(notifications, root, "notifications");
        for (JsonObject u : users) {
            if (str(u, "token") != null) tokens.put(str(u, "token"), str(u, "id"));
        }
        for (JsonElement e : arr(root, "likes")) likes.add(key(e.getAsJsonObject()));
        for (JsonElement e : arr(root, "collects")) collects.add(key(e.getAsJsonObject()));
        for (JsonElement e : arr(root, "follows")) follows.add(key(e.getAsJsonObject()));
        for (JsonElement e : arr(root, "votes")) {
            JsonObject v = e.getAsJsonObject();
            votes.computeIfAbsent(str(v, "userId") + "|" + str(v, "pollId"), k -> new ArrayList<>())
                    .add(str(v, "optionId"));
        }
    }

    // ---- users and login ----

    /** The user id the bearer token belongs to, or null. */
    String userIdForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    JsonObject user(String id) {
        return find(users, id);
    }

    void sendSmsCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new ApiError(4001, "手机号格式不正确");
        sentCodes.put(phone, smsCode);
    }

    JsonObject loginWithSmsCode(String phone, String code) {
        String sent = phone == null ? null : sentCodes.get(phone);
        if (sent == null || !sent.equals(code)) throw new ApiError(4002, "验证码错误");
        sentCodes.remove(phone);
        JsonObject u = first(users, x -> phone.equals(str(x, "phone")));
        if (u == null) u = newUser("用户" + phone.substring(phone.length() - 4), x -> x.addProperty("phone", phone));
        return session(u);
    }

    JsonObject thirdPartyLogin(String provider, JsonObject data) {
        String account = firstNonNull(str(data, "openId"), str(data, "token"), str(data, "code"));
        if (provider == null || account == null) throw new ApiError(4003, "第三方登录参数错误");
        JsonObject u = first(users, x -> account.equals(str(obj(x, "socialAccounts"), provider)));
        if (u == null) {
            u = newUser(provider + "用户", x -> {
                JsonObject social = new JsonObject();
                social.addProperty(provider, account);
                x.add("socialAccounts", social);
            });
        }
        return session(u);
    }

    JsonObject register(String name, String email, String password) {
        if (isBlank(name) || isBlank(email) || isBlank(password)) throw new ApiError(4004, "注册信息不完整");
        if (first(users, x -> email.equals(str(x, "email"))) != null) throw new ApiError(4005, "该邮箱已注册");
        return session(newUser(name, x -> {
            x.addProperty("email", email);
            x.addProperty("password", password);
        }));
    }

    JsonObject login(String account, String password) {
        JsonObject u = account == null ? null : first(users,
                x -> account.equals(str(x, "email")) || account.equals(str(x, "phone")));
        if (u == null || password == null || !password.equals(str(u, "password"))) {
            throw new ApiError(4006, "账号或密码错误");
        }
        return session(u);
    }

    private JsonObject newUser(String name, java.util.function.Consumer<JsonObject> fill) {
        JsonObject u = new JsonObject();
        u.addProperty("id", "u-" + (nextId++));
        u.addProperty("name", name);
        fill.accept(u);
        users.add(u);
        return u;
    }

    /** A new token for the user, answered as the login data (user fields plus the token). */
    private JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(u, "id"));
        JsonObject data = account(u);
        data.addProperty("accessToken", token);
        data.addProperty("token", token);
        JsonArray providers = new JsonArray();
        for (String p : obj(u, "socialAccounts").keySet()) providers.add(p);
        data.add("provider", providers);
        data.addProperty("likeCount", String.valueOf(countOf(likes, str(u, "id") + "|")));
        data.addProperty("collectCount", String.valueOf(countOf(collects, str(u, "id") + "|")));
        data.add("user", account(u));
        return data;
    }

    JsonObject profile(String uid) {
        JsonObject u = requireUser(uid);
        JsonObject p = new JsonObject();
        p.add("user", account(u));
        JsonArray third = new JsonArray();
        for (Map.Entry<String, JsonElement> e : obj(u, "socialAccounts").entrySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("provider", e.getKey());
            JsonObject d = new JsonObject();
            d.add("openId", e.getValue());
            t.add("data", d);
            third.add(t);
        }
        p.add("thirdPartyLogin", third);
        JsonObject m = new JsonObject();
        m.addProperty("likeCount", String.valueOf(countOf(likes, uid + "|")));
        m.addProperty("collectCount", String.valueOf(countOf(collects, uid + "|")));
        m.addProperty("commentCount", (int) comments.stream().filter(c -> uid.equals(str(c, "userId"))).count());
        m.addProperty("followCount", countOf(follows, uid + "|"));
        p.add("metrics", m);
        return p;
    }

    JsonObject updateProfile(String uid, JsonObject changes) {
        JsonObject u = requireUser(uid);
        for (String k : new String[] {"name", "signature", "dob", "email"}) {
            if (changes.has(k)) u.addProperty(k, str(changes, k));
        }
        if (changes.has("gender")) {
            try {
                u.addProperty("gender", Integer.parseInt(str(changes, "gender").trim()));
            } catch (RuntimeException e) {
                throw new ApiError(4007, "性别取值不正确");
            }
        }
        return account(u);
    }

    /** Keeps the image, served by this server under /avatars/, and makes it the user's avatar. */
    String saveAvatar(String uid, byte[] image, String baseUrl) {
        JsonObject u = requireUser(uid);
        if (image == null || image.length == 0) throw new ApiError(4008, "未收到图片");
        String path = "/avatars/" + uid + "-" + (nextId++);
        avatars.put(path, image);
        u.addProperty("avatarUrl", baseUrl + path);
        return baseUrl + path;
    }

    byte[] avatar(String path) {
        return avatars.get(path);
    }

    void bindSocial(String uid, String provider, String account) {
        JsonObject u = requireUser(uid);
        if (isBlank(provider) || isBlank(account)) throw new ApiError(4009, "绑定参数错误");
        JsonObject other = first(users, x -> account.equals(str(obj(x, "socialAccounts"), provider)));
        if (other != null && other != u) throw new ApiError(4010, "该账号已绑定其他用户");
        JsonObject social = obj(u, "socialAccounts");
        social.addProperty(provider, account);
        u.add("socialAccounts", social);
    }

    void unbindSocial(String uid, String provider) {
        JsonObject u = requireUser(uid);
        JsonObject social = obj(u, "socialAccounts");
        if (provider == null || !social.has(provider)) throw new ApiError(4011, "该账号未绑定");
        social.remove(provider);
        u.add("socialAccounts", social);
    }

    private JsonObject requireUser(String uid) {
        JsonObject u = uid == null ? null : find(users, uid);
        if (u == null) throw new ApiError(401, "请先登录");
        return u;
    }

    // ---- feeds ----

    /** Articles of a feed: the default one, the user's likes or collects, or a section's feed. */
    List<JsonObject> feedArticles(String feed, String uid) {
        if (feed == null || feed.isEmpty() || feed.equals("coverstories")) return articles;
        if (feed.equals("users:likes") || feed.equals("users:collects")) {
            requireUser(uid);
            Set<String> marks = feed.equals("users:likes") ? likes : collects;
            List<JsonObject> out = new ArrayList<>();
            for (String k : reversed(marks)) {
                String[] p = k.split("\\|", 3);
                if (p[0].equals(uid) && p[1].equals("article") && find(articles, p[2]) != null) {
                    out.add(find(articles, p[2]));
                }
            }
            return out;
        }
        JsonObject s = first(sections, x -> feed.equals(str(x, "feedId")) || feed.equals(str(x, "id"))
                || feed.equals("section:" + str(x, "id")));   // the follow card's "section:<id>", of any type
        if (s == null) return List.of();
        return filter(articles, a -> str(s, "id").equals(str(a, "sectionId")));
    }

    /** Articles of the sections the user follows. */
    List<JsonObject> followFeedArticles(String uid) {
        Set<String> ids = new LinkedHashSet<>();
        for (String k : follows) {
            String[] p = k.split("\\|", 3);
            if (p[0].equals(uid)) ids.add(p[2]);
        }
        return filter(articles, a -> ids.contains(str(a, "sectionId")));
    }

    /** One page of a feed: FEED_PAGES flip pages of articles, starting at page number after. */
    JsonObject feedPage(List<JsonObject> list, String feed, String after, String uid) {
        List<JsonObject> pages = new ArrayList<>();
        JsonObject s = feed == null ? null : first(sections, x -> feed.equals(str(x, "feedId")));
        for (int i = 0, n = 0; i < list.size(); n++) {
            int size = LAYOUT_SIZES[n % LAYOUTS.length];
            JsonObject page = new JsonObject();
            page.addProperty("layout", LAYOUTS[n % LAYOUTS.length]);
            JsonArray items = new JsonArray();
            for (JsonObject a : list.subList(i, Math.min(list.size(), i + size))) items.add(article(a, uid));
            page.add("items", items);
            page.addProperty("cursor", String.valueOf(n + 1));
            if (s != null) page.add("extra", extra(s, uid));
            pages.add(page);
            i += size;
        }
        return listPage(pages, after, FEED_PAGES, null);
    }

    /** The user's follows of one type, one FeedResponse per followed section or topic, PAGE_SIZE from offset after. */
    JsonObject followList(String uid, String type, String after) {
        List<JsonObject> items = new ArrayList<>();
        for (String k : reversed(follows)) {
            String[] p = k.split("\\|", 3);
            if (!p[0].equals(uid) || (type != null && !p[1].equals(type))) continue;
            JsonObject s = find(sections, p[2]);
            if (s == null) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("id", str(s, "id"));
            entry.addProperty("title", str(s, "name"));
            entry.add("section", sectionMeta(s));
            entry.addProperty("hasFollowedSection", true);
            JsonArray one = new JsonArray();
            one.add(entry);
            JsonObject page = new JsonObject();
            page.addProperty("layout", p[1]);
            page.add("items", one);
            page.add("extra", extra(s, uid));
            items.add(page);
        }
        return listPage(items, after, PAGE_SIZE, null);
    }

    JsonObject toggleFollow(String uid, String id, String type) {
        requireUser(uid);
        JsonObject s = find(sections, id);
        if (s == null) throw new ApiError(4040, "关注的内容不存在");
        String t = type != null ? type : strOr(s, "type", "section");
        String k = uid + "|" + t + "|" + id;
        boolean followed = follows.remove(k) ? false : follows.add(k);
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("type", t);
        r.addProperty("hasFollowed", followed);
        return r;
    }

    // ---- items ----

    JsonObject articleDetail(String id, String uid) {
        JsonObject a = find(articles, id);
        if (a == null) throw new ApiError(4041, "文章不存在");
        return article(a, uid);
    }

    JsonObject videoPage(String after) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : videos) out.add(video(v));
        return listPage(out, after, PAGE_SIZE, null);
    }

    JsonObject videoDetail(String id) {
        JsonObject v = find(videos, id);
        if (v == null) throw new ApiError(4042, "视频不存在");
        return video(v);
    }

    JsonObject pollPage(String after, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : polls) out.add(poll(p, uid));
        return listPage(out, after, PAGE_SIZE, null);
    }

    JsonObject pollDetail(String id, String uid) {
        JsonObject p = find(polls, id);
        if (p == null) throw new ApiError(4043, "投票不存在");
        return poll(p, uid);
    }

    void vote(String pollId, String optionId, String uid) {
        requireUser(uid);
        JsonObject p = find(polls, pollId);
        if (p == null) throw new ApiError(4043, "投票不存在");
        if (first(objects(arr(p, "options")), o -> String.valueOf(optionId).equals(str(o, "id"))) == null) {
            throw new ApiError(4044, "选项不存在");
        }
        List<String> mine = votes.computeIfAbsent(uid + "|" + pollId, k -> new ArrayList<>());
        if (mine.contains(optionId)) throw new ApiError(4012, "已经投过这个选项了");
        int max = p.has("maxSelection") ? p.get("maxSelection").getAsInt() : 1;
        if (mine.size() >= max) throw new ApiError(4013, "已达到可投票数上限");
        mine.add(optionId);
    }

    JsonObject toggleLike(String uid, String type, String id, boolean like) {
        requireUser(uid);
        requireItem(type, id);
        String k = uid + "|" + type + "|" + id;
        if (like) likes.add(k); else likes.remove(k);
        JsonObject r = itemRef(type, id, like ? "like" : "unlike");
        r.addProperty("likeCount", countOf(likes, null, "|" + type + "|" + id));
        return r;
    }

    JsonObject toggleCollect(String uid, String type, String id, boolean collect) {
        requireUser(uid);
        requireItem(type, id);
        String k = uid + "|" + type + "|" + id;
        if (collect) collects.add(k); else collects.remove(k);
        JsonObject r = itemRef(type, id, collect ? "collect" : "uncollect");
        r.addProperty("collectCount", countOf(collects, null, "|" + type + "|" + id));
        return r;
    }

    void report(String uid, String type, String id, String reason) {
        requireItem(type, id);
        if (isBlank(reason)) throw new ApiError(4014, "请填写举报原因");
        JsonObject r = itemRef(type, id, "report");
        r.addProperty("reason", reason);
        if (uid != null) r.addProperty("userId", uid);
        reports.add(r);
    }

    JsonObject shareInfo(String type, String id) {
        JsonObject item = requireItem(type, id);
        item.addProperty("shareCount", intOr(item, "shareCount", 0) + 1);
        JsonObject r = new JsonObject();
        String image = firstNonNull(str(obj(item, "image"), "url"), str(item, "coverImageUrl"),
                str(obj(item, "images"), "originalImageUrl"));
        r.addProperty("imageUrl", image != null ? image : "");
        r.addProperty("title", firstNonNull(str(item, "title"), str(item, "content"), ""));
        r.addProperty("description", strOr(item, "description", ""));
        r.addProperty("link", firstNonNull(str(item, "link"), str(item, "deeplink"), ""));
        return r;
    }

    JsonObject search(String q, String after, String uid) {
        String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        Predicate<String> hit = s -> s != null && !needle.isEmpty() && s.toLowerCase(Locale.ROOT).contains(needle);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : articles) {
            if (hit.test(str(a, "title")) || hit.test(str(a, "description"))) found.add(article(a, uid));
        }
        List<JsonObject> secs = new ArrayList<>();
        for (JsonObject s : sections) {
            if (hit.test(str(s, "name")) || hit.test(str(s, "description"))) secs.add(sectionMeta(s));
        }
        JsonObject r = new JsonObject();
        r.add("articles", listPage(found, after, PAGE_SIZE, found.size()));
        r.add("sections", listPage(secs, null, Integer.MAX_VALUE, secs.size()));
        return r;
    }

    // ---- comments and notifications ----

    JsonObject commentPage(String itemId, String itemType, String after, String uid) {
        List<JsonObject> all = filter(comments, c -> String.valueOf(itemId).equals(str(c, "itemId"))
                && (itemType == null || itemType.equals(str(c, "itemType"))));
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject c : reversed(all)) {
            if (str(c, "replyTo") == null) top.add(comment(c, uid));
        }
        return listPage(top, after, PAGE_SIZE, all.size());
    }

    JsonObject postComment(String uid, String itemId, String itemType, String content, String replyTo) {
        JsonObject author = requireUser(uid);
        requireItem(itemType, itemId);
        if (isBlank(content)) throw new ApiError(4015, "评论内容不能为空");
        JsonObject parent = null;
        if (replyTo != null) {
            parent = find(comments, replyTo);
            if (parent == null) throw new ApiError(4045, "回复的评论不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", "c-" + (nextId++));
        c.addProperty("itemId", itemId);
        c.addProperty("itemType", itemType);
        c.addProperty("userId", uid);
        c.addProperty("content", content.trim());
        c.addProperty("createdAt", now());
        // Replies hang under the top comment of their thread.
        if (parent != null) c.addProperty("replyTo", rootOf(parent));
        comments.add(c);
        if (parent != null && !uid.equals(str(parent, "userId"))) {
            JsonObject n = new JsonObject();
            n.addProperty("id", notifications.stream().mapToInt(x -> intOr(x, "id", 0)).max().orElse(0) + 1);
            n.addProperty("userId", str(parent, "userId"));
            n.addProperty("title", str(author, "name") + " 回复了你的评论");
            n.addProperty("description", content.trim());
            n.addProperty("image", str(author, "avatarUrl"));
            n.addProperty("type", "comment");
            n.addProperty("createdAt", now());
            notifications.add(n);
        }
        return comment(c, uid);
    }

    void deleteComment(String uid, String id) {
        requireUser(uid);
        JsonObject c = find(comments, id);
        if (c == null) throw new ApiError(4046, "评论不存在");
        if (!uid.equals(str(c, "userId"))) throw new ApiError(403, "只能删除自己的评论");
        comments.removeIf(x -> x == c || id.equals(str(x, "replyTo")));
    }

    JsonObject notificationsOf(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : reversed(notifications)) {
            if (str(n, "userId") != null && !str(n, "userId").equals(uid)) continue;
            JsonObject copy = n.deepCopy();
            copy.remove("userId");
            out.add(copy);
        }
        return listPage(out, null, Integer.MAX_VALUE, out.size());
    }

    // ---- answers built from records ----

    private JsonObject article(JsonObject a, String uid) {
        String id = str(a, "id");
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        copy(a, r, "title", "description", "author", "postedAt", "link", "image", "deeplink", "buttonTitle");
        JsonObject s = find(sections, str(a, "sectionId"));
        if (s != null) r.add("section", sectionMeta(s));
        r.addProperty("hasLiked", likes.contains(uid + "|article|" + id));
        r.addProperty("hasCollected", collects.contains(uid + "|article|" + id));
        r.addProperty("hasFollowedSection", s != null && follows.contains(uid + "|" + strOr(s, "type", "section") + "|" + str(s, "id")));
        JsonObject stats = new JsonObject();
        stats.addProperty("shareCount", intOr(a, "shareCount", 0));
        stats.addProperty("collectCount", countOf(collects, null, "|article|" + id));
        stats.addProperty("likeCount", countOf(likes, null, "|article|" + id));
        stats.addProperty("commentCount", commentCount("article", id));
        r.add("stats", stats);
        r.addProperty("isAd", false);
        return r;
    }

    private JsonObject sectionMeta(JsonObject s) {
        JsonObject r = new JsonObject();
        copy(s, r, "id", "name", "logoUrl", "coverUrl", "description", "feedId");
        return r;
    }

    private JsonObject extra(JsonObject s, String uid) {
        JsonObject r = new JsonObject();
        copy(s, r, "id", "name", "logoUrl", "description", "coverUrl");
        r.addProperty("hasFollowed", follows.contains(uid + "|" + strOr(s, "type", "section") + "|" + str(s, "id")));
        return r;
    }

    private JsonObject video(JsonObject v) {
        JsonObject r = new JsonObject();
        copy(v, r, "id", "title", "description", "coverImageUrl", "clipVideoUrl", "clipGifUrl", "playUrl",
                "format", "duration", "size", "width", "height", "createdAt");
        return r;
    }

    private JsonObject poll(JsonObject p, String uid) {
        String id = str(p, "id");
        JsonObject r = new JsonObject();
        copy(p, r, "id", "title", "description", "maxSelection", "periodNumber", "series", "images",
                "attachments", "createdAt", "updatedAt", "link", "deeplink");
        Map<String, Integer> counts = new HashMap<>();
        List<String> mine = votes.getOrDefault(uid + "|" + id, List.of());
        List<JsonObject> voters = new ArrayList<>();
        int total = 0;
        for (Map.Entry<String, List<String>> e : votes.entrySet()) {
            if (!e.getKey().endsWith("|" + id)) continue;
            for (String o : e.getValue()) counts.merge(o, 1, Integer::sum);
            total += e.getValue().size();
            JsonObject voter = find(users, e.getKey().substring(0, e.getKey().length() - id.length() - 1));
            if (voter != null && !e.getValue().isEmpty()) voters.add(userModel(voter));
        }
        JsonArray options = new JsonArray();
        int order = 0;
        for (JsonObject o : objects(arr(p, "options"))) {
            JsonObject opt = new JsonObject();
            copy(o, opt, "id", "text", "style");
            opt.addProperty("sortOrder", intOr(o, "sortOrder", order++));
            opt.addProperty("hasVoted", mine.contains(str(o, "id")));
            JsonObject m = new JsonObject();
            m.addProperty("id", str(o, "id"));
            m.addProperty("voteCount", counts.getOrDefault(str(o, "id"), 0));
            m.addProperty("totalVoteCount", total);
            opt.add("metrics", m);
            options.add(opt);
        }
        r.add("options", options);
        JsonObject part = new JsonObject();
        part.addProperty("total", voters.size());
        part.addProperty("hasParticipated", !mine.isEmpty());
        JsonArray us = new JsonArray();
        for (JsonObject u : voters) us.add(u);
        part.add("users", us);
        r.add("participants", part);
        r.addProperty("hasLiked", likes.contains(uid + "|poll|" + id));
        JsonObject m = new JsonObject();
        m.addProperty("likeCount", countOf(likes, null, "|poll|" + id));
        m.addProperty("collectCount", countOf(collects, null, "|poll|" + id));
        m.addProperty("shareCount", intOr(p, "shareCount", 0));
        m.addProperty("commentCount", commentCount("poll", id));
        m.addProperty("voteCount", total);
        r.add("metrics", m);
        return r;
    }

    private JsonObject comment(JsonObject c, String uid) {
        String id = str(c, "id");
        JsonObject r = new JsonObject();
        copy(c, r, "id", "content", "createdAt");
        JsonObject u = find(users, str(c, "userId"));
        if (u != null) r.add("user", userModel(u));
        r.addProperty("likeCount", countOf(likes, null, "|comment|" + id));
        r.addProperty("hasLiked", likes.contains(uid + "|comment|" + id));
        JsonArray replies = new JsonArray();
        if (str(c, "replyTo") == null) {
            for (JsonObject x : comments) {
                if (id.equals(str(x, "replyTo"))) replies.add(comment(x, uid));
            }
            r.add("replies", replies);
        }
        r.addProperty("commentCount", replies.size());
        return r;
    }

    private JsonObject userModel(JsonObject u) {
        JsonObject r = new JsonObject();
        copy(u, r, "id", "name", "avatarUrl");
        return r;
    }

    private JsonObject account(JsonObject u) {
        JsonObject r = new JsonObject();
        copy(u, r, "id", "name", "phone", "email", "avatarUrl", "signature", "gender", "dob");
        return r;
    }

    private JsonObject itemRef(String type, String id, String action) {
        JsonObject r = new JsonObject();
        r.addProperty("itemId", id);
        r.addProperty("itemType", type);
        r.addProperty("action", action);
        return r;
    }

    private JsonObject requireItem(String type, String id) {
        List<JsonObject> list = type == null ? null : switch (type) {
            case "article" -> articles;
            case "video" -> videos;
            case "poll" -> polls;
            case "comment" -> comments;
            default -> null;
        };
        JsonObject item = list == null || id == null ? null : find(list, id);
        if (item == null) throw new ApiError(4047, "内容不存在");
        return item;
    }

    private int commentCount(String type, String id) {
        return (int) comments.stream().filter(c -> id.equals(str(c, "itemId")) && type.equals(str(c, "itemType"))).count();
    }

    private String rootOf(JsonObject c) {
        return str(c, "replyTo") != null ? str(c, "replyTo") : str(c, "id");
    }

    /** BaseListResponseWrapper: items from offset after, hasMore, cursor of the next offset, total. */
    static JsonObject listPage(List<JsonObject> all, String after, int size, Integer total) {
        int from = 0;
        try {
            if (after != null && !after.isEmpty()) from = Math.max(0, Integer.parseInt(after));
        } catch (NumberFormatException e) {
            throw new ApiError(4016, "分页参数错误");
        }
        int to = (int) Math.min(all.size(), (long) from + size);
        JsonArray items = new JsonArray();
        for (JsonObject o : all.subList(Math.min(from, to), to)) items.add(o);
        JsonObject w = new JsonObject();
        w.add("items", items);
        w.addProperty("hasMore", to < all.size());
        if (to < all.size()) w.addProperty("cursor", String.valueOf(to));
        if (total != null) w.addProperty("total", total);
        return w;
    }

    // ---- small helpers ----

    static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static String strOr(JsonObject o, String k, String dflt) {
        return str(o, k) != null ? str(o, k) : dflt;
    }

    private static int intOr(JsonObject o, String k, int dflt) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsInt() : dflt;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    @SafeVarargs
    private static <T> T firstNonNull(T... values) {
        for (T v : values) if (v != null) return v;
        return null;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k).deepCopy());
        }
    }

    private static String key(JsonObject o) {
        return str(o, "userId") + "|" + str(o, "itemType") + "|" + str(o, "itemId");
    }

    private static int countOf(Set<String> set, String prefix) {
        return countOf(set, prefix, null);
    }

    private static int countOf(Set<String> set, String prefix, String suffix) {
        int n = 0;
        for (String k : set) {
            if ((prefix == null || k.startsWith(prefix)) && (suffix == null || k.endsWith(suffix))) n++;
        }
        return n;
    }

    private static void addAll(List<JsonObject> list, JsonObject root, String k) {
        list.addAll(objects(arr(root, k)));
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        return id == null ? null : first(list, x -> id.equals(str(x, "id")));
    }

    private static JsonObject first(List<JsonObject> list, Predicate<JsonObject> p) {
        for (JsonObject o : list) if (p.test(o)) return o;
        return null;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (p.test(o)) out.add(o);
        return out;
    }

    private static <T> List<T> reversed(java.util.Collection<T> c) {
        List<T> out = new ArrayList<>(c);
        java.util.Collections.reverse(out);
        return out;
    }
}
