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
        staticFiles = root.has("static") ? root.getAsJsonObject("static") : new JsonObject();
        for (JsonElement e : arr(root, "likes")) likes.add(str(e, "userid") + "|" + str(e, "oid"));
        for (JsonElement e : arr(root, "follows")) follows.add(str(e, "userid") + "|" + str(e, "follows"));
        for (JsonElement e : arr(root, "hashtagFollows")) hashtagFollows.add(str(e, "userid") + "|" + str(e, "hashtagId"));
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
        service.add("profileImage", image(str(u, "imageURL")));
        JsonArray services = new JsonArray();
        services.add(service);
        o.add("myServices", services);
        o.add("myReadLaterServices", new JsonArray());
        JsonArray states = new JsonArray();
        states.add(state(uid));
        o.add("states", states);
        o.add("magazines", magazinesOf(uid));
        return o;
    }

    JsonObject updateProfile(String uid, Map<String, List<String>> params) {
        JsonObject u = user(uid);
        copy(params, "realName", u, "name");
        copy(params, "description", u, "description");
        copy(params, "image", u, "imageURL");
        copy(params, "email", u, "email");
        if (params.containsKey("privateProfile")) {
            u.addProperty("privateProfile", Boolean.parseBoolean(params.get("privateProfile").get(0)));
        }
        return userInfo(uid);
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

    JsonObject homeFeedTabs(String uid) {
        JsonObject o = ok();
        o.add("items", tabsOf(uid));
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
                tab.addProperty("type", "feed");
            }
            if (tab != null) a.add(tab);
        }
        return a;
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
    JsonArray updateFeed(List<String> sectionIds, int limit, String pageKey) {
        JsonArray out = new JsonArray();
        int from = pageKey == null || pageKey.isEmpty() ? 0 : Integer.parseInt(pageKey);
        for (String id : sectionIds) {
            JsonObject meta = new JsonObject();
            meta.addProperty("type", "metadata");
            meta.addProperty("sectionID", id);
            meta.add("section", feedSection(id));
            out.add(meta);
            List<JsonObject> list = itemsOf(id);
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
        o.addProperty("type", "post");
        o.addProperty("id", str(it, "id"));
        o.addProperty("sectionID", sectionId);
        o.addProperty("title", str(it, "title"));
        o.addProperty("excerptText", str(it, "excerptText"));
        o.addProperty("publisherName", str(it, "publisherName"));
        o.addProperty("sourceURL", str(it, "sourceURL"));
        o.addProperty("dateCreated", it.has("dateCreated") ? it.get("dateCreated").getAsLong() : 0);
        if (str(it, "image") != null) o.add("image", image(str(it, "image")));
        return o;
    }

    // ---- likes and comments ----

    JsonObject like(String uid, String oid, boolean on) {
        item(oid);
        if (on) likes.add(uid + "|" + oid); else likes.remove(uid + "|" + oid);
        return ok();
    }

    JsonObject comment(String uid, String oid, String text) {
        item(oid);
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

    /** BigVCommentaries: the comments on an article, newest first, with their likes. */
    JsonObject articleCommentaries(String oid, String me) {
        item(oid);
        JsonArray a = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i);
            if (!oid.equals(str(c, "oid"))) continue;
            String id = str(c, "id");
            JsonObject u = user(str(c, "userid"));
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("text", str(c, "text"));
            o.addProperty("userid", str(c, "userid"));
            o.addProperty("authorDisplayName", u == null ? null : str(u, "name"));
            o.addProperty("authorUsername", u == null ? null : str(u, "username"));
            if (u != null) o.add("authorImage", image(str(u, "imageURL")));
            o.addProperty("dateCreated", c.get("dateCreated").getAsLong());
            o.addProperty("createTime", c.get("dateCreated").getAsLong());
            o.addProperty("can_delete", str(c, "userid").equals(me));
            o.addProperty("like_count", count(commentLikes, x -> x.endsWith("|" + id)));
            o.addProperty("is_liked", me != null && commentLikes.contains(me + "|" + id));
            a.add(o);
        }
        JsonObject o = ok();
        o.addProperty("article_id", oid);
        o.add("commentaries", a);
        o.addProperty("page", 0);
        o.addProperty("can_load_more", false);
        return o;
    }

    JsonObject likeComment(String uid, String commentId, boolean on) {
        if (commentId == null || find(comments, "id", commentId) == null) throw new FlapError(1202, "评论不存在");
        if (on) commentLikes.add(uid + "|" + commentId); else commentLikes.remove(uid + "|" + commentId);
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
            if (on && follows.add(key)) notify(t, "alert", str(user(uid), "name") + " 关注了你");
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
        JsonArray a = new JsonArray();
        for (JsonObject s : statuses) a.add(statusItem(s, me));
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
        o.addProperty("postedAt", str(s, "postedAt"));
        o.addProperty("createdAt", str(s, "postedAt"));
        o.addProperty("uid", Long.parseLong(str(s, "uid")));
        o.add("user", profileUser(str(s, "uid"), me));
        JsonArray tags = new JsonArray();
        for (JsonElement hid : arr(s, "hashtagIds")) {
            JsonObject h = find(hashtags, "hashtagId", hid.getAsString());
            if (h != null) tags.add(hashtagJson(h, me));
        }
        o.add("hashtags", tags);
        JsonObject inter = new JsonObject();
        inter.addProperty("like_count", count(statusLikes, x -> x.endsWith("|" + id)));
        inter.addProperty("is_liked", me != null && statusLikes.contains(me + "|" + id));
        inter.addProperty("commentCount", filter(comments, c -> id.equals(str(c, "oid"))).size());
        o.add("statusInteractiveData", inter);
        return o;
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
        if (targets.isEmpty()) throw new FlapError(1602, "请选择杂志");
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
        for (String k : new String[] {"remoteid", "magazineTarget", "title", "description", "magazineVisibility"}) {
            o.addProperty(k, str(m, k));
        }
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

    /** NotificationResponse: the user's notifications, newest first. */
    JsonObject notifications(String uid) {
        JsonArray a = new JsonArray();
        for (JsonObject n : notifications) {
            if (!uid.equals(str(n, "userid"))) continue;
            JsonObject o = n.deepCopy();
            o.remove("userid");
            o.remove("read");
            a.add(o);
            n.addProperty("read", true);
        }
        JsonObject o = ok();
        o.add("result", a);
        o.addProperty("itemKey", "");
        o.addProperty("expireTime", 0);
        return o;
    }

    JsonObject deleteNotifications(String uid) {
        notifications.removeIf(n -> uid.equals(str(n, "userid")));
        JsonObject o = ok();
        o.add("result", new JsonArray());
        return o;
    }

    JsonObject unreadCount(String uid) {
        JsonObject o = ok();
        o.addProperty("unreadCount", uid == null ? 0
                : filter(notifications, n -> uid.equals(str(n, "userid")) && !n.has("read")).size());
        return o;
    }

    private void notify(String uid, String type, String text) {
        JsonObject n = new JsonObject();
        n.addProperty("id", "n" + (100 + nextId++));
        n.addProperty("userid", uid);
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
        notifications.add(0, n);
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

    /** A static file the data file holds under "static", or null (404). */
    JsonElement staticFile(String name) {
        return staticFiles.get(name);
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

    private JsonObject item(String oid) {
        JsonObject it = oid == null ? null : find(items, "id", oid);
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
}
