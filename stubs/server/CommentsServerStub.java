/*
 * Each request passes through handle, which merges query-string and form-body fields into one map
 * (body fields parsed second, so they overwrite same-named query fields) or parses a JSON body
 * when Content-Type contains "json", then calls route while holding this object's lock, so all
 * in-memory state changes one request at a time. route splits the path, picks a handler by method
 * and /api segment, and its result sets the reply: null gives 404, a String is sent as XML, any
 * other object as JSON, and a JSONException or RuntimeException gives 400 with the exception text.
 * Every user, page, like, comment and notification takes its id from the shared nextId counter,
 * formatted as 24 hex digits. Comments are stored in insertion order and reversed for the feed;
 * replies hang under their parent's children and are left out of a page's top-level list, and
 * deleting a comment also deletes its replies recursively.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's comments server, which can't be had here: a small working replacement on
 * the JDK's own HTTP server with its data in memory. It serves the calls the app makes under /api
 * (users, pages, comments, likes, feed, follows, notifications, feedback) and the search
 * suggestions under /complete/search. Run: java server.CommentsServerStub [port] (default 3000),
 * then start the app with -Dcomments.server=http://127.0.0.1:PORT
 * -Dsuggest.server=http://127.0.0.1:PORT/complete/search?q=
 */
public class CommentsServerStub {

    static class User {
        String id, regId, username, password, facebookId, name;
        final Set<String> following = new LinkedHashSet<>();
    }

    static class Like {
        String id, userId, state = "none";
    }

    static class Page {
        String id, url;
        final Map<String, Like> likes = new LinkedHashMap<>();
    }

    static class Comment {
        String id, pageId, userId, content, parentId;
        long created;
        final List<String> sharedTo = new ArrayList<>();
        final List<Comment> children = new ArrayList<>();
        final Map<String, Like> likes = new LinkedHashMap<>();
    }

    static class Notification {
        String id, userId, commentId, fromUserId, message, url;
        long created;
    }

    private final HttpServer http;
    private int nextId = 1;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Page> pages = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    /** What the app sent to users/version and feedback, kept as it came. */
    public final List<Map<String, String>> deviceReports = new ArrayList<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();

    public CommentsServerStub(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        CommentsServerStub server = new CommentsServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        server.start();
        System.out.println("comments server on http://127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JSONObject json = null;
        try {
            if (type != null && type.contains("json"))
                json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            else
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            Object answer;
            synchronized (this) {
                answer = route(method, path, p, json);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found");
            } else if (answer instanceof String) {
                send(ex, 200, "text/xml; charset=utf-8", (String) answer);
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString());
            }
        } catch (JSONException | RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    private Object route(String method, String path, Map<String, String> p, JSONObject json) throws JSONException {
        String[] s = path.replaceAll("/+$", "").split("/");
        if (path.startsWith("/complete/search"))
            return suggestions(p.get("q"));
        if (s.length < 3 || !s[1].equals("api"))
            return null;
        String what = s[2];
        String arg = s.length > 3 ? s[3] : null;
        switch (method + " " + what) {
            case "POST users":
                if (arg == null)
                    return register(p.get("regId"));
                if (arg.equals("version")) {
                    deviceReports.add(p);
                    return new JSONObject();
                }
                if (arg.equals("friends"))
                    return friendsOf(users.get(p.get("userId")));
                if (arg.equals("facebook") && s.length > 4 && s[4].equals("login"))
                    return facebookLogin(json);
                if (arg.equals("facebook") && s.length > 4 && s[4].equals("initfacebookfriends"))
                    return appUsersAmong(json.getJSONArray("friends"));
                return null;
            case "GET users":
                return users.containsKey(arg) ? userJson(users.get(arg)) : null;
            case "POST url":
                return pageInfo(p.get("url"), p.get("userId"));
            case "POST comments":
                if (arg == null)
                    return addComment(json);
                if (arg.equals("user"))
                    return commentsOfUser(s[4], p.get("userId"), intOr(p.get("numOfComments"), 100), p.get("fromIndex"));
                return null;
            case "GET comments":
                return "url".equals(arg) ? pageComments(s[4], p.get("userId")) : null;
            case "DELETE comments":
                return deleteComment(arg);
            case "POST likes":
                if ("url".equals(arg))
                    return likePage(p);
                if ("comments".equals(arg))
                    return likeComment(p.get("commentId"), p.get("userId"), p.get("likeState"));
                return null;
            case "PUT likes":
                return "comments".equals(arg) ? likeComment(p.get("commentId"), p.get("userId"), p.get("likeState")) : null;
            case "POST feed":
                if ("refresh".equals(arg))
                    return newerThan(p.get("commentId"));
                return feed(p.get("userId"), intOr(p.get("numOfComments"), 50), p.get("fromIndex"));
            case "PUT usersfollow":
                return follow(p.get("followingId"), p.get("followedId"), "add".equals(arg));
            case "GET usersfollow":
                return follows(s[4], "following".equals(arg));
            case "GET notifications":
                return notificationsOf(s[4], intOr(p.get("numOfComments"), 100));
            case "POST feedback":
                feedback.add(p);
                return new JSONObject();
            default:
                return null;
        }
    }

    // ---- users

    private JSONObject register(String regId) throws JSONException {
        User u = new User();
        u.id = newId();
        u.regId = regId;
        u.username = "user" + u.id;
        u.password = Long.toHexString(Double.doubleToLongBits(Math.random()));
        users.put(u.id, u);
        return new JSONObject().put("_id", u.id).put("regId", u.regId).put("username", u.username)
                .put("password", u.password);
    }

    /** Binds the Facebook identity to the user; one already bound to another user logs in as that user. */
    private JSONObject facebookLogin(JSONObject json) throws JSONException {
        String facebookId = json.getString("id");
        User u = null;
        for (User other : users.values())
            if (facebookId.equals(other.facebookId))
                u = other;
        if (u == null)
            u = users.get(json.optString("userId"));
        if (u == null)
            return null;
        u.facebookId = facebookId;
        u.name = json.optString("name");
        return new JSONObject().put("_id", u.id);
    }

    private JSONArray appUsersAmong(JSONArray facebookIds) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < facebookIds.length(); i++)
            for (User u : users.values())
                if (facebookIds.getString(i).equals(u.facebookId))
                    out.put(userJson(u));
        return out;
    }

    private JSONArray friendsOf(User me) throws JSONException {
        JSONArray out = new JSONArray();
        if (me != null)
            for (String id : me.following)
                out.put(userJson(users.get(id)));
        return out;
    }

    private JSONObject userJson(User u) throws JSONException {
        JSONObject o = new JSONObject().put("_id", u.id).put("numOfGivenLikeComments", likesGivenTo(u.id));
        if (u.facebookId != null)
            o.put("facebook", new JSONObject().put("id", u.facebookId).put("name", u.name)
                    .put("picture", "https://graph.facebook.com/" + u.facebookId + "/picture"));
        return o;
    }

    /** The likes that the user's comments were given. */
    private int likesGivenTo(String userId) {
        int n = 0;
        for (Comment c : comments.values())
            if (c.userId.equals(userId))
                n += count(c.likes, "like");
        return n;
    }

    // ---- pages and their likes

    private Page pageFor(String url) {
        for (Page page : pages.values())
            if (page.url.equals(url))
                return page;
        Page page = new Page();
        page.id = newId();
        page.url = url;
        pages.put(page.id, page);
        return page;
    }

    private JSONObject pageInfo(String url, String userId) throws JSONException {
        Page page = pageFor(url);
        int n = 0;
        for (Comment c : comments.values())
            if (c.pageId.equals(page.id))
                n++;
        JSONObject o = new JSONObject().put("url", new JSONObject().put("_id", page.id).put("url", page.url)
                .put("numOfLikes", count(page.likes, "like")).put("numOfDislikes", count(page.likes, "dislike"))
                .put("numOfComments", n));
        Like mine = page.likes.get(userId);
        if (mine != null)
            o.put("currentUserLike", new JSONObject().put("likeState", mine.state).put("_id", mine.id));
        return o;
    }

    private JSONObject likePage(Map<String, String> p) throws JSONException {
        Page page = pages.get(p.get("urlId"));
        if (page == null)
            return null;
        return new JSONObject().put("_id", setLike(page.likes, p.get("userId"), p.get("likeState")).id);
    }

    private Like setLike(Map<String, Like> likes, String userId, String state) {
        Like like = likes.get(userId);
        if (like == null) {
            like = new Like();
            like.id = newId();
            like.userId = userId;
            likes.put(userId, like);
        }
        like.state = state == null ? "none" : state;
        return like;
    }

    private static int count(Map<String, Like> likes, String state) {
        int n = 0;
        for (Like like : likes.values())
            if (state.equals(like.state))
                n++;
        return n;
    }

    // ---- comments

    private JSONObject addComment(JSONObject json) throws JSONException {
        Page page = pages.get(json.getString("urlId"));
        User author = users.get(json.getString("userId"));
        if (page == null || author == null)
            return null;
        Comment c = new Comment();
        c.id = newId();
        c.pageId = page.id;
        c.userId = author.id;
        c.content = json.getString("content");
        c.created = System.currentTimeMillis();
        JSONArray shared = json.optJSONArray("sharedToUsers");
        for (int i = 0; shared != null && i < shared.length(); i++)
            if (users.containsKey(shared.getString(i)))
                c.sharedTo.add(shared.getString(i));
        Comment parent = comments.get(json.optString("parent", null));
        if (parent != null) {
            c.parentId = parent.id;
            parent.children.add(c);
            if (!parent.userId.equals(author.id))
                notify(parent.userId, c, author.name + " replied to your comment");
        }
        for (String userId : c.sharedTo)
            if (parent == null || !userId.equals(parent.userId))
                notify(userId, c, author.name + " shared a comment with you");
        comments.put(c.id, c);
        return commentJson(c, author.id);
    }

    private JSONArray pageComments(String pageId, String viewerId) throws JSONException {
        JSONArray out = new JSONArray();
        for (Comment c : comments.values())
            if (c.pageId.equals(pageId) && c.parentId == null)
                out.put(commentJson(c, viewerId));
        return out;
    }

    private JSONArray commentsOfUser(String userId, String viewerId, int max, String fromId) throws JSONException {
        List<Comment> mine = new ArrayList<>();
        for (Comment c : comments.values())
            if (c.userId.equals(userId))
                mine.add(0, c);
        return page(mine, max, fromId, viewerId);
    }

    private JSONObject deleteComment(String id) {
        Comment c = comments.remove(id);
        if (c == null)
            return null;
        if (c.parentId != null && comments.containsKey(c.parentId))
            comments.get(c.parentId).children.remove(c);
        for (Comment child : new ArrayList<>(c.children))
            deleteComment(child.id);
        return new JSONObject();
    }

    private JSONObject likeComment(String commentId, String userId, String state) throws JSONException {
        Comment c = comments.get(commentId);
        if (c == null)
            return null;
        return new JSONObject().put("_id", setLike(c.likes, userId, state).id);
    }

    private JSONObject commentJson(Comment c, String viewerId) throws JSONException {
        User author = users.get(c.userId);
        Page page = pages.get(c.pageId);
        JSONObject o = new JSONObject().put("_id", c.id).put("content", c.content).put("created", c.created)
                .put("numOfLikes", count(c.likes, "like")).put("numOfDislikes", count(c.likes, "dislike"))
                .put("urlId", new JSONObject().put("_id", page.id).put("url", page.url).put("title", "")
                        .put("description", "").put("image", ""))
                .put("user", new JSONObject().put("name", author.name == null ? "" : author.name)
                        .put("facebookId", author.facebookId == null ? "0" : author.facebookId)
                        .put("id", new JSONObject().put("_id", author.id)
                                .put("numOfGivenLikeComments", likesGivenTo(author.id))));
        Like mine = c.likes.get(viewerId);
        o.put("likeState", mine == null ? "none" : mine.state);
        User viewer = users.get(viewerId);
        o.put("isFollowed", viewer != null && viewer.following.contains(author.id));
        JSONArray likes = new JSONArray();
        for (Like like : c.likes.values())
            likes.put(new JSONObject().put("userId", like.userId).put("likeState", like.state).put("_id", like.id));
        o.put("likes", likes);
        JSONArray shared = new JSONArray();
        for (String id : c.sharedTo)
            shared.put(userRef(users.get(id)));
        o.put("sharedToUsers", shared);
        JSONArray replied = new JSONArray();
        if (c.parentId != null && comments.containsKey(c.parentId))
            replied.put(userRef(users.get(comments.get(c.parentId).userId)));
        o.put("repliedToUsers", replied);
        JSONArray children = new JSONArray();
        for (Comment child : c.children)
            children.put(commentJson(child, viewerId));
        return o.put("children", children);
    }

    private static JSONObject userRef(User u) throws JSONException {
        return new JSONObject().put("_id", u.id)
                .put("facebook", new JSONObject().put("name", u.name == null ? "" : u.name).put("id", u.facebookId));
    }

    // ---- feed

    private List<Comment> newestFirst() {
        List<Comment> all = new ArrayList<>(comments.values());
        java.util.Collections.reverse(all);
        return all;
    }

    private JSONArray feed(String viewerId, int max, String fromId) throws JSONException {
        return page(newestFirst(), max, fromId, viewerId);
    }

    /** Up to max comments, starting after fromId when it is given. */
    private JSONArray page(List<Comment> list, int max, String fromId, String viewerId) throws JSONException {
        int start = 0;
        for (int i = 0; fromId != null && i < list.size(); i++)
            if (list.get(i).id.equals(fromId))
                start = i + 1;
        JSONArray out = new JSONArray();
        for (int i = start; i < list.size() && out.length() < max; i++)
            out.put(commentJson(list.get(i), viewerId));
        return out;
    }

    private JSONObject newerThan(String commentId) throws JSONException {
        int n = newestFirst().indexOf(comments.get(commentId));
        return new JSONObject().put("result", n > 0 ? n : -1);
    }

    // ---- follows

    private JSONObject follow(String followerId, String followedId, boolean add) {
        User follower = users.get(followerId);
        if (follower == null || !users.containsKey(followedId))
            return null;
        if (add)
            follower.following.add(followedId);
        else
            follower.following.remove(followedId);
        return new JSONObject();
    }

    private JSONArray follows(String userId, boolean following) throws JSONException {
        JSONArray out = new JSONArray();
        User me = users.get(userId);
        if (me == null)
            return out;
        for (User u : users.values())
            if (following ? me.following.contains(u.id) : u.following.contains(userId))
                out.put(userJson(u));
        return out;
    }

    // ---- notifications

    private void notify(String userId, Comment c, String message) {
        Notification n = new Notification();
        n.id = newId();
        n.userId = userId;
        n.commentId = c.id;
        n.fromUserId = c.userId;
        n.message = message;
        n.url = pages.get(c.pageId).url;
        n.created = c.created;
        notifications.add(n);
    }

    private JSONArray notificationsOf(String userId, int max) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = notifications.size() - 1; i >= 0 && out.length() < max; i--) {
            Notification n = notifications.get(i);
            if (!n.userId.equals(userId))
                continue;
            User from = users.get(n.fromUserId);
            out.put(new JSONObject().put("_id", n.id).put("created", n.created)
                    .put("data", new JSONObject().put("commentId", n.commentId).put("message", n.message)
                            .put("url_com", n.url)
                            .put("user", new JSONObject().put("_id", from.id).put("facebook",
                                    new JSONObject().put("id", from.facebookId == null ? "0" : from.facebookId)
                                            .put("name", from.name))))
                    .put("intent", new JSONObject().put("class", "com.zalbera.browsers.MainActivity")
                            .put("extra", new JSONObject().put("keyUrlMessage", n.url))
                            .put("data", new JSONObject().put("url_com", n.url))));
        }
        return out;
    }

    // ---- search suggestions: the page urls held that start with the typed text

    private String suggestions(String q) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        String prefix = q == null ? "" : q.toLowerCase();
        for (Page page : pages.values()) {
            String bare = page.url.replaceFirst("^https?://(www\\.)?", "");
            if (!prefix.isEmpty() && (page.url.toLowerCase().startsWith(prefix) || bare.toLowerCase().startsWith(prefix)))
                xml.append("<CompleteSuggestion><suggestion data=\"").append(escape(bare)).append("\"/></CompleteSuggestion>");
        }
        return xml.append("</toplevel>").toString();
    }

    // ---- plumbing

    private String newId() {
        return String.format("%024x", nextId++);
    }

    private static int intOr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
